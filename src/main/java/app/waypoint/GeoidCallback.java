package app.waypoint;

/**
 * The screen told when a geoid download ends (GeoidDownloader.listener); GeoidDownloader casts it
 * to MainActivity to refresh the status views.
 */
public interface GeoidCallback {
}
