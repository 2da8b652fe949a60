/*
 * An item adapter for learning tips that, at construction, opens the "pritevia_preferences_file"
 * preferences through the provider's context and keeps the provider for later context lookups.
 */
package app.learningtips;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;

import java.util.List;

public class LearningTipsAdapter extends ItemAdapter {
    public ContextProvider contextProvider;
    public interface ContextProvider {
        Context getContext();
    }
    public final SharedPreferences preferences;

    public LearningTipsAdapter(List itemsList, ContextProvider contextProviderArg) {
        super(itemsList);
        preferences = AppPreferences.getPreferences(contextProviderArg.getContext(),"pritevia_preferences_file");
        contextProvider = contextProviderArg;
    }

    /**
     * Gives every position the same empty bubble text.
     */
    @Override
    public String onCreateBubbleText(final int i) {
        return "";
    }



}
