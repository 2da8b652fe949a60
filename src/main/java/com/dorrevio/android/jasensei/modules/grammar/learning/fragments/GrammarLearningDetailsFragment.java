/*
 * Shows one grammar sheet. loadGrammar reads the entry through GrammarDao, decrypts its localized
 * HTML, swaps {PHRASE_n} tags for phrase HTML from PhraseDao, wraps each kanji in a link and
 * renders the page in a WebView with JavaScript on. The page calls back through the "Android"
 * bridge object, whose dialog-opening methods hop to the UI thread to show kanji, phrase,
 * example-settings and audio-studio screens. Example display toggles go the other way as
 * javascript: URLs, both from the settings dialog callbacks and from saved preferences after each
 * page load. Buttons under the sheet open a conjugation quiz or the phrase list using id lists
 * gathered during loading, and lifecycle hooks report entry, exit and activity to the study-time
 * timeout bridge.
 */
package com.dorrevio.android.jasensei.modules.grammar.learning.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.kana.KanaConverter;

import app.examplesentences.ExampleSentencesFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.activities.DorbenoLearningActivity;
import com.dorrevio.android.jasensei.modules.verbs.quiz_conjugate.activities.QuizConjugateSetupActivity;

import app.audiostudio.AudioStudioFragment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.studytime.StudyTimeFacade;

import app.grammar.ui.GrammarTrackingDialog;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.database.GrammarDao;
import app.database.PhraseDao;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.display.AesHexDecrypter;

import app.webpage.BootstrapPage;
import app.htmlpage.HtmlPageBuilder;
import app.prefs.AppPreferences;
import app.audiocache.Phrase;
import app.grammar2.GrammarEntry;
import app.phrasedetail.PhraseDetailFragment;
import app.access.AudioStudioAccess;
import androidx.core.content.ContextCompat;

/**
 * Display details for the grammar sheet in a {@link WebView}.
 */
public class GrammarLearningDetailsFragment extends Fragment implements ExampleSentencesFragment.ExampleSentencesListener, GrammarTrackingDialog.TrackingListener {

    /**
     * Opened in onActivityCreated before the first query; onDestroy drops its cache.
     */
    public GrammarDao grammarDao;
    /**
     * Opened alongside grammarDao; onDestroy resets its helper.
     */
    public PhraseDao phraseDao;
    /**
     * Holds the cursor from the latest findById; loadGrammar closes and nulls its own, while the
     * one set by updateQuizButtonVisibility stays here until onDestroy closes it.
     */
    public Cursor grammarCursor;
    public Cursor spareCursor;
    /**
     * Entry built by loadGrammar for the sheet on screen; updateQuizButtonVisibility builds a
     * separate local entry.
     */
    public GrammarEntry grammarData;
    public WebView webView;
    /**
     * Starts at 1, then is overwritten by the host's selection and after that by the
     * ARGS_GRAMMAR_ID_LONG argument; loadGrammar also stores whatever id it is given.
     */
    public Long grammarId = 1L;

    /**
     * Verb ids from the entry's reference list, handed to the conjugation quiz;
     * updateQuizButtonVisibility replaces the list object rather than filling it.
     */
    public ArrayList<Long> quizConjugateIds = new ArrayList<>();
    /**
     * Phrase ids linked to the grammar, cleared and refilled by each countPhraseExamples call and
     * passed on as ints.
     */
    public ArrayList<Integer> phraseIds = new ArrayList<>();

    public TextView sheetTitle;
    public MaterialButton practiceLinkButton;
    public MaterialButton moreExamplesButton;
    public LinearLayout practiceLinkArea;
    public MaterialButton trackingButton;

    // throttling scroll signals (ignore events closer than 900ms)
    public long lastRefreshTime = 0;

    /**
     * Host contract: the activity supplies the initial grammar id and receives tracking level
     * changes relayed from the tracking dialog.
     */
    public interface IGrammarDetailsCallBacks {
        void onTrackingChanged(long grammarId, int tracking);
        Long getSelectedGrammarId();
    }

    /**
     * Set in onAttach; stays null when the fragment is attached to a non-Activity context, and
     * then both uses are skipped.
     */
    public IGrammarDetailsCallBacks callbacks;

    public GrammarLearningDetailsFragment() {

    }

    /**
     * Created in onActivityCreated with this fragment as target, so the dialog can reach this
     * fragment's ExampleSentencesListener methods.
     */
    public ExampleSentencesFragment exampleSettingsDialog = null;
    /**
     * Single instances are reused for every kanji or phrase tap; each tap replaces their arguments
     * before showing them.
     */
    public DetailedKanjiFragment kanjiFragment = new DetailedKanjiFragment();
    public PhraseDetailFragment phraseFragment = new PhraseDetailFragment();

    /**
     * Offline notice that cannot be cancelled, so it closes only through its button, which does
     * nothing else.
     */
    private void showInternetRequiredDialog() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
        dialog.setTitle(R.string.warning);
        dialog.setMessage(R.string.internet_connection_required_for_this_feature);
        dialog.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nothing to do here
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reports a medium activity to the study-time timeout bridge and swallows any exception, so a
     * failing tracker never blocks the tap that called it.
     */
    private void stopAudio() {
        try {
            StudyTimeFacade.getInstance().getTimeoutBridge().onMediumActivity();
        } catch (Exception ignore) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grammar_learning_details, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Data source
        grammarDao = new GrammarDao(getActivity());
        // Both DAOs must be open before loadGrammar below, which queries them.
        grammarDao.open();
        phraseDao = new PhraseDao(getActivity());
        phraseDao.open();

        // WebView to display content
        webView = (WebView) getView().findViewById(R.id.content);

        sheetTitle = (TextView) getView().findViewById(R.id.sheet_title);
        practiceLinkButton = (MaterialButton) getView().findViewById(R.id.practice_link_button);
        moreExamplesButton = (MaterialButton) getView().findViewById(R.id.more_examples_button);
        practiceLinkArea = (LinearLayout) getView().findViewById(R.id.practice_link_area);
        trackingButton = (MaterialButton) getView().findViewById(R.id.tracking_button);

        // The bare getSettings call has no effect. JavaScript is needed for the bridge calls and
        // the display toggles, and loadGrammar later replaces this chrome client with a logging
        // one.
        webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);

        /**
         * Allows call backs (between current fragment and the activity implementing the
         * IGrammarDetailsCallBacks interface
         */
        if (callbacks != null) {
            // Order matters: the host's selection is read first, so an explicit argument wins. For
            // example, if the host selects 7 and the arguments hold 12, sheet 12 loads.
            grammarId = callbacks.getSelectedGrammarId();
        }

        if (getArguments() != null) {
            if (getArguments().containsKey("ARGS_GRAMMAR_ID_LONG")) {
                grammarId = getArguments().getLong("ARGS_GRAMMAR_ID_LONG");
            }
        }

        // Created before loadGrammar, so the page's settings link always has a dialog to show.
        exampleSettingsDialog = new ExampleSentencesFragment();
        exampleSettingsDialog.setTargetFragment(this, 1);

        // initial load of data to display
        loadGrammar(grammarId);

        trackingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking dialog gets the current id and this fragment as target, so its
                // result returns through onTrackingChanged.
                GrammarTrackingDialog trackingDialog = new GrammarTrackingDialog();
                trackingDialog.setTargetFragment(GrammarLearningDetailsFragment.this, 1);
                Bundle gArgs = new Bundle();
                gArgs.putLong("args_selected_grammar_id", grammarId);
                trackingDialog.setArguments(gArgs);
                JaSenseiApplication.showDialogFragment(getActivity(), trackingDialog, false);
            }
        });

        practiceLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the sheet has reference verbs; non-premium users only get
                // a toast.
                if (quizConjugateIds != null && quizConjugateIds.size() > 0) {
                    if (JaSenseiApplication.isPremium(getActivity())) {
                        // Replaces the shared verb selection with this sheet's verbs and saves it
                        // before quiz setup opens.
                        premium.PremiumVerbs.premiumVerbIds.clear();
                        premium.PremiumVerbs.premiumVerbIds.addAll(quizConjugateIds);
                        premium.PremiumVerbs.saveSelection(getActivity());
                        Intent i = new Intent();
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setClass(getActivity(), QuizConjugateSetupActivity.class);
                        startActivity(i);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.feature_for_premium), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        moreExamplesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the phrases limited to the ids collected by countPhraseExamples.
                if (phraseIds != null && phraseIds.size() > 0) {
                    Intent i = new Intent();
                    i.putExtra("DORBENO_SELECTED_PHRASE_IDS", phraseIds);
                    i.setClass(getActivity(), DorbenoLearningActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any Activity host must implement IGrammarDetailsCallBacks, or this cast throws
        // ClassCastException at attach time.
        if (context instanceof Activity) {
            callbacks = (IGrammarDetailsCallBacks) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each release is null-checked because onActivityCreated may not have run before the
        // fragment is destroyed.
        if (grammarDao != null) {
            grammarDao.invalidateCache();
        }
        if (grammarCursor != null) {
            grammarCursor.close();
        }
        if (phraseDao != null) {
            phraseDao.resetHelper();
        }
        if (spareCursor != null) {
            spareCursor.close();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: entering and leaving the screen are reported to the timeout bridge as
        // context enter and exit events, with errors ignored.
        startPlaybackService();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlaybackService();
    }

    private void refreshThrottled() {
        // elapsedRealtime is monotonic, so wall-clock changes cannot skew the window. With events
        // at 1000, 1500 and 1900 ms, the second is dropped because 500 < 900, and the third passes
        // because 900 is not below 900.
        final long now = SystemClock.elapsedRealtime();
        if ((now - lastRefreshTime) < 900) return;
        lastRefreshTime = now;
        try {
            StudyTimeFacade.getInstance()
                    .getTimeoutBridge()
                    .onWeakActivity();
        } catch (Exception ignore) {
        }
    }

    private void startPlaybackService() {
        try {
            // Signals context entry to the study-time timeout bridge; failures are swallowed, so
            // onStart never throws from here.
            StudyTimeFacade.getInstance()
                    .getTimeoutBridge()
                    .onContextEntered();
        } catch (Exception ignore) {
        }
    }

    private void stopPlaybackService() {
        try {
            StudyTimeFacade.getInstance()
                    .getTimeoutBridge()
                    .onContextExited();
        } catch (Exception ignore) {
        }
    }

    private void handleScroll() {
        // Reached from the page's onTextScrolled on the bridge thread; it touches only the
        // throttle state and the timeout bridge.
        refreshThrottled();
    }

    private void stopAudioPlayback() {
        stopAudio();
    }

    @Override
    public void onRomajiChanged(boolean on) {

        final boolean fOn = on;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The UI thread sends the flag as the string '1' or '0', the same form
                // onPageFinished uses for the saved values.
                webView.loadUrl("javascript:examplesDisplayRomaji('" + (fOn ? 1 : 0) + "');");
            }
        });
    }

    @Override
    public void onGapsChanged(boolean on) {

        final boolean fOn = on;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:examplesDisplayGaps('" + (fOn ? 1 : 0) + "');");
            }
        });
    }

    @Override
    public void onFuriganaChanged(boolean on) {

        final boolean fOn = on;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:examplesDisplayFurigana('" + (fOn ? 1 : 0) + "');");
            }
        });
    }

    public final void updatePracticeButtons() {

        // countPhraseExamples also refreshes phraseIds and the list button label. More than 3
        // examples shows the list button, so 4 shows it and 3 hides it; the practice button's
        // visibility is left to updateQuizButtonVisibility.
        if (countPhraseExamples() > 3) {
            moreExamplesButton.setVisibility(View.VISIBLE);
            practiceLinkButton.setText(getString(R.string.quiz));
        } else { // 3 or less examples
            moreExamplesButton.setVisibility(View.GONE);
        }
    }

    public final void updateQuizButtonVisibility() {
        // A second query for the same id. A missing or duplicate row (a count other than 1) leaves
        // the practice button and quizConjugateIds as they were.
        grammarCursor = grammarDao.findById(grammarId);
        if (grammarCursor != null && grammarCursor.getCount() == 1) {
            GrammarEntry grammarData = new GrammarEntry(grammarCursor);
            if (grammarData.getRefVerbs().size() > 0) {
                quizConjugateIds = grammarData.getRefVerbs();
                practiceLinkButton.setVisibility(View.VISIBLE);
                practiceLinkButton.setText(getString(R.string.quiz));
            } else {
                practiceLinkButton.setVisibility(View.GONE);
            }
        }
    }

    public final void updateTrackingButtonTint(int tracking) {
        // Maps tracking levels to icon tints: 1 is red, 2 is orange and 3 is green; any other
        // value, such as 0, clears the tint.
        switch (tracking) {
            case 1:
                trackingButton.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.ja_light_red)));
                break;
            case 2:
                trackingButton.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.ja_light_orange)));
                break;
            case 3:
                trackingButton.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.ja_light_green)));
                break;
            default:
                trackingButton.setIconTint(null);
                break;
        }
    }

    @Override
    public void onTrackingChanged(long grammarId, int tracking) {
        // Called by the tracking dialog through its target fragment; the tint updates locally even
        // when no host is listening.
        updateTrackingButtonTint(tracking);
        // forward the notice to the host activity
        if (callbacks != null) {
            callbacks.onTrackingChanged(grammarId, tracking);
        }
    }

    public final int countPhraseExamples() {
        int count = 0;
        Cursor phrases = phraseDao.getPhrasesByGrammar(grammarId, 150);
        // Cleared before the null check, so a failed query leaves the list empty and the list
        // button then does nothing.
        phraseIds.clear();
        if (phrases != null) {
            if (phrases.getCount() > 0) {
                count = phrases.getCount();

                Spanner spanner = new Spanner();
                spanner.append(getString(R.string.counter_examples));
                // The label is the counter string followed by the count at 70% size; a count of 12
                // appends " 12" scaled to 0.7.
                spanner.append(" " + count, Spans.scaleSize(0.7f));
                moreExamplesButton.setText(spanner);

                // Rewinds to before the first row so the loop visits every row; each _ID long is
                // narrowed to int, so 12L becomes 12.
                phrases.moveToPosition(-1);
                while (phrases.moveToNext()) {
                    phraseIds.add(new Long(phrases.getLong(phrases.getColumnIndexOrThrow(BaseColumns._ID))).intValue());
                }
            }
            phrases.close();
            phrases = null;
        }
        return count;
    }

    /**
     * Display a grammar in the WebView
     *
     * @param grammarId row id of the grammar to show
     */
    public void loadGrammar(Long grammarId) {
        String pageContent;

        // Stored first, so the buttons and countPhraseExamples, which read the field, use the id
        // being shown.
        this.grammarId = grammarId;

        String currentLang = AppPreferences.getLanguage(getActivity());

        grammarCursor = grammarDao.findById(grammarId);

        grammarData = new GrammarEntry(grammarCursor);
        if (grammarCursor != null) {
            // The cursor is closed and cleared right after the entry is built from it.
            grammarCursor.close();
            grammarCursor = null;
        }

        sheetTitle.setText(grammarData.getTitle(currentLang));

        // Every page starts with a centered button that calls the page's exemplesDisplaySettings
        // function, whatever the content.
        pageContent = "<div style='text-align:center; padding: 25px 10px 15px 10px'>" +
                "\t<a class='btn btn-default' href='javascript:exemplesDisplaySettings()'>" +
                "\t\t<i class='fa fa-cog fa-lg'></i>&nbsp;&nbsp;" + getString(R.string.example_settings) + "\t</a>" +
                "</div>";

        // Content of 50 characters or fewer counts as not installed: the practice area is hidden
        // and an install notice follows the settings button. Longer content is decrypted; if
        // decryption throws, the trace is printed, the body stays empty and the buttons still
        // update.
        if (grammarData.getContent(currentLang).length() > 50) {
            AesHexDecrypter decrypter = new AesHexDecrypter();
            String content = "";
            try {
                content = new String(decrypter.decrypt(grammarData.getContent(currentLang)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            pageContent = pageContent + content;

            // Replaces {EXAMPLE_SETTINGS} by a small button
            String oldString = "{EXAMPLE_SETTINGS}";
            // Each inline {EXAMPLE_SETTINGS} marker becomes a small gear link to the same settings
            // function.
            pageContent = pageContent.replace(oldString, "<a href='javascript:exemplesDisplaySettings()'><i class='fa fa-cog' style='margin:0; color:#999; font-size:0.8em'></i></a>");

            // Replaces the {PHRASE_1}, {PHRASE_2}, ... tags with the HTML of the matching phrase
            Pattern p = Pattern.compile("\\{PHRASE_\\d+\\}");
            // The page is rebuilt in sb with appendReplacement and appendTail. {PHRASE_42} looks
            // up phrase 42 and is swapped for its HTML. A tag whose digits overflow a long, or
            // whose phrase row is missing, stays in the text as written, because the next append
            // call copies the untouched span.
            Matcher matcher = p.matcher(pageContent);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String tag = matcher.group(0);
                long phraseId;
                try {
                    phraseId = Long.parseLong(tag.replace("{PHRASE_", "").replace("}", ""));
                } catch (NumberFormatException nfe) {
                    continue;
                }
                Cursor phraseCursor = phraseDao.getPhraseById(phraseId);
                String phraseHtml = "";
                if (phraseCursor != null && phraseCursor.moveToFirst()) {
                    Phrase phrase = new Phrase(phraseCursor);
                    phraseCursor.close();

                    phraseHtml = phrase.toHtml(getActivity(), AppPreferences.getLanguage(getActivity()), true, true, true, true, false, false, true, true, false, false);
                    // quoteReplacement stops $ signs and backslashes in the phrase HTML from being
                    // read as group references.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(phraseHtml));

                } else if (phraseCursor != null) {
                    phraseCursor.close();
                    phraseCursor = null;
                }
            }
            matcher.appendTail(sb);
            pageContent = sb.toString();

            // The tint and both buttons are refreshed only for installed content; the other branch
            // only hides the whole practice area.
            updateTrackingButtonTint(grammarData.getTracking());
            // update button visibility and text
            updateQuizButtonVisibility();
            updatePracticeButtons();
            practiceLinkArea.setVisibility(View.VISIBLE);
        } else {
            practiceLinkArea.setVisibility(View.GONE);
            pageContent = pageContent + "<br><p style='text-align:center'>" + getString(R.string.install_grammar_for_all_sheets) + "</p>";
        }

        // Wraps every kanji in a link that shows the kanji details on click
        String[] splitted = pageContent.split("");
        // split("") yields one string per char, and each kanji is kept once in first-seen order.
        // Because each kanji is listed once and each link holds only its own kanji, every
        // occurrence is wrapped exactly once, so 日本 becomes links calling showKanji('日') and
        // showKanji('本').
        ArrayList<String> kanjiList = new ArrayList<>();
        KanaConverter kanaConverter = new KanaConverter();
        if (splitted.length > 0) {
            for (int i = 0; i < splitted.length; i++) {
                if (splitted[i].length() > 0 && kanaConverter.detectScript(splitted[i]).equals("kanji") && !kanjiList.contains(splitted[i])) {
                    kanjiList.add(splitted[i]);
                }
            }
        }
        for (int index = 0; index < kanjiList.size(); index++) {
            // replaceAll treats the kanji as a regex, and a single kanji has no special
            // characters, so it matches literally.
            pageContent = pageContent.replaceAll(kanjiList.get(index), "<a href=\"javascript:showKanji('" + kanjiList.get(index) + "')\">" + kanjiList.get(index) + "</a>");
        }

        // The night_mode resource selects the dark page theme here and the dark stylesheet below.
        BootstrapPage page = new BootstrapPage(getActivity().getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder htmlPageBuilder = new HtmlPageBuilder(page, "JA Sensei", "JA Sensei", "", pageContent);
        htmlPageBuilder.setBaseContent("phrases_exemples_config.js");

        // Night mode
        if (getResources().getBoolean(R.bool.night_mode)) {
            htmlPageBuilder.setBaseName("phrases_exemples_dark.css");
        } else {
            htmlPageBuilder.setBaseName("phrases_exemples.css");
        }

        // Page-side wrappers that forward kanji and phrase taps to the Android bridge object
        // registered below.
        htmlPageBuilder.setInlineJavascript("function showKanji(kanji) {" +
                "Android.showKanji(kanji);}" +
                "function showPhrase(phraseId) {" +
                "Android.showPhrase(phraseId);}");

        // Logs the JavaScript console messages
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(final ConsoleMessage cm) {
                Log.d("Javascript Console", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                // Returning true marks the message as handled after it is written to the debug
                // log.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every load, when the host may already be gone, hence the null check.
                // Saved settings default to furigana on, gaps off and romaji on, and are replayed
                // into the page so it matches them.
                if (getActivity() != null) {
                    SharedPreferences inputPrefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
                    final int displayFurigana = inputPrefs.getInt("example_sentences_furigana", 1);
                    final int displayGaps = inputPrefs.getInt("example_sentences_gaps", 0);
                    final int displayRomaji = inputPrefs.getInt("example_sentences_romaji", 1);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:examplesDisplayFurigana('" + displayFurigana + "');");
                            webView.loadUrl("javascript:examplesDisplayGaps('" + displayGaps + "');");
                            webView.loadUrl("javascript:examplesDisplayRomaji('" + displayRomaji + "');");
                        }
                    });
                }
            }
        });
        // The name Android must match the inline wrappers and the page's own calls.
        webView.addJavascriptInterface(new LearningDetailsJavascriptInterface(getActivity()), "Android");

        // Renders with a null base URL; javascript: links and the Android bridge carry all
        // interaction from here on.
        webView.loadDataWithBaseURL(null, htmlPageBuilder.render(), "text/html", "UTF-8", null);
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread, so the ones that show
     * dialogs post that work with runOnUiThread.
     */
    public class LearningDetailsJavascriptInterface {

        FragmentActivity mContext;

        public LearningDetailsJavascriptInterface(FragmentActivity c) {
            mContext = c;
        }

        @JavascriptInterface
        public synchronized void showPhrase(String phraseId) {
            // A non-numeric id makes parseLong throw before the dialog's arguments are set.
            stopAudioPlayback();

            Bundle b = new Bundle();
            b.putLong("args_selected_phrase_id_long", Long.parseLong(phraseId));
            phraseFragment.setArguments(b);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JaSenseiApplication.showDialogFragment(getActivity(), phraseFragment, false);
                }
            });
        }

        @JavascriptInterface
        public synchronized void exemplesDisplaySettings() {
            stopAudioPlayback();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JaSenseiApplication.showDialogFragment(getActivity(), exampleSettingsDialog, false);
                }
            });
        }

        @JavascriptInterface
        public void playAudio(String idString) {
            stopAudioPlayback();
            // Calls Phrase.play directly from the bridge thread, without a UI-thread hop.
            Phrase.play(getActivity(), Long.parseLong(idString), true, null, 1.0f);
        }

        @JavascriptInterface
        public void showKanji(String kanji) {
            stopAudioPlayback();

            Bundle kargs = new Bundle();
            kargs.putString("args_selected_kanji_string", kanji);
            kanjiFragment.setArguments(kargs);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JaSenseiApplication.showDialogFragment(getActivity(), kanjiFragment, false);
                }
            });
        }

        @JavascriptInterface
        public void speakAudio(String idString) {
            // Parses the id on the bridge thread, then opens the audio studio on the UI thread,
            // where openAudioStudio chooses between studio, premium offer and offline notice.
            stopAudioPlayback();
            final long phraseId = Long.parseLong(idString);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openAudioStudio(phraseId);
                }
            });
        }

        @JavascriptInterface
        public void onTextScrolled() {
            // Scroll notices from the page are throttled by refreshThrottled.
            handleScroll();
        }
    }

    public void openAudioStudio(long phraseId) {
        // The network is checked first. Offline shows the notice, online without studio access
        // shows the premium offer, and otherwise the studio opens for a phrase item in the parent
        // fragment manager.
        if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
            if (AudioStudioAccess.isAvailable(getActivity())) {
                AudioStudioFragment.newInstance(phraseId, "selected_item_type_phrase", true).
                        show(getParentFragmentManager(), "fragment_audio_studio");
            } else {
                JaSenseiApplication.showPremiumOffer(getActivity());
            }
        } else {
            showInternetRequiredDialog();
        }
    }

}
