package output;

/**
 * The type of ntrip.NtripSession's sink field. No code in the project sets, reads or calls it, so
 * it has no members.
 */
public interface DataSink {
}
