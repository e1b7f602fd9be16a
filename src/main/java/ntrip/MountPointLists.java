package ntrip;

/**
 * Mount points the NTRIP client settings offer in a list for the commercial casters that publish
 * a fixed set (PrefFragmentNtripCltBase's mount point dialog). The lists themselves were not part
 * of the sources this build was made from, so each starts empty and the dialog then only takes a
 * typed mount point.
 */
public final class MountPointLists {
    /**
     * Empty, not null: callers can take the length or loop without a null check.
     */
    public static final String[] jenobaMountPoints = {};
    public static final String[] softbankMountPoints = {};
    public static final String[] terasatJapanMountPoints = {};
    public static final String[] nipponGpsDataServiceMountPoints = {};

    private MountPointLists() {
    }
}
