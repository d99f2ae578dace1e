package bits;

/** Reads bits from a byte array, most significant first, up to limit bytes. */
public class BitReader {
  private final byte[] data;
  private final int limit;
  public int bytePosition;
  public int bitOffset;

  public BitReader(byte[] data, int limit) {
    this.data = data;
    this.limit = limit;
  }

  public void seekBit(int bit) {
    bytePosition = bit / 8;
    bitOffset = bit % 8;
  }

  /** The next numBits (up to 32) as an int. */
  public int readBits(int numBits) {
    int value = 0;
    for (int i = 0; i < numBits; i++) {
      if (bytePosition >= limit) {
        throw new IllegalStateException("read past the limit of " + limit + " bytes");
      }
      value = (value << 1) | ((data[bytePosition] >> (7 - bitOffset)) & 1);
      if (++bitOffset == 8) {
        bitOffset = 0;
        bytePosition++;
      }
    }
    return value;
  }
}
