package app.status;

import app.gnss.ObservableSource;

/**
 * State of the four output lanes of the main screen (play buttons) and the correction mode
 * letter shown beside them.
 */
public final class GpsStatusSource extends ObservableSource {
    public boolean showModePanel;
    public boolean ready;
    public boolean primaryActive;
    public boolean primaryStoppable;
    public boolean secondaryActive;
    public boolean secondaryLocked;
    public boolean tertiaryActive;
    public boolean quaternaryActive;
    /**
     * Held as a number; the screen shows it as the letter beside the play buttons.
     */
    public int correctionMode;
}
