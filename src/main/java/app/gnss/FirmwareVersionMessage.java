package app.gnss;

import app.ble.firmware.UploadProgress;
import java.nio.ByteBuffer;

/**
 * Firmware upload status; percent is in whole percents, with 202 for completion and -2 for failure.
 */
public final class FirmwareVersionMessage extends BinaryMessage {
    public static final androidx.lifecycle.MutableLiveData firmwareStatus = new androidx.lifecycle.MutableLiveData();
    public byte flag = 0;
    public byte status;
    public int totalSize;
    public final byte[] payload = new byte[64];
    public final UploadProgress result = new UploadProgress();

    public FirmwareVersionMessage() {
        this.messageId = (byte) -88;
        this.payloadLength = (short) 65;
    }

    @Override // app.gnss.BinaryMessage
    public final void write(ByteBuffer byteBuffer) {
        byteBuffer.put(this.flag);
        byteBuffer.put(this.payload);
    }

    @Override // app.gnss.BinaryMessage
    public final BinaryMessage read(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return null;
        }
        BinaryMessage.readHeader(byteBuffer);
        this.flag = byteBuffer.get();
        this.status = byteBuffer.get();
        this.totalSize = byteBuffer.getInt();
        int progress = byteBuffer.getInt();
        if (this.status == 2) {
            UploadProgress uploadProgress = this.result;
            int i = this.totalSize;
            if (i == 0) {
                uploadProgress.percent = -2;
                uploadProgress.error = "Can not acess to new F/W";
            } else {
                uploadProgress.percent = 202;
            }
        } else {
            // Whole percents, so 50 of 200 bytes gives 25 and no progress reaches the codes above
            // 100; long math prevents overflow, and a report without a total size gives 0.
            this.result.percent = this.totalSize == 0 ? 0 : (int) ((progress * 100L) / this.totalSize);
        }
        // Publishes every reading, including failures, to observers.
        firmwareStatus.postValue(this.result);
        return this;
    }
}
