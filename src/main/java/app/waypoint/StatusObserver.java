/*
 * Feeds five kinds of receiver payload into the widgets of a StatusViews, with kind fixing which
 * payload type each call casts to. Kind 0 sets the four lane play buttons and the flag letters
 * from a GpsStatusSource. Kind 1 shows rate, satellite counts and an averaged signal level from a
 * GnssDataStore, and syncs the monitoring mode. Kind 2 copies a TextPacket's three strings, and
 * kind 3 formats ESP device details. Any other kind shows the power or rate mode from a
 * ControlMessage.
 */
package app.waypoint;

import android.graphics.Color;
import android.view.View;

import app.gnss.ControlMessage;
import app.gnss.EspInfoDecoder;
import app.gnss.ObservableSource;
import app.gnss.TextPacket;
import app.status.GnssDataStore;
import app.status.GpsStatusSource;
import app.text.StringUtil;

public final class StatusObserver implements androidx.lifecycle.Observer {
    public final int kind;
    public final StatusViews view;

    public StatusObserver(StatusViews view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onChanged(Object obj) {
        String string;
        switch (this.kind) {
            case 0:
                StatusViews statusViews2 = this.view;
                GpsStatusSource gpsStatusSource = (GpsStatusSource) obj;
                statusViews2.modePanel.setVisibility(gpsStatusSource.showModePanel ? View.VISIBLE : View.GONE);
                statusViews2.lanePrimaryText.setTextColor(gpsStatusSource.primaryActive ? Color.GREEN : 0xFF888888);
                // While the primary lane is active, its button is enabled only when the source is
                // both stoppable and ready; when idle, ready alone decides. Example: active, ready
                // and not stoppable gives a disabled button drawn at alpha 125.
                boolean z14 = gpsStatusSource.primaryActive ? (gpsStatusSource.primaryStoppable && gpsStatusSource.ready) : gpsStatusSource.ready;
                statusViews2.primaryPlayButton.setEnabled(z14);
                statusViews2.primaryPlayButton.setImageResource(gpsStatusSource.primaryActive ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                statusViews2.primaryPlayButton.setImageAlpha(z14 ? 255 : 125);
                statusViews2.leftSecondaryText.setTextColor(gpsStatusSource.secondaryActive ? Color.GREEN : 0xFF888888);
                // For the secondary lane, a lock matters only while active: active and locked
                // disables the button, while idle ignores the lock and follows ready.
                boolean z15 = gpsStatusSource.secondaryLocked ? false : gpsStatusSource.ready;
                boolean z16 = gpsStatusSource.secondaryActive ? z15 : gpsStatusSource.ready;
                statusViews2.secondaryPlayButton.setImageResource(gpsStatusSource.secondaryActive ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                statusViews2.secondaryPlayButton.setEnabled(z16);
                statusViews2.secondaryPlayButton.setImageAlpha(z16 ? 255 : 125);
                statusViews2.rightPrimaryText.setTextColor(gpsStatusSource.tertiaryActive ? Color.GREEN : 0xFF888888);
                // The tertiary and quaternary buttons stay enabled at full alpha in every state;
                // only their icon and label colour change.
                statusViews2.tertiaryPlayButton.setEnabled(true);
                statusViews2.tertiaryPlayButton.setImageResource(gpsStatusSource.tertiaryActive ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                statusViews2.tertiaryPlayButton.setImageAlpha(255);
                statusViews2.rightSecondaryText.setTextColor(gpsStatusSource.quaternaryActive ? Color.GREEN : 0xFF888888);
                statusViews2.quaternaryPlayButton.setImageResource(gpsStatusSource.quaternaryActive ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                statusViews2.quaternaryPlayButton.setEnabled(true);
                statusViews2.quaternaryPlayButton.setImageAlpha(255);
                statusViews2.statusFlagsText.setTextColor(-16711936);
                // Letters are appended, each with a trailing space: R for tertiary, N for
                // quaternary, then C for correction mode 1 or G for 2 or 3. Other modes add
                // nothing. Example: both active with mode 3 gives "R N G ".
                String str = "";
                if (gpsStatusSource.tertiaryActive) {
                    str = "R ";
                }
                if (gpsStatusSource.quaternaryActive) {
                    str = str.concat("N ");
                }
                if (gpsStatusSource.correctionMode == 1) {
                    str = StringUtil.concat(str, "C ");
                }
                if (gpsStatusSource.correctionMode == 2) {
                    str = StringUtil.concat(str, "G ");
                }
                if (gpsStatusSource.correctionMode == 3) {
                    str = StringUtil.concat(str, "G ");
                }
                statusViews2.statusFlagsText.setText(str);
                return;
            case 1:
                GnssDataStore gnssDataStore = (GnssDataStore) ((ObservableSource) obj);
                this.view.controlPanel.setVisibility(View.VISIBLE);
                // Rates above 0.7 are truncated to whole hertz, so 5.9 shows as 5Hz. Lower rates
                // keep one decimal, so 0.5 shows as 0.5Hz.
                if (gnssDataStore.updateRate > 0.7f) {
                    this.view.hzText.setText(String.format("%dHz", (int) gnssDataStore.updateRate));
                } else {
                    this.view.hzText.setText(String.format("%.1fHz", gnssDataStore.updateRate));
                }
                this.view.sourceText.setText("Mock");
                this.view.sourceText.setTextColor(gnssDataStore.mockActive ? Color.GREEN : 0xFF888888);
                // The count line is written only when expectedCount is positive, which keeps the
                // percentage division off zero; otherwise the old text stays. Example: 45 of 50
                // shows 45/50 (90.0%).
                if (gnssDataStore.expectedCount > 0) {
                    this.view.satCountText.setText(String.format("%d/%d (%.1f%%)", gnssDataStore.receivedCount, gnssDataStore.expectedCount, Double.valueOf((gnssDataStore.receivedCount * 100.0d) / gnssDataStore.expectedCount)));
                }
                int i10 = 0;
                for (int i11 = 0; i11 < gnssDataStore.levels.length; i11++) {
                    i10 += gnssDataStore.levels[i11];
                }
                // Integer mean of levels, so levels must be non-empty because its length is the
                // divisor. Example: 400, 600 and 700 sum to 1700 and average to 566.
                int length = i10 / gnssDataStore.levels.length;
                // A mean below 512 draws green, 512 to 1023 draws yellow, and 1024 or more draws
                // the third colour. The 566 example falls in the yellow band.
                if (length < 512) {
                    this.view.signalGraph.setColors(0xFF00FF00, 0, 0, 0);
                } else if (length < 1024) {
                    this.view.signalGraph.setColors(0xFFFFFF00, 0, 0, 0);
                } else {
                    this.view.signalGraph.setColors(-65536, 0, 0, 0);
                }
                this.view.signalGraph.setValues(length, -1, 0, 0);
                this.view.sourceText.setText("Mock");
                this.view.sourceText.setTextColor(gnssDataStore.mockActive ? Color.GREEN : 0xFF888888);
                boolean z13 = gnssDataStore.monitoringMode;
                // monitoringMode is static, so this value is shared by every StatusViews.
                // updateMonitoringMode then refreshes the indicator on each delivery, changed or
                // not.
                if (StatusViews.monitoringMode != z13) {
                    StatusViews.monitoringMode = z13;
                }
                this.view.updateMonitoringMode();
                return;
            case 2:
                TextPacket textPacket = (TextPacket) obj;
                // The packet's model, serial number and lines fill these three text views in that
                // order.
                this.view.latitudeText.setText(textPacket.model);
                this.view.longitudeText.setText(textPacket.serialNumber);
                this.view.altitudeText.setText(textPacket.lines);
                return;
            case 3:
                EspInfoDecoder espInfoDecoder = (EspInfoDecoder) obj;
                // Channel 0 shows None and skips the rest of the formatting.
                if (espInfoDecoder.channel == 0) {
                    this.view.deviceInfoText.setText("None");
                    return;
                }
                String str2 = "";
                String str3 = "";
                String str4 = str3;
                // The MAC strings are built only when addressA's first byte is nonzero. Both use
                // addressA's three bytes as a prefix, followed by addressB for AP and addressC for
                // STA. Example: 24 6F 28 with 01 02 03 gives 24:6F:28:01:02:03.
                if (espInfoDecoder.addressA[0] != 0) {
                    str2 = String.format("%02X:%02X:%02X:", Byte.valueOf(espInfoDecoder.addressA[0]), Byte.valueOf(espInfoDecoder.addressA[1]), Byte.valueOf(espInfoDecoder.addressA[2]));
                    Byte valueOf = Byte.valueOf(espInfoDecoder.addressB[0]);
                    Byte valueOf2 = Byte.valueOf(espInfoDecoder.addressB[1]);
                    Byte valueOf3 = Byte.valueOf(espInfoDecoder.addressB[2]);
                    str3 = StringUtil.concat(str2, String.format("%02X:%02X:%02X", valueOf, valueOf2, valueOf3));
                    str4 = StringUtil.concat(str2, String.format("%02X:%02X:%02X", Byte.valueOf(espInfoDecoder.addressC[0]), Byte.valueOf(espInfoDecoder.addressC[1]), Byte.valueOf(espInfoDecoder.addressC[2])));
                }
                // The firmware description line appears only when description is non-empty, and it
                // carries its own newline.
                String str5 = espInfoDecoder.description.equals("") ? "" : StringUtil.append(new StringBuilder("ETHM F/W:"), espInfoDecoder.description, "\n");
                byte b = espInfoDecoder.channel;
                String str6 = espInfoDecoder.name;
                // A serial of 1 appends BLE after the firmware name.
                String str7 = espInfoDecoder.serial == 1 ? " BLE" : "";
                this.view.deviceInfoText.setText(String.format("Hardware type:%d\nFirmware:%s%s\n%sAP Mac:%s\nSTA Mac:%s", Byte.valueOf(b), str6, str7, str5, str3, str4));
                return;
            default:
                ControlMessage controlMessage = (ControlMessage) obj;
                // A flags value of -1 returns without touching the interval panel or its text.
                if (controlMessage.flags != -1) {
                    this.view.intervalPanel.setVisibility(View.VISIBLE);
                    int i12 = controlMessage.flags;
                    switch (i12) {
                        case 0:
                            string = "Full power";
                            break;
                        case 1:
                            string = "Balanced";
                            break;
                        case 2:
                            // Mode 2 shows primary as seconds, so 30 gives Interval 30s. Modes
                            // outside 0 to 5 show a dash.
                            string = String.format("Interval %ds", Short.valueOf(controlMessage.primary));
                            break;
                        case 3:
                            string = "1Hz";
                            break;
                        case 4:
                            string = "2Hz";
                            break;
                        case 5:
                            string = "4Hz";
                            break;
                        default:
                            string = "-";
                            break;
                    }
                    this.view.updateRateText.setText(string);
                    return;
                }
                return;
        }
    }
}
