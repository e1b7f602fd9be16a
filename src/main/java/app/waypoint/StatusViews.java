package app.waypoint;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bt.ModeState;
import app.bt.ReceiverSettings;
import app.util3.SettingsUtil;
import app.text.StringUtil;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.myzox.R;
import jp.garmerix.drgps.view.BarGraph;

/**
 * Encapsulates all fields, observers, and UI-update methods related to
 * receiver status display (connection state, rates, lane buttons, flags, device info).
 */
public final class StatusViews {

    // Panel made visible when receiver data arrives.
    public LinearLayout controlPanel;

    // Panel whose visibility follows the status source.
    public LinearLayout modePanel;

    // Shown together with the signal graph while connected.
    public LinearLayout monitorPanel;

    // Toggle panel for update rate / interval.
    public LinearLayout intervalPanel;

    // Toggle panel for flags.
    public LinearLayout flagsPanel;

    public TextView lanePrimaryText;
    public ImageView primaryPlayButton;
    // Display of the update rate text (e.g. "5Hz").
    public TextView hzText;
    public TextView satCountText;
    // GNSS source indicator ("Mock").
    public TextView sourceText;
    public TextView leftSecondaryText;
    public ImageView secondaryPlayButton;
    public TextView rightPrimaryText;
    public ImageView tertiaryPlayButton;
    public TextView rightSecondaryText;
    public ImageView quaternaryPlayButton;
    // Panel visibility state
    public boolean panelsVisible;
    public BarGraph signalGraph;
    public ImageView iconView;
    public TextView statusFlagsText;
    // Device info (hardware type, firmware, MAC addresses).
    public TextView deviceInfoText;
    // Small text showing flags (R, D, S, C, M, E).
    public TextView routeFlagsText;
    // Small text showing update interval.
    public TextView updateRateText;
    // Connection state indicator.
    public TextView connectionText;
    public TextView headerText;
    // Monitoring mode indicator text.
    public TextView monitorModeText;
    public TextView latitudeText;
    public TextView longitudeText;
    public TextView altitudeText;

    // Observers for live data sources.
    public StatusObserver quaternaryObserver;
    public StatusObserver tertiaryObserver;
    public StatusObserver primaryObserver;
    public StatusObserver secondaryObserver;
    public StatusObserver quinaryObserver;

    // ColorStateList for the disconnected state text color.
    public ColorStateList disconnectedColor;

    // Global monitoring mode flag, updated from the receiver data observer.
    public static boolean monitoringMode;

    /**
     * Observers by the payload they take: status lanes, receiver data (rate, buffer, monitoring),
     * text packet (model, serial), ESP32 info and control message (power mode).
     */
    public StatusViews() {
        primaryObserver = new StatusObserver(this, 0);
        secondaryObserver = new StatusObserver(this, 1);
        tertiaryObserver = new StatusObserver(this, 2);
        quaternaryObserver = new StatusObserver(this, 3);
        quinaryObserver = new StatusObserver(this, 4);
    }

    /**
     * Shows or hides the signal graph, icon, flags text and monitor panel.
     */
    public final void setPanelsVisible(boolean visible) {
        // Returning early when nothing changed skips redundant visibility calls; panelsVisible
        // must stay in step with the four views below.
        if (panelsVisible == visible) return;
        signalGraph.setVisibility(visible ? View.VISIBLE : View.GONE);
        iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        routeFlagsText.setVisibility(visible ? View.VISIBLE : View.GONE);
        monitorPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        panelsVisible = visible;
    }

    /**
     * With true, both lanes' play buttons reset and the control and interval panels hide; with
     * false, only the flags panel hides.
     */
    public final void reset(boolean state) {
        hzText.setText("-");
        updateRateText.setText("-");
        monitorModeText.setText("");
        // This runs after the "-" above, so hzText always ends up empty.
        hzText.setText("");
        latitudeText.setText("--");
        longitudeText.setText("--");
        altitudeText.setText("--");
        deviceInfoText.setText("");
        sourceText.setText("");
        statusFlagsText.setText("");
        satCountText.setText("");
        statusFlagsText.setText("");
        signalGraph.setValues(0, 0, 0, 0);
        if (state) {
            resetPrimaryPlayButton(true);
            resetPrimaryPlayButton(false);
            resetSecondaryPlayButton(true);
            resetSecondaryPlayButton(false);
            this.controlPanel.setVisibility(View.GONE);
            intervalPanel.setVisibility(View.GONE);
        } else {
            flagsPanel.setVisibility(View.GONE);
        }
    }


    /**
     * Unlisted states keep the previous text. The panels are shown only for state 1000. The label
     * is shown for 102, hidden for 1000 and 3, and left unchanged otherwise.
     */
    public final void setConnectionState(int state, int count) {
        switch (state) {
            case 0:
                connectionText.setText("");
                break;
            case 3:
                connectionText.setTextColor(Color.RED);
                connectionText.setText(R.string.disconnected);
                // The ColorStateList set here replaces the red set above.
                connectionText.setTextColor(disconnectedColor);
                break;
            case 7:
                connectionText.setTextColor(-256);
                connectionText.setText("Initializing...");
                break;
            case 8:
                connectionText.setTextColor(-256);
                connectionText.setText("Recv A-GNSS...");
                break;
            case 9:
                connectionText.setTextColor(-256);
                connectionText.setText("Send A-GNSS...");
                break;
            case 10:
                connectionText.setTextColor(-256);
                connectionText.setText("Apply A-GNSS...");
                break;
            case 12:
                connectionText.setTextColor(-256);
                connectionText.setText("Wait for reconnect");
                break;
            case 15:
                connectionText.setText("No bluetooth adapter");
                break;
            case 16:
                connectionText.setTextColor(-256);
                connectionText.setText("Stopping...");
                break;
            case 102:
                connectionText.setTextColor(-256);
                // A count of -1 means no attempt number is shown.
                if (count != -1) {
                    connectionText.setText(String.format("Connecting... %d", count));
                } else {
                    connectionText.setText("Connecting...");
                }
                break;
            case 205:
                connectionText.setTextColor(-256);
                connectionText.setText("RTK settings...");
                break;
            case 1000:
                connectionText.setTextColor(Color.GREEN);
                connectionText.setText(R.string.connected);
                break;
        }
        setPanelsVisible(state == 1000);

        if (state == 102) {
            connectionText.setVisibility(View.VISIBLE);
        } else if (state == 1000 || state == 3) {
            connectionText.setVisibility(View.GONE);
        }

    }

    /**
     * true resets the secondary lane (left); false resets the quaternary lane (right).
     */
    public final void resetSecondaryPlayButton(boolean state) {
        if (state) {
            secondaryPlayButton.setImageResource(android.R.drawable.ic_media_play);
            leftSecondaryText.setTextColor(0xFF888888);
            secondaryPlayButton.setEnabled(true);
            secondaryPlayButton.setImageAlpha(255);
            return;
        }
        quaternaryPlayButton.setImageResource(android.R.drawable.ic_media_play);
        rightSecondaryText.setTextColor(0xFF888888);
        quaternaryPlayButton.setEnabled(true);
        quaternaryPlayButton.setImageAlpha(255);
    }

    /**
     * true resets the primary lane, false the tertiary one; the text color is copied from hzText
     * so it matches the default theme color.
     */
    public final void resetPrimaryPlayButton(boolean state) {
        if (state) {
            primaryPlayButton.setImageResource(android.R.drawable.ic_media_play);
            lanePrimaryText.setTextColor(hzText.getTextColors());
            primaryPlayButton.setEnabled(true);
            primaryPlayButton.setImageAlpha(255);
            return;
        }
        tertiaryPlayButton.setImageResource(android.R.drawable.ic_media_play);
        rightPrimaryText.setTextColor(hzText.getTextColors());
        tertiaryPlayButton.setEnabled(true);
        tertiaryPlayButton.setImageAlpha(255);
    }

    // --- Periodic updates ---

    /**
     * Reads the current DrGPSLocationService state and updates flag display.
     */
    public final void updateFromService(DrGPSLocationService svc) {
        // A missing service or GPS state is treated as disconnected, and the full reset runs.
        if (svc == null || DrGPSLocationService.getGpsState() == null) {
            reset(true);
            return;
        }
        ReceiverSettings binder = DrGPSLocationService.state.settings;
        if (binder == null) return;

        // Non-short-circuit OR, so all three fields are read; any one set shows the flags panel.
        boolean rtkSession = binder.rtkMode | binder.ublxM8p | binder.rzsDevice;
        flagsPanel.setVisibility(rtkSession ? View.VISIBLE : View.GONE);

        DrGPSLocationService.getGpsState();
        ModeState flags = binder.serviceFlags;
        String routeFlags = "";
        // Letters are appended in a fixed order R, D, S, C, M, E; with no flags set the text is
        // empty.
        if (flags.rtkEnabled) routeFlags = "R";
        if (flags.dgEnabled) routeFlags = routeFlags.concat("D");
        if (flags.dirty) routeFlags = StringUtil.concat(routeFlags, "S");
        if (flags.rawOnly) routeFlags = StringUtil.concat(routeFlags, "C");
        if (flags.altMode) routeFlags = StringUtil.concat(routeFlags, "M");
        if (flags.flagE) routeFlags = StringUtil.concat(routeFlags, "E");
        routeFlagsText.setText(routeFlags);
    }

    /**
     * After a geoid grid download (GeoidDownloader): the position panel reloads its coordinate
     * settings and the grid, so heights use the new file.
     */
    public final void update(MainActivity main) {
        main.displayViews.updateLabels(main);
    }

    /**
     * Updates the monitoring mode indicator text.
     */
    public final void updateMonitoringMode() {
        if (monitoringMode) {
            monitorModeText.setText(R.string.monitoringModeWarning);
            monitorModeText.setTextColor(-2450944);
        } else {
            String btName = SettingsUtil.getPreferenceFileName(monitorModeText.getContext());
            // Any device name containing "No name" is shown as blank.
            if (btName.indexOf("No name") != -1) btName = "";
            // The text and color are set only when the name differs, which avoids resetting
            // unchanged views.
            if (!btName.equals(monitorModeText.getText())) {
                monitorModeText.setText(btName);
                monitorModeText.setTextColor(hzText.getTextColors());
            }
        }
    }

}
