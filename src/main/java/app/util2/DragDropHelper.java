package app.util2;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import content.CompatContentBuilder;
import content.MessageHelper;
import content.PlatformContentBuilder;

public abstract class DragDropHelper {
    public static boolean dropClipInto(DragEvent dragEvent, View view, Activity activity) {
        // Permissions are requested before the clip data is read.
        activity.requestDragAndDropPermissions(dragEvent);
        ClipData clipData = dragEvent.getClipData();
        // API 31 and later use the platform content builder, and older levels use the compat one.
        MessageHelper.performReceiveContent(view, (Build.VERSION.SDK_INT >= 31 ? new PlatformContentBuilder(clipData, 3) : new CompatContentBuilder(clipData, 3)).build());
        return true;
    }

    public static boolean dropTextInto(DragEvent dragEvent, TextView textView, Activity activity) {
        activity.requestDragAndDropPermissions(dragEvent);
        // The caret is placed at the drop point before the content is received. endBatchEdit in
        // finally keeps the batch balanced if receiving throws.
        int offsetForPosition = textView.getOffsetForPosition(dragEvent.getX(), dragEvent.getY());
        textView.beginBatchEdit();
        try {
            Selection.setSelection(
                    (Spannable) textView.getText(),
                    offsetForPosition);
            ClipData clipData = dragEvent.getClipData();
            MessageHelper.performReceiveContent(textView, (Build.VERSION.SDK_INT >= 31 ? new PlatformContentBuilder(clipData, 3) : new CompatContentBuilder(clipData, 3)).build());
        } finally {
            textView.endBatchEdit();
        }
        // Always reports the drop as handled.
        return true;
    }
}
