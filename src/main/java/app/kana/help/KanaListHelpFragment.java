/*
 * Shows a dialog whose WebView renders a help page chosen by app language. onCreateView inflates
 * the layout, stores and configures the WebView, then calls loadHelpContent, which reads the HTML
 * asset through readHelpHtml, wraps it in a BootstrapPage themed by the night-mode resource,
 * renders it with HtmlPageBuilder and loads the result. onStart then sizes the dialog window by
 * screen size. helpWebView must be set before loadHelpContent runs, because loadHelpContent writes
 * straight into it.
 */
package app.kana.help;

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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.display.DialogWindowUtils;
import app.htmlpage.HtmlPageBuilder;
import app.prefs.AppPreferences;
import app.webpage.BootstrapPage;

public class KanaListHelpFragment extends DialogFragment {
  public WebView helpWebView;

  public KanaListHelpFragment() {
  }

  /**
   * Picks "fr" only when the app language is exactly "fr" and "en" for anything else, so a
   * language of "de" reads data/kana/help_listmanager_en.html. Lines are appended with no
   * separator between them. On an IOException the stack trace is printed and whatever was read so
   * far is returned, which may be an empty string.
   */
  private String readHelpHtml() {
    StringBuilder buff = new StringBuilder();
    String selectedLanguage = "en";
    if (AppPreferences.getLanguage(getActivity()).equals("fr")) {
      selectedLanguage = "fr";
    }
    String fileName = "data/kana/help_listmanager_"+selectedLanguage+".html";

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(fileName)));
      String line;
      while ((line = reader.readLine()) != null) {
        buff.append(line);
      }
      reader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return buff.toString();
  }

  public void loadHelpContent() {
    String html = readHelpHtml();
    BootstrapPage page = new BootstrapPage(this.getResources().getBoolean(R.bool.night_mode));
    HtmlPageBuilder builder = new HtmlPageBuilder(page, "JA Sensei", "DorreVio", "", html);
    String rendered_page = builder.render();
    // A null base URL and the UTF-8 encoding apply to the rendered string, not to a file.
    helpWebView.loadDataWithBaseURL(null, rendered_page, "text/html", "UTF-8", null);

    // Messages that page scripts send to the console go to logcat with their line and source, and
    // returning true marks each one as handled.
    helpWebView.setWebChromeClient(new WebChromeClient() {
      public boolean onConsoleMessage(ConsoleMessage cm) {
        Log.d("Javascript Console", cm.message() + " -- From line "
                + cm.lineNumber() + " of "
                + cm.sourceId() );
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
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_kana_listmanager_help, container, false);
    // Assigned before loadHelpContent at the end of this method, which depends on it.
    helpWebView = rootView.findViewById(R.id.readalong_kana_view);
    helpWebView.getSettings().setJavaScriptEnabled(true);

    helpWebView.setWebViewClient(new WebViewClient() {
      public void onPageFinished(WebView view, String url) {
      }
    });
    helpWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    loadHelpContent();

    // The title bar is removed here because requestFeature has to run before the dialog's content
    // view is set, and that happens after onCreateView returns.
    if (getDialog() != null && getDialog().getWindow() != null) {
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getActivity() != null) {
      // Screens that are not large get a dialog 93% of the screen width, and large screens get
      // 30%.
      if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
        DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
      } else {
        DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.3f));
      }
    }
  }
}
