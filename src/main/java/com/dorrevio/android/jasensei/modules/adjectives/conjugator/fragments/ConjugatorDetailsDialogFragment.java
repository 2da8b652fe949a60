/*
 * Shows one adjective's conjugation sheet in a dialog. onCreateView opens the adjective database
 * and reads the selected id, the writing and romaji preferences and the premium flag.
 * loadConjugationHtml then asks buildConjugationHtml for an HTML table of forms, wraps it in a
 * page template and loads it into a WebView. Page script calls back through a bridge registered as
 * AndroidAdjective, which opens a kanji detail sheet, saves the chosen writing and shows toasts;
 * scroll events pass through a static helper to a throttle that reports activity to the study-time
 * tracker. The database opened in onCreateView stays open until onDestroy, and onStart and onStop
 * report entering and leaving to the tracker.
 */
package com.dorrevio.android.jasensei.modules.adjectives.conjugator.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.kana.KanaConverter;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;

import androidx.core.content.ContextCompat;
import app.database.AdjectiveDao;
import app.display.AesHexDecrypter;
import app.display.DialogWindowUtils;
import app.htmlpage.HtmlPageBuilder;
import app.prefs.AppPreferences;
import app.studytime.StudyTimeFacade;
import app.webpage.BootstrapPage;
import vocab.WordEntry;

import java.util.ArrayList;

public class ConjugatorDetailsDialogFragment extends DialogFragment {
	
	/**
	 * Opened in onCreateView and closed in onDestroy. buildConjugationHtml queries it, so it must
	 * be open before any page is built.
	 */
	public AdjectiveDao adjectiveDatabase;
	
	/**
	 * Read from the args_selected_adjective_id argument. getLong yields 0 when that key is
	 * missing, and that 0 is then passed to the query like any other id.
	 */
	public long selectedAdjectiveId; 
	/**
	 * Renders the sheet. JavaScript is enabled on it and the AndroidAdjective bridge is attached
	 * before the first load.
	 */
	public WebView webView;

	// Writing currently displayed: romaji, kana or kanji
	public String displayMode = "kanji";
	/**
	 * Receives the dictionary-form heading that buildConjugationHtml sets, so it must be bound
	 * before that method runs.
	 */
	public TextView sheetTitleView;

	/**
	 * True when the stored adjectives_preferred_romaji value is 0, which is also the default when
	 * nothing is stored. It switches the heading's reading from kana to romaji.
	 */
	public boolean romajiPreferred;
	/**
	 * Selects between the full conditional tables and the tables with a Premium placeholder. It is
	 * set once per view creation and is not rechecked while the sheet is open.
	 */
	public boolean premiumEnabled = false;

	// Last time a scroll pulse was sent
	public long lastScrollTime = 0L;

	
	public interface IAdjectivesDetailsCallBacks{
    	Long getSelectedAdjectiveId();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }
    
    /**
     * The order of steps matters: the database, title view, preferences and premium flag are all
     * set before loadConjugationHtml, because buildConjugationHtml reads every one of them. The
     * no-title feature is requested first because a window feature has to be requested before the
     * dialog's content is installed.
     */
    @SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		if(getDialog() != null && getDialog().getWindow() != null){
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		// Set up view
    	View view = inflater.inflate(R.layout.fragment_adjectives_conjugator_details, container, false);
    	
    	/*************************************************************/
        /*** Data ********************************************************/
        /*************************************************************/
    	
    	// Adjectives Database
        adjectiveDatabase = new AdjectiveDao(getActivity()); 
        // Stays open after this method returns, so later calls to buildConjugationHtml can query
        // it; onDestroy closes it.
        adjectiveDatabase.open(); 
		
		/*************************************************************/
        /*** UI Component ******************************************/
        /*************************************************************/

        sheetTitleView = (TextView) view.findViewById(R.id.sheet_title);
        webView = (WebView) view.findViewById(R.id.readalong_verb_view);		
		
        /*************************************************************/
        /*** Global Data & GUI init ********************************/
        /*************************************************************/

		Bundle b = this.getArguments();
		// getArguments() is used without a null check, so the fragment must be created with an
		// arguments bundle.
		this.selectedAdjectiveId = b.getLong("args_selected_adjective_id");
		
		if(b.containsKey("args_display_close_button")){
			b.getInt("args_display_close_button");
		}
		
		// When this flag is present and true, the title bar gets the dark blue colour. A false or
		// missing flag keeps the layout's own background.
		if(b.containsKey("args_display_background_color")){
			boolean displayLightBackgroundColor = b.getBoolean("args_display_background_color");
			if(displayLightBackgroundColor){
				sheetTitleView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ja_dark_blue));
			}
		}
        
        // Webview: JavaScript and listener
        webView.getSettings().setJavaScriptEnabled(true);
        // Installs a client whose page-finished hook does nothing.
        webView.setWebViewClient( new WebViewClient() {
        	// Page loading finished
        	@Override
			public void onPageFinished(WebView view, String url) {
			}

		});
        // Page script reaches the bridge methods below through the global name AndroidAdjective.
        // The bridge holds this fragment to reach its activity.
        webView.addJavascriptInterface(new DetailedAdjectiveJavascriptInterface(this), "AndroidAdjective");
        
        // Retrieve romaji preference
       	SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "adjectives_module_prefs");
       	this.romajiPreferred = false;
       	// Example: with no stored value getInt returns 0, so romajiPreferred becomes true. A
       	// stored 1 leaves it false.
       	if(prefs.getInt("adjectives_preferred_romaji", 0) == 0){
       		this.romajiPreferred = true;
       	}
       	// Falls back to the current displayMode, which is kanji, when nothing has been saved.
       	// saveWritingPreference writes to this same key.
       	this.displayMode = prefs.getString("adjectives_preferred_adjective_writing", this.displayMode);

		// Checked once here. The page is not rebuilt if the premium status changes while the sheet
		// is open.
		if(JaSenseiApplication.isPremium(getActivity())){
			this.premiumEnabled = true;
		}

		loadConjugationHtml();

    	return view;
	}

	/**
	 * Each start reports a resumed context to the study-time tracker and then sizes the window.
	 * Screens not flagged large get the default full-screen style; large screens get a width ratio
	 * of 0.5. This runs in onStart because the dialog window exists by then.
	 */
	@Override
	public void onStart() {
		super.onStart();
		startScrollTracking();
		if (getActivity() != null) {
			if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
			}
		}
	}

	/**
	 * Pairs with onStart, so the tracker sees the sheet leave every time it stops being visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		stopScrollTracking();
	}

	/**
	 * Closes the DAO that onCreateView opened. No query can run after this.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		adjectiveDatabase.closeDatabase();
	}
	
	/*************************************************************/
    /*** GUI ************************************************/
    /*************************************************************/
    
    // **** Load webpage **** //
    
    public void loadConjugationHtml(){
    	
    	// Building the body also sets the title text as a side effect, so the heading is updated
    	// before the WebView starts loading.
    	String html = buildConjugationHtml(selectedAdjectiveId);
		
		/*** Webpage stylesheet and template ***/
		BootstrapPage page = new BootstrapPage(getResources().getBoolean(R.bool.night_mode));
    	// The template takes its style from the night_mode boolean resource and receives the body.
    	// The builder gets sans_serif.css as its base name and adjectives_detailed_adjective.js as
    	// its base content, and render() produces the full document.
    	HtmlPageBuilder builder = new HtmlPageBuilder(page, "JA Sensei", "Example Studio", "", html);
    	builder.setBaseName("sans_serif.css");
		builder.setBaseContent("adjectives_detailed_adjective.js"); //this sets the script
		
		String renderedHtml = builder.render();
    	// A null base URL loads the document as inline data. The kana and kanji in the body depend
    	// on the UTF-8 encoding given here.
    	webView.loadDataWithBaseURL(null, renderedHtml, "text/html", "UTF-8", null);
		// The chrome client is attached after the load call. It forwards page console output to
		// the debug log under the tag Javascript DetailedView, and returning true marks each
		// message as handled.
		webView.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public boolean onConsoleMessage(ConsoleMessage cmsg)
		    {
		        Log.d("Javascript DetailedView", cmsg.message() + " -- From line "
		                + cmsg.lineNumber() + " of "
		                + cmsg.sourceId() );
		        return true;
		    }
		});
	}

	
	/*************************************************************/
    /*** Utilities *******************************************/
    /*************************************************************/
    
    //--- Called from javascript
    public class DetailedAdjectiveJavascriptInterface {
    	
    	/**
    	 * The fragment whose activity supplies the fragment manager, the preferences and the toast
    	 * context.
    	 */
    	ConjugatorDetailsDialogFragment adjectiveFragement;
    	
    	public DetailedAdjectiveJavascriptInterface(ConjugatorDetailsDialogFragment f){
    		this.adjectiveFragement = f;
    	}
      /**
       * Splits the received text into single characters, drops any empty pieces the split yields,
       * and shows a DetailedKanjiFragment with the characters under
       * args_selected_kanji_stringarray. Example: the two-character string 漢字 gives the list [漢,
       * 字]. An empty string leaves the list empty, so no dialog appears.
       */
      @JavascriptInterface
	  public void displayDetailedKanjiSheet(String selectedItem){
	    	
	        FragmentManager fm = adjectiveFragement.getActivity().getSupportFragmentManager();
	        DetailedKanjiFragment detailedKanjiFragmentDialog = new DetailedKanjiFragment();
	        
	        Bundle bundle = new Bundle();
	        // Splitting on the empty pattern cuts the string between characters. The loop below
	        // keeps only non-empty pieces, so an empty leading piece never reaches the list.
	        String[] selectedKanji = selectedItem.split("");
	        
	        ArrayList<String> kanjiList = new ArrayList<String>();
	        
	        for(int i = 0; i < selectedKanji.length; i++){
	        	if(selectedKanji[i].length() > 0){
	        		kanjiList.add(selectedKanji[i]);	
	        	}
	        }
	        
	        if(kanjiList.size() > 0){
	        	bundle.putStringArrayList("args_selected_kanji_stringarray", kanjiList);
		    	if(!detailedKanjiFragmentDialog.isAdded()){
		    		detailedKanjiFragmentDialog.setArguments(bundle);
			    	// Checks for the fragment_detailed_kanji tag first, so a second tap while a
			    	// detail sheet is already present does not stack another one.
			    	if(ConjugatorDetailsDialogFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag("fragment_detailed_kanji") == null){
			    		detailedKanjiFragmentDialog.show(fm, "fragment_detailed_kanji");
			    	}
		        }
	        }
	    }
    	  
	    // --- Called via JS when user scrolls text ---
	    @JavascriptInterface
	    public void onTextScrolled() {
	        // Forwards to the static notifier, which leads to the 900 ms throttle.
	        notifyTextScrolled(ConjugatorDetailsDialogFragment.this);
	    }

    	/**
    	 * Stores the writing chosen in the page under the key that onCreateView reads, so the next
    	 * sheet opens in that writing. commit() writes synchronously before the toast, which shows
    	 * the name in upper case, for example kana becomes KANA. The page now on screen is not
    	 * rebuilt here.
    	 */
    	@JavascriptInterface
        public void saveWritingPreference(String selectedWriting){
        	SharedPreferences.Editor writingPref;
        	writingPref = AppPreferences.getPreferences(this.adjectiveFragement.getActivity(), "adjectives_module_prefs").edit();
        	writingPref.putString("adjectives_preferred_adjective_writing", selectedWriting);
        	writingPref.commit();
        	showToast(selectedWriting.toUpperCase());
        }
        
        // Show a toast from the web page
        @JavascriptInterface
        public void showToast(String toast) {
        	// Uses the owning fragment's activity as the context for a short toast.
        	Toast.makeText(this.adjectiveFragement.getActivity(), toast, Toast.LENGTH_SHORT).show();
        }
	}

    // ==========================================================
    // Scroll tracking: throttled pulse on user scroll
    // ==========================================================
    private static final long SCROLL_PULSE_MIN_DELAY_MS = 900L;

    /**
     * Called from the JS interface when the user scrolls inside the conjugation webview.
     * The pulse is sent at most once per 900 ms.
     */
    public static void notifyTextScrolled(ConjugatorDetailsDialogFragment activity) {
        // Static entry point used by the bridge. It only forwards to the given fragment's handler.
        activity.handleTextScrolled();
    }

    /**
     * Drops any pulse that comes less than 900 ms after the last one sent. Time is measured on the
     * elapsed-since-boot clock, so wall-clock changes do not affect it. Example: pulses at 10000,
     * 10500 and 10950 ms send at 10000 and at 10950, because only 500 ms had passed at 10500 but
     * 950 ms had passed at 10950. Because lastScrollTime starts at 0, the first pulse goes through
     * once the device has been up for 900 ms.
     */
    private void throttledScrollUpdate() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastScrollTime < SCROLL_PULSE_MIN_DELAY_MS) {
            return;
        }
        // Updated before the tracker call, so a pulse whose tracker call throws still counts as
        // sent for throttling.
        lastScrollTime = now;
        try {
            // Exceptions from the tracker are caught and ignored, so they do not propagate back
            // into the bridge call.
            StudyTimeFacade.getInstance().getTimeoutBridge().onWeakActivity();
        } catch (Exception e) {}
    }

    private void startScrollTracking() {
        try {
            // Called from onStart. Exceptions are caught and ignored, as they are for the scroll
            // pulse.
            StudyTimeFacade.getInstance().getTimeoutBridge().onContextResumedPaused();
        } catch (Exception e) {}
    }

    private void stopScrollTracking() {
        try {
            // Called from onStop. Exceptions are caught and ignored in the same way.
            StudyTimeFacade.getInstance().getTimeoutBridge().onContextExited();
        } catch (Exception e) {}
    }

    private void handleTextScrolled() {
        throttledScrollUpdate();
    }

    /**
     * Returns the body markup for the adjective with the given id, or an empty string when the
     * query returns no rows; in that case the title is also left unchanged. As a side effect it
     * sets sheetTitleView, so it must run on the UI thread after the view is bound. The cursor is
     * closed right after WordEntry reads it, and again at the end only if it is still open, which
     * covers the no-row path.
     */
    public final String buildConjugationHtml(long wordId) {
        String html = "";

        AesHexDecrypter decrypter = new AesHexDecrypter();
        Cursor cursor = adjectiveDatabase.queryById(wordId);

        if (cursor.getCount() > 0) {

            // retrieve language
            String language = AppPreferences.getLanguage(getActivity());

            // WordEntry reads the row here, before the cursor is closed on the next line.
            WordEntry word = new WordEntry(cursor);
            cursor.close();

            // Each writing gets an inline style, and the selected writing's style is the only one
            // changed from hidden. A displayMode other than romaji, kana or kanji leaves all three
            // styles hidden.
            String disp_romaji = "display:none;";
            String disp_kanji = "display:none;";
            String disp_kana = "display:none;";

            if (this.displayMode.equals("romaji")) {
                disp_romaji = "display:;";
                disp_kanji = "display:none;";
                disp_kana = "display:none;";
            } else if (this.displayMode.equals("kana")) {
                disp_romaji = "display:none;";
                disp_kanji = "display:none;";
                disp_kana = "display:;";
            } else if (this.displayMode.equals("kanji")) {
                disp_romaji = "display:none;";
                disp_kanji = "display:";
                disp_kana = "display:none;";
            }

            // adjective group
            String groupId = word.getGroup();

            // meaning
            String adjective_meaning = word.getMeaningEn();
            // The French meaning is used only when the app language is fr. Every other language
            // gets the English meaning.
            if (language.equals("fr")) {
                adjective_meaning = word.getMeaningFr();
            }

            // adjective type
            String adjective_type = "";
            // Only the na group gets the marker. The ASCII form goes with the romaji reading and
            // the full-width form with the kana reading.
            String kanji_adjective_type = "";
            if (word.getGroup().equals("na")) {
                adjective_type = "(na)";
                kanji_adjective_type = "（な）";
            }

            // Adjective (kanji and kana forms)
            String adjective_kanji = word.kanjiDisplay();
            // Example: for a na adjective with kana しずか, adjective_kana becomes しずか（な）, while the
            // romaji heading adds (na) after the romaji reading.
            String adjective_kana = word.kana + kanji_adjective_type;
            String adjective_romaji = word.romaji;
            // The heading is the kanji display followed by the reading in Japanese quotes. The
            // reading is kana by default, or romaji plus the ASCII marker when romajiPreferred is
            // true.
            String dict_form = adjective_kanji + " 「" + adjective_kana + "」";
            if (romajiPreferred) {
                dict_form = adjective_kanji + " 「" + adjective_romaji + adjective_type + "」";
            }

            // The body then opens with the meaning, where each | separator becomes a comma
            // (quiet|calm shows as quiet, calm). Three writing buttons follow; each calls a page
            // script function named after its mode, and the form spans carry matching display_
            // class names.
            sheetTitleView.setText(dict_form);

            // BUILD

            String ACTIVATOR_HTML = "<div class='container-fluid full-width'>" +
                    "<h1 style='text-align:center'>" +
                    "<span style='color:#555;'>" + adjective_meaning.replace("|", ", ") + "</span></h1>" +
                    "<!--<p style='text-align:center'>" + groupId + "</p>-->";

            // Writing selection buttons
            ACTIVATOR_HTML += "<p style='text-align:center'>" +
                    "\t<a href='javascript:display_romaji()' class='btn btn-inverse' id='display_romaji_button'>Romaji</a>" +
                    "\t<a href='javascript:display_kana()' class='btn btn-inverse' id='display_kana_button'>Kana</a>" +
                    "\t<a href='javascript:display_kanji()' class='btn btn-inverse' id='display_kanji_button'>Kanji</a>"
                    + "</p>";

            // Add kanji details if there are
            KanaConverter kanaConverter = new KanaConverter();

            // Splits the kanji display into characters and keeps those that pass the detectScript
            // kanji check. Empty pieces from the split are skipped, and kana characters in the
            // word are left out.
            String[] kanjiArray = word.kanjiDisplay().split("");
            ArrayList<String> kanjiList = new ArrayList<String>();

		        for(int j = 0; j < kanjiArray.length; j++){
		        	if(kanjiArray[j].length() > 0){
		        		if(kanaConverter.detectScript(kanjiArray[j]) == "kanji"){
		        			kanjiList.add(kanjiArray[j]);	
		        		}
		        		
		        	}
		        }
            
            if(kanjiList.size() > 0){

                String kanji = "";

                // Joins the kept characters back into one string. Example: a three-character
                // display where only the first and third characters are kanji gives a
                // two-character string.
                for(int i = 0; i < kanjiList.size(); i++){
                    kanji += kanjiList.get(i);
                }

                // pass the list of kanji in the word to the dialog	
                if(kanji.length() > 0){
	                // The string is wrapped in single quotes to form a JavaScript literal for the
	                // page's displayDetailedKanjiSheet function. The button is added only when at
	                // least one kanji was found.
	                String params = "'" + kanji + "'";
	                ACTIVATOR_HTML += "<p style='text-align:center'><a class='btn' href=\"javascript:displayDetailedKanjiSheet(" + params + ")\">" + this.getString(R.string.verb_kanji_details) + "</a></p>";		
                }
            }

            // Conditional and other constructions, appended after the past forms
            String conditionalHtml;

            // Built before the main body but appended after the past table.
            if(this.premiumEnabled) {

				// Each row shows a stem followed by a green ending, in all three writings. Most
				// stems come from withYo(baseForms()); the to-affirmative, chigainai, darou, desou
				// and when rows use baseForms() directly. The ichiban row puts its green prefix
				// before the stem and adds naForms() after it, and the even-if row appends mo or も
				// to the kute ending. The extremely row sits inside an HTML comment, so it is
				// built but never shown.
				conditionalHtml =
						"\t\t\t<div class='section_subheading'>" + this.getString(R.string.verbs_conditional) + "</div>" +
								// Conjugation cheat sheet
								"\t\t\t<div class='row-fluid'>" +
								"\t\t\t\t<div class='span12'>" +
								"\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
								"\t\t\t\t<tbody>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_ba_affirmative) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.kerebaForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") +"<span style='color:green'>" + word.kerebaForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") +"<span style='color:green'>" + word.kerebaForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_ba_negative) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.nakerebaForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") +"<span style='color:green'>" + word.nakerebaForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") +"<span style='color:green'>" + word.nakerebaForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_to_affirmative) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.baseForms().get("romaji") + "<span style='color:green'>" + word.toForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.baseForms().get("kana") +"<span style='color:green'>" + word.toForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.baseForms().get("kanji") +"<span style='color:green'>" + word.toForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_to_negative) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.naiToForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") +"<span style='color:green'>" + word.naiToForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") +"<span style='color:green'>" + word.naiToForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_tara_affirmative) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.kattaraForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") +"<span style='color:green'>" + word.kattaraForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") +"<span style='color:green'>" + word.kattaraForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_tara_negative) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.nakattaraForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") +"<span style='color:green'>" + word.nakattaraForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") +"<span style='color:green'>" + word.nakattaraForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t</tbody>" +
								"\t\t\t</table>" +
								"\t\t\t\t</div>" +
								"\t\t\t</div>" +
								"\t\t\t<div class='section_subheading'>" + this.getString(R.string.verbs_other_constructions) + "</div>" +
								"\t\t\t<div class='row-fluid'>" +
								"\t\t\t\t<div class='span12'>" +
								"\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
								"\t\t\t\t<tbody>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_te_form) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.kuteForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.kuteForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.kuteForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_too) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.sugiruForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.sugiruForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.sugiruForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_ichiban) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" +"<span style='color:green'>" + word.ichibanForms().get("romaji") + "</span> " + word.baseForms().get("romaji") + "<span style='color:green'>" + word.naForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + "<span style='color:green'>" + word.ichibanForms().get("kana") + "</span>" + word.baseForms().get("kana") + "<span style='color:green'>" + word.naForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + "<span style='color:green'>" + word.ichibanForms().get("kanji") + "</span>" + word.baseForms().get("kanji") + "<span style='color:green'>" + word.naForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<!--<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_extremely) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.kuteForms().get("romaji") + " tamaranai</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.kuteForms().get("kana") + "たまらまい</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.kuteForms().get("kanji") + "たまらまい</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>-->" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_even_if) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.kuteForms().get("romaji") + " mo</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.kuteForms().get("kana") + "も</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.kuteForms().get("kanji") + "も</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_chigainai) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.baseForms().get("romaji") + "<span style='color:green'>" + word.chigainaiForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.baseForms().get("kana") + "<span style='color:green'>" + word.chigainaiForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.baseForms().get("kanji") + "<span style='color:green'>" + word.chigainaiForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_darou) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.baseForms().get("romaji") + "<span style='color:green'>" + word.darouForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.baseForms().get("kana") + "<span style='color:green'>" + word.darouForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.baseForms().get("kanji") + "<span style='color:green'>" + word.darouForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_desou) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.baseForms().get("romaji") + "<span style='color:green'>" + word.deshouForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.baseForms().get("kana") + "<span style='color:green'>" + word.deshouForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.baseForms().get("kanji") + "<span style='color:green'>" + word.deshouForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_when) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.baseForms().get("romaji") + "<span style='color:green'>" + word.tokiForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.baseForms().get("kana") + "<span style='color:green'>" + word.tokiForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.baseForms().get("kanji") + "<span style='color:green'>" + word.tokiForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t\t<tr>" +
								"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_nominalization) + "</td>" +
								"\t\t\t\t\t\t<td>" +
								"\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.saForms().get("romaji") + "</span></span>" +
								"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.saForms().get("kana") + "</span></span>" +
								"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.saForms().get("kanji") + "</span></span>" +
								"\t\t\t\t\t\t</td>" +
								"\t\t\t\t\t</tr>" +
								"\t\t\t\t</tbody>" +
								"\t\t\t</table>" +
								"\t\t\t\t</div>" +
								"\t\t\t</div>";

			} else {

				// Keeps the same row labels but replaces every form with a single Premium cell.
				// rowspan 6 covers the six conditional rows, and rowspan 9 covers the nine visible
				// other-construction rows; the commented-out extremely row is not counted.
				conditionalHtml =
					"\t\t\t<div class='section_subheading'>" + this.getString(R.string.verbs_conditional) + "</div>" +
							// Conjugation cheat sheet
							"\t\t\t<div class='row-fluid'>" +
							"\t\t\t\t<div class='span12'>" +
							"\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
							"\t\t\t\t<tbody>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_ba_affirmative) + "</td>" +
							"\t\t\t\t\t\t<td rowspan='6' style='text-align:center; font-size:1.3em; font-weight:bold; color:red; vertical-align:middle'>Premium" +
							"\t\t\t\t\t\t</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_ba_negative) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_to_affirmative) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_to_negative) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_tara_affirmative) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_tara_negative) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t</tbody>" +
							"\t\t\t</table>" +
							"\t\t\t\t</div>" +
							"\t\t\t</div>" +
							"\t\t\t<div class='section_subheading'>" + this.getString(R.string.verbs_other_constructions) + "</div>" +
							"\t\t\t<div class='row-fluid'>" +
							"\t\t\t\t<div class='span12'>" +
							"\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
							"\t\t\t\t<tbody>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_te_form) + "</td>" +
							"\t\t\t\t\t\t<td rowspan='9' style='text-align:center; font-size:1.3em; font-weight:bold; color:red; vertical-align:middle'>Premium" +
							"\t\t\t\t\t\t</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_too) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_ichiban) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<!--<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_extremely) + "</td>" +
							"\t\t\t\t\t</tr>-->" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_even_if) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_chigainai) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_darou) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_desou) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_when) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td>" + this.getString(R.string.adjectives_nominalization) + "</td>" +
							"\t\t\t\t\t</tr>" +
							"\t\t\t\t</tbody>" +
							"\t\t\t</table>" +
							"\t\t\t\t</div>" +
							"\t\t\t</div>";

			}
            
            // Present/future table. The plain affirmative pairs baseForms with daForms and the
            // polite affirmative pairs baseForms with desuForms, while both negatives use
            // withYo(baseForms()) stems. The polite negative cell holds two variants, the arimasen
            // and nai-desu forms, separated by a line break.
            ACTIVATOR_HTML += 
                    "<br/><div class='row-fluid'>" +
                    "\t<div class='span12'>" +
                    "\t\t<!--<div class='window blue'>-->" +
                    // present/future //
                    "\t\t\t<div class='section_subheading'>" + this.getString(R.string.verbs_present_future) + "</div>" +
                    "\t\t\t<div class='row-fluid'>" +
                    "\t\t\t\t<div class='span12'>" +
                    "\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
                    "\t\t\t\t<tbody>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + this.getString(R.string.verbs_affirmative_plain) + "</td>" +
                    "\t\t\t\t\t\t<td>" + 
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.baseForms().get("romaji") + "<span style='color:green'>" + word.daForms().get("romaji") + "</span></span>" + 
					"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.baseForms().get("kana") + "<span style='color:green'>" + word.daForms().get("kana") + "</span></span>" +
					"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.baseForms().get("kanji") + "<span style='color:green'>" + word.daForms().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" + 
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + this.getString(R.string.verbs_negative_plain) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.naiForms().get("romaji") + "</span></span>" +
					"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.naiForms().get("kana") + "</span></span>" +
					"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.naiForms().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" + 
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + this.getString(R.string.verbs_affirmative_polite) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.baseForms().get("romaji") + "<span style='color:green'>" + word.desuForms().get("romaji") + "</span></span>" +
					"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.baseForms().get("kana") + "<span style='color:green'>" + word.desuForms().get("kana") + "</span></span>" +
					"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.baseForms().get("kanji") + "<span style='color:green'>" + word.desuForms().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + this.getString(R.string.verbs_negative_polite) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.arimasenForms().get("romaji") + "</span></span>" +
					"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.arimasenForms().get("kana") + "</span></span>" +
					"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.arimasenForms().get("kanji") + "</span></span>" +
                    "<br/><span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.naiDesuForms().get("romaji") + "</span></span>" +
					"<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.naiDesuForms().get("kana") + "</span></span>" +
					"<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.naiDesuForms().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>";
			// for na adjectives add the ja/dewa contraction note
			if(word.getGroup().equals("na")){
				 	// A full-width contraction note, added only for na adjectives, inside the
				 	// present table before it closes.
				 	ACTIVATOR_HTML += 
						"\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td colspan='2' style='text-align:center'><small><em>" + this.getString(R.string.adjectives_ja_dewa_contraction) + "</em></small>" +
						"\t\t\t\t\t\t</td>" +
						"\t\t\t\t\t</tr>";
			}
					
                     // Closes the present table and opens the past table, where all four rows use
                     // withYo(baseForms()) stems. The polite negative cell again shows two
                     // variants, the arimasen-deshita and nakatta-desu forms.
                     ACTIVATOR_HTML += "\t\t\t\t</tbody>" +
                    "\t\t\t</table>" +
                    "\t\t\t\t</div>" +
                    "\t\t\t</div>" +
                    // past //
                    "\t\t\t<div class='section_subheading'>" + this.getString(R.string.verbs_past) + "</div>" +
                    "\t\t\t<div class='row-fluid'>" +
                    "\t\t\t\t<div class='span12'>" +
                    "\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
                    "\t\t\t\t<tbody>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + this.getString(R.string.verbs_affirmative_plain) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.kattaForms().get("romaji") + "</span></span>" +
					"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.kattaForms().get("kana") + "</span></span>" +
					"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.kattaForms().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + this.getString(R.string.verbs_negative_plain) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.nakattaForms().get("romaji") + "</span></span>" +
					"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.nakattaForms().get("kana") + "</span></span>" +
					"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.nakattaForms().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + this.getString(R.string.verbs_affirmative_polite) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.deshitaForms().get("romaji") + "</span></span>" +
					"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.deshitaForms().get("kana") + "</span></span>" +
					"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.deshitaForms().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + this.getString(R.string.verbs_negative_polite) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.arimasenDeshitaForms().get("romaji") + "</span></span>" +
					"\t\t\t\t\t<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.arimasenDeshitaForms().get("kana") + "</span></span>" +
					"\t\t\t<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.arimasenDeshitaForms().get("kanji") + "</span></span>" +
                    "<br/><span class='display_romaji' style='" + disp_romaji + "'>" + word.withYo(word.baseForms()).get("romaji") + "<span style='color:green'>" + word.nakattaDesuForms().get("romaji") + "</span></span>" +
					"<span class='display_kana' style='" + disp_kana + "'>" + word.withYo(word.baseForms()).get("kana") + "<span style='color:green'>" + word.nakattaDesuForms().get("kana") + "</span></span>" +
					"<span class='display_kanji' style='" + disp_kanji + "'>" + word.withYo(word.baseForms()).get("kanji") + "<span style='color:green'>" + word.nakattaDesuForms().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>";

            // for na adjectives add the ja/dewa contraction note
			if(word.getGroup().equals("na")){
				 // The same na-only contraction note, added to the past table.
				 ACTIVATOR_HTML += 
							"\t\t\t\t\t<tr>" +
							"\t\t\t\t\t\t<td colspan='2' style='text-align:center'><small><em>" + this.getString(R.string.adjectives_ja_dewa_contraction) + "</em></small>" +
							"\t\t\t\t\t\t</td>" +
							"\t\t\t\t\t</tr>";
			}

                    // Closes the past table, appends either the premium or the placeholder
                    // conditional block, then closes the outer wrappers. The result is finally
                    // wrapped in a div with vertical margins.
                    ACTIVATOR_HTML += "\t\t\t\t</tbody>" +
                    "\t\t\t</table>" +
                    "\t\t\t\t</div>" +
                    "\t\t\t</div>" +
			      // conditional //
			      conditionalHtml +
		          "\t\t</div>" +
		          "\t<!--</div>-->" +
                    "</div>" +
                    "</div>";
            
            // Return a html block
            html = "<div style='margin-top:20px; margin-bottom:20px;'>" + ACTIVATOR_HTML + "</div>";
            
            
        }

        // Closes the cursor here only when no row was found, since the path with a row already
        // closed it.
        if (!cursor.isClosed()) {
            cursor.close();
        }

        // An empty string when the id matched nothing. loadConjugationHtml still renders the
        // template around it.
        return html;

    }
}
