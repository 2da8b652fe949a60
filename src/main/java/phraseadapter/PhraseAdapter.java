package phraseadapter;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import app.translation.TranslationManager;
import phrases.learning.PhraseLearningItem;

import java.util.Hashtable;
import java.util.List;

/**
 * List adapter for phrases items. The language is read once here and kept in a final field, so
 * a later language change shows only in a newly built adapter.
 */
public class PhraseAdapter extends ItemAdapter {
    public final String language;
    public final SharedPreferences prefs;
    public Hashtable itemCache;
    public Hashtable positionCache;
    public boolean sectionsEnabled = true;
    public boolean searchEnabled = true;

    public PhraseAdapter(List items, Context c) {
        super(items);
        language = AppPreferences.getLanguage(c);
        itemCache = new Hashtable();
        positionCache = new Hashtable();
        prefs = AppPreferences.getPreferences(c, "dorbeno_module_prefs");
        TranslationManager.initialize(c);
    }

    public void setSectionsEnabled(boolean b) {
        sectionsEnabled = b;
    }

    public void setSearchEnabled(boolean b) {
        searchEnabled = b;
    }

    // First letter of the phrase in the current language, upper-cased
    @Override
    public String onCreateBubbleText(int i) {
        // Items that are not phrases get an empty title. An empty translation is returned as is,
        // since substring(0,1) would throw on it. For example, "hello" gives "H".
        if (getItem(i) instanceof PhraseLearningItem) {
            String str = ((PhraseLearningItem) getItem(i)).getPhrase().getMeaning(language);
            if (str.length() > 0)
                str = str.substring(0,1).toUpperCase();
            return str;
        }
        return "";
    }

}
