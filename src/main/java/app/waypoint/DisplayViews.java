/*
 * Holds every view and piece of display state that the three DataUpdater observers write to, plus
 * the tone generator and handler they use. Each observer gets this object at construction, so all
 * of them read and change the same fields; for example, the fix updater sets statusFlags and the
 * epoch updater colours by it. clearValues returns the fields to placeholders and hides the detail
 * panel. updateLabels rebuilds the coordinate labels from the current coordinate config and UTM
 * zone.
 */
package app.waypoint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.ToneGenerator;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.misc.DispatchHolder;
import app.waypoint2.CoordinateConfig;
import app.waypoint2.UtmZone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.drgps.view.CompassView;
import jp.garmerix.drgps.view.LevelView;

public final class DisplayViews {
    public LinearLayout detailPanel;
    public DispatchHolder dispatch;
    public TextView ellipsoidAltitudeText;
    public TextView timeText;
    public TextView coordinatesText;
    public TextView speedText;
    public TextView velocityText;
    public TextView accuracyText;
    public TextView altitudeText;
    public TextView dopText;
    public TextView longitudeText;
    public TextView latitudeText;
    public TextView fixModeText;
    /**
     * Reused by the fix updater for each timestamp.
     */
    public final Date currentDate = new Date();
    public TextView satelliteCountText;
    public TextView pitchText;
    public TextView rollText;
    public TextView yawText;
    public TextView holdStatusText;
    public TextView gridText1;
    public TextView gridText2;
    public TextView gridText3;
    public TextView gridText4;
    public TextView gridText5;
    public TextView distanceText;
    public TextView titleText;
    /**
     * Formats fix times as year-month-day and 24-hour time, in the device's default locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Both start null; the attitude updater leaves the cube, compass, level and tones alone until
     * both are set.
     */
    public GLSurfaceView glView = null;
    public CubeRenderer sensorData = null;
    public LinearLayout levelPanel;
    public CompassView compass;
    public LevelView levelView;
    public TextView fixText;
    public ColorStateList normalTextColor;
    /**
     * Status byte of the latest fix; its bit 1 decides the epoch grid highlight.
     */
    public byte statusFlags = 0;
    public int pageMode = 2;
    public final SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
    /**
     * Both entries start null; the fix updater uses entry 1 for a correction age over 10 and entry
     * 0 otherwise.
     */
    public final ForegroundColorSpan[] spans = new ForegroundColorSpan[2];
    public TextView statusText;
    public LinearLayout sensorPanel;
    public TextView diffVelText;
    public TextView diffAltText;
    public TextView diffHdgText;
    public TextView satelliteRatio;
    public TextView diffLatText;
    public TextView diffLonText;
    public TextView latitudeLabel;
    public TextView longitudeLabel;
    public TextView altitudeLabel;
    /**
     * Built during field initialisation with this object; the kinds 0, 1 and 2 select fix,
     * attitude and epoch handling.
     */
    public final DataUpdater gpsObserver = new DataUpdater(this, 0);
    /**
     * Status byte of the previous attitude update, so tones sound only when the state changes.
     */
    public int prevFlags = 0;
    public boolean tiltCorrecting = false;
    public final DataUpdater sensorObserver = new DataUpdater(this, 1);
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread must have one; delayed runnables run back on it.
     */
    public final Handler handler = new Handler();
    /**
     * Volume 100 is the top of ToneGenerator's 0 to 100 scale.
     */
    public final ToneGenerator toneGenerator = new ToneGenerator(1, 100);
    public final DataUpdater navObserver = new DataUpdater(this, 2);
    public byte gpsMode = 0;

    /**
     * Fix fields get -- while attitude, sensor and grid fields are emptied; colours are reset
     * because the updaters only highlight under status bits.
     */
    public final void clearValues() {
        this.timeText.setText("--");
        this.latitudeText.setText("--");
        this.longitudeText.setText("--");
        this.altitudeText.setText("--");
        this.ellipsoidAltitudeText.setText("--");
        this.speedText.setText("--");
        this.coordinatesText.setText("--");
        this.velocityText.setText("--");
        this.accuracyText.setText("--");
        this.dopText.setText("--");
        this.fixModeText.setText("--");
        this.satelliteCountText.setText("--");
        this.yawText.setText("");
        this.rollText.setText("");
        this.pitchText.setText("");
        this.holdStatusText.setText("");
        this.fixText.setText("");
        this.diffLatText.setText("");
        this.diffLonText.setText("");
        this.diffAltText.setText("");
        this.diffVelText.setText("");
        this.diffHdgText.setText("");
        this.gridText1.setText("");
        this.gridText2.setText("");
        this.gridText3.setText("");
        this.gridText4.setText("");
        this.gridText5.setText("");
        this.distanceText.setText("");
        this.gridText1.setTextColor(this.normalTextColor);
        this.gridText2.setTextColor(this.normalTextColor);
        this.gridText3.setTextColor(this.normalTextColor);
        this.gridText4.setTextColor(this.normalTextColor);
        this.gridText5.setTextColor(this.normalTextColor);
        this.accuracyText.setTextColor(this.normalTextColor);
        this.latitudeText.setTextColor(this.normalTextColor);
        this.longitudeText.setTextColor(this.normalTextColor);
        this.ellipsoidAltitudeText.setTextColor(this.normalTextColor);
        this.fixText.setTextColor(this.normalTextColor);
        // The epoch updater shows this panel again on its next detail update.
        this.detailPanel.setVisibility(View.GONE);
    }

    /**
     * The coordinate config is loaded first because coordType is read from it just below.
     */
    public final void updateLabels(Context context) {
        ((CoordinateConfig) this.dispatch.fourth).load(context);
        this.dispatch.loadElevationData();
        switch (((CoordinateConfig) this.dispatch.fourth).coordType) {
            case 0:
                this.latitudeLabel.setText(R.string.Latitude);
                this.longitudeLabel.setText(R.string.Longitude);
                break;
            // Other types build the label from the UTM zone, for example zone 54 with band s gives
            // 54S, since %C uppercases. With no zone yet the zone text is empty, and the fix
            // updater calls this again once the first zone arrives.
            default:
                TextView label = this.latitudeLabel;
                StringBuilder builder = new StringBuilder();
                DispatchHolder holder = this.dispatch;
                CoordinateConfig config = (CoordinateConfig) holder.fourth;
                UtmZone zone = (UtmZone) holder.first;
                String text = DispatchHolder.formatCoordinateLabel(zone != null
                        ? String.format("%d%C", zone.zoneNumber, zone.bandLetter) : "", config.coordType, config.coordSystem);
                label.setText(builder.append(text).append(" X").toString());
                label = this.longitudeLabel;
                builder = new StringBuilder();
                holder = this.dispatch;
                config = (CoordinateConfig) holder.fourth;
                zone = (UtmZone) holder.first;
                text = DispatchHolder.formatCoordinateLabel(zone != null
                        ? String.format("%d%C", zone.zoneNumber, zone.bandLetter) : "", config.coordType, config.coordSystem);
                label.setText(builder.append(text).append(" Y").toString());
        }

    }
}
