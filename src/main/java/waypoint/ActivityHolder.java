package waypoint;

/**
 * The activity kept in a receiver-time panel (MultiHandler's default mode), which casts it to
 * MainActivity to start recording once the receiver time is valid.
 */
public interface ActivityHolder {
}
