package app.waypoint;

/**
 * A screen that lists log files and reloads them when a waypoint is made from one of them
 * (DataListFragment, the owner ShareHelper's dialog reports back to).
 */
public interface LogFileOwner {
}
