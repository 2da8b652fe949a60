/*
 * Checks the microphone permission and, when it is missing, explains this in a dialog that offers
 * to open the app's system settings page. The check itself never requests the permission; it only
 * reports and explains.
 */
package app.permissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.dorrevio.android.jasensei.R;

import androidx.core.content.ContextCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public abstract class PermissionHelper {
    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it shows the dialog and
     * returns false at once, without waiting for the user. Callers must check again later rather
     * than rely on a choice made in the dialog.
     */
    public static boolean checkRecordAudioPermission(final Context context) {
        final int granted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

        if(granted != PackageManager.PERMISSION_GRANTED) {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle(R.string.warning);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.manage_permissions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openAppSettings(context);
                }
            });
            // Both the close button and cancelling just dismiss the dialog.
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // do nothing
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialogInterface) {
                    // do nothing
                }
            });
            builder.setMessage(R.string.manage_permissions_description_record_audio);

            builder.create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens this app's details page in system settings, using a package: URI built from the
     * context's package name. FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not
     * an activity.
     */
    public static void openAppSettings(Context context) {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
