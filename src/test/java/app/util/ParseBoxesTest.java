/*
 * Builds MP4-style box payloads as strings of '0' and '1' characters, packs them into bytes and
 * runs them through AppUtils.parseBoxes behind a 12-byte header. bits and zigzag emit fields,
 * padded and box frame them, mesh writes one mesh box, and bytes and deflate turn the text into a
 * payload. One test expects raw and deflated payloads to decode to the same groups, and the other
 * expects null for each malformed input.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import mesh.MeshGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import parsing.Mp4Reader;
import projection.MeshEntry;

@RunWith(RobolectricTestRunner.class)
public class ParseBoxesTest {
  /** value as width bits, most significant first. */
  static String bits(long value, int width) {
    StringBuilder s = new StringBuilder();
    for (int i = width - 1; i >= 0; i--) {
      s.append((value >>> i) & 1);
    }
    return s.toString();
  }

  /**
   * Zigzag maps signed values to unsigned ones so that small magnitudes stay small: 1 becomes 2,
   * -1 becomes 1, -2 becomes 3 and -4 becomes 7, and bits then keeps only the low width bits.
   */
  static String zigzag(int delta, int width) {
    return bits((delta << 1) ^ (delta >> 31), width);
  }

  /**
   * Appends zeros up to the next byte boundary: a 30-bit string gets 2 zeros, and a 32-bit string
   * gets none because of the outer modulo.
   */
  static String padded(String s) {
    return s + "0".repeat((8 - s.length() % 8) % 8);
  }

  static String box(String type, String body) {
    body = padded(body);
    // The size field counts the 8 header bytes plus the body, so the 3-byte free body below gives
    // a size of 11.
    return bits(8 + body.length() / 8, 32) + bits(fourcc(type), 32) + body;
  }

  static int fourcc(String type) {
    return java.nio.ByteBuffer.wrap(type.getBytes()).getInt();
  }

  /**
   * Four floats (3-bit indices), two vertices (0, .5, 1, -1, 0) and (.5, .5, 0, 1, -1), and one
   * group of three vertex indices 1, 0, 1 (2-bit).
   */
  static String mesh(int id, int mode, int firstDelta) {
    String b = bits(4, 32);
    for (float f : new float[] {0f, .5f, 1f, -1f}) {
      b += bits(Float.floatToIntBits(f), 32);
    }
    b += bits(2, 32);
    // Ten 3-bit zigzag deltas, five per vertex, are written here, and padded then starts the group
    // section on a byte boundary.
    for (int d : new int[] {firstDelta, 1, 2, 3, 0, 1, 0, -2, -1, 3}) {
      b += zigzag(d, 3);
    }
    b = padded(b) + bits(1, 32) + bits(id, 8) + bits(mode, 8) + bits(3, 32)
        + zigzag(1, 2) + zigzag(-1, 2) + zigzag(1, 2);
    return box("mesh", b);
  }

  /**
   * Each run of 8 characters becomes one byte, so "11111111" parses as 255 and is cast to -1; a
   * trailing run shorter than 8 is dropped.
   */
  static byte[] bytes(String bits) {
    byte[] out = new byte[bits.length() / 8];
    for (int i = 0; i < out.length; i++) {
      out[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
    }
    return out;
  }

  static ArrayList<MeshGroup> parse(int version, String encoding, byte[] boxes) {
    // The header is 12 bytes: the version, seven zero bytes, then the encoding code ("raw " or
    // "dfl8" in these tests).
    byte[] head = bytes(bits(version, 8) + bits(0, 56) + bits(fourcc(encoding), 32));
    Mp4Reader reader = new Mp4Reader(head.length + boxes.length, true);
    System.arraycopy(head, 0, reader.data, 0, head.length);
    System.arraycopy(boxes, 0, reader.data, head.length, boxes.length);
    return AppUtils.parseBoxes(reader);
  }

  static byte[] deflate(byte[] data) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // With nowrap set to true, the stream is raw deflate data with no zlib header or checksum.
    try (DeflaterOutputStream d = new DeflaterOutputStream(out, new Deflater(9, true))) {
      d.write(data);
    }
    return out.toByteArray();
  }

  /**
   * The free box between the two meshes is expected to be skipped, so parsing yields two groups,
   * not three.
   */
  static final byte[] TWO_MESHES =
      bytes(mesh(7, 1, 0) + box("free", bits(0xABCD, 24)) + mesh(9, 2, 0));

  @Test
  public void rawAndDeflatedPayloadsGiveOneGroupPerMeshBox() throws Exception {
    for (ArrayList<MeshGroup> groups : Arrays.asList(
        parse(0, "raw ", TWO_MESHES), parse(0, "dfl8", deflate(TWO_MESHES)))) {
      assertEquals(2, groups.size());
      MeshEntry first = groups.get(0).entries[0];
      MeshEntry second = groups.get(1).entries[0];
      assertEquals(1, groups.get(0).entries.length);
      assertEquals(7, first.textureId);
      assertEquals(1, first.drawMode);
      assertEquals(9, second.textureId);
      assertEquals(2, second.drawMode);
      assertArrayEquals(new float[] {.5f, .5f, 0f, 0f, .5f, 1f, .5f, .5f, 0f}, first.vertices, 0f);
      assertArrayEquals(new float[] {1f, -1f, -1f, 0f, 1f, -1f}, first.textureCoords, 0f);
      assertArrayEquals(first.vertices, second.vertices, 0f);
    }
    // An empty raw payload gives an empty list, not null.
    assertEquals(0, parse(0, "raw ", new byte[0]).size());
  }

  @Test
  public void malformedPayloadsGiveNull() throws Exception {
    // A wrong version, an unknown encoding, a box cut one byte short, a first delta of -4 (zigzag
    // 7) and a half-length deflate stream must each give null.
    assertNull(parse(1, "raw ", TWO_MESHES));
    assertNull(parse(0, "zzzz", TWO_MESHES));
    assertNull(parse(0, "raw ", Arrays.copyOf(TWO_MESHES, TWO_MESHES.length - 1)));
    assertNull(parse(0, "raw ", bytes(mesh(7, 1, -4))));
    byte[] deflated = deflate(TWO_MESHES);
    assertNull(parse(0, "dfl8", Arrays.copyOf(deflated, deflated.length / 2)));
  }
}
