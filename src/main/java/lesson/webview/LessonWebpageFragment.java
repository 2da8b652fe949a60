/*
 * Shows one lesson as an HTML page in a WebView and lets script on that page call back into the
 * app. onCreateView reads the raw page from the "pageHtml" argument, opens a PhraseDao, configures
 * the WebView in setupWebView and then calls buildPageHtml. buildPageHtml fills the user-name,
 * photo and illustration placeholders, wraps the body with HtmlPageBuilder and loads it. Page
 * script reaches the inner WebAppInterface through the "Android" object and the wrapper functions
 * injected by buildPageHtml; WebView calls those methods off the UI thread, so the ones that touch
 * views post to it. Example-sentence display flags are applied from preferences when a page
 * finishes loading, and from the ExampleSentencesListener callbacks afterwards, in both cases by
 * calling JavaScript functions in the page.
 */
package lesson.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.SrsHelpFragment;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.LearningActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup;

import app.access.AudioStudioAccess;
import app.audiocache.Phrase;
import app.audiostudio.AudioStudioFragment;
import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.content.TempFileCache;
import app.database.LessonIllustrations;
import app.database.PhraseDao;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.examplesentences.ExampleSentencesFragment;
import app.htmlpage.HtmlPageBuilder;
import app.db.model.Course;
import app.phrasedetail.PhraseDetailFragment;
import app.prefs.AppPreferences;
import app.quiz2.LessonQuizFragment;
import app.model2.SessionHelper;
import app.storage.ExternalStorageManager;
import app.storage.InterceptingWebViewClient;
import app.studytime.StudyTimeFacade;
import app.webpage.BootstrapPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

/**
 * Lessons fragment of the Module to display webpage of the selected lesson
 */
public class LessonWebpageFragment extends Fragment implements ExampleSentencesFragment.ExampleSentencesListener {

    //Audio
    public PhraseDao audioHelper;

    /**
     * Created from the layout in onCreateView and set to null in onDestroy after destroy(), which
     * is why the runnable posted from onPageFinished checks it for null before use.
     */
    public WebView webView;
    /**
     * Working copy of the page; buildPageHtml overwrites it from sourceHtml, so after a build it
     * holds the body with every placeholder replaced plus a trailing empty paragraph.
     */
    public String html;
    /**
     * Unmodified page text from the arguments; buildPageHtml always starts from it, so
     * placeholders are never replaced twice.
     */
    public String sourceHtml;
    /**
     * Read only in onPageFinished, where it is compared against a fixed set of ids that force gap
     * display.
     */
    public long lessonId = 1; //selected lesson id
    /**
     * Created in onCreateView with this fragment as its target, so setting changes come back
     * through onRomajiChanged, onGapsChanged and onFuriganaChanged; shown by the bridge's
     * exemplesDisplaySettings.
     */
    public ExampleSentencesFragment settingsFragment = null; //settings in webview
    /**
     * A single instance reused for every phrase: showPhrase replaces its arguments and shows it
     * again.
     */
    public PhraseDetailFragment phraseFragment = new PhraseDetailFragment(); //exemples phrase
    /**
     * elapsedRealtime in milliseconds of the last scroll passed to onPageScrolled; the scroll
     * listener uses it as a 900 ms throttle.
     */
    public long lastScrollTime = 0;

    public LessonWebpageFragment() {
        //Empty required constructor
    }

    /**
     * Pushes the setting into the page by calling examplesDisplayRomaji with '1' or '0'; the call
     * is posted to the UI thread because WebView methods must run there.
     */
    @Override
    public void onRomajiChanged(boolean value) {
        final boolean fval = value;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:examplesDisplayRomaji('" + (fval ? 1 : 0) + "');");
            }
        });
    }

    /**
     * Same pattern as onRomajiChanged, calling the page's examplesDisplayGaps.
     */
    @Override
    public void onGapsChanged(boolean value) {
        final boolean fval = value;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:examplesDisplayGaps('" + (fval ? 1 : 0) + "');");
            }
        });
    }

    /**
     * Same pattern as onRomajiChanged, calling the page's examplesDisplayFurigana.
     */
    @Override
    public void onFuriganaChanged(boolean value) {
        final boolean fval = value;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:examplesDisplayFurigana('" + (fval ? 1 : 0) + "');");
            }
        });
    }

    @SuppressWarnings("unused")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
        }
    }

    /**
     * Destroys the WebView and resets the audio helper; nulling both fields lets later callbacks
     * see that they are gone and lets onCreateView tell whether a helper still needs releasing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            webView.destroy();
            webView = null;
        }
        if (null != audioHelper) {
            audioHelper.resetHelper();
            audioHelper = null;
        }
    }

    /**
     * The order matters: arguments first, then the settings fragment, the audio helper, the
     * inflated layout, setupWebView and finally buildPageHtml, which ends by loading the page into
     * webView and so needs the bridge and clients already installed.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //get html page
        if (null != getArguments()) {
            // Both fields receive the same string; html is rebuilt from sourceHtml by
            // buildPageHtml anyway.
            sourceHtml = (null != getArguments() ? getArguments().getString("pageHtml") : "");
            html = (null != getArguments() ? getArguments().getString("pageHtml") : "");
        }

        //init settings fragments
        settingsFragment = new ExampleSentencesFragment();
        // Makes this fragment the target of the settings dialog with request code 1, which is how
        // it reaches this fragment as its listener.
        settingsFragment.setTargetFragment(this, 1);

        // Opened before the view exists. A helper left from an earlier view is released first,
        // and the last one is released in onDestroy.
        if (null != audioHelper) {
            audioHelper.resetHelper();
        }
        audioHelper = new PhraseDao(getActivity()); //init DB connection

        audioHelper.open(); //open DB connection
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container.
        RelativeLayout result = (RelativeLayout) inflater.inflate(R.layout.fragment_lessons_lesson_webpage, container, false);

        //Then create webView
        webView = result.findViewById(R.id.webview_content);
        // Must come before buildPageHtml so that the "Android" interface and onPageFinished
        // handler are in place when the page loads.
        setupWebView();


        buildPageHtml();
        return result;
    }

    /**
     * Enables JavaScript, registers WebAppInterface as "Android", routes console output to the
     * log, reapplies the example display flags after every load, throttles scroll reports and
     * turns on pinch zoom.
     */
    public final void setupWebView() {
        // Enable javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // Enable javascript to the app
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        // Set client for javascript warnings
        webView.setWebChromeClient(new WebChromeClient() {
            // Javascript console
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Returning true marks the message handled after it is logged.
                Log.d("Javascript Console", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }
        });
        // Only onPageFinished is overridden here; every other behaviour comes from
        // InterceptingWebViewClient.
        webView.setWebViewClient(new InterceptingWebViewClient(getActivity()) {
            // On page loaded, apply the example sentences display settings
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page can finish after the fragment is detached, when getActivity() returns
                // null and no preferences can be read.
                if (null != getActivity()) {
                    SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
                    // Defaults when nothing is stored: gaps 0, furigana 1 and romaji 1.
                    int showGaps = prefs.getInt("example_sentences_gaps", 0);
                    //these lessons always display the gaps
                    if (lessonId == 14 || lessonId == 54 || lessonId == 55 || lessonId == 56 || lessonId == 57 || lessonId == 58) {
                        // For the lesson ids listed above the stored gap preference is ignored and
                        // gaps are shown.
                        showGaps = 1;
                    }
                    final int showFurigana = prefs.getInt("example_sentences_furigana", 1);
                    final int showRomaji = prefs.getInt("example_sentences_romaji", 1);
                    // Final copy so the Runnable can capture the possibly overridden value.
                    final int showGaps3 = showGaps;
                    // Checked after the preferences are read but before posting, so nothing is
                    // sent to a fragment that is no longer added.
                    if (!isAdded()) {
                        //Not properly attached to activity, do nothing
                        return;
                    }
                    // Three separate calls in the order furigana, gaps, romaji, each passing the
                    // int as a quoted string such as '0' or '1'.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onDestroy may null webView between posting and running this.
                            if (null != webView) {
                                webView.loadUrl("javascript:examplesDisplayFurigana('" + showFurigana + "');");
                                webView.loadUrl("javascript:examplesDisplayGaps('" + showGaps3 + "');");
                                webView.loadUrl("javascript:examplesDisplayRomaji('" + showRomaji + "');");
                            }
                        }
                    });
                }
            }
        });
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Purely horizontal scrolls are not reported.
                if (scrollY == oldScrollY) {
                    return;
                }

                long now = SystemClock.elapsedRealtime();
                // Throttle worked through: with scrolls at 10000, 10500 and 11000 ms, the first is
                // reported (lastScrollTime starts at 0), the second is dropped because 500 < 900,
                // and the third is reported because 1000 is not below 900.
                if (now - lastScrollTime < 900L) {
                    return;
                }
                lastScrollTime = now;
                onPageScrolled();
            }
        });
        // Pinch zoom works, while the on-screen zoom buttons are hidden by the third setting.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Class that is the bridge between asset page (html and js) and Java code from android Activity.
     */
    public class WebAppInterface {

        //Save the activity to set callbacks for it
        public FragmentActivity activity;

        /**
         * The activity is captured when setupWebView runs; some bridge methods use this field
         * while others call the fragment's getActivity().
         */
        public WebAppInterface(FragmentActivity parentActivity) {
            activity = parentActivity;
        }

        @android.webkit.JavascriptInterface
        public void changeProfilePicture() {
        }

        /**
         * Opens a store listing through an ACTION_VIEW intent on a market: URI.
         */
        @android.webkit.JavascriptInterface
        public void googlePlayAudiobook() {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.dorrevio.android.japaneseaudiobook"));
            activity.startActivity(intent);
        }

        @android.webkit.JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * The dialog fragment and its "args_selected_kanji_string" argument are built on the
         * bridge thread; only showing it is posted to the UI thread.
         */
        @android.webkit.JavascriptInterface
        public void showKanji(String kanji) {
            final DetailedKanjiFragment detailKanjiFragment = new DetailedKanjiFragment();
            Bundle bundle = new Bundle();
            bundle.putString("args_selected_kanji_string", kanji);
            detailKanjiFragment.setArguments(bundle);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JaSenseiApplication.showDialogFragment(getActivity(), detailKanjiFragment, false);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void playAudio(String id) {
            // The id arrives as text from the page and is parsed to a long; non-numeric text makes
            // parseLong throw a NumberFormatException.
            Phrase.play(getActivity(), Long.parseLong(id), true, null, 1); //play audio
        }

        /**
         * Plays a lesson sound from one of two sources. When the lessons module flag is set and
         * the hashed file exists under the external folder named after content item 3, that file
         * is copied to a temp file and played; otherwise the raw resource "lessons_<id>" is
         * played; if neither exists, the module manager is opened for module 3. Any exception is
         * caught and logged.
         */
        @android.webkit.JavascriptInterface
        public void playAudioFilename(String id) {
            ContentItem audioItem = new ModuleCatalog(activity).getModule(3);
            // Lets the volume keys control the music stream while this activity is in front.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            SharedPreferences prefs = AppPreferences.getPreferences(activity, "lessons_module_prefs");
            // The flag is stored as an int, and only the value 1 counts as installed.
            boolean moduleInstalled = (1 == prefs.getInt("module_installed", 0)) ? true : false;
            File testFile;
            try {
                ExternalStorageManager storageManager = new ExternalStorageManager(activity);
                // Path is external path, then module name, then the hashed name of "<id>.ogg"; for
                // id "12" the name passed to hashFileName is "12.ogg".
                testFile = new File(storageManager.getExternalPath() + "/" + audioItem.getName() + "/" + TempFileCache.hashFileName(id + ".ogg"));
                if (moduleInstalled && testFile.exists()) {
                    MediaPlayer mpBip = new MediaPlayer();
                    try {
                        // Plays from a temp copy of the item file; on failure the player is
                        // released before rethrowing, and the outer catch logs the error.
                        mpBip.setDataSource(TempFileCache.copyItemFileToTemp(activity, audioItem, id + ".ogg", false));
                        mpBip.prepare();
                    } catch (Exception e) {
                        mpBip.release();
                        throw e;
                    }
                    // Each player releases itself in its completion listener, so no reference is
                    // kept here.
                    mpBip.start();
                    mpBip.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { //free player after playing
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                } else {


                    // getIdentifier returns 0 when no such resource exists; for id "12" it looks
                    // for raw resource lessons_12.
                    int soundId = activity.getResources().getIdentifier("lessons_" + id, "raw", activity.getPackageName());
                    if (soundId > 0) {
                        // MediaPlayer.create returns null when the player cannot be created, so
                        // nothing plays in that case.
                        MediaPlayer player = MediaPlayer.create(activity, soundId);
                        if (null != player) {
                            player.start();
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { //free player after playing
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        }
                    } else {
                        //Needs to redownload module

                        Intent intent = new Intent();
                        // NEW_TASK is added because the intent is built on the bridge thread and
                        // started from the stored activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(getActivity(), ModuleManagerInstallActivity.class);
                        // Same module id used above to look up the audio content item.
                        intent.putExtra("ARGS_SELECTED_MODULE_ID", 3);
                        activity.startActivity(intent);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Synchronized because every call rewrites the arguments of the one shared phraseFragment
         * before showing it.
         */
        @android.webkit.JavascriptInterface
        public synchronized void showPhrase(String id) {
            Bundle bundle = new Bundle();
            bundle.putLong("args_selected_phrase_id_long", Long.parseLong(id));
            phraseFragment.setArguments(bundle);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JaSenseiApplication.showDialogFragment(getActivity(), phraseFragment, false);
                }
            });
        }

        /**
         * Shows the shared settingsFragment created in onCreateView.
         */
        @android.webkit.JavascriptInterface
        public synchronized void exemplesDisplaySettings() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JaSenseiApplication.showDialogFragment(getActivity(), settingsFragment, false);
                }
            });
        }

        /**
         * A new LessonQuizFragment per call; the id text is parsed with Long.valueOf and stored as
         * "args_selected_lesson_id".
         */
        @android.webkit.JavascriptInterface
        public void displayQuiz(String id) {
            final LessonQuizFragment fragment = new LessonQuizFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("args_selected_lesson_id", Long.valueOf(id));
            fragment.setArguments(bundle);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JaSenseiApplication.showDialogFragment(getActivity(), fragment, false);
                }
            });
        }

        /**
         * When the vocabulary module flag is 1, selects list mode 4 and the given list in its
         * preferences and opens LearningActivity; otherwise shows a toast and opens the module
         * manager for module 1.
         */
        @android.webkit.JavascriptInterface
        public void vocabularyLearn(String listId) {
            SharedPreferences vocaPrefs = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
            //check if vocabulary module installed
            boolean vocabInstalled = (1 == vocaPrefs.getInt("module_installed", 0)) ? true : false;
            if (vocabInstalled) {
                SharedPreferences.Editor editor = vocaPrefs.edit();
                editor.putInt("vocabulary_selector_list_mode", 4); //switch to user list mode
                editor.putLong("learning_selected_list", Long.parseLong(listId));
                // commit writes synchronously, so the values are stored before LearningActivity
                // starts and reads them.
                editor.commit();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(getActivity(), LearningActivity.class);
                startActivity(intent);

            } else { // no vocabulary module
                //show toast
                Toast.makeText(getActivity(), getString(R.string.install_vocabulary_module), Toast.LENGTH_LONG).show();
                //launch module manager
                Intent intent = new Intent();
                intent.setClass(getActivity(), ModuleManagerInstallActivity.class);
                intent.putExtra("ARGS_SELECTED_MODULE_ID", 1);
                activity.startActivity(intent);
            }
        }

        /**
         * Same check as vocabularyLearn, but stores the list under "list" and opens the quiz
         * Setup; without the module it only shows the toast.
         */
        @android.webkit.JavascriptInterface
        public void vocabularyQuiz(String listId) {

            SharedPreferences vocaPrefs = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
            //check if vocabulary module installed
            boolean vocabInstalled = (1 == vocaPrefs.getInt("module_installed", 0)) ? true : false;
            if (vocabInstalled) {
                SharedPreferences.Editor editor = vocaPrefs.edit();
                editor.putInt("vocabulary_selector_list_mode", 4); //switch to user list mode
                editor.putLong("list", Long.parseLong(listId));
                editor.commit();
                Intent intent = new Intent();
                // Clears the static forced id list so the quiz starts from the stored list only.
                Setup.forcedWordIds = new ArrayList<>(); //reset possible "forced" ids
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(getActivity(), Setup.class);
                startActivity(intent);
            } else { // no vocabulary module
                //show toast
                Toast.makeText(getActivity(), getString(R.string.install_vocabulary_module), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Parses the id on the bridge thread, then opens the audio studio on the UI thread because
         * it shows a fragment.
         */
        @android.webkit.JavascriptInterface
        public void speakAudio(String intId) {
            final long phraseId = Long.parseLong(intId);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openAudioStudio(phraseId);
                }
            });
        }

        /**
         * Shows the SRS help dialog; the fragment is created here and shown on the UI thread.
         */
        @android.webkit.JavascriptInterface
        public void displayHelp() {
            final SrsHelpFragment srsFragment = new SrsHelpFragment();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JaSenseiApplication.showDialogFragment(getActivity(), srsFragment, false);
                }
            });
        }

        /**
         * Shows the text in an "Info" dialog; the page passes the alt attribute of the
         * #note_voc_<id> element, and the close button only dismisses.
         */
        @android.webkit.JavascriptInterface
        public void displayComment(final String txt) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(activity);
                    alert.setTitle("Info");
                    alert.setMessage(txt);
                    alert.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    });
                    alert.show();
                }
            });
        }
    }

    /**
     * Three outcomes: no network shows the internet dialog, network without audio studio access
     * shows the premium offer, and network with access opens AudioStudioFragment for the phrase.
     */
    private void openAudioStudio(long phraseId) {
        if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
            if (AudioStudioAccess.isAvailable(getActivity())) {
                AudioStudioFragment.newInstance(phraseId, "selected_item_type_phrase", true)
                        .show(getParentFragmentManager(), "fragment_audio_studio");
            } else {
                JaSenseiApplication.showPremiumOffer(getActivity());
            }
        } else {
            showInternetRequiredDialog();
        }
    }

    private void onPageScrolled() {
        try {
            // Any failure while recording study activity is swallowed so it cannot escape the
            // scroll listener.
            StudyTimeFacade.getInstance().getContextBridge().onMediumActivity();
        } catch (Exception ignored) {
            // ignored
        }
    }

    private void showInternetRequiredDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(R.string.warning);
        alertDialogBuilder.setMessage(R.string.internet_connection_required_for_this_feature);
        alertDialogBuilder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        // Not cancelable, so only the Back button closes the dialog.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Iterates over all matches of the pattern in the input.
     */
    public static Iterable<MatchResult> matchAll(final Pattern pattern, final CharSequence input) {
        // Matches are found lazily; each iterator() call makes a new Matcher, so the result can be
        // looped over more than once.
        return new MatchIterable(pattern, input);
    }




    /**
     * Build webview page.
     */
    private void buildPageHtml() {
        // Starting from sourceHtml keeps repeated builds from stacking replacements.
        html = sourceHtml;

        // Hide illustrations when offline
        if (!JaSenseiApplication.isNetworkAvailable(getActivity())) {
            // The quoted class value is regex-safe text, so class='lesson_illustration' becomes
            // class='lesson_illustration' style='display:none' and those elements are hidden.
            html = html.replaceAll("'lesson_illustration'", "'lesson_illustration' style='display:none'");
        }

        // Replace "you"
        if (html.toString().contains("{you}") || html.toString().contains("{You}") || html.toString().contains("{Vous}")) {
            // Stays empty when no user is in session, so the placeholders are simply removed.
            String name = "";
            if (SessionHelper.hasCurrentUser(getActivity())) { //check if in session
                name = SessionHelper.findCurrentUser(getActivity()).getUsername().toLowerCase();
                // Capitalises the first letter of the lower-cased name: "abc" becomes "Abc".
                name = name.substring(0, 1).toUpperCase() + name.substring(1);
            }
            html = html.replace("{you}", name);
            html = html.replace("{You}", name);
            html = html.replace("{Vous}", name);
        }

        // Display user photo
        if (html.toString().contains("{USER_PHOTO}")) {
            String value = "";
            // Default picture is a bundled asset whose name ends in fr when the app language is
            // French and in en otherwise.
            String userPicturePath = "file:///android_asset/img/profiles/anonymous_click_" + ((AppPreferences.getLanguage(getActivity()).equals("fr")) ? "fr" : "en") + ".jpg";
            Bitmap bitmap;
            ExternalStorageManager storageManager = new ExternalStorageManager(getActivity());
            File file = new File(storageManager.getExternalPath(), "profile_picture.jpg");
            // The profile picture is used only when it is a readable regular file.
            boolean photoExist = (file.exists() && file.isFile() && file.canRead()) ? true : false;
            if (photoExist) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    bitmap = BitmapFactory.decodeFile(storageManager.getExternalPath() + File.separator + "profile_picture.jpg");
                    // Scaled to 300 by 300 without keeping the aspect ratio, then compressed at
                    // quality 100 and embedded as a base64 data URI, so the page needs no file
                    // access.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] byteArrayImage = baos.toByteArray();

                    String encodedImage = android.util.Base64.encodeToString(byteArrayImage, android.util.Base64.DEFAULT);
                    userPicturePath = "data:image/png;base64," + encodedImage;
                } catch (Exception e) {
                    // On failure userPicturePath keeps the default asset path.
                    e.printStackTrace();
                } finally {
                    try {
                        if (null != baos) {
                            baos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Two copies of the same image, 75px for extra-small screens and 120px otherwise; the
            // Bootstrap visible-xs-block and hidden-xs classes show only one at a time.
            value = "<div class='visible-xs-block' style='text-align:center'>" +

                    "<a href='javascript:changeProfilePicture()'>" +
                    "<img style='height:auto; width:75px; margin-left:auto; margin-right:auto' src='" + userPicturePath + "' /></a></div>" +

                    "<div class='hidden-xs' style='text-align:center'>" +
                    "<a href='javascript:changeProfilePicture()'>" +
                    "<img style='height:auto; width:120px; margin-left:auto; margin-right:auto' src='" + userPicturePath + "' /></a></div>";
            // Neither the asset path nor base64 text contains '$' or '\\', so replaceAll inserts
            // the markup literally.
            html = html.replaceAll("\\{USER_PHOTO\\}", value);
        }

        //prepare illustrations-related stuff
        Pattern illustrationRegex = Pattern.compile("\\{ILLUSTRATION_[0-9]*_.*?\\}");
        Cursor cursor = null; //to parse illustrations
        LessonIllustrations illustrationsDatabase = new LessonIllustrations(getActivity()); //init databse helper
        // Opened once for the whole loop and closed after it.
        illustrationsDatabase.open();

        //Now manage illustrations
        String tempHTML = new String(html);
        // Matches are taken from html while replacements go into tempHTML, so match offsets never
        // shift. Each replaceFirst consumes the first placeholder still in tempHTML, so the nth
        // match replaces the nth placeholder. Example: "{ILLUSTRATION_42_TITLE_CREDITS}" splits on
        // "_" into "{ILLUSTRATION", "42", "TITLE", "CREDITS}", giving illustration 42 with both
        // title and credits.
        for (final MatchResult r : matchAll(illustrationRegex, html)) {
            String id = new String(html).substring(r.start(), r.end());
            String[] tmppart = id.split("\\_");
            if (tmppart.length > 1) {
                long illustrationId = Long.parseLong(tmppart[1]);
                cursor = illustrationsDatabase.getIllustration(illustrationId);
                String myHTML = "";
                if (null != cursor && cursor instanceof Cursor) {
                    // With zero rows myHTML stays empty and the placeholder is just removed.
                    int numberOfIllustration = cursor.getCount();
                    if (numberOfIllustration > 0) {
                        Course item = new Course(cursor);
                        String itemTitle = "";
                        // The TITLE and CREDITS flags are plain substring checks anywhere in the
                        // placeholder.
                        if (id.indexOf("_TITLE") > -1) {
                            itemTitle = item.getTitleEn();
                            //change title if needed
                            if (AppPreferences.getLanguage(getActivity()).equals("fr")) {
                                itemTitle = item.getTitleFr();
                            }
                            itemTitle = "<div style='font-size:0.9em; margin-top:10px; color:#222'><b>" + itemTitle + "</b></div>";
                        }
                        String itemCredit = "";
                        if (id.indexOf("_CREDITS") > -1) {
                            itemCredit = item.getCredits(); //get illustration credits;
                            itemCredit = "<div style='text-align:center; font-size:0.65em; color:#777; margin-top:5px'>" + itemCredit + "</div>";
                        }

                        // Without image data no markup is built, so title and credits are dropped
                        // along with the image.
                        if (item.getData().length() > 0) {

                            myHTML = "<div class='row' style='margin-top:15px'>" +
                                    "\t<div class=''>" +
                                    "\t\t<div class='thumbnail' style='margin-bottom:0; margin-top:0; border-width:0px'>" +
                                    "\t\t\t<img class='img-responsive center-block' src=\"" + item.getData() + "\"  />" +
                                    "\t\t\t" + itemTitle +
                                    "\t\t\t" + itemCredit +
                                    "\t\t</div>" +
                                    "\t</div>" +
                                    "</div>";
                        }
                    }
                }

                if (null != cursor) {
                    cursor.close();
                    // Nulled so that the check after the loop does not close the same cursor
                    // twice.
                    cursor = null;
                }

                tempHTML = tempHTML.replaceFirst("\\{ILLUSTRATION_[0-9]*_.*?\\}", myHTML);
            }
        }

        this.html = tempHTML;
        // A trailing empty paragraph adds space below the last content.
        this.html = this.html + "<p>&nbsp;</p>";

        if (null != cursor) {
            cursor.close();
        }
        illustrationsDatabase.close();

        // Page theme follows the night_mode resource flag.
        BootstrapPage page = new BootstrapPage(getActivity().getResources().getBoolean(R.bool.night_mode));
        // Use the HTML content.
        HtmlPageBuilder pageBuilder = new HtmlPageBuilder(page, "JA Sensei", "JA Sensei", "", this.html.toString());
        pageBuilder.setBaseContent("phrases_exemples_config.js");
        pageBuilder.setBaseName("phrases_exemples.css");
        String jsPart = "function googlePlayAudiobook() {Android.googlePlayAudiobook();}";
        // Global wrappers so page links and handlers can call these names directly; most forward
        // to the "Android" bridge. show_correction and manageColumnVoc run only in the page with
        // jQuery: manageColumnVoc(2) shows table column 3 and hides column 4, 3 does the reverse,
        // and any other value changes nothing.
        jsPart += "function exemplesDisplaySettings() {" +
                "\tAndroid.exemplesDisplaySettings();" +
                "}" +
                "function showToast(message) {Android.showToast(message);}" +
                "function showKanji(kanji) {Android.showKanji(kanji);}" +
                "function displayHelp() {" +
                "Android.displayHelp();" +
                "}" +
                "function playAudio(audioId) {" +
                "Android.playAudio(audioId);" +
                "}" +
                "function playAudioFilename(audioFilename) {" +
                "Android.playAudioFilename(audioFilename);" +
                "}" +
                "function showPhrase(phraseId) {" +
                "Android.showPhrase(phraseId);" +
                "}" +
                "function changeProfilePicture() {Android.changeProfilePicture();}" +
                "function show_correction(numero){" +
                "$('#exercice_correction_'+numero).slideToggle();" +
                "}" +
                "function displayComment(id){" +
                "\tvar commentaire = $('#note_voc_'+id).attr('alt');" +
                "\tAndroid.displayComment(commentaire);" +
                "}" +
                "function manageColumnVoc(col){" +
                "\tswitch (col){" +
                "\t\tcase 2:" +
                "\t\t\t$('#vocabulary_table td:nth-child(3)').show();" +
                "\t\t\t$('#vocabulary_table th:nth-child(3)').show();" +
                "\t\t\t$('#vocabulary_table td:nth-child(4)').hide();" +
                "\t\t\t$('#vocabulary_table th:nth-child(4)').hide();" +
                "\t\t\tbreak;" +
                "\t\tcase 3:" +
                "\t\t\t$('#vocabulary_table td:nth-child(3)').hide();" +
                "\t\t\t$('#vocabulary_table th:nth-child(3)').hide();" +
                "\t\t\t$('#vocabulary_table td:nth-child(4)').show();" +
                "\t\t\t$('#vocabulary_table th:nth-child(4)').show();" +
                "\t\t\tbreak;" +
                "\t}" +
                "}";

        pageBuilder.setInlineJavascript(jsPart); //JavaScript bridge functions

        String finalHtml = pageBuilder.render();
        if (getResources().getBoolean(R.bool.night_mode)) {
            // In night mode the page is rendered again with the chat_bubbles stylesheet swapped
            // for its dark variant.
            finalHtml = pageBuilder.render().replace("chat_bubbles.css", "chat_bubbles_dark.css");
        }

        // Loaded with no base URL and a leading line break before the rendered document;
        // onPageFinished then applies the display flags.
        webView.loadDataWithBaseURL(null, "<br/>" + finalHtml, "text/html", "UTF-8", null);
    }

}
