package zip;

import java.nio.ByteBuffer;

/** A ZIP end-of-central-directory record, little-endian from its signature on, and its offset. */
public class ZipEndRecord {
  public final ByteBuffer record;
  public final Long offset;

  public ZipEndRecord(ByteBuffer record, Long offset) {
    this.record = record;
    this.offset = offset;
  }
}
