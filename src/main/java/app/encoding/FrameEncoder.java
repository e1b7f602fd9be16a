package app.encoding;

import output.DataSink;

/**
 * The sink a caster serves its frames through; kind is the framing, 3 for RTCM 3 (the frame type
 * TcpServerThread passes on). The self caster writes the frames to its client itself, so the sink
 * only records which framing it serves.
 */
public final class FrameEncoder implements DataSink {
    public final int kind;

    public FrameEncoder(int kind) {
        // Fixed once built, so a caster always serves one framing through a sink, 3 for RTCM 3.
        this.kind = kind;
    }
}
