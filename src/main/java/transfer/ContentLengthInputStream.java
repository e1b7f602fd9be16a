/*
 * Wraps an HTTP response stream and counts the bytes that pass through read and skip. When the
 * wrapped stream reports end of data, the count is compared with the connection's Content-Length
 * header, and an IOException is thrown if fewer bytes arrived than announced.
 */
package transfer;

import net.HttpConnectionHolder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ContentLengthInputStream extends FilterInputStream {
    public final HttpConnectionHolder connection;
    /**
     * Counts bytes returned by both read methods and bytes skipped; it is never reset.
     */
    public long bytesRead = 0;

    public ContentLengthInputStream(HttpConnectionHolder holder, InputStream inputStream) {
        super(inputStream);
        this.connection = holder;
    }

    // Throws when the stream ended before the announced Content-Length was reached.
    public final void checkContentLength() throws IOException {
        long contentLength;
        // Without the header, the length is treated as -1 and no check is made; a non-numeric
        // header makes Long.parseLong throw NumberFormatException.
        String headerField = ((HttpURLConnection) this.connection.urlConnection).getHeaderField("Content-Length");
        if (headerField == null) {
            contentLength = -1;
        } else {
            contentLength = Long.parseLong(headerField);
        }
        if (contentLength == -1) {
            return;
        }
        long readSoFar = this.bytesRead;
        // With a length of 1000, a stream ending at 500 bytes throws; zero bytes read, or 1000 or
        // more, passes.
        if (readSoFar != 0 && readSoFar < contentLength) {
            throw new IOException("Connection closed prematurely: bytesRead = " + this.bytesRead + ", Content-Length = " + contentLength);
        }
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public final int read() throws IOException {
        int read = this.in.read();
        if (read == -1) {
            checkContentLength();
        } else {
            this.bytesRead++;
        }
        return read;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public final long skip(long count) throws IOException {
        // Adds the number actually skipped, which may be less than requested.
        long skip = this.in.skip(count);
        this.bytesRead += skip;
        return skip;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int read = this.in.read(buffer, offset, length);
        if (read == -1) {
            // Only -1 triggers the check; a read of 0 bytes adds nothing to the count.
            checkContentLength();
        } else {
            this.bytesRead += read;
        }
        return read;
    }
}
