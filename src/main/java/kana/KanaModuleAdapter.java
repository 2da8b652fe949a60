/*
 * Item adapter that, when constructed, stores the result of AppPreferences.getLanguage, the kana
 * preferences store and an edit callback as fields for its items to read.
 */
package kana;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import kanalist.KanaListItem;
import app.prefs.AppPreferences;

import java.util.List;

public class KanaModuleAdapter extends ItemAdapter {
	public final String moduleName;
	public final SharedPreferences kanaPrefs;
	public KanaListItem.EditCallback callback;
	
	public KanaModuleAdapter(List items, Context context, KanaListItem.EditCallback callback) {
		super(items);
		// This is read once here, so a later language change is not reflected in this field.
		this.moduleName = AppPreferences.getLanguage(context);
		this.kanaPrefs = AppPreferences.getPreferences(context, "kana_module_prefs");
		this.callback = callback;
	}
}
