/*
 * Robolectric tests that pin down what the AppUtils helpers return: unsigned little-endian writes
 * and their range checks, colour and text helpers, template filling, unit and scale-type
 * conversion, bundle, parcel and cursor helpers, JSON metadata files, platform lookups, bitmaps
 * and MediaStore saving, and apply.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.ImageView.ScaleType;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void unsignedWritesCheckRangeAndOrder() {
    ByteBuffer b = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
    // The relative puts advance position: 65535 fills bytes 0-1 with 0xFF and 4294967295 fills
    // bytes 2-5, leaving position at 6.
    AppUtils.putUint16(b, 65535);
    AppUtils.putUint32(b, 4294967295L);
    // The absolute puts keep position at 6; putUint16At takes the index before the value and
    // putUint32At after it, so the bytes land as 34 12 at index 6 and EF CD AB 89 at index 8.
    AppUtils.putUint16At(b, 6, 0x1234);
    AppUtils.putUint32At(b, 0x89ABCDEFL, 8);
    assertEquals(6, b.position());
    assertArrayEquals(new byte[] {-1, -1, -1, -1, -1, -1, 0x34, 0x12, (byte) 0xEF, (byte) 0xCD, (byte) 0xAB, (byte) 0x89},
        b.array());
    // One past the top of each range, and each negative tried, throws IllegalArgumentException;
    // the messages are compared exactly.
    assertEquals("uint16 value of out range: 65536",
        assertThrows(IllegalArgumentException.class, () -> AppUtils.putUint16(b, 65536)).getMessage());
    assertThrows(IllegalArgumentException.class, () -> AppUtils.putUint16At(b, 0, -1));
    assertEquals("uint32 value of out range: 4294967296",
        assertThrows(IllegalArgumentException.class, () -> AppUtils.putUint32(b, 1L << 32)).getMessage());
    assertThrows(IllegalArgumentException.class, () -> AppUtils.putUint32At(b, -1, 0));
    AppUtils.checkLittleEndian(b);
    // ByteBuffer.allocate gives a big-endian buffer, which checkLittleEndian rejects.
    assertThrows(IllegalArgumentException.class, () -> AppUtils.checkLittleEndian(ByteBuffer.allocate(1)));
  }

  @Test
  public void colorsAndText() {
    // Alpha 0x80 is 128, and 128/255 = 0.50196 is printed to three places as 0.502, after red 255,
    // green 0 and blue 0.
    assertEquals("rgba(255,0,0,0.502)", AppUtils.toRgbaString(0x80FF0000));
    assertFalse(AppUtils.isLightColor(Color.BLACK));
    assertTrue(AppUtils.isLightColor(Color.WHITE));
    // Fully transparent counts as light; among opaque greys the cut-off lies above 0x80 per
    // channel and at or below 0xC0.
    assertTrue(AppUtils.isLightColor(Color.TRANSPARENT));
    assertFalse(AppUtils.isLightColor(0xFF808080));
    assertTrue(AppUtils.isLightColor(0xFFC0C0C0));
    assertEquals(".ab,.ab *", AppUtils.buildPattern("ab"));
    assertTrue(AppUtils.objectsEqual(null, null));
    assertTrue(AppUtils.objectsEqual("a", new String("a")));
    assertFalse(AppUtils.objectsEqual("a", null));
    assertFalse(AppUtils.objectsEqual(null, "a"));
  }

  @Test
  public void formatTemplateFillsPlaceholders() {
    // The first argument fills %s and the two left over are appended in brackets, with null
    // printed as null.
    assertEquals("a 1 b [2, null]", AppUtils.formatTemplate("a %s b", 1, 2, null));
    // With too few arguments the extra %s stays as written.
    assertEquals("x and %s", AppUtils.formatTemplate("%s and %s", "x"));
    Object bad = new Object() {
      @Override
      public String toString() {
        throw new IllegalStateException();
      }
    };
    // An argument whose toString throws shows as its class name, @, a hex hash and the exception
    // type in angle brackets, inside the template's own pair.
    String text = AppUtils.formatTemplate("<%s>", bad);
    assertTrue(text, text.matches("<<.+@[0-9a-f]+ threw java.lang.IllegalStateException>>"));
  }

  @Test
  @Config(qualifiers = "xxhdpi")
  public void dpToPxUsesTheSystemDensity() {
    // xxhdpi is density 3.0, so 3 dp becomes 9 px.
    assertEquals(9, AppUtils.dpToPx(3));
  }

  @Test
  public void toScaleTypeMapsEachValue() {
    // Indexes 0 to 6 give seven distinct types; 7 and 8, past them, both give CENTER.
    ScaleType[] expected = {ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END,
        ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE, ScaleType.CENTER, ScaleType.CENTER};
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], AppUtils.toScaleType(i));
    }
  }

  @Test
  public void bundlesAndParcels() {
    Bundle outer = new Bundle();
    Bundle inner = new Bundle();
    outer.putBundle("state", inner);
    outer.putString("text", "no bundle");
    // The stored instance itself comes back; a key holding another type fails with a message
    // quoting the key.
    assertSame(inner, AppUtils.getRequiredBundle(outer, "state"));
    assertTrue(assertThrows(IllegalArgumentException.class, () -> AppUtils.getRequiredBundle(outer, "text"))
        .getMessage().contains("'text'"));

    Parcel parcel = Parcel.obtain();
    // Each write starts with an int flag, 1 followed by the object or 0 for null, which the reads
    // below take apart in that order.
    AppUtils.writeNullableParcelable(parcel, new Rect(1, 2, 3, 4));
    AppUtils.writeNullableParcelable(parcel, null);
    parcel.setDataPosition(0);
    assertEquals(1, parcel.readInt());
    assertEquals(new Rect(1, 2, 3, 4), Rect.CREATOR.createFromParcel(parcel));
    assertEquals(0, parcel.readInt());
    parcel.recycle();
  }

  @Test
  public void columnsByPlainAndQuotedName() {
    // The backtick-quoted column is found from its bare name at index 1, 't.other' is not found
    // from 'other', and the failure lists every column as declared.
    MatrixCursor c = new MatrixCursor(new String[] {"id", "`name`", "t.other"});
    assertEquals(0, AppUtils.findColumnIndex(c, "id"));
    assertEquals(1, AppUtils.requireColumnIndex(c, "name"));
    // The ".name" suffix only counts up to API 25.
    assertEquals(-1, AppUtils.findColumnIndex(c, "other"));
    assertEquals("column 'other' does not exist. Available columns: [id, `name`, t.other]",
        assertThrows(IllegalArgumentException.class, () -> AppUtils.requireColumnIndex(c, "other")).getMessage());
  }

  @Test
  public void appMetadataFromJsonFiles() throws Exception {
    // The icon is a 3 by 2 PNG stored as Base64 inside the JSON, so a decoded width of 3 shows it
    // came back whole.
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    File json = folder.newFile("meta.json");
    Files.writeString(json.toPath(), "{\"app_name\":\"Demo\",\"app_icon\":\""
        + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}");
    assertEquals("Demo", AppUtils.readJsonFromFile(json.getPath()).getString("app_name"));
    assertEquals("Demo", AppUtils.loadAppName(json.getPath()));
    assertEquals(3, AppUtils.loadAppIcon(json.getPath()).getWidth());

    File text = folder.newFile("meta.txt");
    Files.writeString(text.toPath(), "not json");
    // Text that is not JSON yields null from all three readers, and a missing file yields null
    // rather than an exception.
    assertNull(AppUtils.readJsonFromFile(text.getPath()));
    assertNull(AppUtils.loadAppName(text.getPath()));
    assertNull(AppUtils.loadAppIcon(text.getPath()));
    assertNull(AppUtils.loadAppName(new File(folder.getRoot(), "missing").getPath()));
  }

  @Test
  public void platformLookups() {
    // The platform's set is empty under Robolectric.
    assertEquals(Collections.emptySet(), AppUtils.loadEmojiSet());
    // From Q on a saved export path is not used.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("exportPath", "/saved").commit();
    assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(),
        AppUtils.getExportPath(context));
    // -1 marks an attribute that the context's theme does not resolve.
    assertNotEquals(-1, AppUtils.resolveResourceId(context, android.R.attr.activityOpenEnterAnimation));
    assertEquals(-1, AppUtils.resolveResourceId(context, android.R.attr.windowEnterAnimation));
  }

  @Test
  public void bitmapsFromDrawablesAndToMediaStore() {
    Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    // A BitmapDrawable's own bitmap comes back; a ColorDrawable has no intrinsic size and becomes
    // a 1 by 1 bitmap of its colour.
    assertSame(bitmap, AppUtils.drawableToBitmap(new BitmapDrawable(context.getResources(), bitmap)));
    Bitmap color = AppUtils.drawableToBitmap(new ColorDrawable(Color.BLUE));
    assertEquals(1, color.getWidth());
    assertEquals(Color.BLUE, color.getPixel(0, 0));

    ContentResolver resolver = context.getContentResolver();
    ShadowContentResolver shadow = shadowOf(resolver);
    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    // The first save writes to the row ending in 1 and the second to 2, so each registered stream
    // catches one save.
    shadow.registerOutputStream(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "1"), saved);
    assertTrue(AppUtils.saveBitmapAsPng(bitmap, "/any/folder/shot.png", context));
    assertEquals("shot.png", shadow.getInsertStatements().get(0).getContentValues()
        .getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(saved.toByteArray(), 4));
    // A write that fails, as on a full disk, is reported.
    shadow.registerOutputStream(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "2"),
        new java.io.OutputStream() {
          @Override public void write(int b) throws java.io.IOException {
            throw new java.io.IOException("No space left on device");
          }
        });
    // A stream that fails on write makes the save return false instead of throwing.
    assertFalse(AppUtils.saveBitmapAsPng(bitmap, "/any/folder/shot.png", context));
  }

  @Test
  public void applyPassesCharactersToTheSubclass() {
    // The subclass overrides the hooks, but only acceptsChar shapes the result here, accepting
    // digits.
    AppUtils digits = new AppUtils() {
      @Override public void setErrorEnabled(boolean enabled) {}
      @Override public void setCounterEnabled(boolean enabled) {}
      @Override public TransformationMethod applyTransformation(TransformationMethod method) { return method; }
      @Override public InputFilter[] applyInputFilters(InputFilter[] filters) { return filters; }
      @Override public boolean isEnabled() { return true; }
      @Override public boolean acceptsChar(char character) { return Character.isDigit(character); }
    };
    assertTrue(digits.apply('7'));
    assertFalse(digits.apply('x'));
    // Input that is not a Character, like this String, throws ClassCastException instead of being
    // tested.
    assertThrows(ClassCastException.class, () -> digits.apply("7"));
  }
}
