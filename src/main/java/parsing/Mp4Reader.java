package parsing;

/** Reads big-endian values from a byte array, from position up to limit. */
public class Mp4Reader {
  public byte[] data;
  public int position;
  public int limit;

  /** A zeroed array of size bytes; the limit is size when full, else 0. */
  public Mp4Reader(int size, boolean full) {
    data = new byte[size];
    limit = full ? size : 0;
  }

  public int readVersion() {
    return data[position++] & 0xFF;
  }

  public void skip(int bytes) {
    position += bytes;
  }

  public int readInt() {
    return ((data[position++] & 0xFF) << 24) | ((data[position++] & 0xFF) << 16)
        | ((data[position++] & 0xFF) << 8) | (data[position++] & 0xFF);
  }

  public void seek(int position) {
    this.position = position;
  }
}
