// Stands in for CameraX's video Quality (CameraX is not served): the recording resolutions the quality buttons choose.
package video;

public final class VideoQuality {
    public static final VideoQuality UHD = new VideoQuality("UHD", 2160);
    public static final VideoQuality FHD = new VideoQuality("FHD", 1080);
    public static final VideoQuality HD = new VideoQuality("HD", 720);

    public final String name;
    public final int height;

    public VideoQuality(String name, int height) {
        this.name = name;
        this.height = height;
    }
}
