package jp.garmerix.drgps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ActionMode;

import androidx.fragment.app.Fragment;

import app.bt.LogWriter;
import app.datalog.ui.LogListFragment;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import jp.garmerix.drgps.myzox.R;
import model.FileEntry;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.StandInLink;
import standin.UbxResponder;

/** The receiver's SD card screen opened from the main menu, against the stand-in board's card. */
@RunWith(RobolectricTestRunner.class)
public class SDFileTest {
    private MainScreen screen;
    private ActivityController<SDFileActivity> sd;
    private UbxResponder receiver;

    /** The log folder is resolved once a process: the one this test resolves is not left to the next tests. */
    private final String logDirectory = LogWriter.directory;

    @After
    public void stop() {
        sd.pause().stop().destroy();
        screen.stop();
        // This deletes the copies downloaded into the log folder, so later tests do not find them.
        for (String name : new String[] {"20240501_101500.nmea", "20240501_101500.ubx"}) {
            new File(LogWriter.getLogDirectory(RuntimeEnvironment.getApplication()) + name).delete();
        }
        LogWriter.directory = logDirectory;
    }

    /** A board with an SD card holding the given files (NMEA text, or random UBX bytes), connected; the screen opened. */
    private void open(String... names) throws Exception {
        receiver = UbxResponder.f9();
        receiver.boardBits = 0x09;
        // The seed is the number of names, so the same call gives the same card contents on every
        // run.
        Random random = new Random(names.length);
        for (String name : names) {
            // Each file is 2500 to 5499 bytes long.
            byte[] bytes = new byte[2500 + random.nextInt(3000)];
            random.nextBytes(bytes);
            receiver.card.put(name, name.endsWith(".ubx") ? bytes
                    : new String(bytes, StandardCharsets.ISO_8859_1).replaceAll("[^A-Z0-9]", ",").getBytes(StandardCharsets.US_ASCII));
        }
        screen = MainScreen.connect(receiver, "DG-PRO1RW-0001", "DG-PRO1RW");
        assertTrue(StandInLink.await(15000, () -> screen.activity.uiMode == 2));
        shadowOf(screen.activity).clickMenuItem(R.id.menu_sd_files);
        sd = Robolectric.buildActivity(SDFileActivity.class, shadowOf(screen.activity).getNextStartedActivity()).setup();
    }

    /** The tab's list of section 1 (NMEA) or 2 (UBX). */
    private LogListFragment tab(int section) {
        for (Fragment fragment : sd.get().getSupportFragmentManager().getFragments()) {
            // Every fragment is cast, so a fragment of any other type would throw here.
            if (((LogListFragment) fragment).sectionNumber == section) {
                return (LogListFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + section);
    }

    private static List<String> names(LogListFragment tab) {
        List<String> names = new ArrayList<>();
        for (Object entry : tab.entries) {
            names.add(((FileEntry) entry).file.getName());
        }
        return names;
    }

    /** Checks the file in the tab's list and runs the action item (1 delete, 4 download) on it. */
    private static void act(LogListFragment tab, String name, int item) {
        tab.list.setItemChecked(names(tab).indexOf(name), true);
        ActionMode mode = LogListFragment.actionMode;
        tab.onActionItemClicked(mode, mode.getMenu().findItem(item));
        // This runs the work the action posted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachTabListsTheCardsFilesOfItsTypeOverSeveralPages() throws Exception {
        List<String> nmea = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // There are twelve NMEA files, 20240501 to 20240512, more than one page's worth.
            nmea.add(String.format("202405%02d_101500.nmea", i + 1));
        }
        List<String> all = new ArrayList<>(nmea);
        all.add("20240501_101500.ubx");
        open(all.toArray(new String[0]));
        assertTrue(StandInLink.await(10000, () -> tab(1).entries.size() == 12 && tab(2).entries.size() == 1));
        assertTrue(names(tab(1)).containsAll(nmea));
        assertEquals("20240501_101500.ubx", names(tab(2)).get(0));
        // The size listed is the card's byte count for the file.
        assertEquals(receiver.card.get("20240501_101500.ubx").length, ((FileEntry) tab(2).entries.get(0)).size);
    }

    @Test
    public void aDownloadedFileEqualsTheCardsAndADeleteRemovesItFromBothSides() throws Exception {
        open("20240501_101500.nmea", "20240501_101500.ubx");
        assertTrue(StandInLink.await(10000, () -> tab(1).entries.size() == 1));
        act(tab(1), "20240501_101500.nmea", 4);
        File copy = new File(LogWriter.getLogDirectory(RuntimeEnvironment.getApplication()) + "20240501_101500.nmea");
        byte[] expected = receiver.card.get("20240501_101500.nmea");
        // The test waits for the full length and for the progress dialog to close before comparing
        // the bytes.
        assertTrue(StandInLink.await(10000, () -> copy.length() == expected.length && tab(1).dialog == null));
        assertArrayEquals(expected, Files.readAllBytes(copy.toPath()));

        act(tab(1), "20240501_101500.nmea", 1);
        // A delete goes through a confirmation dialog first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandInLink.await(10000, () -> tab(1).entries.isEmpty()));
        assertFalse(receiver.card.containsKey("20240501_101500.nmea"));
        // Only the chosen file goes, and the other one stays on the card.
        assertTrue(receiver.card.containsKey("20240501_101500.ubx"));
    }

    @Test
    public void aBlockLostInTheDownloadIsAskedForAgainAndFillsItsGap() throws Exception {
        open("20240501_101500.ubx");
        receiver.lost.add(3);
        assertTrue(StandInLink.await(10000, () -> tab(2).entries.size() == 1));
        act(tab(2), "20240501_101500.ubx", 4);
        File copy = new File(LogWriter.getLogDirectory(RuntimeEnvironment.getApplication()) + "20240501_101500.ubx");
        byte[] expected = receiver.card.get("20240501_101500.ubx");
        assertTrue(StandInLink.await(10000, () -> {
            try {
                return Arrays.equals(expected, Files.readAllBytes(copy.toPath()));
            } catch (IOException e) {
                return false;
            }
        }));
        // the resend (kind 8) names the file and asks for block 3 only
        byte[] resend = receiver.payloads(6, 0xB1).stream().filter(p -> p[0] == 8).findFirst().get();
        // The resend is 77 bytes, and the block number is its last four bytes, from offset 73.
        assertEquals(77, resend.length);
        assertEquals(3, ByteBuffer.wrap(resend, 73, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }
}
