package app.gnss;

import androidx.lifecycle.MutableLiveData;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Text message whose read fills model, serial number and 30-byte lines; write emits nothing.
 */
public final class TextPacket extends BinaryMessage {

    public String model = "";
    public String serialNumber = "";
    public String lines = "";

    public MutableLiveData liveData;

    public TextPacket() {
        liveData = null;
        protocolVersion = 10;
        messageId = 4;
    }

    @Override
    public final void write(ByteBuffer output) {
    }

    @Override
    public final BinaryMessage read(ByteBuffer input) {
        if (input == null) {
            return null;
        }

        int packetLength = readHeader(input);

        // Reset first so an encoding failure leaves empty strings, not stale values.
        lines = "";
        model = "";
        serialNumber = "";

        try {
            // Offsets index the backing array directly, ignoring the buffer position: model is
            // bytes 6–35, serial 36–45, lines from 46.
            model = new String(input.array(), 6, 30, "US-ASCII");
            serialNumber = new String(input.array(), 36, 10, "US-ASCII");

            // Each line is 30 bytes, e.g. packetLength 100 gives (100 − 40) / 30 = 2 lines.
            int lineCount = (packetLength - 40) / 30;
            for (int i = 0; i < lineCount; i++) {
                lines += new String(input.array(), i * 30 + 46, 30, "US-ASCII") + "\n";
            }
        } catch (UnsupportedEncodingException cause) {
            cause.printStackTrace();
        }

        // read runs on the receiver thread; postValue hands the packet to the main thread.
        if (liveData != null) {
            liveData.postValue(this);
        }

        return this;
    }
}
