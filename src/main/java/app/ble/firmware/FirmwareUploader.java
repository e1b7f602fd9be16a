/*
 * Sends a local file to a device over a BleTransport in a request-and-acknowledge loop. A start
 * packet carries the block count and target file name; then each 1024-byte block goes out in a
 * framed packet, and each must be answered before the next. Progress is posted to the static
 * progressData LiveData in hundredths of a percent, with -1 on completion and -2 plus an error
 * text on failure. The transport's updating flag is cleared when the upload ends either way.
 */
package app.ble.firmware;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FirmwareUploader {
    public static final MutableLiveData progressData = new MutableLiveData();
    public final UploadProgress progress = new UploadProgress();


    // writes the header of a data packet (offset, length) and returns the full packet length
    public static int writeHeader(int offset, int length, ByteBuffer byteBuffer) {
        // Packet layout, all little-endian: four fixed lead bytes, a 2-byte length of length + 9,
        // one fixed byte, a 4-byte offset, a 4-byte length, then the payload the caller appends
        // and a 2-byte zero trailer.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.position(0);
        byteBuffer.put((byte) -75);
        byteBuffer.put((byte) 98);
        byteBuffer.put((byte) 6);
        byteBuffer.put((byte) -79);
        byteBuffer.putShort((short) (length + 9));
        byteBuffer.put((byte) 64);
        byteBuffer.putInt(offset);
        byteBuffer.putInt(length);
        // Example: a full 1024-byte block gives a length field of 1033 and a 1041-byte packet.
        return length + 17;
    }

    public final void uploadFile(String fileName, BleTransport bleTransport, String directory) {
        String targetName = fileName;
        MutableLiveData progressLiveData = progressData;
        UploadProgress uploadProgress = this.progress;
        RandomAccessFile randomAccessFile = null;
        try {
            uploadProgress.percent = 0;
            progressLiveData.postValue(uploadProgress);
            bleTransport.send(null, 0, 1);
            BleTransport.sleep(300L);
            long currentTimeMillis = System.currentTimeMillis();
            // Example for the block count below: 2500 bytes give 2 + 1 = 3 blocks, with the last
            // read returning 452 bytes. An empty file gives 0 blocks, so only the start packet is
            // sent.
            long fileLength = new File(directory + fileName).length();
            // number of 1024-byte blocks, rounded up
            int blockCount = (int) (fileLength / 1024L + (fileLength % 1024L > 0L ? 1 : 0));
            randomAccessFile = new RandomAccessFile(directory + fileName, "r");
            // Names containing SemiDyna or jgeoid are sent under fixed names, whatever path or
            // suffix the local file has.
            if (fileName.indexOf("SemiDyna") >= 0) {
                targetName = "SemiDyna.bin";
            }
            if (targetName.indexOf("jgeoid") >= 0) {
                targetName = "jgeoid.bin";
            }
            // start packet: block count and target file name
            ByteBuffer byteBuffer = bleTransport.buffer;
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.position(0);
            byteBuffer.put((byte) -75);
            byteBuffer.put((byte) 98);
            byteBuffer.put((byte) 6);
            byteBuffer.put((byte) -79);
            byteBuffer.putShort((short) (targetName.getBytes().length + 9));
            byteBuffer.put((byte) 64);
            byteBuffer.putInt(blockCount);
            byteBuffer.putInt(targetName.getBytes().length);
            byteBuffer.put(targetName.getBytes());
            byteBuffer.putShort((short) 0);
            // Same layout as writeHeader, with the block count in the offset slot. Example:
            // SemiDyna.bin, 12 bytes, gives a 29-byte start packet.
            int headerLength = targetName.getBytes().length + 17;
            try {
                bleTransport.reader.reset();
            } catch (Exception e) {
            }
            byte[] array = byteBuffer.array();
            bleTransport.send(array, headerLength, 2);
            // The start packet gets 30000 in its receive wait and each block only 500; a zero
            // result aborts with an error.
            if (bleTransport.receive(30000) == 0) {
                throw new Exception("File updalod error.");
            }
            byte[] chunk = new byte[1024];
            int offset = 0;
            for (int block = 0; block < blockCount; block++) {
                int read = randomAccessFile.read(chunk, 0, 1024);
                int packetLength = writeHeader(offset, read, byteBuffer);
                offset += read;
                byteBuffer.put(chunk, 0, read);
                byteBuffer.putShort((short) 0);
                if (!bleTransport.send(byteBuffer.array(), packetLength, 2)) {
                    throw new Exception("Bluetooth I/O error.");
                }
                if (bleTransport.receive(500) == 0) {
                    throw new Exception("File updalod error.");
                }
                if (System.currentTimeMillis() - currentTimeMillis > 1000) {
                    // Posted at most about once a second. Example: 1024 of 2500 bytes gives 4096,
                    // which is 40.96 %.
                    uploadProgress.percent = (int) ((offset * 10000L) / fileLength);
                    progressLiveData.postValue(uploadProgress);
                    currentTimeMillis = System.currentTimeMillis();
                }
                BleTransport.sleep(1L);
            }
            uploadProgress.percent = -1;
            progressLiveData.postValue(uploadProgress);
        } catch (IOException e) {
            bleTransport.updating = false;
            uploadProgress.percent = -2;
            uploadProgress.error = "I/O error" + e.getMessage();
            progressLiveData.postValue(uploadProgress);
            e.getMessage();
        } catch (Exception e) {
            uploadProgress.percent = -2;
            uploadProgress.error = e.getMessage();
            progressLiveData.postValue(uploadProgress);
            e.getMessage();
        }
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (Exception e) {
            }
        }
        // Cleared on every path, including errors.
        bleTransport.updating = false;
    }

}
