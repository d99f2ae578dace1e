package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;

import tasks.ExportTask;

/** Lists the choices; picking the one at index i starts ExportTask in mode i. */
public class ChooserDialog {
  private final AlertDialog dialog;

  public ChooserDialog(String[] choices, Activity context, String asset, Uri uri, Activity activity) {
    dialog = new AlertDialog.Builder(context)
        .setItems(choices, (d, which) -> new ExportTask(asset, uri, which, activity).start())
        .create();
  }

  public void show() {
    dialog.show();
  }
}
