/*
 * Shows the radicals help page in a dialog WebView. onCreateView sets up the WebView and calls
 * loadDocumentation, which reads a localized HTML asset through buildHtml, wraps it in a
 * BootstrapPage themed by the night_mode resource, renders it with HtmlPageBuilder and loads the
 * resulting string. A WebChromeClient forwards the page's JavaScript console messages to Logcat
 * under the tag "Javascript Console".
 */
package app.kanji.skills;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.dorrevio.android.jasensei.R;

import app.display.AssetUtils;
import app.display.DialogWindowUtils;
import app.htmlpage.HtmlPageBuilder;
import app.prefs.AppPreferences;
import app.webpage.BootstrapPage;

public class RadicalsDocumentationFragment extends DialogFragment {
    /**
     * Assigned in onCreateView; loadDocumentation uses it, so it must not be called before then.
     */
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kanji_learning_help, container, false);
        webView = (WebView)view.findViewById(R.id.readalong_kanji_view);
        // software rendering layer
        webView.setLayerType(1, null);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, navigation from links stays inside this WebView instead of
        // opening an external browser; onPageFinished does nothing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // Called only after webView is assigned and configured, since loadDocumentation loads
        // straight into it.
        this.loadDocumentation();
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // hide the dialog title bar
            this.getDialog().getWindow().requestFeature(1);
        }

        return view;
    }

    public void loadDocumentation() {
        String content = this.buildHtml();
        BootstrapPage bootstrapPage = new BootstrapPage(this.getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder htmlPageBuilder = new HtmlPageBuilder(bootstrapPage, "JA Sensei", "Example Studio", "", content);
        String htmlContent = htmlPageBuilder.render();
        // A null base URL loads the page as about:blank, and the HTML is passed as a UTF-8 string
        // rather than fetched from a file.
        this.webView.loadDataWithBaseURL((String) null, htmlContent, "text/html", "UTF-8", (String) null);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d("Javascript Console", cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId());
                // Returning true marks each console message as handled after it is logged.
                return true;
            }
        });
    }

    private String buildHtml() {
        // The path holds the "##" token, which is passed to the helper together with the app
        // language from AppPreferences so it can pick the per-language file.
        return AssetUtils.readLocalizedAsset("data/general_documentation/radicals_##.html", "##", AppPreferences.getLanguage(this.getActivity()), this.getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.getActivity() != null) {
            if (!this.getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
            } else {
                // Large screens get 50% of the width here, wider than the 40% of the other
                // radicals dialogs, and narrow screens get 93%.
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5F));
            }
        }

    }
}
