// Stands in for CameraX's internal recording-event consumer that app.misc.DispatchHolder's recorder callback forwards to.
package callbacks;

import encoder.RecordingEvent;

public interface EventSink {
    void accept(RecordingEvent event);
}
