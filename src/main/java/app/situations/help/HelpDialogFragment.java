/*
 * Shows the situations help as a dialog containing a WebView. onCreateView inflates the view,
 * enables JavaScript and then calls loadHelpContent. That method reads a help HTML asset for the
 * current app language, wraps it in a Bootstrap page themed by the night mode resource, and loads
 * it into the WebView. onStart then sizes the dialog window to 0.93 of the width on normal screens
 * and 0.5 on large ones.
 */
package app.situations.help;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.dorrevio.android.jasensei.R;

import app.display.AssetUtils;
import app.display.DialogWindowUtils;
import app.htmlpage.HtmlPageBuilder;
import app.prefs.AppPreferences;
import app.webpage.BootstrapPage;
import androidx.fragment.app.DialogFragment;

public class HelpDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView, and loadHelpContent dereferences it, so loading must happen only after
     * the view has been inflated.
     */
    public WebView helpWebView;

    private String buildHelpHtml() {
        // Passes "##" as the token in the asset path to be filled with the language taken from the
        // app preferences.
        return AssetUtils.readLocalizedAsset("data/situations/help_##.html", "##", AppPreferences.getLanguage(getActivity()), getActivity());
    }

    public void loadHelpContent()
    {
        String helpHtml = buildHelpHtml();
        BootstrapPage bootstrapPage = new BootstrapPage(getActivity().getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder pageBuilder = new HtmlPageBuilder(bootstrapPage, "JA Sensei", "ExampleStudio", "", helpHtml);
        String html = pageBuilder.render();

        // With a null base URL WebView uses about:blank, so relative references in the help HTML
        // have no base to resolve against.
        helpWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // Sends page JavaScript console output to logcat under the tag shown; returning true marks
        // each message as handled.
        helpWebView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d("Javascript Console", cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId());
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_situations_help, container,
                false);

        helpWebView = (WebView) v.findViewById(R.id.content_view);
        WebSettings webSettings = helpWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        helpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        loadHelpContent();

        if (getDialog()!=null && getDialog().getWindow()!=null)
        {
            // requestFeature has to be called before the window content is set, which is why it
            // runs during view creation rather than in onStart.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return v;
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (getActivity()!=null)
        {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }


}
