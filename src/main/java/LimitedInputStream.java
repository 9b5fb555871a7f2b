/*
 * Wraps an input stream and reports end of stream once length bytes have passed through read or
 * skip. Only bytes the wrapped stream actually returned or skipped are counted.
 */
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream {
    private final InputStream stream;
    private int bytesRead;
    private final int length;

    public LimitedInputStream(InputStream inputStream, long limit) {
        this.stream = inputStream;
        this.length = (int)limit;
    }

    public final int read() throws IOException {
        if (this.bytesRead >= this.length) {
            return -1;
        }
        int value = this.stream.read();
        if (value >= 0) {
            ++this.bytesRead;
        }
        return value;
    }

    public final int read(byte[] buffer, int offset, int count) throws IOException {
        if (this.bytesRead >= this.length) {
            return -1;
        }
        // Clips the request to the bytes left. For example, with length 100, 90 bytes read and a
        // request for 20, only 10 are requested.
        if (this.bytesRead + count >= this.length) {
            count = this.length - this.bytesRead;
        }
        int read = this.stream.read(buffer, offset, count);
        if (read > 0) {
            this.bytesRead += read;
        }
        return read;
    }

    public final long skip(long count) throws IOException {
        if (count + this.bytesRead > this.length) {
            count = this.length - this.bytesRead;
        }
        long skipped = this.stream.skip(count);
        // Skipped bytes count toward the limit, like bytes read.
        this.bytesRead = (int)(this.bytesRead + skipped);
        return skipped;
    }

    public final int getBytesRead() {
        return this.bytesRead;
    }
}
