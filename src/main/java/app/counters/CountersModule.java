/*
 * Adapts a list of counter items and links them to a host that supplies the Context and receives
 * user actions. The constructor stores the host, opens this module's preferences store and loads
 * counter settings, all through the host's Context, so the host must already return a valid
 * Context when it is passed in.
 */
package app.counters;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.common.ItemAdapter;
import app.counters2.CounterSettings;
import app.prefs.AppPreferences;

import java.util.List;

public class CountersModule extends ItemAdapter {
    @NonNull
    public CountersHost host;
    @NonNull
    public final SharedPreferences prefs;

    public CountersModule(List items, @NonNull CountersHost countersHost) {
        super(items, null, true);
        host = countersHost;
        prefs = AppPreferences.getPreferences(countersHost.getContext(), "counters_module_prefs");
        CounterSettings.loadPreferences(host.getContext());
    }


    @Override
    public String onCreateBubbleText(int position) {
        // Returns null for every position, so no bubble text is supplied.
        return null;
    }

    @NonNull
    public CountersHost getHost() {
        return host;
    }

    public interface CountersHost {
        void onDone();

        Context getContext();

        void onCountSelected(Long id);

        void showOptions();

        void playVocabularyAudio(Long id);
    }


}
