/*
 * Exposes ByteArrayOutputStream's internal buffer and byte count without the copy toByteArray
 * makes; only the first count bytes hold written data.
 */
import java.io.ByteArrayOutputStream;

public final class ExposedByteStream extends ByteArrayOutputStream {
   public ExposedByteStream(int size) {
      super(size);
   }

   public final byte[] getBuffer() {
      return this.buf;
   }

   public final int getCount() {
      return this.count;
   }
}
