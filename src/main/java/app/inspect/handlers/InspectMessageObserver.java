/*
 * Runs the receiver diagnostic screen's checks, turning each observed update into a pass or
 * warning on one of the activity's text fields. onChanged casts the payload by the observer's mode
 * and either handles it inline (GNSS firmware text, host firmware info, SD file lists) or hands it
 * to handleDataMessage or handleStatusMessage. The handlers share the activity's inspectionState
 * flags and its counters (msgCounter, tickCount, errorCount, fileCount). Once
 * inspectionState.pending is set, most verdicts stop changing and later updates only redraw them.
 * Status code 1000 starts an inspection; status code 3 packs the verdicts into a result line,
 * sends it and ends the inspection.
 */
package app.inspect.handlers;

import android.app.AlertDialog;
import android.os.BaseBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.bt.Beeper;
import app.bt.NtripSession;

import app.ui2.DialogClickListener;

import app.ble.firmware.ResultHolder;

import app.gnss.ChannelState;
import app.gnss.EpochStatus;
import app.gnss.EspInfoDecoder;
import app.gnss.GpsFix;
import app.gnss.HeaderParser;
import app.gnss.ListPacket;
import app.gnss.NameEntry;
import app.gnss.NmeaParser;
import app.gnss.ObservableSource;
import app.gnss.SignalMeasurement;
import app.gnss.TextPacket;

import app.status.GnssDataStore;

import java.util.ArrayList;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.inspect.RecieverDiagnosticActivity;
import jp.garmerix.drgps.myzox.R;

import app.extra.ExtraDataSource;

import app.util2.ExceptionNotifier;

import app.tiles.NumberParser;

/**
 * Each instance is tied to one mode for its whole life, so a single class can serve many sources.
 * The mode picks both the cast applied to the payload and the check that runs.
 */
public final class InspectMessageObserver implements Observer {
    /**
     * Dispatch key: 0 and 1 go to handleStatusMessage; 2 and 5 to 9 go to handleDataMessage; 3 is
     * GNSS firmware text; 4 is host firmware info; any other value is treated as an SD file
     * listing. handleDataMessage and handleStatusMessage switch on this same value a second time.
     */
    public final int mode;
    /**
     * Host whose public fields are read and written directly by every handler, so these handlers
     * and the activity share all inspection state.
     */
    public final RecieverDiagnosticActivity activity;

    public InspectMessageObserver(RecieverDiagnosticActivity host, int flag) {
        this.mode = flag;
        this.activity = host;
    }

    /**
     * A payload of the wrong type for the mode throws ClassCastException at the cast, because no
     * type check comes before it.
     */
    @Override
    public final void onChanged(Object o) {
        int i = this.mode;
        RecieverDiagnosticActivity host = this.activity;
        switch (i) {
            case 0:
                handleStatusMessage((ResultHolder) o);
                return;
            case 1:
                handleStatusMessage((ResultHolder) o);
                return;
            case 2:
                handleDataMessage((ObservableSource) o);
                return;
            case 3:
                TextPacket packet = (TextPacket) o;
                // Every inline handler does nothing unless an inspection is running; inspecting is
                // set by status code 1000 and cleared by status code 3.
                if (host.inspecting) {
                    String fw = packet.lines;
                    // Only a marker found after position 0 is cut off. For "X FWVER=1.0", cursor
                    // is 2 and fw becomes "1.0". If the marker is missing or starts the string, fw
                    // keeps the full text.
                    int cursor = fw.indexOf("FWVER=");
                    if (cursor > 0) {
                        fw = packet.lines.substring(cursor + "FWVER=".length());
                    }
                    InspectionState state = host.inspectionState;
                    // While pending, the stored showRelay verdict is reused unchanged, so a late
                    // packet cannot flip a result that has already been decided.
                    if (!state.pending) {
                        state.showRelay = false;
                        int i3 = state.mode;
                        // The expected firmware depends on the mode. Modes 0, 1, 2 and 6 search
                        // the lines for one label, mode 5 searches for another, and modes 3 and 4
                        // search the model field instead. Any other mode leaves showRelay false.
                        if (i3 == 0 || i3 == 1 || i3 == 2 || i3 == 6) {
                            String label = "HPG 1.32";
                            state.showRelay = packet.lines.indexOf(label) >= 0;
                            if (state.showRelay) {
                                state.label = label;
                            }
                        } else if (i3 == 5) {
                            String label2 = "SPG 3.01";
                            state.showRelay = packet.lines.indexOf(label2) >= 0;
                            if (state.showRelay) {
                                state.label = label2;
                            }
                        } else if (i3 == 3 || i3 == 4) {
                            state.showRelay = false;
                            // Only the first two table entries are tried. If both match, the later
                            // one is the label that is kept.
                            for (int k = 0; k < 2; k++) {
                                if (packet.model.indexOf(InspectionState.KNOWN_VERSIONS_14[k]) >= 0) {
                                    state.showRelay = true;
                                    // The matched label is kept in state.label and is later sent
                                    // as a field of the result line.
                                    state.label = InspectionState.KNOWN_VERSIONS_14[k];
                                }
                            }
                        }
                    }
                    // The text shown follows the same mode groups: modes 0, 1, 2, 5 and 6 show the
                    // extracted fw string, and every other mode shows packet.model.
                    if (state.showRelay) {
                        int i4 = host.inspectionState.mode;
                        if (i4 == 0 || i4 == 1 || i4 == 2 || i4 == 5 || i4 == 6) {
                            RecieverDiagnosticActivity.setOk(host.fwGnssText, fw);
                            return;
                        } else {
                            RecieverDiagnosticActivity.setOk(host.fwGnssText, packet.model);
                            return;
                        }
                    }
                    int i5 = host.inspectionState.mode;
                    if (i5 == 0 || i5 == 1 || i5 == 2 || i5 == 5 || i5 == 6) {
                        RecieverDiagnosticActivity.setWarning(host.fwGnssText, fw);
                        return;
                    } else {
                        RecieverDiagnosticActivity.setWarning(host.fwGnssText, packet.model);
                        return;
                    }
                }
                return;
            case 4:
                // Host firmware check. The packet's channel chooses which known-name table
                // applies, and the match must be an exact equals, not a substring search.
                EspInfoDecoder infoPacket = (EspInfoDecoder) o;
                if (host.inspecting) {
                    InspectionState state2 = host.inspectionState;
                    if (!state2.pending) {
                        state2.showSensor = false;
                        int i6 = infoPacket.channel;
                        // Channel 4 in mode 6 accepts only the first entry of KNOWN_VERSIONS_43B.
                        // Channel 4 in any other mode accepts any of the three KNOWN_VERSIONS_43A
                        // entries.
                        if (i6 == 4) {
                            if (state2.mode == 6) {
                                if (infoPacket.name.equals(InspectionState.KNOWN_VERSIONS_43B[0])) {
                                    state2.showSensor = true;
                                }
                                if (state2.showSensor) {
                                    // The matched host name is stored in detail, which becomes a
                                    // field of the result line sent on status code 3.
                                    state2.detail = infoPacket.name;
                                }
                            } else {
                                for (int k = 0; k < 3; k++) {
                                    if (infoPacket.name.equals(InspectionState.KNOWN_VERSIONS_43A[k])) {
                                        state2.showSensor = true;
                                    }
                                }
                                if (state2.showSensor) {
                                    state2.detail = infoPacket.name;
                                }
                            }
                        } else if (i6 == 6) {
                            if (state2.mode == 4) {
                                for (int k = 0; k < 3; k++) {
                                    if (infoPacket.name.equals(InspectionState.KNOWN_VERSIONS_43D[k])) {
                                        state2.showSensor = true;
                                    }
                                }
                                if (state2.showSensor) {
                                    state2.detail = infoPacket.name;
                                }
                            } else {
                                for (int k = 0; k < 3; k++) {
                                    if (infoPacket.name.equals(InspectionState.KNOWN_VERSIONS_43C[k])) {
                                        state2.showSensor = true;
                                    }
                                }
                                if (state2.showSensor) {
                                    state2.detail = infoPacket.name;
                                }
                            }
                        } else if (i6 == 5) {
                            if (infoPacket.name.equals(InspectionState.KNOWN_VERSIONS_10[0])) {
                                state2.showSensor = true;
                            }
                            if (state2.showSensor) {
                                state2.detail = infoPacket.name;
                            }
                        }
                    }
                    // The display is not frozen by pending. The current packet's name is always
                    // shown, coloured by the stored verdict.
                    if (state2.showSensor) {
                        RecieverDiagnosticActivity.setOk(host.fwHostText, infoPacket.name);
                        return;
                    } else {
                        RecieverDiagnosticActivity.setWarning(host.fwHostText, infoPacket.name);
                        return;
                    }
                }
                return;
            case 5:
                handleDataMessage((ObservableSource) o);
                return;
            case 6:
                handleDataMessage((ObservableSource) o);
                return;
            case 7:
                handleDataMessage((ObservableSource) o);
                return;
            case 8:
                handleDataMessage((ObservableSource) o);
                return;
            case 9:
                handleDataMessage((ObservableSource) o);
                return;
            default:
                // SD file listing. Only an update whose first extra code is 206 and whose second
                // is 0 is counted; any other code combination is ignored.
                ExtraDataSource topic = (ExtraDataSource) o;
                if (host.inspecting) {
                    BaseBundle bundle = topic.extras;
                    int code2 = bundle.getInt("jp.garmerix.KEY_EXTRA_CODE1", 0);
                    int what = bundle.getInt("jp.garmerix.KEY_EXTRA_CODE2", 0);
                    if (code2 == 206 && what == 0) {
                        for (int i8 = 0; i8 < topic.size(); i8++) {
                            ListPacket entry = (ListPacket) topic.get(i8);
                            // fileCount adds up entries over every list in this update. Example:
                            // two lists with 3 and 0 entries give 3.
                            host.fileCount += entry.entries.size();
                            for (int j = 0; j < entry.entries.size(); j++) {
                                String.format("%s %d", ((NameEntry) entry.entries.get(j)).getName(),
                                        Integer.valueOf(((NameEntry) entry.entries.get(j)).id));
                            }
                        }
                        InspectionState state3 = host.inspectionState;
                        int i9 = host.fileCount;
                        // The SD check passes when at least one file was listed. With zero files
                        // the field turns red (-65536) with "Error 0 Files".
                        state3.showSignal = i9 > 0;
                        if (!state3.showSignal) {
                            TextView view = host.sdText;
                            String s = String.format("%d Files", Integer.valueOf(host.fileCount));
                            view.setTextColor(-65536);
                            view.setText("Error " + s);
                        } else {
                            RecieverDiagnosticActivity.setOk(host.sdText, String.format("%d Files", Integer.valueOf(host.fileCount)));
                        }
                        // The counter is reset after being shown, so each qualifying update is
                        // counted from zero.
                        host.fileCount = 0;
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Second dispatch for data sources. Mode 9, and any mode without its own case, reach the
     * default branch and are cast to EpochStatus.
     */
    public final void handleDataMessage(ObservableSource snapshot) {
        switch (this.mode) {
            case 2:
                RecieverDiagnosticActivity host = this.activity;
                if (host.inspecting) {
                    GpsFix fix = (GpsFix) snapshot;
                    // Stores the tick of the latest fix in scanState.timeout.
                    host.scanState.timeout = host.tickCount;
                    InspectionState state = host.inspectionState;
                    boolean fixOk;
                    if (state.pending) {
                        fixOk = state.showOk;
                    } else {
                        // Mode 5 passes when the text description of the fix flags contains "3D".
                        // Other modes pass when bit 128 of fixFlags is set; for example 0x80
                        // passes and 0x40 fails.
                        state.showOk = state.mode == 5 ? GpsFix.describeFix(fix.fixFlags).indexOf("3D") >= 0 : (fix.fixFlags & 128) > 0;
                        fixOk = state.showOk;
                    }
                    if (fixOk) {
                        RecieverDiagnosticActivity.setOk(host.fixModeText, GpsFix.describeFix(fix.fixFlags));
                    } else {
                        RecieverDiagnosticActivity.setWarning(host.fixModeText, GpsFix.describeFix(fix.fixFlags));
                    }
                    // The interval check runs once msgCounter is above 5, or always when
                    // showStatusG is false. In that second case msgCounter is pinned to tickCount,
                    // so the 118 threshold below is reached by elapsed ticks instead.
                    if (host.msgCounter > 5 || !host.inspectionState.showStatusG) {
                        if (!host.inspectionState.showStatusG) {
                            host.msgCounter = host.tickCount;
                        }
                        // The interval is measured from the previous fix. On the first fix
                        // startTime is still 0, so the interval is 0 and adds no error.
                        long interval = host.startTime == 0 ? 0L : System.currentTimeMillis() - host.startTime;
                        host.startTime = System.currentTimeMillis();
                        // Late fixes add weighted errors. Example: a 2500 ms gap adds 1, while a
                        // 3500 ms gap matches both tests and adds 4, so a single gap over 3 s
                        // alone pushes errorCount above 3.
                        if (interval > 1900) {
                            host.errorCount++;
                        }
                        if (interval > 3000) {
                            host.errorCount += 3;
                        }
                        InspectionState state2 = host.inspectionState;
                        int msg = host.msgCounter;
                        int e0 = host.errorCount;
                        // 0 = error, 1 = ok, 2 = still waiting
                        int r10 = 2;
                        // The order of the tests matters. A frozen verdict wins first. Then more
                        // than 3 errors fails even if the count is high. Only after that does a
                        // count of 118 or more pass, and anything else stays in the waiting state.
                        if (state2.pending) {
                            r10 = state2.showPower ? 1 : 0;
                        } else if (e0 > 3) {
                            r10 = 0;
                            state2.showPower = false;
                        } else if (msg >= 118) {
                            state2.showPower = true;
                            r10 = 1;
                        }
                        if (r10 == 0) {
                            TextView statusUpdate = host.bluetoothText;
                            String msgVal = Long.toString(interval);
                            statusUpdate.setTextColor(-65536);
                            statusUpdate.setText("Error " + msgVal);
                            return;
                        } else if (r10 == 1) {
                            TextView statusUpdate2 = host.bluetoothText;
                            statusUpdate2.setTextColor(-16711936);
                            statusUpdate2.setText("OK");
                            return;
                        } else {
                            // The waiting state shows the last interval and the running error
                            // count, so slow links can be seen before they fail.
                            RecieverDiagnosticActivity.setWarning(host.bluetoothText, "Interval " + Long.toString(interval) + "ms err=" + host.errorCount);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 5:
                RecieverDiagnosticActivity host2 = this.activity;
                if (host2.inspecting) {
                    HeaderParser header = (HeaderParser) snapshot;
                    // The three raw fields are scaled by 1e5 and shown as Y, R and P. For example,
                    // a raw value of 4500000 is shown as 45.00.
                    String msg2 = String.format("Y%.2f R%.2f P%.2f", Double.valueOf(header.lengthField / 100000.0d), Double.valueOf(header.sequenceNumber / 100000.0d), Double.valueOf(header.timeStamp / 100000.0d));
                    InspectionState state3 = host2.inspectionState;
                    // The range tracking stops once showAntenna latches true or the verdicts are
                    // frozen.
                    if (!state3.pending && !state3.showAntenna) {
                        double angle = header.lengthField / 100000.0d;
                        // Wraps the Y angle into the range -180 to 180; for example 270 becomes
                        // -90.
                        if (angle > 180.0d) {
                            angle -= 360.0d;
                        }
                        // When both Y bounds are zero they are seeded from the current sample, and
                        // latitudeValue keeps that first angle as the reference for the later
                        // differences.
                        if (state3.longitudeValue == 0.0d && state3.altitudeValue == 0.0d) {
                            state3.latitudeValue = angle;
                            state3.altitudeValue = angle;
                            state3.longitudeValue = angle;
                        }
                        if (state3.headingValue == 0.0d && state3.distanceValue == 0.0d) {
                            state3.headingValue = header.timeStamp / 100000.0d;
                            state3.distanceValue = header.timeStamp / 100000.0d;
                        }
                        if (state3.speedValue == 0.0d && state3.accuracyValue == 0.0d) {
                            state3.speedValue = header.sequenceNumber / 100000.0d;
                            state3.accuracyValue = header.sequenceNumber / 100000.0d;
                        }
                        // The Y bounds track the minimum and maximum of (angle - reference), while
                        // the P and R bounds track raw minima and maxima. The differences below
                        // are the spans of these ranges.
                        state3.longitudeValue = Math.min(state3.longitudeValue, angle - state3.latitudeValue);
                        state3.altitudeValue = Math.max(state3.altitudeValue, angle - state3.latitudeValue);
                        state3.headingValue = Math.min(state3.headingValue, header.timeStamp / 100000.0d);
                        state3.distanceValue = Math.max(state3.distanceValue, header.timeStamp / 100000.0d);
                        state3.speedValue = Math.min(state3.speedValue, header.sequenceNumber / 100000.0d);
                        state3.accuracyValue = Math.max(state3.accuracyValue, header.sequenceNumber / 100000.0d);
                        double yawDiff = Math.abs(state3.altitudeValue - state3.longitudeValue);
                        double headingDiff = Math.abs(state3.distanceValue - state3.headingValue);
                        double rollDiff = Math.abs(state3.accuracyValue - state3.speedValue);
                        // The check passes only when both the P and R spans exceed 40, and either
                        // the Y span exceeds 40 or showStatusB is set. Once true it stays true,
                        // because the block above no longer runs.
                        state3.showAntenna = (state3.showStatusB || yawDiff > 40.0d) && (headingDiff > 40.0d && rollDiff > 40.0d);
                    }
                    if (state3.showAntenna) {
                        RecieverDiagnosticActivity.setOk(host2.dmpText, msg2);
                        return;
                    }
                    // Only at exactly tick 50 while the check has not passed, it beeps once and
                    // posts an ExceptionNotifier (code 21, with this and the beeper) to run 5
                    // seconds later.
                    if (host2.tickCount == 50) {
                        Beeper beeper = new Beeper();
                        beeper.beepByLevel(500);
                        host2.handler.postDelayed(new ExceptionNotifier(this, 21, beeper), 5000L);
                    }
                    RecieverDiagnosticActivity.setWarning(host2.dmpText, msg2);
                    return;
                }
                return;
            case 6:
                RecieverDiagnosticActivity host3 = this.activity;
                if (host3.inspecting) {
                    NtripSession link = (NtripSession) snapshot;
                    // Sessions with mode 0 or below are ignored entirely, including the counter
                    // milestones below.
                    if (link.mode > 0) {
                        // checked decides which mode text is expected. A message counts only when
                        // that text matches, the address is one of the two configured casters, and
                        // link.state is 5.
                        if (host3.inspectionState.checked) {
                            if (link.getModeText().equals("Ntrip client on ETHM") && (link.getAddress().equals("203.0.113.10:2101") || link.getAddress().equals("ntrip.caster.example:2101")) && link.state == 5) {
                                // msgCounter is shared with the fix handler of mode 2, so both
                                // sources move the same count.
                                host3.msgCounter++;
                            }
                        } else if (link.getModeText().equals("Ntrip client on receiver") && (link.getAddress().equals("203.0.113.10:2101") || link.getAddress().equals("ntrip.caster.example:2101")) && link.state == 5) {
                            host3.msgCounter++;
                        }
                        InspectionState state4 = host3.inspectionState;
                        int msg3 = host3.msgCounter;
                        // The NTRIP check passes at 100 counted messages, unless verdicts are
                        // already frozen, in which case the stored result is kept.
                        boolean available = state4.pending ? state4.showCheck : msg3 >= 100;
                        state4.showCheck = available;
                        if (available) {
                            RecieverDiagnosticActivity.setOk(host3.ntripText, Integer.toString(msg3));
                        } else {
                            RecieverDiagnosticActivity.setWarning(host3.ntripText, "Msg count=" + Integer.toString(host3.msgCounter));
                        }
                        InspectionState state5 = host3.inspectionState;
                        // At 120 messages all verdicts are frozen. Because pending is tested
                        // first, stopRunnable is posted at most once per freeze, and only when
                        // showStatusC is set.
                        if (host3.msgCounter >= 120) {
                            if (!state5.pending) {
                                state5.pending = true;
                                if (state5.showStatusC) {
                                    host3.handler.post(host3.stopRunnable);
                                }
                            }
                        }
                        // At exactly 100 messages it extends scanState.timeout by 3 ticks, raises
                        // an event flag on the location service and prompts for the SD file read.
                        if (host3.msgCounter == 100) {
                            host3.scanState.timeout = host3.tickCount + 3;
                            DrGPSLocationService.setEventFlag(33554432, 0);
                            RecieverDiagnosticActivity.setWarning(host3.sdText, "Try reading files from SD card");
                        }
                        // At exactly 119, one step before the freeze at 120, a second event flag
                        // is raised.
                        if (host3.msgCounter == 119) {
                            DrGPSLocationService.setEventFlag(2, 0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 7:
                if (this.activity.inspecting) {
                    // The per-system arrays are indexed by sig.type, so a type outside 0 to 9
                    // would throw. The byte counters wrap once they pass 127.
                    byte[] systemCnt = new byte[10];
                    byte[] systemSam = new byte[10];
                    float[] systemQld = new float[10];
                    float[] systemQ = new float[10];
                    NmeaParser nmea = (NmeaParser) snapshot;
                    int clasCount;
                    int sigsMax;
                    int sigsTotal;
                    // Records are read while holding the parser's monitor, so the count and the
                    // records are read under one lock.
                    synchronized (nmea) {
                        clasCount = 0;
                        sigsMax = 0;
                        sigsTotal = 0;
                        for (int i11 = 0; i11 < nmea.satelliteCount; i11++) {
                            ChannelState sig = nmea.getRecord(i11);
                            // A channel counts for its system when it is tracked, and every type 1
                            // channel counts whether tracked or not.
                            if (sig.tracked || sig.type == 1) {
                                systemCnt[sig.type] = (byte) (systemCnt[sig.type] + 1);
                            }
                            // running mean per system over the stronger signals
                            if (sig.code > 25) {
                                // Example: two strong signals with group 40 and 44 give a sum of
                                // 84, 2 samples and a mean of 42.0. A system with no signal above
                                // 25 keeps a mean of 0.
                                systemSam[sig.type] = (byte) (systemSam[sig.type] + 1);
                                systemQld[sig.type] = systemQld[sig.type] + (float) sig.group;
                                systemQ[sig.type] = systemQld[sig.type] / systemSam[sig.type];
                            }
                            // Counts the matched measurements whose correction source is 8, shown
                            // as CLAS corrections. It also tracks the largest match count for one
                            // satellite (sigsMax) and the total over all satellites.
                            ArrayList<SignalMeasurement> refers = sig.findMatches(nmea.store);
                            for (int j2 = 0; j2 < refers.size(); j2++) {
                                if (refers.get(j2).corrSource == 8) {
                                    clasCount++;
                                }
                            }
                            sigsTotal += refers.size();
                            sigsMax = Math.max(sigsMax, refers.size());
                        }
                    }
                    // Labels G, S, E, B, Q and R map to indexes 0, 1, 2, 3, 5 and 6. Index 4 is
                    // counted but never shown or tested.
                    String value = String.format("G%d S%d E%d B%d Q%d R%d", Byte.valueOf(systemCnt[0]), Byte.valueOf(systemCnt[1]), Byte.valueOf(systemCnt[2]), Byte.valueOf(systemCnt[3]), Byte.valueOf(systemCnt[5]), Byte.valueOf(systemCnt[6]));
                    RecieverDiagnosticActivity host4 = this.activity;
                    InspectionState state6 = host4.inspectionState;
                    if (!state6.pending) {
                        if (state6.mode == 5) {
                            // Mode 5 passes with 20 counted channels, or with per-system minimums
                            // that ignore R. Other modes need 32 channels, or the same minimums
                            // plus R of at least 2. Example: G5 S1 E3 B3 Q2 R0 passes in mode 5
                            // but fails otherwise.
                            state6.showDone = systemCnt[0] + systemCnt[1] + systemCnt[5] + systemCnt[6] + systemCnt[3] + systemCnt[2] >= 20
                                    || systemCnt[0] > 3 && systemCnt[1] >= 1 && systemCnt[5] >= 2 && systemCnt[3] > 2 && systemCnt[2] > 2;
                        } else {
                            state6.showDone = systemCnt[0] + systemCnt[1] + systemCnt[5] + systemCnt[6] + systemCnt[3] + systemCnt[2] >= 32
                                    || systemCnt[0] > 3 && systemCnt[1] >= 1 && systemCnt[5] >= 2 && systemCnt[6] >= 2 && systemCnt[3] > 2 && systemCnt[2] > 2;
                        }
                    }
                    if (state6.showDone) {
                        RecieverDiagnosticActivity.setOk(host4.satellitesText, value);
                    } else {
                        RecieverDiagnosticActivity.setWarning(host4.satellitesText, value);
                    }
                    // The mean line leaves out S (index 1). The thresholds test only G, Q, B and
                    // E, so R is shown but does not affect the verdict.
                    String value2 = String.format("G%.1f E%.1f B%.1f Q%.1f R%.1f", Float.valueOf(systemQ[0]), Float.valueOf(systemQ[2]), Float.valueOf(systemQ[3]), Float.valueOf(systemQ[5]), Float.valueOf(systemQ[6]));
                    RecieverDiagnosticActivity host5 = this.activity;
                    InspectionState state7 = host5.inspectionState;
                    if (!state7.pending) {
                        if (state7.mode == 5) {
                            // Mode 5 needs means of at least 36 for G, Q and B and 35 for E; other
                            // modes need 38 for G and 40 for the rest. A system with no strong
                            // signal has a mean of 0 and fails.
                            state7.showLink = systemQ[0] >= 36.0f && systemQ[5] >= 36.0f && systemQ[3] >= 36.0f && systemQ[2] >= 35.0f;
                        } else {
                            state7.showLink = systemQ[0] >= 38.0f && systemQ[5] >= 40.0f && systemQ[3] >= 40.0f && systemQ[2] >= 40.0f;
                        }
                    }
                    if (state7.showLink) {
                        RecieverDiagnosticActivity.setOk(host5.cnoText, value2);
                    } else {
                        RecieverDiagnosticActivity.setWarning(host5.cnoText, value2);
                    }
                    InspectionState state8 = this.activity.inspectionState;
                    // Unlike the other checks here, this one is recomputed on every update even
                    // while pending, and passes at 10 or more corrections.
                    state8.showBattery = clasCount >= 10;
                    if (state8.showBattery) {
                        RecieverDiagnosticActivity.setOk(this.activity.clasText, String.format("CLAS Corr %d", Integer.valueOf(clasCount)));
                    } else {
                        RecieverDiagnosticActivity.setWarning(this.activity.clasText, String.format("CLAS Corr %d", Integer.valueOf(clasCount)));
                    }
                    RecieverDiagnosticActivity host6 = this.activity;
                    InspectionState state9 = host6.inspectionState;
                    if (!state9.pending) {
                        // Mode 5 always passes the signal check. Otherwise showStatusD requires
                        // more than 3 matches on one satellite, showStatusE requires more than 1,
                        // and with neither flag set any match passes.
                        if (state9.mode != 5) {
                            state9.showCompass = sigsMax > 1;
                            state9.showTemperature = sigsMax > 3;
                            if (state9.showStatusD) {
                                state9.showTimer = state9.showTemperature;
                            } else if (state9.showStatusE) {
                                state9.showTimer = state9.showCompass;
                            } else {
                                state9.showTimer = sigsMax > 0;
                            }
                        } else {
                            state9.showTimer = true;
                        }
                    }
                    if (state9.showTimer) {
                        RecieverDiagnosticActivity.setOk(host6.signalsText, String.format("Max Sigs %d Total %d", Integer.valueOf(sigsMax), Integer.valueOf(sigsTotal)));
                        return;
                    } else {
                        RecieverDiagnosticActivity.setWarning(host6.signalsText, String.format("Max Sigs %d Total %d", Integer.valueOf(sigsMax), Integer.valueOf(sigsTotal)));
                        return;
                    }
                }
                return;
            case 8:
                RecieverDiagnosticActivity host7 = this.activity;
                if (host7.inspecting) {
                    GnssDataStore snapshot2 = (GnssDataStore) snapshot;
                    if (host7.msgCounter > 0) {
                        float signal = snapshot2.updateRate;
                    }
                    String item = (String) host7.receiverSpinner.getSelectedItem();
                    if (!item.equals("RWS") && !item.equals("RWS.DC") && !item.equals("RWS.DCM")) {
                        item.equals("RZS.D");
                    }
                    // msgTotal is later sent in the result line as the "BT Msgs" field.
                    host7.msgTotal = (int) snapshot2.readCount;
                    // Each update appends updateRate, narrowed to a byte, as one sample to the
                    // graph and then redraws it.
                    host7.graph.samples.add(Byte.valueOf((byte) snapshot2.updateRate));
                    host7.graph.invalidate();
                    host7.scanState.active = snapshot2.monitoringMode;
                    return;
                }
                return;
            default:
                RecieverDiagnosticActivity host8 = this.activity;
                if (host8.inspecting) {
                    // Epoch status check. It passes only when bit 256 of the flags is set together
                    // with either bit 32 or a version of -1.
                    EpochStatus info = (EpochStatus) snapshot;
                    InspectionState state11 = host8.inspectionState;
                    boolean gpsOk;
                    if (state11.pending) {
                        gpsOk = state11.showGps;
                    } else {
                        state11.showGps = false;
                        // Example: flags 0x120 pass. Flags 0x100 with version 0 fail, because
                        // neither bit 32 nor version -1 applies.
                        if ((info.flags & 32) > 0 || info.version == -1) {
                            if ((info.flags & 256) > 0) {
                                state11.showGps = true;
                            } else {
                                state11.showGps = false;
                            }
                        }
                        gpsOk = state11.showGps;
                    }
                    TextView statusUpdate3 = host8.mbText;
                    String witProgress = info.describeFlags();
                    if (gpsOk) {
                        RecieverDiagnosticActivity.setOk(statusUpdate3, witProgress);
                        return;
                    } else {
                        RecieverDiagnosticActivity.setWarning(statusUpdate3, witProgress);
                        return;
                    }
                }
                return;
        }
    }

    /**
     * Status codes arrive in the first extra. Mode 0 reports only three error codes, while every
     * other mode drives the inspection life cycle and the connection messages.
     */
    public final void handleStatusMessage(ResultHolder result) {
        int i = this.mode;
        RecieverDiagnosticActivity host = this.activity;
        switch (i) {
            case 0:
                int code = result.extras.getInt("jp.garmerix.KEY_EXTRA_CODE1", 0);
                switch (code) {
                    case 101:
                        host.setStatus("Mock Provider Error");
                        return;
                    case 104:
                        host.setStatus("_UNKNOWN Error");
                        return;
                    case 204:
                        host.setStatus("Ack Error");
                        return;
                    default:
                        return;
                }
            default:
                BaseBundle bundle = result.extras;
                int code2 = bundle.getInt("jp.garmerix.KEY_EXTRA_CODE1", 0);
                bundle.getInt("jp.garmerix.KEY_EXTRA_CODE2", 0);
                switch (code2) {
                    case 3:
                        // Ending an inspection uploads results only when a device is still bound;
                        // otherwise the status shows "-" in yellow.
                        if (host.inspecting && host.device != null) {
                            String label = host.serialEdit.getText().toString();
                            // targetCount is parsed from the second edit field and sent as the
                            // seventh field of the result line.
                            host.targetCount = NumberParser.parseInt(host.employeeEdit.getText().toString());
                            boolean success = false;
                            // A result line is built and sent only when isPassing accepts the
                            // current tick. Otherwise success stays false and the screen reports
                            // "TEST Not Complete".
                            if (host.inspectionState.isPassing(host.tickCount)) {
                                InspectionState state = host.inspectionState;
                                String addr = host.device.getAddress();
                                int target = host.targetCount;
                                int msgCnt = host.msgTotal;
                                // empty fields are sent as a single space
                                String sentLabel = label.equals("") ? " " : label;
                                // Empty labels are replaced with a space in the shared state
                                // itself, not just in the sent copy.
                                if (state.label.equals("")) {
                                    state.label = " ";
                                }
                                if (state.detail.equals("")) {
                                    state.detail = " ";
                                }
                                int frag = state.visiblePosition;
                                // visiblePosition 0 is sent as 1, 1 as 2, and any other value as
                                // 3.
                                int frag2 = frag == 0 ? 1 : frag == 1 ? 2 : 3;
                                // one bit per passed check
                                long code3 = state.showOk ? 1L : 0L;
                                if (state.showDone) {
                                    code3 |= 2;
                                }
                                if (state.showTimer) {
                                    code3 |= 4;
                                }
                                if (state.showLink) {
                                    code3 |= 8;
                                }
                                if (state.showRelay) {
                                    code3 |= 16;
                                }
                                if (state.showSensor) {
                                    code3 |= 32;
                                }
                                if (state.showPower) {
                                    code3 |= 64;
                                }
                                if (state.showCheck) {
                                    code3 |= 128;
                                    if (state.checked) {
                                        // 32896 is 0x8080, which sets bit 15 as well as bit 7.
                                        // Example: showOk plus showCheck with checked gives 1 |
                                        // 32896 = 32897.
                                        code3 |= 32896;
                                    }
                                }
                                if (state.showSignal) {
                                    code3 |= 256;
                                }
                                if (state.showBattery) {
                                    code3 |= 512;
                                }
                                if (state.showGps) {
                                    code3 |= 1024;
                                }
                                if (state.showExtra) {
                                    code3 |= 2048;
                                }
                                if (state.showExtraB) {
                                    code3 |= 4096;
                                }
                                if (state.showExtraC) {
                                    code3 |= 8192;
                                }
                                if (state.showExtraD) {
                                    code3 |= 16384;
                                }
                                // Nine comma-separated fields: address, mode, serial label,
                                // position code, firmware label, host detail, target, the "BT
                                // Msgs" count and the check bitmask.
                                String str = String.format("%s,%d,%s,%d,%s,%s,%d,%s,%d", addr, Integer.valueOf(state.mode), sentLabel, Integer.valueOf(frag2), state.label, state.detail, Integer.valueOf(target), String.format("BT Msgs %d", Integer.valueOf(msgCnt)), Long.valueOf(code3));
                                SocketClient client = (SocketClient) host.multiHandler.target;
                                // The upload counts as sent only when request returns true and the
                                // response contains "result=1".
                                boolean sent = client.request(4, str) && client.response.indexOf("result=1") >= 0;
                                InspectionState state2 = host.inspectionState;
                                // visiblePosition 5 is treated as success even if the send failed.
                                // Clearing device means a repeated code 3 is refused by the guard
                                // above instead of uploading twice.
                                if (state2.visiblePosition == 5 || sent) {
                                    host.device = null;
                                    if (state2.showStatusA) {
                                        View dialogView = LayoutInflater.from(host).inflate(R.layout.inspect_sd_dialog, null, false);
                                        AlertDialog.Builder host2 = new AlertDialog.Builder(host, 0);
                                        host2.setCancelable(false);
                                        CheckBox checkfile = (CheckBox) dialogView.findViewById(R.id.chkEjactSD);
                                        CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.chkSetSdCover);
                                        host2.setTitle("SDカード確認");
                                        host2.setMessage("電源を抜いて以下を行ってください");
                                        host2.setView(dialogView).setCancelable(true);
                                        // The cover checkbox is VISIBLE (0) only when
                                        // visiblePosition is above 0; otherwise it is GONE (8).
                                        checkBox.setVisibility(host.inspectionState.visiblePosition > 0 ? 0 : 8);
                                        host2.setPositiveButton("OK", new DialogClickListener(host, checkfile, checkBox, 3));
                                        AlertDialog creationResponse = host2.create();
                                        // The dialog is kept in progressDialog so the activity
                                        // holds a reference to it.
                                        host.progressDialog = creationResponse;
                                        creationResponse.show();
                                    }
                                    success = true;
                                } else {
                                    host.showError(String.format("結果の記録ができませんでした。", host.device));
                                }
                            }
                            // The test UI is refreshed on both success and failure, before the
                            // form is reset.
                            host.updateTestUi();
                            // On success the just-used serial moves into the hint and the form is
                            // cleared for the next unit.
                            if (success) {
                                host.serialEdit.setHint(label);
                                host.serialEdit.setText("");
                                host.ledCheck.setChecked(false);
                                host.lendsCheck.setChecked(false);
                                host.labelCheck.setChecked(false);
                                host.visualCheck.setChecked(false);
                                host.pottingCheck.setChecked(false);
                                host.setStatusText(-16711936, "TEST Complete success");
                            } else {
                                host.setStatusText(-65536, "TEST Not Complete");
                            }
                            Beeper beeper = new Beeper();
                            beeper.beepByLevel(200);
                            // Beeps, then posts an ExceptionNotifier (code 20, with host and the
                            // beeper) to run after 2 seconds.
                            host.handler.postDelayed(new ExceptionNotifier(host, 20, beeper), 2000L);
                        } else {
                            host.setStatusText(-256, "-");
                        }
                        // The first end of an inspection skips pendingRunnable, because the flag
                        // is only set true afterwards; every later end runs it.
                        if (host.hasPendingRun) {
                            host.pendingRunnable.run();
                        }
                        // Clearing inspecting makes every data and firmware handler in this
                        // observer ignore further updates.
                        host.inspecting = false;
                        host.hasPendingRun = true;
                        return;
                    case 7:
                        // Code 7 stores the current tick in scanState.attempts; the A-GNSS, RTK
                        // and start codes reset it to -1.
                        host.scanState.attempts = host.tickCount;
                        host.setStatus("BT Init");
                        return;
                    case 8:
                        host.scanState.attempts = -1;
                        host.setStatus("BT Recv A-GNSS");
                        return;
                    case 9:
                        host.scanState.attempts = -1;
                        host.setStatus("BT Send A-GNSS");
                        return;
                    case 10:
                        host.scanState.attempts = -1;
                        host.setStatus("BT Aply A-GNSS");
                        return;
                    case 12:
                        host.setStatus("BT Wait for");
                        return;
                    case 102:
                        host.setStatus("BT Connectting");
                        return;
                    case 119:
                        host.setStatusText(-65536, "★★★　ANTENNA SHORT DETECTED ★★★");
                        return;
                    case 205:
                        host.scanState.attempts = -1;
                        host.setStatus("BT Aply RTK");
                        return;
                    // Starts an inspection: the status turns white (-1) and inspecting is set,
                    // which enables every handler in this observer.
                    case 1000:
                        host.scanState.attempts = -1;
                        host.setStatusText(-1, "Inspecting ...");
                        host.inspecting = true;
                        return;
                    case 1001:
                        host.setStatusText(-65536, "Can not connect to device");
                        return;
                    case 1002:
                        host.setStatusText(-65536, "No paired device");
                        return;
                    case 1003:
                        host.setStatusText(-65536, "Rf comm error");
                        return;
                    case 1004:
                        host.setStatusText(-65536, "Cancel Discovery error");
                        return;
                    default:
                        return;
                }
        }
    }
}
