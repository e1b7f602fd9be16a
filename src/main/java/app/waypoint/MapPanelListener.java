package app.waypoint;

/**
 * The screen that hosts a map panel (AbstractMapPanel.mainActivityRef); the panels cast it to
 * MainActivity to update the target list, the find-marker button and the map credit.
 */
public interface MapPanelListener {
}
