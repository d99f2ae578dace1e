package tasks;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Exports into the export folder under the name asset: mode -1 copies the cached file of that
 * name, 0 copies the file behind uri as it is, and 1 unpacks its ZIP entries into a folder.
 */
public class ExportTask extends Thread {
  private final String asset;
  private final Uri uri;
  private final int mode;
  private final Activity activity;

  public ExportTask(String asset, Uri uri, int mode, Activity activity) {
    this.asset = asset;
    this.uri = uri;
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void run() {
    File target = new File(AppUtils.getExportPath(activity), asset);
    try (InputStream in = (mode == -1)
        ? new FileInputStream(new File(activity.getCacheDir(), asset))
        : activity.getContentResolver().openInputStream(uri)) {
      if (mode == 1) {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
          File file = new File(target, entry.getName());
          if (entry.isDirectory()) {
            file.mkdirs();
          } else {
            copy(zip, file);
          }
        }
      } else {
        copy(in, target);
      }
    } catch (IOException e) {
      Log.e("ExportTask", "Export of " + asset + " failed", e);
    }
  }

  /** Writes the rest of in to file, making its folders; in stays open. */
  private static void copy(InputStream in, File file) throws IOException {
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      in.transferTo(out);
    }
  }
}
