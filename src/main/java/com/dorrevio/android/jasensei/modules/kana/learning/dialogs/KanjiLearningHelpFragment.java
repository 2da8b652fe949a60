/*
 * Shows a help dialog that explains spaced repetition in a WebView. It reads a localized HTML
 * asset, wraps it in a Bootstrap page styled for day or night mode, and loads the result.
 * onCreateView must assign webView before loadExplanationPage runs, since that method loads the
 * page into it. JavaScript console output from the page is written to the debug log.
 */
package com.dorrevio.android.jasensei.modules.kana.learning.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.dorrevio.android.jasensei.R;

import app.display.AssetUtils;
import app.htmlpage.HtmlPageBuilder;
import app.prefs.AppPreferences;
import app.webpage.BootstrapPage;

public class KanjiLearningHelpFragment extends DialogFragment {

    public WebView webView;

    private String buildExplanationHtml() {
        // The ## marker and the current app language both go to readLocalizedAsset, which picks
        // the file for that language.
        String template = "data/general_documentation/srs_explanation_##.html";
        return AssetUtils.readLocalizedAsset(
                template,
                "##",
                AppPreferences.getLanguage(getActivity()),
                getActivity());
    }

    public void loadExplanationPage() {

        // App's data from resources

        String HTML = buildExplanationHtml();

        // Full page

        boolean nightMode = getResources().getBoolean(R.bool.night_mode);
        // The night_mode boolean resource lets the page follow the app's day or night theme.
        BootstrapPage page = new BootstrapPage(nightMode);
        HtmlPageBuilder builder = new HtmlPageBuilder(page, "JA Sensei", "DorreVio", "", HTML);

        // Load page

        webView.loadDataWithBaseURL(null, builder.render(), "text/html", "UTF-8", null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("Javascript Console", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                // Returning true marks the console message as handled by this client.
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // always call first from child
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate layout
        View view = inflater.inflate(R.layout.fragment_kanji_learning_help, container, false);

        // initialize webview html viewer
        webView = (WebView) view.findViewById(R.id.readalong_kanji_view);
        // Renders the WebView in a software layer and not with hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // Must come after webView is assigned above, because loadExplanationPage uses it directly.
        loadExplanationPage();

        // remove the dialog title bar
        if (getDialog() != null && getDialog().getWindow() != null) getDialog().getWindow().requestFeature(STYLE_NO_TITLE);

        // return inflated layout
        return view;
    }

    @Override
    public void onDestroy() {
        // Always call last from child
        super.onDestroy();
    }
}
