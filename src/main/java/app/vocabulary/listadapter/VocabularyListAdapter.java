package app.vocabulary.listadapter;

import android.content.Context;

import java.util.List;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import app.vocabulary.listitem.VocabularyListItem;

/**
 * Adapter of the vocabulary list selector. Its rows read the edit listener from it, so that the
 * edit button of a personal list reports the row's position.
 */
public class VocabularyListAdapter extends ItemAdapter
{
    public final VocabularyListItem.OnEditRequestListener listener;
    public final String dataPath;

    public VocabularyListAdapter(List items, Context context, VocabularyListItem.OnEditRequestListener listener) {
        super(items);
        dataPath = AppPreferences.getLanguage(context);
        this.listener = listener;
    }
}
