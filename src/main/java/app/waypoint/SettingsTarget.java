package app.waypoint;

/**
 * A screen whose settings a file dialog saves: PrefActivity implements it, and the save-as
 * dialog's DialogClickListener receives it in its first slot.
 */
public interface SettingsTarget {
}
