/*
 * Prints one sample result from several AppUtils helpers: mesh groups parsed from a hand-built
 * payload, the end record of an in-memory ZIP, a colour string, a filled template and the emoji
 * set size.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import mesh.MeshGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import parsing.Mp4Reader;
import projection.MeshEntry;
import zip.RandomAccessSource;
import zip.ZipEndRecord;

/** A short tour of the library, hosted by Robolectric: mvn -B test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void run() throws Exception {
    // Version 0, seven bytes of flags, "raw ", then one "mesh" box: one coordinate (0.5), one
    // vertex, and a group (texture 0, mode 4) of three indices of that vertex.
    byte[] payload = new BigInteger("01" + "0000000000000000" + "72617720" + "00000020" + "6d657368"
        + "00000001" + "3f000000" + "00000001" + "00" + "00000001" + "00" + "04" + "00000003" + "00", 16)
        .toByteArray();
    // BigInteger.toByteArray keeps the leading 01 byte, which stops the zero bytes after it from
    // being dropped; the reader gets every byte but that one.
    Mp4Reader reader = new Mp4Reader(payload.length - 1, true);
    System.arraycopy(payload, 1, reader.data, 0, reader.limit);
    // The box size 0x20 = 32 covers its 8-byte header and the 24 bytes after it, which end the
    // payload.
    ArrayList<MeshGroup> groups = AppUtils.parseBoxes(reader);
    MeshEntry entry = groups.get(0).entries[0];
    System.out.println("parseBoxes: " + groups.size() + " mesh, texture " + entry.textureId + ", mode "
        + entry.drawMode + ", vertices " + Arrays.toString(entry.vertices));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      zip.putNextEntry(new ZipEntry("hello.txt"));
      zip.write("hello".getBytes());
      zip.setComment("example");
    }
    byte[] bytes = out.toByteArray();
    // readRegion slices the array so the region's first byte sits at index 0, as
    // RandomAccessSource asks.
    ZipEndRecord record = AppUtils.findZipEndRecord(new RandomAccessSource() {
      @Override
      public long size() {
        return bytes.length;
      }

      @Override
      public ByteBuffer readRegion(int size, long offset) {
        return ByteBuffer.wrap(bytes, (int) offset, size).slice();
      }
    }, 65535);
    // The record is its fixed 22 bytes plus the 7-byte comment, so it starts 29 bytes before the
    // end; its offset 10 holds the ZIP's total entry count, 1.
    System.out.println("findZipEndRecord: record at " + record.offset + " of " + bytes.length + " bytes, "
        + record.record.getShort(10) + " entry");

    System.out.println("toRgbaString: " + AppUtils.toRgbaString(0x80FF0000));
    // By formatTemplate's rule for extra arguments this prints 1 of 2 [3].
    System.out.println("formatTemplate: " + AppUtils.formatTemplate("%s of %s", 1, 2, 3));
    System.out.println("loadEmojiSet: " + AppUtils.loadEmojiSet().size() + " sequences");
  }
}
