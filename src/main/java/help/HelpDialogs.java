/*
 * Shows a help dialog with the given message for each preference key until the user opts out. The
 * flag lives in the "help" preferences: a non-zero int under prefKey suppresses the dialog, the
 * positive button stores 1 there, and the negative button only closes the dialog.
 */
package help;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dorrevio.android.jasensei.R;

import app.prefs.AppPreferences;

public abstract class HelpDialogs {

    public static void showHelpDialog(Activity activity, String prefKey, String message) {

        // A null activity shows nothing and writes nothing.
        if (activity == null) {
            return;
        }

        final SharedPreferences prefs = AppPreferences.getPreferences(activity, "help");

        // Skip this help dialog if the user chose not to see it again
        if (prefs.getInt(prefKey, 0) != 0) {
            return;
        }

        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity);

        builder.setTitle(R.string.help);
        builder.setMessage(message);

        builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //dialog closed
            }
        });

        builder.setPositiveButton(R.string.button_dont_show_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences.Editor addNewHelpDialog = prefs.edit();
                addNewHelpDialog.putInt(prefKey, 1);
                // commit writes synchronously on the click thread, and its success result is
                // ignored.
                addNewHelpDialog.commit();

            }
        });

        builder.show();
    }

}
