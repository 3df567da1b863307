// Stand-in for the outside helper library's DialogHelper, written for this project: it shows an
// error message in a dialog whose one button closes it.
package info.timmyd;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {

  public static void showErrorMessage(Context context, String message, String closeLabel) {
    new AlertDialog.Builder(context)
      .setMessage(message)
      .setPositiveButton(closeLabel, null)
      .show();
  }
}
