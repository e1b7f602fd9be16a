/*
 * Carries a Bundle created with each instance and a LiveData reference that stays null until
 * assigned.
 */
package app.ble.firmware;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

public final class ResultHolder {
    public final Bundle extras;
    public MutableLiveData liveData = null;


    public ResultHolder() {
        Bundle bundle = new Bundle();
        this.extras = bundle;
    }
}
