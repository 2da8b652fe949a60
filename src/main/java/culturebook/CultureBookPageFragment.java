/*
 * Shows one culture-book text in a WebView, built from a database row. onAttach keeps the activity
 * as Host. onActivityCreated opens the DAO, sets up the WebView with a JavaScript bridge named
 * "Android", asks the host for the text id and calls loadPage. loadPage reads the row, assembles
 * an HTML body, wraps it with BootstrapPage and HtmlPageBuilder, and loads it. Bridge callbacks
 * open kanji dialogs, start the module install screen, or report reading activity to
 * StudyTimeFacade, and onDestroy releases the WebView and DAO.
 */
package culturebook;

import android.content.Context;
import android.content.Intent;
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
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;

import app.database.CultureBookDao;
import app.lesson2.Lesson2;
import app.prefs.AppPreferences;
import app.studytime.StudyTimeFacade;
import app.webpage.BootstrapPage;
import app.htmlpage.HtmlPageBuilder;
import app.storage.InterceptingWebViewClient;
import androidx.core.content.ContextCompat;

public class CultureBookPageFragment extends Fragment {

    /**
     * Taken from the "text_id" argument in onCreate, then overwritten by host.getTextId() and
     * again by loadPage, so the host's id is the one shown.
     */
    public Long textId;
    public Lesson2 page;
    /**
     * Set in onAttach; it must be available before onActivityCreated reads the text id.
     */
    public Host host;
    /**
     * Opened in onActivityCreated and reset and cleared in onDestroy, so loadPage only works
     * between those two calls.
     */
    public CultureBookDao database;
    public WebView webView;


    //For creating page
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dalrenix_page, container, false);
    }

    //As soon as fragment is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong returns 0 when the key is absent.
            textId = getArguments().getLong("text_id");
        }
    }

    //When view is created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        database = new CultureBookDao(getActivity());
        database.open();

        // getView() is non-null here because onCreateView has already inflated the layout.
        webView = (WebView) getView().findViewById(com.yalantis.ucrop.R.id.content);
        webView.getSettings().setJavaScriptEnabled(true);
        // loadPage installs another client of the same kind before loading, so this one is only
        // active until the first load.
        webView.setWebViewClient(new InterceptingWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // Exposed to page scripts as window.Android; the inline showKanji and showPremiumAccess
        // functions call through it.
        webView.addJavascriptInterface(new AndroidBridge(getActivity()), "Android");
        webView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ja_white));

        textId = host.getTextId();
        loadPage(textId);
    }

    //When view is killed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover a fragment destroyed before onActivityCreated ran, and stop a second
        // destroy call from repeating the teardown.
        if(webView != null) {
            webView.destroy();
            webView = null;
        }
        if(database != null) {
            database.resetDatabase();
            database = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement Host.
        host = (Host) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface Host {
        Long getTextId();
    }

    public void loadPage(Long id) {
        textId = id;

        // The Lesson2 is built from the cursor before the cursor is closed; a null cursor is
        // passed on and left unclosed.
        Cursor intermediateCursor = database.getCultureBookById(id);
        page = new Lesson2(intermediateCursor, false);
        if(intermediateCursor != null) intermediateCursor.close();

        String lang = AppPreferences.getLanguage(getActivity());
        String nameText = page.getSituationText(lang);
        String title = page.getTitle(lang);
        String weDidntMakeThis = "";

        String explanation = page.getExplanationText(lang);

        // When offline, elements carrying exactly class='image_online' get an inline display:none,
        // and a red warning is placed before the explanation; other quoting of that attribute is
        // not matched.
        if(!JaSenseiApplication.isNetworkAvailable(getActivity())) {
            explanation = explanation.replace("class='image_online'", "class='image_online' style='display:none'");
            weDidntMakeThis = "<div style='color:#CC0000; text-align:center; padding-top:10px; padding-bottom:10px'>" + getString(R.string.dalrenix_no_internet_connection) + "</div>";
        }

        SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "dalrenix_module_prefs");
        int installed = preferences.getInt("module_installed", 0);
        String explanationFunction;
        // This reduces to free == 1 or installed == 1; for example, free 0 with installed 0 picks
        // showPremiumAccess().
        if((page.getFree() != 1 && installed == 1) || page.getFree() == 1) {
            //free text, or paid text with the module installed
            explanationFunction = "displayExplanation()";
        } else { //paid text with module not installed, link to the module install
            explanationFunction = "showPremiumAccess()";
        }

        // Example: text id 7 loads img/dalrenix/headers/cb_header_7.webp from the assets.
        String headerImg = "cb_header_" + textId; //header image of culture book page

        String finalPageText; //text
        // Title and page texts are joined into the HTML without escaping, so markup inside them
        // renders as HTML.
        finalPageText = "<h1 style='text-align:center; margin-top:25px; margin-bottom:25px'>" + title + "</h1>"; // title of page

        //header image
        finalPageText += "<img src='file:///android_asset/img/dalrenix/headers/" + headerImg + ".webp' style='width:100%; height:auto' />";
        finalPageText += "<div id='top_section'></div>";

        finalPageText +=  "<div style='margin-left:8px; margin-right:8px; margin-top:15px'>"; //style border for page

        finalPageText += "<div id='texte_situation' style='margin-top:15px'>" + nameText + "</div>";

        // Tapping the button runs whichever function was chosen above through a javascript: link.
        finalPageText += "<h2 style='text-align:center'><a class='btn btn-default btn-lg' href='javascript:"+explanationFunction+"'><span class='fa-stack fa-lg'><i class='fa fa-circle fa-stack-2x'></i><i class='fa fa-graduation-cap fa-stack-1x fa-inverse'></i></span>&nbsp;&nbsp;" + getString(R.string.can_you_guess_what_went_wrong) + "&nbsp;&nbsp;&nbsp;<i class='fa fa-chevron-right'></i></a></h2>";
        // The explanation and any offline warning start hidden with display:none.
        finalPageText += "<div id='texte_explication' style='display:none'>" + weDidntMakeThis + explanation + "</div>"; //explanation

        finalPageText += "</div><br/>"; //ends div of style border for page

        // Both the page builder and the stylesheet choice read the same night_mode resource, so
        // they stay in step.
        BootstrapPage pageBuilder = new BootstrapPage(getActivity().getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder builder = new HtmlPageBuilder(pageBuilder, "JA Sensei", "JA Sensei", "", finalPageText);
        //adapt CSS for night
        if (!getResources().getBoolean(R.bool.night_mode)) {
            builder.setBaseName("chat_bubbles.css");
        } else {
            builder.setBaseName("chat_bubbles_dark.css");
        }
        builder.setBaseContent("dalrenix.js");
        //add custom javascript
        builder.setInlineJavascript(
                "function showKanji(kanji) {" +
                        "   Android.showKanji(kanji);" +
                        "}" +
                        "function showPremiumAccess() {" +
                        "   Android.showPremiumAccess();" +
                        "}");

        // Forwards page console output to logcat; returning true marks each message as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("Javascript Console", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return true;
            }
        });

        webView.setWebViewClient(new InterceptingWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        webView.loadDataWithBaseURL(null, builder.render(), "text/html", "UTF-8", null);


    }

    //to use javascript functions
    public class AndroidBridge  {
        public FragmentActivity context;

        public AndroidBridge(FragmentActivity context) {
            this.context = context;
        }

        //-- Functions used inside javascript calls
        @JavascriptInterface
        public void showKanji(String selectedKanjiString) {
            // Counts opening a kanji as explanation activity before showing the dialog.
            handleExplanationClicked();
            DetailedKanjiFragment detailedKanjiFragment = new DetailedKanjiFragment();
            Bundle arguments = new Bundle();
            arguments.putString("args_selected_kanji_string", selectedKanjiString);
            detailedKanjiFragment.setArguments(arguments);
            JaSenseiApplication.showDialogFragment(getActivity(), detailedKanjiFragment, false);
        }

        @JavascriptInterface
        public void showToast(String toastText) {
            Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void showPremiumAccess() {
            //Go to module activity to install this module
            Intent intent = new Intent();
            // The new-task flag lets the activity be started from a non-UI-thread bridge call
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(getActivity(), ModuleManagerInstallActivity.class);
            // The install screen receives module id 12 in this extra.
            intent.putExtra("ARGS_SELECTED_MODULE_ID", 12);
            getActivity().startActivity(intent);
            // The reading activity is finished, so returning from the install screen does not land
            // on this page.
            getActivity().finish();
        }

        @JavascriptInterface
        public void onTextScrolled() {
            handleTextScrolled();
        }

        @JavascriptInterface
        public void onDisplayExplanationClicked() {
            handleExplanationClicked();
        }
    }

    /**
     * Elapsed-realtime timestamp of the last reported scroll; 0 means none has been reported yet.
     */
    public long lastScrollTime = 0;

    // Reports scrolling at most once every 900 ms
    private void recordReadingThrottled() {
        long now = SystemClock.elapsedRealtime();
        // Example: scrolls at 1000, 1500 and 1900 ms; 1000 is reported, 1500 is dropped (500 <
        // 900), and 1900 is reported (900 is not below 900).
        if (now - lastScrollTime < 900) return;
        lastScrollTime = now;
        try {
            // Failures in study-time tracking are swallowed, so they never reach the JavaScript
            // caller.
            StudyTimeFacade.getInstance().getTimeoutBridge().onWeakActivity();
        } catch (Exception ignore) {}
    }

    private void stopReading() {
        try {
            // Clicking the explanation is reported as medium activity, a stronger signal than a
            // scroll.
            StudyTimeFacade.getInstance().getTimeoutBridge().onMediumActivity();
        } catch (Exception ignore) {}
    }

    /**
     * Scroll events come from the page script through onTextScrolled and are throttled here.
     */
    private void handleTextScrolled() { recordReadingThrottled(); }
    private void handleExplanationClicked() { stopReading(); }

}
