/*
 * Routes LiveData payloads into a shared SatelliteViews holder, with the constructor's kind
 * choosing how each payload is read. Kind 0 stores the receiver's minimum elevation as the mask
 * angle, and kind 2 stores the latest fix. Neither of these redraws anything, so both take effect
 * at the next delivery of another kind. Kind 1 rebuilds the signal list held by the adapter. Any
 * other kind hands a parser to the adapter and the sky view, applying the stored fix bearing and
 * mask angle before redrawing.
 */
package app.waypoint;

import app.bt.ReceiverSettings;
import app.gnss.GpsFix;
import app.gnss.NmeaParser;
import app.gnss.ObservableSource;
import app.gnss.SatelliteEntry;
import app.gnss.SatelliteListParser;

import java.util.ArrayList;

import jp.garmerix.drgps.view.SkyView;

public final class SatelliteObserver implements androidx.lifecycle.Observer {
    public final int kind;
    public final SatelliteViews satelliteViews;

    public SatelliteObserver(SatelliteViews satelliteViews, int kind) {
        this.kind = kind;
        this.satelliteViews = satelliteViews;
    }

    public final void handleData(ObservableSource data) {
        SatelliteViews satelliteViews = this.satelliteViews;
        switch (this.kind) {
            case 1:
                SatelliteListParser satelliteListParser = (SatelliteListParser) data;
                ArrayList satelliteList = satelliteViews.adapter.signalRules.satellites;
                // The list is cleared and refilled with fresh entries that carry only PRN,
                // elevation and SNR, so a shorter incoming list leaves no stale satellites behind.
                satelliteList.clear();
                for (int i = 0; i < satelliteListParser.satellites.size(); i++) {
                    SatelliteEntry entry = new SatelliteEntry();
                    SatelliteEntry sourceSat = (SatelliteEntry) satelliteListParser.satellites.get(i);
                    entry.prn = sourceSat.prn;
                    entry.elevation = sourceSat.elevation;
                    entry.snr = sourceSat.snr;
                    satelliteList.add(entry);
                }
                return;
            case 2:
                satelliteViews.lastFix = (GpsFix) data;
                return;
            default:
                NmeaParser parser = (NmeaParser) data;
                satelliteViews.adapter.setData(parser);
                try {
                    satelliteViews.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                GpsFix lastFix = satelliteViews.lastFix;
                // Before any kind 2 delivery, lastFix is null and the heading falls back to 0.
                float heading = lastFix != null ? lastFix.bearing : 0.0f;
                SkyView skyView = satelliteViews.skyView;
                float maskAngle = satelliteViews.declination;
                skyView.satellites = parser;
                // The fix bearing rotates the sky only in rotate mode; otherwise the heading stays
                // 0.
                skyView.heading = skyView.rotateMode ? heading : 0.0f;
                skyView.maskAngle = maskAngle;
                skyView.invalidate();
                return;
        }
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                // The minimum elevation is only stored here; the sky view reads it at the next
                // kind 3 delivery.
                satelliteViews.declination = ((ReceiverSettings) obj).ubxMinElevation;
                return;
            case 1:
                handleData((ObservableSource) obj);
                return;
            case 2:
                handleData((ObservableSource) obj);
                return;
            default:
                handleData((ObservableSource) obj);
                return;
        }
    }
}
