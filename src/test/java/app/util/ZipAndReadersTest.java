/*
 * Tests AppUtils.findZipEndRecord on archives written by ZipOutputStream and served through an
 * in-memory RandomAccessSource, and checks that createValueReader maps each type code to its
 * reader class. The source answers each readRegion call with a copy of the requested bytes, so the
 * search sees the archive exactly as written.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import errors.FormatException;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import readers.BooleanReader;
import readers.ByteReader;
import readers.DirectReader;
import readers.FloatReader;
import readers.IndexedReader;
import readers.LongReader;
import readers.ShortReader;
import source.ReaderSource;
import zip.RandomAccessSource;
import zip.ZipEndRecord;

@RunWith(RobolectricTestRunner.class)
public class ZipAndReadersTest {
  static RandomAccessSource source(byte[] bytes) {
    return new RandomAccessSource() {
      @Override
      public long size() {
        return bytes.length;
      }

      @Override
      public ByteBuffer readRegion(int size, long offset) {
        // Each read returns a fresh buffer over a copy of the bytes from offset to offset plus
        // size.
        return ByteBuffer.wrap(Arrays.copyOfRange(bytes, (int) offset, (int) offset + size));
      }
    };
  }

  static byte[] zip(String comment) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      zip.putNextEntry(new ZipEntry("a.txt"));
      zip.write("hello".getBytes());
      // The archive comment is stored after the end record, so the record's offset moves back by
      // the comment's length.
      zip.setComment(comment);
    }
    return out.toByteArray();
  }

  @Test
  public void findsTheEndRecordWithAndWithoutAComment() throws Exception {
    for (String comment : new String[] {"", "archive comment"}) {
      byte[] bytes = zip(comment);
      ZipEndRecord found = AppUtils.findZipEndRecord(source(bytes), 65535);
      // The end record is 22 fixed bytes plus the comment, so with "archive comment" (15 bytes) it
      // starts 37 bytes before the end of the file.
      assertEquals(bytes.length - 22 - comment.length(), (long) found.offset);
      assertEquals(ByteOrder.LITTLE_ENDIAN, found.record.order());
      // Read little-endian, offset 0 holds the end-record signature and offset 10 holds the total
      // entry count, which is one here.
      assertEquals(0x06054b50, found.record.getInt(0));
      assertEquals(1, found.record.getShort(10));
    }
    // A comment longer than maxCommentSize leaves the record outside the scanned tail.
    assertNull(AppUtils.findZipEndRecord(source(zip("archive comment")), 10));
    // 21 bytes is shorter than any end record, and 100 zero bytes contain no signature.
    assertNull(AppUtils.findZipEndRecord(source(new byte[21]), 65535));
    assertNull(AppUtils.findZipEndRecord(source(new byte[100]), 65535));
    // The comment-length field is 16 bits wide, so maxCommentSize must lie between 0 and 65535.
    assertThrows(IllegalArgumentException.class, () -> AppUtils.findZipEndRecord(source(zip("")), -1));
    assertThrows(IllegalArgumentException.class, () -> AppUtils.findZipEndRecord(source(zip("")), 65536));
  }

  @Test
  public void createValueReaderPicksTheReaderForEachType() {
    ReaderSource source = new ReaderSource() {};
    Class<?>[] expected = {DirectReader.class, IndexedReader.class, ShortReader.class,
        FloatReader.class, ByteReader.class, BooleanReader.class, LongReader.class};
    // Type codes 0 to 6 map in order to the expected classes, and each reader keeps the source and
    // id it was given.
    for (int type = 0; type < expected.length; type++) {
      ValueReader reader = AppUtils.createValueReader(source, type, 40 + type);
      assertEquals(expected[type], reader.getClass());
      assertSame(source, reader.source);
      assertEquals(40 + type, reader.id);
    }
    // Code 7 is past the last known type, so it raises a FormatException whose message names the
    // code.
    FormatException e = assertThrows(FormatException.class, () -> AppUtils.createValueReader(source, 7, 1));
    assertEquals("Invalid reference type: 7", e.getMessage());
  }
}
