package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ActionMode;
import android.widget.EditText;

import app.bt.LogWriter;
import gpx.GpxDocument;
import java.io.File;
import java.nio.file.Files;
import jp.garmerix.drgps.myzox.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The waypoint file editor, opened from the waypoint list of the phone's files. */
@RunWith(RobolectricTestRunner.class)
public class WaypointEditorTest {
    private final File file = new File(LogWriter.getLogDirectory(RuntimeEnvironment.getApplication()), "site_wpt.gpx");

    @After
    public void clean() {
        file.delete();
    }

    /** Fills the open point dialog (after its spinners have set the fields) and confirms it. */
    private static void point(String name, String lat, String lon, String ele) {
        // Idling first runs the dialog's queued spinner callbacks, so they cannot overwrite the
        // text set below.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtName)).setText(name);
        ((EditText) dialog.findViewById(R.id.edtLat)).setText(lat);
        ((EditText) dialog.findViewById(R.id.edtLon)).setText(lon);
        ((EditText) dialog.findViewById(R.id.edtEle)).setText(ele);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the dialog's handling reach the list before the next step
        // reads or taps it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theEditorAddsEditsRenamesAndDeletesPointsAndTheFileHoldsThem() throws Exception {
        // The base document's own point plus P2 give the two points the editor lists.
        Files.write(file.toPath(), DataActivityTest.GPX.replace("</gpx>",
                "<wpt lat=\"35.6\" lon=\"139.6\"><ele>10.0</ele><name>P2</name></wpt>\n</gpx>").getBytes());
        ActivityController<WayPointEditActivity> controller = Robolectric.buildActivity(WayPointEditActivity.class,
                DataActivityTest.tap(DataActivityTest.open(new Intent()), file.getName())).setup();
        WayPointEditActivity editor = controller.get();
        // The editor is opened the way DataActivityTest opens it, by a tap on the file's name in
        // the file list.
        assertEquals(2, editor.waypoints.size());

        editor.fabButton.performClick();
        EditText proposed = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtName);
        // The add dialog proposes the name that follows P2.
        assertEquals("P3", proposed.getText().toString());
        point("P3", "35.7", "139.7", "20.0");
        // the header is the list's first row
        shadowOf(editor.listView).performItemClick(1);
        point("K1", "35.5", "139.5", "30.0");
        // Row 2 is P2; checking it starts the list's selection action mode.
        editor.listView.setItemChecked(2, true);
        // The framework keeps the choice action mode in this private field and offers no getter
        // for it.
        ActionMode mode = ReflectionHelpers.getField(editor.listView, "mChoiceActionMode");
        // Menu item 1 deletes the checked rows; the saved file below holds no P2.
        editor.onActionItemClicked(mode, mode.getMenu().findItem(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Pausing writes the file, so the checks below read what is on disk.
        controller.pause();
        GpxDocument saved = new GpxDocument();
        saved.load(file.getPath(), false);
        // K1 (edited), P2 (deleted) and P3 (added) leave two points, in list order.
        assertEquals(2, saved.size());
        assertEquals("K1", saved.get(0).name);
        assertEquals(35.5, saved.get(0).lat, 1e-9);
        assertEquals(139.5, saved.get(0).lon, 1e-9);
        assertEquals(30.0, saved.get(0).ele, 1e-9);
        assertEquals("P3", saved.get(1).name);
        assertEquals(35.7, saved.get(1).lat, 1e-9);
        assertEquals(20.0, saved.get(1).ele, 1e-9);
    }
}
