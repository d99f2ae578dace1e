package zip;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Data that can be read at any offset; the library's caller implements it. */
public interface RandomAccessSource {
  long size() throws IOException;

  /** The size bytes from offset, the first of them at index 0 of the buffer. */
  ByteBuffer readRegion(int size, long offset) throws IOException;
}
