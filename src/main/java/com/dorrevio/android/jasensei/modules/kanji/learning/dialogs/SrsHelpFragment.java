/*
 * Shows the SRS explanation in a WebView inside a title-less dialog. onCreateView sets up the
 * WebView and then loads the help page. That page is a localized HTML asset wrapped in a
 * Bootstrap-styled page that matches the night-mode setting.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.dialogs;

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

import com.dorrevio.android.jasensei.R;

import app.htmlpage.HtmlPageBuilder;
import app.webpage.BootstrapPage;
import app.prefs.AppPreferences;
import app.display.AssetUtils;

public class SrsHelpFragment extends DialogFragment
{
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_kanji_learning_help, container, false);

        // get components with findViewById
        webView = view.findViewById(R.id.readalong_kanji_view);
        // Rendering is switched to a software layer for this WebView.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // JavaScript is enabled, so scripts in the wrapped page can run; their console output is
        // logged by the chrome client set in loadHelpContent.
        webView.getSettings().setJavaScriptEnabled(true);

        // WebView page load listener
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {

            }
        });

        // load the help page
        loadHelpContent();

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return view;
    }

    private String buildHelpHtml()
    {
        String helpHtml;
        // Html for help
        final String sourceFilePath = "data/general_documentation/srs_explanation_##.html";
        final String lang = AppPreferences.getLanguage(getActivity());
        helpHtml = AssetUtils.readLocalizedAsset(sourceFilePath, "##", lang, getActivity());
        return helpHtml;
    }

    public void loadHelpContent()
    {
        String helpHtml = buildHelpHtml();
        // The night_mode resource chooses the page style, so the help page follows the system
        // theme.
        final BootstrapPage pageStyle = new BootstrapPage(getResources().getBoolean(R.bool.night_mode));
        final HtmlPageBuilder upPage = new HtmlPageBuilder(pageStyle, "JA Sensei", "Example Studio", "", helpHtml);

        // The HTML is loaded from a string with no base URL, so any relative links or assets in
        // the page have no origin to resolve against.
        webView.loadDataWithBaseURL(null, upPage.render(), "text/html", "UTF-8", null);
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg)
            {
                Log.d("Javascript Console", cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId() );
                // Returning true marks each console message as handled after it has been written
                // to the debug log.
                return true;
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
