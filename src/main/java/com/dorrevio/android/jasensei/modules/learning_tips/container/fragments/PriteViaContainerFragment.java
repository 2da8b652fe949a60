package com.dorrevio.android.jasensei.modules.learning_tips.container.fragments;

import app.webpage.BootstrapPage;

import android.animation.Animator;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.storage.InterceptingWebViewClient;

import app.htmlpage.HtmlPageBuilder;

import app.database.LearningTipDao;

import app.prefs.AppPreferences;

import app.words.WordRecord;

import model.IdentifiedItem;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

/**
 * @file PriteViaContainerFragment.java
 * @brief Fragment displaying the selected learning tip content in PriteViaActivity. Read-only mode.
 */
public class PriteViaContainerFragment extends Fragment {

// ================== VARIABLE DECLARATION =====================================================================================================

    //------------OBJECTS AND VIEWS--------------

    //top level layout
    public ConstraintLayout rootContainer;
    //top menu
    public FrameLayout topMenuBackground;
    //text area (WebView)
    public WebView textView;
    //loaded tip
    public WordRecord tip;
    //text loaded from database
    public Cursor cursor;
    //database access
    public LearningTipDao database;
    //parent activity interface
    public IdentifiedItem host;
    //HTML theme
    public BootstrapPage htmlTheme;

    //------------VARIABLES--------------

    //selected tip ID
    public Long selectedTextId;
    //text fully loaded
    public boolean loaded = false;

// ================= CALLBACKS =================================================================================================================

    /**
     * @brief Called when fragment is attached to host activity, which is an IdentifiedItem for providing ID to load.
     * @param activity    The host activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement IdentifiedItem, or this cast throws ClassCastException.
        // PriteViaActivity does.
        host = (IdentifiedItem)activity;
    }

// ================= LIFECYCLE METHODS =========================================================================================================

    /**
     * @brief Called at fragment creation.
     * @param savedInstanceState State data passed at creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @brief Called when fragment view is created. Inflates layout from XML.
     * @param inflater base inflater.
     * @param container container for the fragment.
     * @param savedInstanceState Bundle of state data saved at creation.
     * @return Inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view;

        //Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pritevia_container, container, false);

        return view;
    }

    /**
     * @brief Called when fragment is destroyed. Closes database cursor and connection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //close database connection
        if (database instanceof LearningTipDao) {
            // The connection is opened lazily in onResume. instanceof also skips the case where
            // onResume never ran and database is still null.
            database.closeDatabase();
        }
        //close cursor
        if (cursor instanceof Cursor) {
            cursor.close();
            cursor = null;
        }
        //release tip object
        if (tip instanceof WordRecord) {
            tip = null;
        }
    }

    /**
     * @brief Opens database connection and loads text according to received params.
     */
    @Override
    public void onResume() {
        super.onResume();

        //more fail safe
        if ((selectedTextId == null) || (selectedTextId< 1)) {
            // If no usable ID is set (null or below 1), it is taken from the host activity, which
            // falls back to 1. An ID set earlier, for example by loadText, is kept across resumes.
            selectedTextId = host.getId();
        }

        //open new database connection
        if (database == null) {
            // The connection is opened once and reused on later resumes. onDestroy closes it.
            database = new LearningTipDao(getActivity());
            database.open();
        }

        //load from database now
        if (selectedTextId > 0) {
            // Every resume rebuilds the page, so language or night-mode changes show up after
            // returning to this screen.
            loadText(selectedTextId);
        }
    }

    /**
     * @brief onSaveInstanceState, saves instance data so it can be retrieved later.
     * @param outState State data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This uses the same key the activity uses for its own saved state.
        outState.putLong("SELECTED_TEXT_ID",selectedTextId);
    }

    /**
     * @brief Called after the view has been inflated. Binds views and sets up the web view.
     * @param view The view.
     * @param savedInstanceState Bundle of state data saved at creation.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //init
        super.onActivityCreated(savedInstanceState);

        //bind views
        bindViews(view);

        //get web view intercepter
        final InterceptingWebViewClient webClient = new InterceptingWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        };
        // This client has an empty onPageFinished. loadHtml replaces it with one that reveals the
        // text view once the page has loaded.
        textView.setWebViewClient(webClient);

        //set transparent
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //we load HTML as software

        //load preferences
        initPreferences();

    }

// ================= INIT METHODS ==============================================================================================================

    /**
     * @brief Bind view buttons and bind layout components.
     * @param view Inflated view from which to pick widgets to bind.
     */
    private void bindViews(View view){

        //root container layout
        rootContainer = view.findViewById(R.id.root_container);
        //top background
        topMenuBackground = view.findViewById(R.id.top_menu_background);
        //text view (WebView)
        textView = view.findViewById(R.id.original_text_container);

    }

    /**
     * @brief Opens preferences.
     */
    private void initPreferences() {
        AppPreferences.getPreferences(getActivity(), "pritevia_preferences_file");
    }

// ================= SESSION METHODS ===========================================================================================================

    /**
     * @brief Called when fragment view is fully loaded and displayed, animate it in.
     * @param fragment Fragment whose text view is shown.
     * @param transitionIn Animation transition used.
     */
    public static void showTextViewAnimated(PriteViaContainerFragment fragment, Techniques transitionIn) {
        // This is a static entry point, so anonymous WebView callbacks can reach the instance
        // method through the fragment reference.
        fragment.animateTextViewIn(transitionIn);
    }

    /**
     * @brief Animate text view in with the given transition, or show it directly.
     */
    private void animateTextViewIn(Techniques transitionIn) {
        // With a null transition, the view appears at once. loadText always passes null.
        if (transitionIn!= null) {
            //use animation from param
            YoYo.with(transitionIn)
                    .duration(300)
                    .onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            // The view becomes visible when the 300 ms animation starts, so the
                            // whole entrance is seen.
                            getTextView(PriteViaContainerFragment.this).setVisibility(View.VISIBLE);
                        }
                    })
                    .playOn(textView);

        } else {
            //directly show
            textView.setVisibility(View.VISIBLE);
        }
    }

// ================= UTIL METHODS ==============================================================================================================

    /**
     * @brief Loads text from database and displays it.
     * @param tipId Text to load from database.
     */
    public void loadText(Long tipId){
        selectedTextId = tipId;
        // The cursor is only used to build the tip record and is closed right after. A null result
        // from queryById is passed to WordRecord unchanged.
        cursor = database.queryById(selectedTextId);
        tip = new WordRecord(cursor);
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        loadHtml(null);
        // This flag is set once the HTML has been handed to the WebView, not when the page has
        // finished rendering.
        loaded = true;
    }


    /**
     * @brief Builds the tip HTML page and loads it into the web view.
     * @param transitionIn Animation transition used, could be null.
     */
    public void loadHtml(Techniques transitionIn){
        //set up preferences etc.
        AppPreferences.getPreferences(getActivity(), "pritevia_preferences_file");

        //just build HTML data
        String html = "";

        //title
        html += "<div class='page-header'><div>" +
                //title for dialog
                "<h1 class='text-center' style='color:#3b6694; font-size:1.7em; line-height:1.2em'>" + tip.getTitle(AppPreferences.getLanguage(getContext())) + "</h1>";

        //image
        if (JaSenseiApplication.isNetworkAvailable(getContext())) {
            // The image URL is built from the tip ID. For tip 12 it is the server URL followed by
            // "/images/learning_tips/12.jpg". It is added only when canLoadOnlineImages allows it.
            html += "<img src='" + JaSenseiApplication.getBaseUrl() + "/images/learning_tips/" + tip.getId() + ".jpg' style='width:100%; height:auto' />";
        }

        //close that first div
        html += "</div></div>";

        //then tip
        html += tip.getContent(AppPreferences.getLanguage(getContext()));

        //replace P style for more spacing
        html = html.replaceAll("\\<p\\>","<p style='font-size:1.05em; line-height:27px; margin-top:20px;'>");

        //very last lines empty so button is always down to touch
        html += "</br></br>";

        //main theme
        htmlTheme = new BootstrapPage(getActivity().getResources().getBoolean(R.bool.night_mode));
        // The page theme follows the night_mode resource, the same flag that picks the stylesheet
        // below.
        HtmlPageBuilder pageBuilder = new HtmlPageBuilder(htmlTheme,"Leaning Tips","JA Sensei","",html);

        //set theme to page builder
        if (getResources().getBoolean(R.bool.night_mode)) {
            // The dark stylesheet goes with the night-mode theme, so the CSS and the page theme
            // always agree.
            pageBuilder.setBaseName("readalong_text_dark.css");
        } else {
            pageBuilder.setBaseName("readalong_text.css");
        }

        // A null base URL means the page has no origin to resolve relative links against. The
        // image URL above is absolute for this reason.
        textView.loadDataWithBaseURL(null, pageBuilder.render(), "text/html", "UTF-8",null);

        //output console.log in logcat
        textView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmg) {
                Log.d("Javascript Console", cmg.message() + " -- From line " + cmg.lineNumber() + " of " + cmg.sourceId() );
                // Returning true marks the message as handled, so only this logcat line is written
                // for it.
                return true;
            }
        });

        //when page loaded, show the web view
        InterceptingWebViewClient webViewClient = new InterceptingWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                showTextViewAnimated(PriteViaContainerFragment.this, transitionIn);
            }
        };
        // This replaces the placeholder client from onViewCreated. Setting it after
        // loadDataWithBaseURL still works because WebView finishes the load asynchronously, after
        // this method returns.
        textView.setWebViewClient(webViewClient);

        // enable zoom
        textView.getSettings().setSupportZoom(true);
        textView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        textView.getSettings().setDisplayZoomControls(false);
    }

// ================= GETTERS AND SETTERS =======================================================================================================

    public static WebView getTextView(PriteViaContainerFragment fragment) { return fragment.textView; }


}
