// Stands in for CameraX's SurfaceProcessorNode.Out (output spec -> output edge), as app.misc.DispatchHolder kind 2 fills it.
package capture;

import java.util.HashMap;

public final class OutputMap extends HashMap {
}
