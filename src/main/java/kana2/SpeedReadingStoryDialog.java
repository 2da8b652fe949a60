/*
 * Shows the story text of one speed-reading level in a zoomable WebView dialog. onCreate reads the
 * level id from the arguments, and onCreateView sets up the WebView and calls loadContent.
 * loadContent reads the localized HTML asset for that level and swaps its image placeholders for
 * online image markup via injectImages. It then wraps the result in a Bootstrap page, in night
 * style under night mode or for level 6, and loads it. onDestroy destroys the WebView.
 */
package kana2;

import android.app.Dialog;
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

import androidx.fragment.app.DialogFragment;

import androidx.core.content.ContextCompat;
import app.display.AssetUtils;
import app.display.DialogWindowUtils;
import app.htmlpage.HtmlPageBuilder;
import app.prefs.AppPreferences;
import app.storage.InterceptingWebViewClient;
import app.webpage.BootstrapPage;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeedReadingStoryDialog extends DialogFragment {
    /**
     * Stays 1 only when the dialog has no arguments at all.
     */
    public Long levelId = 1L;
    public WebView webView;

    /**
     * Replaces each {IMG_series_page} placeholder, with one- or two-digit numbers, by a Bootstrap
     * row holding an absolute image URL under the app base URL. For example, {IMG_3_12} becomes
     * .../images/kana_spd_rdg/3_12.jpg. Text without placeholders comes back unchanged.
     */
    public static String injectImages(String contents) {
        String patternString = "\\{IMG_(\\d{1,2})_(\\d{1,2})\\}";

        Pattern p = Pattern.compile(patternString);
        Matcher m = p.matcher(contents);
        StringBuffer sb = new StringBuffer();

        while (m.find()) {
            String series = m.group(1);
            String page = m.group(2);

            String encased = "<div class=\"row center-block\">" +
                    "<div class=\"col-md-12\">" +
                    "<img class=\"img-rounded img-responsive image_online\" src='" + JaSenseiApplication.getBaseUrl() + "/images/kana_spd_rdg/%s_%s.jpg'>" +
                    "</div>" +
                    "</div>";
            // The base URL sits inside the format string, so it must contain no '%'; the two %s
            // take the series, then the page.
            encased = String.format(encased, series, page);
            Log.i("BASE_URL", "integrateImages: " + JaSenseiApplication.getBaseUrl());
            // appendReplacement copies the text since the last match and then the markup, reading
            // any '$' or '\' in that markup as group references or escapes.
            m.appendReplacement(sb, encased);
        }

        // Adds the text after the last placeholder; without this step the end of the story would
        // be dropped.
        m.appendTail(sb);

        return sb.toString();
    }

    public void loadContent() {
        // get contents, depending of kana level
        String language = AppPreferences.getLanguage(getActivity());
        // The '##' marker and the language are handed to readLocalizedAsset to pick this level's
        // file in the user's language.
        String assetFileUri = "data/kana_speed_reading/kana_spdrdg_" + levelId + "_##.html";

        String content = injectImages(AssetUtils.readLocalizedAsset(assetFileUri, "##", language, getActivity()));
        content = content + "<br/><br/>";

        // Apply html custom style
        boolean isNight = getActivity().getResources().getBoolean(R.bool.night_mode);

        // level 6 is always shown with night styling
        if (!isNight && levelId == 6) {
            // levelId is a Long, so == 6 unboxes it and compares numbers rather than references.
            isNight = true;
        }

        BootstrapPage bootstrapStyling = new BootstrapPage(isNight);
        HtmlPageBuilder page = new HtmlPageBuilder(bootstrapStyling, "JA Sensei", "JA Sensei", "", content);

        WebView.setWebContentsDebuggingEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true marks each console message from the page as handled after it is
            // logged.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("Javascript Console", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }
        });
        webView.setWebViewClient(new InterceptingWebViewClient(getActivity()) {
            // The empty override does not call super, so the parent client's onPageFinished does
            // not run.
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // The base URL is null; the injected images use absolute URLs, so they do not depend on
        // it.
        webView.loadDataWithBaseURL(null, page.render(), "text/html", "UTF-8", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong gives 0 when the key is missing from a non-null bundle.
            levelId = getArguments().getLong("selected_level_id");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View module = inflater.inflate(R.layout.fragment_kana_spdrdg_story, container, false);

        webView = module.findViewById(R.id.webview_content);
        webView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ja_white));

        // Enable zooming
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // Called only after webView is bound, since loadContent configures the view and loads into
        // it.
        loadContent();

        return module;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // destroy releases the WebView, and nulling the field keeps later code from using a
            // destroyed view.
            webView.destroy();
            webView = null;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Same sizing as the list dialog: full screen on small screens, half the width on
            // large ones.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }
}
