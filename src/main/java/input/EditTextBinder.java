package input;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;

/**
 * Sets up the edit dialog of a settings field when it is bound, by kind (the number is the kind of
 * field, not a length):
 * 5 - a decimal number (the logging speed filter, km/h);
 * 8 - a password, shown masked (Wi-Fi, NTRIP client and NTRIP server passwords);
 * 10 - an IPv4 address, digits and dots (static IP, mask and gateway).
 */
public final class EditTextBinder implements EditTextPreference.OnBindEditTextListener {
    public final int kind;

    public EditTextBinder(int kind) {
        this.kind = kind;
    }

    @Override
    public void onBindEditText(@NonNull EditText editText) {
        switch (kind) {
            case 5:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 8:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 10:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // A decimal number field takes one dot only; an address has three.
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                break;
            default:
                throw new IllegalStateException("no edit field of kind " + kind);
        }
    }
}
