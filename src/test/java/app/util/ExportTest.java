/*
 * Runs AppUtils.openExportedFile on a real two-entry ZIP and checks the exported files: a cached
 * file of the same name is copied as it is, without a saved choice a two-item dialog decides, and
 * a saved choice goes straight to unpacking or copying. ExportTask works on its own thread, so
 * results are read by polling.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.preference.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private Activity activity;
  private File zip;
  private Uri uri;

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    zip = folder.newFile("app.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("a.txt"));
      out.write("A".getBytes());
      out.putNextEntry(new ZipEntry("dir/b.txt"));
      out.write("B".getBytes());
    }
    uri = Uri.fromFile(zip);
  }

  /** Waits, ten seconds at most, for the export task's thread to write the expected bytes. */
  private byte[] exported(String path, byte[] expected) throws Exception {
    // Polls until the file exists with exactly the expected bytes, since a half-written file would
    // compare wrong; after ten seconds it reads anyway, so the assertion shows what arrived, or a
    // missing file throws.
    File file = new File(AppUtils.getExportPath(activity), path);
    long end = System.currentTimeMillis() + 10_000;
    while (!(file.isFile() && Arrays.equals(Files.readAllBytes(file.toPath()), expected))
        && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    return Files.readAllBytes(file.toPath());
  }

  private void saveChoice(int text) {
    // commit writes synchronously, so the choice is in place before openExportedFile reads it.
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putString("decompileSetting", activity.getString(text)).commit();
  }

  @Test
  public void aCachedCopyIsExportedAsItIs() throws Exception {
    // No choice is saved, yet the cached file wins over the ZIP behind uri.
    Files.write(new File(activity.getCacheDir(), "app.zip").toPath(), "cached".getBytes());
    AppUtils.openExportedFile("app.zip", uri, activity);
    assertArrayEquals("cached".getBytes(), exported("app.zip", "cached".getBytes()));
  }

  @Test
  public void withNoSavedChoiceTheDialogAsks() throws Exception {
    AppUtils.openExportedFile("app.zip", uri, activity);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(Arrays.asList("Encrypt", "Decompile"), Arrays.asList(shadowOf(dialog).getItems()));
    // Item 1 starts ExportTask in mode 1, which unpacks the entries into a folder named app.zip.
    shadowOf(dialog).clickOnItem(1);
    assertArrayEquals("B".getBytes(), exported("app.zip/dir/b.txt", "B".getBytes()));
    assertArrayEquals("A".getBytes(), exported("app.zip/a.txt", "A".getBytes()));
  }

  @Test
  public void aSavedChoiceUnpacksOrCopies() throws Exception {
    saveChoice(R.string.decompile);
    AppUtils.openExportedFile("unpacked", uri, activity);
    // The same uri is unpacked under one name, then, once the other choice is saved, copied byte
    // for byte under another.
    assertArrayEquals("B".getBytes(), exported("unpacked/dir/b.txt", "B".getBytes()));
    saveChoice(R.string.encrypt);
    AppUtils.openExportedFile("copied", uri, activity);
    byte[] bytes = Files.readAllBytes(zip.toPath());
    assertArrayEquals(bytes, exported("copied", bytes));
  }
}
