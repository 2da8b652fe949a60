/*
 * Shows the vocabulary list manager's help page as HTML in a WebView inside a dialog. onCreateView
 * inflates the layout, assigns and configures the webView field, then calls showHelp. showHelp
 * reads a language-specific HTML fragment from the assets, wraps it in a themed page and loads it.
 * onStart then sizes the dialog window according to screen size. Because showHelp uses webView, it
 * can only run after onCreateView has assigned it.
 */
package app.vocabulary.listdialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import app.display.DialogWindowUtils;
import app.htmlpage.HtmlPageBuilder;
import app.prefs.AppPreferences;
import app.webpage.BootstrapPage;

import com.dorrevio.android.jasensei.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class VocabularyHelpFragment extends DialogFragment {

    public WebView webView;

    /**
     * Any language other than "fr" falls back to "en", so "de" loads help_listmanager_en.html. On
     * IOException the stack trace is printed and whatever text was read so far, possibly empty, is
     * returned.
     */
    private String loadHelpText() {
        StringBuilder buf = new StringBuilder();
        BufferedReader in;
        String language = AppPreferences.getLanguage(getActivity());
        if (! language.equals("fr")) {
            language = "en";
        }
        try{
            in = new BufferedReader(
                    new InputStreamReader(getActivity().getAssets().open("data/vocabulary/help_listmanager_"+language+".html")));
            String str;
            while ((str=in.readLine()) != null) {
                // readLine strips line terminators and none are added back, so consecutive lines
                // are joined end to end.
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    public void showHelp() {
        String content = loadHelpText();
        // The night_mode resource decides which theme the page is rendered with.
        BootstrapPage bootstrapPage = new BootstrapPage(getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder builder = new HtmlPageBuilder(bootstrapPage,"Language Tutor","Sample Publisher","",content);
        // The page is loaded from the rendered string with no base URL.
        webView.loadDataWithBaseURL(null, builder.render(), "text/html", "UTF-8", null);
        // JavaScript console output from the page goes to Logcat under the "Javascript Console"
        // tag; returning true marks the message as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("Javascript Console", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vocabulary_listmanager_help, container, false);
        webView = (WebView) v.findViewById(R.id.readalong_vocabulary_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // This must come after webView is assigned above, or showHelp would dereference null.
        showHelp();
        // getDialog() is null when the fragment is not shown as a dialog, so the title is only
        // removed in dialog mode.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Small screens get a dialog 0.93 of the width; large screens get 0.3.
        if(getActivity() != null) {
            if(! getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.3f));
            }
        }
    }
}
