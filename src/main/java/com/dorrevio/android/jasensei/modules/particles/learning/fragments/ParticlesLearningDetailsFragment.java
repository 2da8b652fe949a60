/*
 * Renders the detail sheet for one particle in a WebView. Usage HTML is read through three DAOs,
 * highlighted usages are placed first, {PHRASE_n} tags are replaced with rendered phrase HTML, and
 * each character detected as kanji is wrapped in a link before the page is loaded. The host
 * activity supplies the particle id and highlighted usage ids through the callback interface,
 * which is captured in onAttach and read in onActivityCreated. onActivityCreated must run before
 * loadExamples because it opens the DAOs and finds both views. Page JavaScript calls back through
 * the object registered as "Android", and settings toggles are pushed into the page as JavaScript
 * calls; lifecycle and page events are sent to the study-time bridge as activity signals.
 */
package com.dorrevio.android.jasensei.modules.particles.learning.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.kana.KanaConverter;

import app.examplesentences.ExampleSentencesFragment;

import app.audiocache.Phrase;

import app.webpage.BootstrapPage;

import app.htmlpage.HtmlPageBuilder;

import app.prefs.AppPreferences;

import app.studytime.StudyTimeFacade;

import app.audiostudio.AudioStudioFragment;

import app.database.ParticleDao;
import app.database.ParticleUsageDao;
import app.database.PhraseDao;

import app.phrasedetail.PhraseDetailsHelper;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;

import app.access.AudioStudioAccess;

import particles.Particle;
import particles.ParticleUsage;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParticlesLearningDetailsFragment extends Fragment implements ExampleSentencesFragment.ExampleSentencesListener {

    /**
     * Contract the host activity must implement; onAttach casts an Activity context to it, so an
     * activity that does not implement it fails there with a ClassCastException.
     */
    public interface IParticlesDetailsCallBacks {
        Long getSelectedParticleId();
        ArrayList<Integer> getHighlightedUsageIds();
    }

    /**
     * Assigned in onAttach only when the context is an Activity; onActivityCreated dereferences
     * it, so it must be set by then.
     */
    public IParticlesDetailsCallBacks callbacks;

    public ParticleDao particlesDb;
    public ParticleUsageDao usagesDb;
    public PhraseDao phrasesDb;

    public WebView webView;
    public TextView titleView;

    /**
     * Holds 1 until onActivityCreated replaces it with the host's selection; loadExamples also
     * overwrites it with the id it is given.
     */
    public Long selectedParticleId = 1L;
    public Particle particle;
    /**
     * Usage ids to show first on a tinted background; the host's list may replace it and may be
     * null, which the loops in loadExamples check for.
     */
    public ArrayList<Integer> highlightedUsageIds = new ArrayList<>();
    /**
     * Elapsed-realtime milliseconds of the last forwarded weak-activity signal, used by
     * startPlayback's 900 ms debounce; starting at 0 lets the first scroll through.
     */
    public long lastRefreshTime = 0;

    /**
     * Passed to Particle.getUsages, and onDestroy closes it and usageCursor when they are
     * non-null.
     */
    public Cursor particleCursor;
    public Cursor usageCursor;

    /**
     * Created in onActivityCreated with this fragment as its target, before the page is loaded, so
     * the settings button always finds an instance.
     */
    public ExampleSentencesFragment settingsDialog = null;
    /**
     * One instance is reused for every kanji tap; showKanji replaces its arguments each time and
     * shows it only when it is not already on screen.
     */
    public DetailedKanjiFragment detailedKanjiFragment = new DetailedKanjiFragment();

    /**
     * Registered on the WebView under the name "Android"; WebView invokes these methods on its own
     * background thread rather than the UI thread.
     */
    public class ParticlesLearningDetailsJavascriptInterface {

        /**
         * Activity used for runOnUiThread and fragment manager access; other handlers reach the
         * activity through getActivity() instead.
         */
        FragmentActivity mContext;

        public ParticlesLearningDetailsJavascriptInterface(FragmentActivity c) {
            mContext = c;
        }

        @JavascriptInterface
        public void playAudio(String phraseId) {
            // Play audio
            stopPlaybackSafely();
            // The id arrives from JavaScript as a string; Long.parseLong throws
            // NumberFormatException for a non-numeric value.
            Phrase.play(getActivity(), Long.parseLong(phraseId), true, null, 1.0f);
        }

        @JavascriptInterface
        public void speakAudio(String phraseId) {
            // Every handler except onTextScrolled first sends a medium-activity signal to the
            // study-time bridge.
            stopPlaybackSafely();
            final long itemId = Long.parseLong(phraseId);
            // openAudioStudio shows dialogs, so it is posted to the UI thread instead of running
            // on the JavaScript bridge thread.
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    openAudioStudio(itemId);
                }
            });
        }

        @JavascriptInterface
        public void showKanji(String kanji) {
            // Open detailed kanji dialog
            stopPlaybackSafely();
            Bundle args = new Bundle();
            args.putString("args_selected_kanji_string", kanji);
            getDetailedKanjiFragment(ParticlesLearningDetailsFragment.this).setArguments(args);
            // Both checks are needed: isAdded covers this instance, and the tag lookup covers a
            // sheet already registered under that tag, so repeated taps show at most one sheet; if
            // one is showing, only its arguments change.
            if (!getDetailedKanjiFragment(ParticlesLearningDetailsFragment.this).isAdded() && getActivity().getSupportFragmentManager().findFragmentByTag("detailed_kanji_sheet") == null) {
                getDetailedKanjiFragment(ParticlesLearningDetailsFragment.this).show(mContext.getSupportFragmentManager(), "detailed_kanji_sheet");
            }
        }

        @JavascriptInterface
        public synchronized void showPhrase(final String phraseId) {
            // Open example dialog
            stopPlaybackSafely();
            Bundle args = new Bundle();
            args.putLong("args_selected_phrase_id_long", Long.parseLong(phraseId));
            PhraseDetailsHelper.showDialogOnUiThread(getActivity(), args);
        }

        @JavascriptInterface
        public synchronized void exemplesDisplaySettings() {
            // Open example display settings dialog
            stopPlaybackSafely();
            // Same guard as showKanji plus a null-activity check, because the page can still call
            // after the fragment has detached.
            if (getActivity() != null && !getSettingsDialog(ParticlesLearningDetailsFragment.this).isAdded() && getActivity().getSupportFragmentManager().findFragmentByTag("EXAMPLE_SENTENCES_OPTIONS_DIALOG_PARTICLES") == null) {
                getSettingsDialog(ParticlesLearningDetailsFragment.this).show(getActivity().getSupportFragmentManager(), "EXAMPLE_SENTENCES_OPTIONS_DIALOG_PARTICLES");
            }
        }

        @JavascriptInterface
        public void onTextScrolled() {
            // Scroll events arrive often; startPlayback turns them into at most one weak-activity
            // signal per 900 ms.
            startPlaybackSafely();
        }
    }

    /**
     * Shown when the audio studio is requested without a connection; setCancelable(false) means
     * only the back button, whose listener does nothing beyond the default dismissal, closes it.
     */
    private void showInternetRequiredDialog() {
        // show message about internet required
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.internet_connection_required_for_this_feature);
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                        public void onClick(DialogInterface dialog, int which) {
                    }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void stopPlayback() {
        // Any exception from the bridge is swallowed, so study-time tracking cannot interrupt page
        // interaction.
        try { StudyTimeFacade.getInstance().getTimeoutBridge().onMediumActivity(); } catch (Exception ignored) { }
    }

    private void startPlayback() {
        long now = SystemClock.elapsedRealtime();
        // Example: scrolls at 1000 ms and 1500 ms elapsed; the first passes (1000 - 0 >= 900) and
        // stores 1000, the second gives 500 < 900 and returns without signalling.
        if (now - lastRefreshTime < 900) return; // debounce
        lastRefreshTime = now;
        try { StudyTimeFacade.getInstance().getTimeoutBridge().onWeakActivity(); } catch (Exception ignored) { }
    }

    private void resumeService() {
        // Called from onStart to mark this screen resumed.
        try { StudyTimeFacade.getInstance().getTimeoutBridge().onContextResumedPaused(); } catch (Exception ignored) { }
    }

    private void suspendService() {
        // Called from onStop to mark this screen exited.
        try { StudyTimeFacade.getInstance().getTimeoutBridge().onContextExited(); } catch (Exception ignored) { }
    }

    /**
     * Static accessors through which the inner class and anonymous runnables reach this fragment's
     * fields and methods.
     */
    public static WebView getWebView(ParticlesLearningDetailsFragment f) { return f.webView; }

    private void startPlaybackSafely() { startPlayback(); }
    private void stopPlaybackSafely() { stopPlayback(); }

    public static void stopPlaybackFromJavascript(ParticlesLearningDetailsFragment f) { f.stopPlaybackSafely(); }
    public static void startPlaybackFromScroll(ParticlesLearningDetailsFragment f) { f.startPlaybackSafely(); }
    public static ExampleSentencesFragment getSettingsDialog(ParticlesLearningDetailsFragment f) { return f.settingsDialog; }
    public static DetailedKanjiFragment getDetailedKanjiFragment(ParticlesLearningDetailsFragment f) { return f.detailedKanjiFragment; }

    @Override
    public void onRomajiChanged(final boolean arg) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The flag is sent as a quoted '1' or '0', the same quoted form onPageFinished
                // uses for the stored integer levels.
                getWebView(ParticlesLearningDetailsFragment.this).loadUrl("javascript:examplesDisplayRomaji('" + (arg ? 1 : 0) + "');");
            }
        });
    }

    @Override
    public void onGapsChanged(final boolean arg) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                getWebView(ParticlesLearningDetailsFragment.this).loadUrl("javascript:examplesDisplayGaps('" + (arg ? 1 : 0) + "');");
            }
        });
    }

    @Override
    public void onFuriganaChanged(final boolean arg) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                getWebView(ParticlesLearningDetailsFragment.this).loadUrl("javascript:examplesDisplayFurigana('" + (arg ? 1 : 0) + "');");
            }
        });
    }

    /**
     * Builds the whole page as one HTML string in order: settings header, highlighted usages,
     * numbered other usages, inline phrase expansion, kanji links; it then wraps the string in a
     * page and loads it.
     */
    public void loadExamples(Long particleId) {
        this.selectedParticleId = particleId;

        // The cursor is closed right after the Particle is built, so the constructor must read
        // everything it needs at that point.
        Cursor cursor = particlesDb.findById(particleId);
        particle = new Particle(cursor);

        // close cursor after use
        if (cursor != null) cursor.close();

        // prepare header with the display settings button
        String data = "<div style='text-align:center; padding: 25px 10px 0px 10px'>" +
                "\t<a class='btn btn-default' href='javascript:exemplesDisplaySettings()'>" +
                "\t\t<i class='fa fa-cog fa-lg'></i>&nbsp;&nbsp;" + getString(R.string.example_settings) +
                "\t</a></div>";

        // Example: a particle named "wa" gives the particle label string, a space and "WA".
        titleView.setText(getString(R.string.particle) + " " + particle.getName().toUpperCase());

        // Fetch usages
        ArrayList<ParticleUsage> usages = particle.getUsages(usagesDb, particleCursor);

        // process examples
        ArrayList<String> highlightedExamples = new ArrayList<>();
        ArrayList<String> normalExamples = new ArrayList<>();
        if (usages.size() > 0) {
            for (int i = 0; i < usages.size(); i++) {
                // Separation of highlighted and other exemples
                boolean isCurrent = false;
                if (highlightedUsageIds != null && highlightedUsageIds.size() > 0) {
                    for (int j = 0; j < highlightedUsageIds.size(); j++) {
                        // Ids are compared as int values; a usage whose id appears twice in the
                        // highlight list is added twice.
                        if (highlightedUsageIds.get(j).intValue() == usages.get(i).getId().intValue()) {
                            isCurrent = true;
                            // The tint is chosen from the night_mode boolean resource so it
                            // contrasts with the dark or light stylesheet.
                            highlightedExamples.add("<div style='margin-top:20px; padding:10px; background-color:" + (getResources().getBoolean(R.bool.night_mode) ?  "#204C38" : "#e9f4e5") + "'>" + usages.get(i).getHtml(AppPreferences.getLanguage(getActivity()))+ "</div>");
                        }
                    }
                }
                if (!isCurrent) {
                    normalExamples.add("<div>" + usages.get(i).getHtml(AppPreferences.getLanguage(getActivity())) + "</div>");
                }
            }

            // Add highlighted exemples first
            for (int i = 0; i < highlightedExamples.size(); i++) {
                data += highlightedExamples.get(i);
            }

            // Add other examples afterward
            String exampleText = getString(R.string.particle_usage);
            // Example: 3 usages with 1 highlighted give two remaining sections headed with the
            // "others" string numbered 1 and 2; with nothing highlighted all three use the plain
            // heading.
            if (highlightedUsageIds != null && highlightedUsageIds.size() > 0 && usages.size() > 1) {
                exampleText = getString(R.string.particle_usage_others);
            }
            for (int i = 0; i < normalExamples.size(); i++) {
                data += "<h3>" + exampleText + " " + (i + 1) + "</h3>";
                data += normalExamples.get(i);
            }

            // use Phrases for tags {PHRASE_XXX} to display inline
            Matcher m = Pattern.compile("\\{PHRASE_\\d+\\}").matcher(data);
            while (m.find()) {

                String tag = m.group(0); // {PHRASE_XXX}
                String contentString = tag.replace("{PHRASE_", "").replace("}", "");
                // Example: "{PHRASE_42}" is stripped to "42" and parsed to phrase id 42.
                long phraseId = Long.parseLong(contentString);

                Cursor c = phrasesDb.getPhraseById(phraseId);
                Phrase phrase = new Phrase(c);
                // Closed right after constructing the Phrase, so the Phrase must take its data in
                // the constructor.
                c.close();

                String content = phrase.toHtml(getActivity(), AppPreferences.getLanguage(getActivity()), true, true, true, true, false, false, true, true, false, false);
                data = data.replaceFirst(Pattern.quote("{PHRASE_" + phraseId +"}"), content);

            }
        } else {
            // An empty usage list produces only the header and this centred message, and no phrase
            // expansion.
            data += "<br><p style='text-align:center'>" + getString(R.string.become_premium_to_get_whole_content) + "</p>";
        }

        // Extract kanji in string
        String[] stringWithoutKanji = data.split("");
        ArrayList<String> kanjiList = new ArrayList<String>();
        KanaConverter kanaConverter = new KanaConverter();
        if (stringWithoutKanji.length > 0) {
            for (int i = 0; i < stringWithoutKanji.length; i++) {
                if (stringWithoutKanji[i].length() > 0 && kanaConverter.detectScript(stringWithoutKanji[i]).equals("kanji") && !kanjiList.contains(stringWithoutKanji[i]))
                    kanjiList.add(stringWithoutKanji[i]);
            }
        }

        // Create hyperlinks for kanjis
        for (int i = 0; i < kanjiList.size(); i++) {
            // replaceAll treats the kanji as a regex pattern and wraps every occurrence in a link
            // that calls showKanji with that character.
            data = data.replaceAll(kanjiList.get(i), "<a href=\"javascript:showKanji('" + kanjiList.get(i) + "')\">" + kanjiList.get(i) + "</a>");
        }

        // Build the HTML page
        BootstrapPage bts = new BootstrapPage(getActivity().getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder pb = new HtmlPageBuilder(bts, "JA Sensei", "JA Sensei", "", data);
        // The page uses the night_mode resource for its theme and picks the matching stylesheet
        // just below.
        pb.setBaseContent("phrases_exemples_config.js");

        if (getResources().getBoolean(R.bool.night_mode))
            pb.setBaseName("phrases_exemples_dark.css");
        else
            pb.setBaseName("phrases_exemples.css");

        // These inline functions let page links call the bridge methods registered under
        // "Android".
        pb.setInlineJavascript("function showKanji(kanji) {Android.showKanji(kanji);}" + "function showPhrase(phraseId) {Android.showPhrase(phraseId);}");

        // Log JavaScript console messages
        final WebChromeClient webViewChromeClient = new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("Javascript Console", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }
        };
        // Logs page console output and returns true to mark each message handled; it replaces the
        // plain client set in onActivityCreated.
        webView.setWebChromeClient(webViewChromeClient);

        // Apply the furigana, gaps and romaji display settings once the page is loaded
        webView.setWebViewClient(new WebViewClient() {
            // Reads stored levels with defaults of furigana 1, gaps 0 and romaji 1 and applies
            // them, so a freshly loaded page matches the saved settings.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (getActivity() != null) {
                    SharedPreferences pref = AppPreferences.getPreferences(getActivity(), "application_prefs");
                    final int furigana_level = pref.getInt("example_sentences_furigana", 1);
                    final int gap_level = pref.getInt("example_sentences_gaps", 0);
                    final int romaji_level = pref.getInt("example_sentences_romaji", 1);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            getWebView(ParticlesLearningDetailsFragment.this).loadUrl("javascript:examplesDisplayFurigana('" + furigana_level + "');");
                            getWebView(ParticlesLearningDetailsFragment.this).loadUrl("javascript:examplesDisplayGaps('" + gap_level + "');");
                            getWebView(ParticlesLearningDetailsFragment.this).loadUrl("javascript:examplesDisplayRomaji('" + romaji_level + "');");
                        }
                    });
                }
            }
        });

        // Launch the example sentences
        webView.loadDataWithBaseURL(null, pb.render(), "text/html", "UTF-8", null);
        // A new bridge object is attached on every load, bound to the current activity.
        webView.addJavascriptInterface(new ParticlesLearningDetailsJavascriptInterface(getActivity()), "Android");
    }

    public void openAudioStudio(long itemId) {
        // Checks run in order: no network gives the internet dialog; network without Audio Studio
        // access gives the premium offer; both open the audio studio for a phrase item.
        if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
            if (AudioStudioAccess.isAvailable(getActivity())) {
                AudioStudioFragment audioStudioFragment = AudioStudioFragment.newInstance(itemId, "selected_item_type_phrase", true);
                audioStudioFragment.show(getParentFragmentManager(), "fragment_audio_studio");
            } else {
                // Ask user to add Audio Studio to get access to this feature
                JaSenseiApplication.showPremiumOffer(getActivity());
            }
        } else {
            // No internet connection
            showInternetRequiredDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init database
        particlesDb = new ParticleDao(getActivity());
        // Each DAO is opened here before loadExamples reads from it, and onDestroy releases all
        // three.
        particlesDb.open();
        usagesDb = new ParticleUsageDao(getActivity());
        usagesDb.open();
        phrasesDb = new PhraseDao(getActivity());
        phrasesDb.open();

        // Setup UI
        webView = getView().findViewById(R.id.content);
        titleView = getView().findViewById(R.id.sheet_title);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);

        // initiate info from callback
        selectedParticleId = callbacks.getSelectedParticleId();
        highlightedUsageIds = callbacks.getHighlightedUsageIds();

        // initiate example sentences settings dialog
        settingsDialog = new ExampleSentencesFragment();
        // Target request code 1 ties the settings dialog to this fragment, which implements
        // ExampleSentencesListener.
        settingsDialog.setTargetFragment(ParticlesLearningDetailsFragment.this, 1);

        // Fill the webview when the content is displayed
        loadExamples(selectedParticleId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof Activity) {
            // Only Activity contexts are cast; any other context leaves callbacks null.
            callbacks = (IParticlesDetailsCallBacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_particles_learning_details, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // release db
        particlesDb.invalidateCache();
        usagesDb.invalidateCache();
        phrasesDb.resetHelper();

        // close cursors
        if (usageCursor instanceof Cursor)
            usageCursor.close();

        if (particleCursor instanceof Cursor)
            particleCursor.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with suspendService in onStop, so each visible period is reported as resumed and
        // then exited.
        resumeService();
    }

    @Override
    public void onStop() {
        super.onStop();
        suspendService();
    }

}
