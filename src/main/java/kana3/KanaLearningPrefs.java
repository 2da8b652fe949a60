/*
 * Holds two integer display settings for kana learning, read from a named preference store when
 * the adapter is built. Both default to 1 when nothing is stored.
 */
package kana3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;


import app.prefs.AppPreferences;
import app.common.ItemAdapter;

public class KanaLearningPrefs extends ItemAdapter
{
    public final SharedPreferences prefs;
    public int displayRomaji = 1;
    public int displayCounterpart = 1;

    public KanaLearningPrefs(List list, Context context)
    {
        super(list);
        prefs = AppPreferences.getPreferences(context, "kana_module_prefs");
        loadPrefs();
    }

    /**
     * Overwrites both fields from the store, so values set directly on the fields are replaced on
     * each call.
     */
    public void loadPrefs()
    {
        displayRomaji = prefs.getInt("kana_learning_display_romaji", 1);
        displayCounterpart = prefs.getInt("kana_learning_display_counterpart", 1);
    }

    @Override
    public String onCreateBubbleText(int position)
    {
        return null;
    }
}
