/*
 * Gates opening the list manager activity on the user's status. openListManager starts the
 * activity for the given list type when isPremium holds; otherwise it shows a dialog whose
 * positive button opens another activity.
 */
package app.listmanager.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListManager2026Activity;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import listmodules.ListType;

/**
 * Verifica premium del ListManager 2026.
 */
public abstract class ListManagerPremiumGate {
	/**
	 * False for a null activity; otherwise true if either of the two application-level checks
	 * passes.
	 */
	public static boolean isPremium(Activity activity) {
		return (activity != null)
				&& (JaSenseiApplication.isPremium(activity)
					|| JaSenseiApplication.isSamuraiUnlimited(activity));
	}

	/**
	 * Returns true only when the activity was started. A null activity or list type returns false
	 * without showing anything.
	 */
	public static boolean openListManager(Activity activity, ListType listType) {
		if ((activity == null) || (listType == null)) return false;
		if (isPremium(activity)) {
			activity.startActivity(ListManager2026Activity.createIntent(activity, listType));
			return true;
		} else {
			showPremiumDialog(activity);
			return false;
		}
	}

	/**
	 * Unlike the other methods, this one does not check activity for null. The close button's
	 * empty listener only dismisses the dialog.
	 */
	public static void showPremiumDialog(Activity activity) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

		builder.setTitle(R.string.listmanager2026_premium_dialog_title);
		builder.setMessage(R.string.listmanager2026_premium_dialog_message);
		builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.setPositiveButton(R.string.listmanager2026_premium_dialog_action, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(activity, BuyGooglePlay2025.class);
				activity.startActivity(it);
			}
		});
		builder.show();
	}
}
