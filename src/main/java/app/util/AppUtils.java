/*
 * Gathers static helpers used across the app: a parser for a bit-packed mesh payload,
 * range-checked unsigned writes into ByteBuffer, tint and clickable-state helpers for text-field
 * icon buttons, file, JSON and MediaStore utilities, cursor column lookup, and a zip end-record
 * locator. Parsing and lookup helpers report malformed or absent input by returning null or -1.
 * The unsigned writers, findZipEndRecord's size check, requireColumnIndex, getRequiredBundle and
 * createValueReader throw instead. The class is also abstract and implements InputPredicate: apply
 * casts its argument to Character and hands it to the subclass's acceptsChar, next to other
 * abstract hooks for error, counter, transformation and filter settings.
 */
package app.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import bits.BitReader;
import common.InflaterUtil;
import coroutines.CallbackAdapter;
import coroutines.DeferredJob;
import dialogs.ChooserDialog;
import errors.FormatException;
import files.FileUtil;
import futures.CompleterFuture;
import futures.FutureCompleter;
import futures.PendingFuture;
import helpers.DeferredCompletion;
import helpers.StringFormat;
import mesh.MeshGroup;
import parsing.Mp4Reader;
import predicates.InputPredicate;
import prefs.PrefsUtil;
import projection.MeshEntry;
import readers.BooleanReader;
import readers.ByteReader;
import readers.DirectReader;
import readers.FloatReader;
import readers.IndexedReader;
import readers.LongReader;
import readers.ShortReader;
import source.ReaderSource;
import tasks.ExportTask;
import zip.RandomAccessSource;
import zip.ZipEndRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the abstract hooks below; the static helpers need no instance.
 */
public abstract class AppUtils implements InputPredicate {

  // Parses a projection payload made of "mesh" boxes; returns null on any malformed data.
  public static ArrayList<MeshGroup> parseBoxes(Mp4Reader data) {
    // A nonzero version rejects the whole payload. The seven bytes skipped after it are not read,
    // and the next four bytes select how the box data is stored.
    if (data.readVersion() != 0) {
      return null;
    }
    data.skip(7);
    int typ = data.readInt();
    Mp4Reader rdr;
    if (typ == 0x64666c38) { // "dfl8": deflate-compressed payload
      // Inflater(true) expects raw deflate data with no zlib header or trailer. end() in the
      // finally block frees the native inflater even if inflate throws.
      rdr = new Mp4Reader(6, false);
      boolean result;
      Inflater inflater = new Inflater(true);
      try {
        result = InflaterUtil.inflate(data, rdr, inflater);
      } finally {
        inflater.end();
      }
      if (!result) {
        return null;
      }
    } else if (typ == 0x72617720) { // "raw ": uncompressed payload
      rdr = data;
    } else {
      return null;
    }
    // Each box starts with a 32-bit size that counts from the box's own start, so d is where the
    // next box begins. For example, a box at 100 with size 40 ends at 140.
    ArrayList<MeshGroup> sg = new ArrayList<>();
    int rdrpos = rdr.position;
    int rdrlim = rdr.limit;
    while (rdrpos < rdrlim) {
      int i = rdr.readInt();
      int d = rdrpos + i;
      // A size of zero or less, or an int overflow that wraps d negative, fails d <= rdrpos and so
      // cannot loop forever. A box running past the limit is rejected too.
      if ((d <= rdrpos) || (d > rdrlim)) {
        return null;
      }
      typ = rdr.readInt();
      if (typ == 0x6d657368) { // "mesh"
        // count1 is the length of the shared float table. Every vertex component below is an index
        // into this table, capped at 10000 entries.
        int count1 = rdr.readInt();
        if ((count1 < 0) || (count1 > 10000)) {
          return null;
        }
        float[] flts = new float[count1];
        int idx = 0;
        while (idx < count1) {
          flts[idx++] = Float.intBitsToFloat(rdr.readInt());
        }
        int count2 = rdr.readInt();
        if ((count2 < 0) || (count2 > 32000)) {
          return null;
        }
        double ld = Math.log(2.0);
        // Bits per packed value are ceil(log2(count1 * 2)); the doubling leaves room for the
        // zigzag sign bit. For example, count1 = 100 gives log2(200) ≈ 7.64, so 8 bits.
        int bpv0 = (int) Math.ceil(Math.log(count1 * 2.0) / ld);
        byte[] bytes = rdr.data;
        // The bit reader wraps the whole backing array and starts at the byte reader's current
        // position. Bit reads do not advance rdr, which is moved later only through seek(d).
        BitReader bt = new BitReader(bytes, bytes.length);
        bt.seekBit(rdr.position * 8);
        float[] points = new float[count2 * 5];
        // Five running indices, one per vertex component. Each decoded value is a delta added to
        // that component's previous index, so runs of nearby values stay small.
        int[] xyzuv = new int[5];
        int p = 0;
        for (int i0 = 0; i0 < count2; i0++) {
          for (int ix = 0; ix < 5; ix++) {
            int xx = xyzuv[ix];
            int x = bt.readBits(bpv0);
            // zigzag-decoded delta
            xx += (-(x & 0x01)) ^ (x >> 1);
            // An index outside the table sets idx to -1. That sentinel breaks both loops and then
            // returns null.
            if (xx >= count1 || xx < 0) {
              idx = -1;
              break;
            }
            points[p++] = flts[idx = xx];
            xyzuv[ix] = xx;
          }
          if (idx == -1) {
            break;
          }
        }
        if (idx == -1) {
          return null;
        }
        // Rounds the bit cursor up to the next byte boundary before the group count. For example,
        // byte 10 at bit 3 is bit 83, and (83 + 7) & -8 = 88, which is byte 11.
        bt.seekBit((bt.bytePosition * 8 + bt.bitOffset + 7) & -8);
        int gcount = bt.readBits(32);
        // each group header takes 48 bits, so the count cannot exceed what the remaining data holds
        long remainingBits = (long) rdrlim * 8 - ((long) bt.bytePosition * 8 + bt.bitOffset);
        if ((gcount < 0) || (gcount > remainingBits / 48)) {
          return null;
        }
        // Caps the number of indices a single group may declare. Together with the gcount check,
        // this bounds the arrays allocated from untrusted counts.
        long maxIndices = 128000;
        long doubledCount2 = count2 * 2L;
        MeshEntry[] groups1 = new MeshEntry[gcount];
        for (int k = 0; k < gcount; k += 1) {
          int t1 = bt.readBits(8);
          int t2 = bt.readBits(8);
          int numtris1 = bt.readBits(32);
          if ((numtris1 < 0) || (numtris1 > maxIndices)) {
            return null;
          }
          // Vertex indices use ceil(log2(count2 * 2)) bits, again with room for the sign. For
          // example, count2 = 1000 gives about 10.97, so 11 bits.
          int vertexIndexBits = (int) Math.ceil(Math.log(doubledCount2) / ld);
          // Each index contributes the first three of the vertex's five floats to points2 and the
          // last two to verts3.
          float[] points2 = new float[numtris1 * 3];
          float[] verts3 = new float[numtris1 * 2];
          // The delta base xx restarts at zero for every group. g is both the verts3 write
          // position and the failure sentinel.
          int xx = 0;
          int g = 0;
          int j = 0;
          for (int i1 = 0; i1 < numtris1; i1++) {
            int x = bt.readBits(vertexIndexBits);
            xx += (-(x & 0x01)) ^ (x >> 1);
            if ((xx < 0) || (xx >= count2)) {
              g = -1;
              break;
            }
            points2[j++] = points[(xx * 5)];
            points2[j++] = points[(xx * 5) + 1];
            points2[j++] = points[(xx * 5) + 2];
            verts3[g++] = points[(xx * 5) + 3];
            verts3[g++] = points[(xx * 5) + 4];
          }
          if (g == -1) {
            return null;
          }
          // The second 8-bit header value is passed last to the constructor, after both arrays.
          groups1[k] = new MeshEntry(t1, points2, verts3, t2);
        }
        sg.add(new MeshGroup(groups1));
      } else {
        // Boxes of any other type are skipped whole by jumping to their end.
        rdr.seek(d);
        rdrpos = d;
        continue;
      }
      // Seeking to the box end ignores any padding bits left after the mesh data.
      rdr.seek(d);
      rdrpos = d;
    }
    return sg;
  }


  /**
   * Writes at the buffer's current position in its byte order and advances it. The cast keeps the
   * low 16 bits, so 65535 is stored as the short -1 (bytes FF FF).
   */
  public static void putUint16(ByteBuffer dest, int val) {
    if ((val < 0) || (val > 65535)) {
      throw new IllegalArgumentException(StringFormat.concatNumber("uint16 value of out range: ", val));
    }
    dest.putShort((short) val);
  }

  /**
   * The same as putUint16 for 32 bits; 4294967295 is stored as the int -1.
   */
  public static void putUint32(ByteBuffer dest, long val) {
    if ((val < 0) || (val > 4294967295L)) {
      throw new IllegalArgumentException(StringFormat.concatNumber("uint32 value of out range: ", val));
    }
    dest.putInt((int) val);
  }

  /**
   * Does nothing unless there is a drawable and a stateful tint list. The layout's and the image's
   * drawable states are merged so the color reflects both, for example the layout focused while
   * the image is checked. The color resolved for that merged state is fixed as a one-color list.
   * mutate keeps the change from reaching other users of the same drawable state.
   */
  public static void applyIconTint(
      @NonNull TextInputLayout layout, @NonNull CheckableImageButton image, @Nullable ColorStateList tintList) {
    Drawable drawable = image.getDrawable();
    if ((drawable == null) || (tintList == null) || !tintList.isStateful()) {
      return;
    }
    int[] hl = layout.getDrawableState();
    int[] cust = image.getDrawableState();
    int m = hl.length;
    hl = Arrays.copyOf(hl, m + cust.length);
    System.arraycopy(cust, 0, hl, m, cust.length);
    int color = tintList.getColorForState(hl, tintList.getDefaultColor());
    drawable = drawable.mutate();
    drawable.setTintList(ColorStateList.valueOf(color));
    image.setImageDrawable(drawable);
  }

  /**
   * Unlike applyIconTint, a null or non-stateful tint list is applied as given, and a null list
   * clears the tint. A non-null mode is also set.
   */
  public static void applyTintedIcon(
      @NonNull TextInputLayout layout,
      @NonNull CheckableImageButton image,
      @Nullable ColorStateList tintList,
      @Nullable PorterDuff.Mode tintMode) {
    Drawable drawable = image.getDrawable();
    if (drawable != null) {
      drawable = drawable.mutate();
      if ((tintList != null) && tintList.isStateful()) {
        int[] hl = layout.getDrawableState();
        int[] cust = image.getDrawableState();
        int m = hl.length;
        hl = Arrays.copyOf(hl, m + cust.length);
        System.arraycopy(cust, 0, hl, m, cust.length);
        int color = tintList.getColorForState(hl, tintList.getDefaultColor());
        drawable.setTintList(ColorStateList.valueOf(color));
      } else {
        drawable.setTintList(tintList);
      }
      if (tintMode != null) {
        drawable.setTintMode(tintMode);
      }
    }
    // Resets the image only when mutate returned a different instance. A null drawable compares
    // equal here, so nothing is set.
    if (image.getDrawable() != drawable) {
      image.setImageDrawable(drawable);
    }
  }


  /**
   * From API 29 the file goes through MediaStore into Downloads under the path's file name only;
   * below that it is written to filePath. Returns false on any failure, including a null Uri or
   * stream or a failed write.
   */
  public static boolean saveBitmapAsPng(
      Bitmap bitmap,
      String filePath,
      Context context) {
    boolean saved;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        ContentValues values = new ContentValues();
        // Only the file name of filePath is kept on the MediaStore path; its directories are
        // ignored in favour of Downloads.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(filePath).getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        OutputStream stream = context.getContentResolver().openOutputStream(Objects.requireNonNull(uri));
        // The quality argument of 100 has no effect for PNG, which is lossless.
        saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, Objects.requireNonNull(stream));
        stream.close();
      } else {
        File file = new File(filePath);
        FileOutputStream stream = new FileOutputStream(file);
        saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
      }
    } catch (Exception e) {
      return false;
    }
    return saved;
  }

  public static void setThemedIcon(
      AppCompatImageButton button,
      Drawable drawable,
      Context context) {
    button.setImageDrawable(drawable);
    // Reads night mode from the context's configuration: white icons on dark, black on light.
    boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    button.setColorFilter(isDarkMode
        ? context.getColor(R.color.white)
        : context.getColor(R.color.black));
  }

  /**
   * The view is clickable only if it already has click listeners, while long-clickability comes
   * from the listener argument. It is focusable and important for accessibility when either holds.
   */
  public static void setClickableState(
      CheckableImageButton imageView,
      View.OnLongClickListener longClickListener) {
    boolean isClickable = imageView.hasOnClickListeners();
    boolean isLongClickable = (longClickListener != null);
    boolean isFocusable = isClickable || isLongClickable;

    imageView.setFocusable(isFocusable);
    imageView.setClickable(isClickable);
    imageView.setPressable(isClickable);
    imageView.setLongClickable(isLongClickable);
    imageView.setImportantForAccessibility(
        isFocusable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
  }

  /**
   * Writes at an absolute index without moving the position. Note the argument order is (buffer,
   * index, value) here but (buffer, value, index) in putUint32At.
   */
  public static void putUint16At(ByteBuffer dest, int index, int val) {
    if ((val < 0) || (val > 65535)) {
      throw new IllegalArgumentException(StringFormat.concatNumber("uint16 value of out range: ", val));
    }
    dest.putShort(index, (short) val);
  }

  /**
   * Absolute-index 32-bit write, with value before index; the position is unchanged.
   */
  public static void putUint32At(ByteBuffer dest, long val, int index) {
    if ((val < 0) || (val > 4294967295L)) {
      throw new IllegalArgumentException(StringFormat.concatNumber("uint32 value of out range: ", val));
    }
    dest.putInt(index, (int) val);
  }

  /**
   * Looks up one attribute through the Animation_Activity style and returns -1 if it holds no
   * resource id. The TypedArray is recycled, so it must not be used afterwards.
   */
  public static int resolveResourceId(Context context, @AttrRes int attr) {
    TypedArray attributes = context.obtainStyledAttributes(
        android.R.style.Animation_Activity, new int[]{attr});
    int res = attributes.getResourceId(0, -1);
    attributes.recycle();
    return res;
  }


  /**
   * Alpha is scaled to 0..1 with three decimals, and Locale.US keeps '.' as the separator. For
   * example, 0x80FF0000 gives "rgba(255,0,0,0.502)".
   */
  public static String toRgbaString(int color) {
    Object[] rgba = new Object[]{
        Color.red(color),
        Color.green(color),
        Color.blue(color),
        (Color.alpha(color) / 255.0)};
    return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)", rgba);
  }

  /**
   * Writes the flag 1 followed by the object, or 0 alone. The reading side must consume the int
   * flag first to know whether an object follows.
   */
  public static void writeNullableParcelable(Parcel out, @Nullable Parcelable parcelable) {
    if (parcelable != null) {
      out.writeInt(1);
      parcelable.writeToParcel(out, 0);
    } else {
      out.writeInt(0);
    }
  }

  /**
   * The completer is linked both ways with the returned future before the completion callback is
   * attached. If attaching throws, the future fails with that exception and is still returned.
   */
  public static CompleterFuture toListenableFuture(DeferredJob deferred) {
    FutureCompleter completer = new FutureCompleter();
    completer.cancellationFuture = new PendingFuture();
    CompleterFuture result = new CompleterFuture(completer);
    completer.future = result;
    // The tag starts as the resolver's class and is replaced by a description once attached.
    completer.tag = StringFormat.class;

    try {
      DeferredCompletion completion = new DeferredCompletion(completer, deferred);
      deferred.invokeOnCompletion(false, true, new CallbackAdapter(completion));
      completer.tag = "Deferred.asListenableFuture";
    } catch (Exception e) {
      result.delegate.setException(e);
    }
    return result;
  }

  public static void checkLittleEndian(ByteBuffer buffer) {
    if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
      throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
    }
  }

  /**
   * Codes 0 to 6 map to distinct scale types; 4, 7 and any unknown code give CENTER.
   */
  public static ImageView.ScaleType toScaleType(int scaleName) {
    switch (scaleName) {
      case 0:
        return ImageView.ScaleType.FIT_XY;
      case 1:
        return ImageView.ScaleType.FIT_START;
      case 2:
        return ImageView.ScaleType.FIT_CENTER;
      case 3:
        return ImageView.ScaleType.FIT_END;
      case 4:
      case 7:
      default:
        return ImageView.ScaleType.CENTER;
      case 5:
        return ImageView.ScaleType.CENTER_CROP;
      case 6:
        return ImageView.ScaleType.CENTER_INSIDE;
    }
  }

  /**
   * A non-Character input throws ClassCastException, and a null input throws NullPointerException
   * when unboxed.
   */
  @Override
  public boolean apply(Object input) {
    return acceptsChar((Character) input);
  }

  public abstract void setErrorEnabled(boolean enabled);

  public abstract void setCounterEnabled(boolean enabled);

  public abstract TransformationMethod applyTransformation(TransformationMethod method);

  public abstract InputFilter[] applyInputFilters(InputFilter[] filters);

  public abstract boolean isEnabled();

  public abstract boolean acceptsChar(char character);

  /**
   * The first argument to appendAll is only the builder capacity derived from source's length. The
   * pieces are ".", source, ",.", source, then " *" is appended.
   */
  public static String buildPattern(String source) {
    int capacity = StringFormat.addLength(StringFormat.addLength(5, source), source);
    return StringFormat.appendAll(capacity, ".", source, ",.", source).append(" *").toString();
  }

  /**
   * Uses the system display density and truncates. For example, 10 dp at density 2.75 is 27.5,
   * returned as 27.
   */
  public static int dpToPx(int dp) {
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    return (int) (dp * displayMetrics.density);
  }

  /**
   * A BitmapDrawable's own bitmap is returned as is, not copied. Other drawables are drawn into a
   * new ARGB_8888 bitmap of intrinsic size, or 1×1 when either dimension is not positive.
   * setBounds changes the caller's drawable as a side effect.
   */
  public static Bitmap drawableToBitmap(Drawable drawable) {
    if (drawable instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      if (bitmapDrawable.getBitmap() != null) {
        return bitmapDrawable.getBitmap();
      }
    }

    Bitmap bitmap;
    if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
      bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    } else {
      bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   * True when both are the same reference, including both null; otherwise delegates to
   * first.equals.
   */
  public static boolean objectsEqual(@Nullable Object first, @Nullable Object second) {
    return first == second || first != null && first.equals(second);
  }

  /**
   * A cached copy named asset starts the task with mode -1. With no stored setting, a two-option
   * chooser is shown. A stored value equal to the second option's string gives mode 1, and any
   * other stored value gives mode 0.
   */
  public static void openExportedFile(
      String asset,
      Uri uri,
      Activity activity) {
    String cacheDir = activity.getCacheDir().getPath();
    if (new File(cacheDir, asset).exists()) {
      new ExportTask(asset, uri, -1, activity).start();
    } else if (PrefsUtil.getString(activity, "decompileSetting", null) == null) {
      String[] choices = {
          activity.getString(R.string.encrypt),
          activity.getString(R.string.decompile)
      };
      new ChooserDialog(choices, activity, asset, uri, activity).show();
    } else if (PrefsUtil.getString(activity, "decompileSetting", null).equals(activity.getString(R.string.decompile))) {
      new ExportTask(asset, uri, 1, activity).start();
    } else {
      new ExportTask(asset, uri, 0, activity).start();
    }
  }

  /**
   * The end record is at least 22 bytes, plus a comment of up to 65535. Only the last 22 +
   * maxComment bytes are read, so a longer real comment is not found.
   */
  public static ZipEndRecord findZipEndRecord(RandomAccessSource source, int maxCommentSize) throws IOException {
    if ((maxCommentSize < 0) || (maxCommentSize > 65535)) {
      throw new IllegalArgumentException(StringFormat.concatNumber("maxCommentSize: ", maxCommentSize));
    }
    final long size = source.size();
    if (size < 22) {
      return null;
    }
    // For example, size 1000 with maxCommentSize 100 reads 122 bytes from offset 878. A record
    // with an empty comment would then sit at buffer offset 100, which is file offset 978.
    int maxComment = (int) Math.min(maxCommentSize, size - 22);
    long regionStart = size - (22 + maxComment);
    ByteBuffer buf = source.readRegion(22 + maxComment, regionStart);
    buf.order(ByteOrder.LITTLE_ENDIAN);
    checkLittleEndian(buf);
    int bufCapacity = buf.capacity();
    int pos = -1;
    if (bufCapacity >= 22) {
      int endRecPosMax = bufCapacity - 22;
      int endRecPosMin = Math.max(0, endRecPosMax - 65535);
      // Scanning backwards returns the candidate nearest the end. A candidate counts only if its
      // comment-length field at offset 20 equals the bytes that follow its fixed 22 bytes, which
      // filters out stray signature bytes inside the comment.
      for (int posEndRec = endRecPosMax; posEndRec >= endRecPosMin; posEndRec--) {
        // end of central directory signature, followed by a comment length that reaches the end
        if ((buf.getInt(posEndRec) == 0x06054b50)
            && (buf.getShort(posEndRec + 20) & 0xffff) == (endRecPosMax - posEndRec)) {
          pos = posEndRec;
          break;
        }
      }
    }
    if (pos == -1) {
      return null;
    }
    buf.position(pos);
    // A slice starts big-endian whatever the source order, so its order is set again. The record
    // offset returned is relative to the whole source.
    ByteBuffer endRecord = buf.slice();
    endRecord.order(ByteOrder.LITTLE_ENDIAN);
    return new ZipEndRecord(endRecord, regionStart + pos);
  }

  /**
   * Returns null when the file text is null or is not valid JSON.
   */
  public static JSONObject readJsonFromFile(String filePath) {
    if (FileUtil.readText(new File(filePath)) == null) {
      return null;
    }
    try {
      return new JSONObject(FileUtil.readText(new File(filePath)));
    } catch (JSONException jsonException) {
      return null;
    }
  }

  /**
   * Returns null when the metadata file is unreadable, app_icon is absent, the Base64 is
   * malformed, or BitmapFactory cannot decode the bytes (it returns null there).
   */
  public static Bitmap loadAppIcon(String metadataFramework) {
    String app_icon;
    if (readJsonFromFile(metadataFramework) == null) {
      return null;
    }
    try {
      app_icon = Objects.requireNonNull(readJsonFromFile(metadataFramework)).getString("app_icon");
    } catch (JSONException jsonException) {
      return null;
    }
    try {
      byte[] decodedString = Base64.decode(app_icon.getBytes(), Base64.DEFAULT);
      return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    } catch (Exception exception) {
      return null;
    }
  }

  /**
   * Returns null when the metadata file is unreadable or has no app_name string.
   */
  public static String loadAppName(String metadataFramework) {
    if (readJsonFromFile(metadataFramework) == null) {
      return null;
    }
    try {
      return Objects.requireNonNull(readJsonFromFile(metadataFramework)).getString("app_name");
    } catch (JSONException jsonException) {
      return null;
    }
  }

  /**
   * Tries the exact name, then the backtick-quoted name. Only on API 25 and below does it also
   * accept a qualified column such as "user.id" or "`user.id`" for name "id". The length check
   * demands at least one character before the dot, and the first match wins.
   */
  public static int findColumnIndex(Cursor c, String name) {
    int index = c.getColumnIndex(name);
    if (index >= 0) {
      return index;
    }
    index = c.getColumnIndex("`" + name + "`");
    if (index >= 0) {
      return index;
    }
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && name.length() != 0) {
      String[] columnNames = c.getColumnNames();
      String suffix = "." + name;
      String quotedSuffix = StringFormat.concat(".", name, "`");
      for (int column = 0; column < columnNames.length; ++column) {
        String columnName = columnNames[column];
        if (columnName.length() >= name.length() + 2 && (columnName.endsWith(suffix) || columnName.charAt(0) == '`' && columnName.endsWith(quotedSuffix))) {
          return column;
        }
      }
    }
    return -1;
  }

  /**
   * When column listing itself fails, the message carries an empty list and the failure is logged
   * at debug level.
   */
  public static int requireColumnIndex(Cursor c, String name) {
    int index = findColumnIndex(c, name);
    if (index >= 0) {
      return index;
    }
    String availableColumns;
    try {
      availableColumns = Arrays.toString(c.getColumnNames());
    } catch (Exception exception) {
      availableColumns = "";
      Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", exception);
    }

    throw new IllegalArgumentException(
        "column '" + name + "' does not exist. Available columns: " + availableColumns);
  }

  /**
   * Directories come first, then files, each sorted case-insensitively and reversed when az_order
   * is false (it defaults to true). Entries that are neither directories nor files are dropped. A
   * null array finishes the activity and returns an empty list.
   */
  public static ArrayList listSortedPaths(File[] files, FragmentActivity activity) {
    ArrayList<String> paths = new ArrayList<>();
    ArrayList<String> dirs = new ArrayList<>();
    ArrayList<String> f = new ArrayList<>();
    try {
      for (File file : files) {
        if (file.isDirectory() && !file.getName().matches(".aeeBackup|.aeeBuild")) {
          dirs.add(file.getAbsolutePath());
        }
      }
      Collections.sort(dirs, String.CASE_INSENSITIVE_ORDER);
      if (!PrefsUtil.getBoolean("az_order", true, activity)) {
        Collections.reverse(dirs);
      }
      paths.addAll(dirs);

      for (File file : files) {
        if (file.isFile()) {
          f.add(file.getAbsolutePath());
        }
      }
      Collections.sort(f, String.CASE_INSENSITIVE_ORDER);
      if (!PrefsUtil.getBoolean("az_order", true, activity)) {
        Collections.reverse(f);
      }

      paths.addAll(f);
    } catch (NullPointerException exception) {
      activity.finish();
    }
    return paths;
  }

  /**
   * Reads the platform emoji set through reflection. Any failure, a null result, or an element
   * that is not an int[] yields an empty set.
   */
  public static Set loadEmojiSet() {
    try {
      Class<?> emojiConsistencyClass = Class.forName("android.text.EmojiConsistency");
      Method method = emojiConsistencyClass.getMethod("getEmojiConsistencySet");
      Object result = method.invoke(null);
      if (result == null) {
        return Collections.emptySet();
      } else {
        Set<?> emojiSet = (Set<?>) result;
        Iterator iterator = emojiSet.iterator();

        while (iterator.hasNext()) {
          if (!(iterator.next() instanceof int[])) {
            emojiSet = Collections.emptySet();
            break;
          }
        }

        return emojiSet;
      }
    } catch (Throwable t) {
      return Collections.emptySet();
    }
  }

  /**
   * The stored exportPath is honoured only below API 29; otherwise, or when none is stored, the
   * public Downloads directory is used.
   */
  public static String getExportPath(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        && (PrefsUtil.getString(context, "exportPath", null) != null)) {
      return PrefsUtil.getString(context, "exportPath", null);
    } else {
      return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
    }
  }

  /**
   * Weights red, green and blue by 0.299, 0.587 and 0.114 and ignores alpha. A color counts as
   * light when darkness is under 0.4, that is, a weighted sum above 153. For example, grey 128
   * gives 0.498, so it is not light. Transparent (0) and white are light; black is not.
   */
  public static boolean isLightColor(int color) {
    if (color == Color.BLACK) {
      return false;
    }
    if (color != Color.WHITE && color != Color.TRANSPARENT) {
      double red = Color.red(color) * 0.299;
      double redGreen = Color.green(color) * 0.587 + red;
      return 1.0 - (Color.blue(color) * 0.114 + redGreen) / 255.0 < 0.4;
    }
    return true;
  }

  public static final Bundle getRequiredBundle(Bundle bundle, String key) {
    Bundle result = bundle.getBundle(key);
    if (result == null) {
      throw new IllegalArgumentException(StringFormat.concat("No valid saved state was found for the key '", key, "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."));
    }
    return result;
  }

  /**
   * Each argument is stringified first, in place in the caller's array, and a throwing toString is
   * logged and replaced by a marker. The "%s" slots are then filled in order, leftover arguments
   * are appended in brackets, and unfilled slots stay literal. For example, "a %s b" with (1, 2)
   * gives "a 1 b [2]".
   */
  public static String formatTemplate(String template, Object... args) {
    int i = 0;
    for (int argIndex = 0; argIndex < args.length; argIndex++) {
      Object arg = args[argIndex];
      if (arg == null) {
        arg = "null";
      } else {
        try {
          arg = arg.toString();
        } catch (Exception exception) {
          String objectToString = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
          Logger.getLogger("com.google.common.base.Strings").log(
              Level.WARNING, "Exception during lenientFormat for " + objectToString, exception);
          arg = "<" + objectToString + " threw " + exception.getClass().getName() + ">";
        }
      }
      args[argIndex] = arg;
    }

    // Reserves about 16 characters per argument beyond the template length.
    StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
    int templateStart = 0;

    for (; i < args.length; i++) {
      int placeholderStart = template.indexOf("%s", templateStart);
      if (placeholderStart == -1) {
        break;
      }

      builder.append(template, templateStart, placeholderStart);
      builder.append(args[i]);
      templateStart = placeholderStart + 2;
    }

    builder.append(template, templateStart, template.length());
    if (i < args.length) {
      builder.append(" [");
      builder.append(args[i]);

      for (int rest = i + 1; rest < args.length; rest++) {
        builder.append(", ");
        builder.append(args[rest]);
      }

      builder.append(']');
    }

    return builder.toString();
  }

  /**
   * Type codes 0 to 6 each select a reader bound to the same source and id; any other code throws
   * FormatException.
   */
  public static ValueReader createValueReader(ReaderSource reader, int type, int id) {
    switch (type) {
      case 0:
        return new DirectReader(reader, id);
      case 1:
        return new IndexedReader(reader, id);
      case 2:
        return new ShortReader(reader, id);
      case 3:
        return new FloatReader(reader, id);
      case 4:
        return new ByteReader(reader, id);
      case 5:
        return new BooleanReader(reader, id);
      case 6:
        return new LongReader(reader, id);
      default:
        throw new FormatException(null, "Invalid reference type: %d", type);
    }
  }
}
