/*
 * Delivers dropped content to a view through ViewCompat.performReceiveContent after requesting the
 * activity's drag-and-drop permissions; the text variant first places the caret at the drop point,
 * and both methods always return true.
 */
package app.util2;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

public abstract class DragDropHelper {
    public static boolean dropClipInto(DragEvent dragEvent, View view, Activity activity) {
        activity.requestDragAndDropPermissions(dragEvent);
        ClipData clipData = dragEvent.getClipData();
        ViewCompat.performReceiveContent(view, new ContentInfoCompat.Builder(clipData, 3).build());
        return true;
    }

    public static boolean dropTextInto(DragEvent dragEvent, TextView textView, Activity activity) {
        activity.requestDragAndDropPermissions(dragEvent);
        // The drop coordinates become a character offset, and a collapsed selection there places
        // the received content at that offset.
        int offsetForPosition = textView.getOffsetForPosition(dragEvent.getX(), dragEvent.getY());
        // endBatchEdit sits in finally so the batch closes even when receiving throws.
        textView.beginBatchEdit();
        try {
            Selection.setSelection(
                    (Spannable) textView.getText(),
                    offsetForPosition);
            ClipData clipData = dragEvent.getClipData();
            ViewCompat.performReceiveContent(textView, new ContentInfoCompat.Builder(clipData, 3).build());
        } finally {
            textView.endBatchEdit();
        }
        return true;
    }
}
