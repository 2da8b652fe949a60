/*
 * Shows a help page inside a dialog. onCreateView inflates the layout, sets up the WebView and
 * calls setupWebContent. setupWebContent reads a language-specific HTML asset, wraps it in a
 * Bootstrap-styled page and loads the result as a data string. onStart then sizes the dialog
 * window, making it a larger share of the screen width on small screens than on large ones.
 */
package app.kanji7;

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

import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.htmlpage.HtmlPageBuilder;
import app.prefs.AppPreferences;
import app.webpage.BootstrapPage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class KanjiHelpFragment extends androidx.fragment.app.DialogFragment {

	public WebView webView;

	/**
	 * Uses the French asset only when the stored language is exactly "fr"; any other value falls
	 * back to English. Lines are joined without newlines, so an IOException returns whatever was
	 * read so far, possibly an empty string.
	 */
	private String loadHelpHtml() {
		StringBuilder sb = new StringBuilder();

		String lang = AppPreferences.getLanguage(getActivity());
		String html_code = "en";
		if (lang.equals("fr")) {
			html_code = "fr";
		}

		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("data/kanji/help_listmanager_"+html_code+".html")));
			String str;
			while ((str = in.readLine()) != null) {
				sb.append(str);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}


	public void setupWebContent() {
		String data = loadHelpHtml();

		// The night-mode resource flag is passed to the page so its styling follows the current
		// theme.
		BootstrapPage bsp = new BootstrapPage(getResources().getBoolean(R.bool.night_mode));
		HtmlPageBuilder pageBuilder = new HtmlPageBuilder(bsp, "JA Sensei", "DorreVio", "", data);
		String html = pageBuilder.render();

		// With a null base URL, relative links in the help HTML have no page origin to resolve
		// against.
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		webView.setWebChromeClient(new WebChromeClient() {
			// Returning true marks each JavaScript console message as handled after it is logged.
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

		View view = inflater.inflate(R.layout.fragment_kanji_listmanager_help, container, false);

		webView = (WebView) view.findViewById(R.id.readalong_kanji_view);

		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
			}
		});

		// Must run after webView is assigned above, or setupWebContent would dereference a null
		// field.
		setupWebContent();

		// Remove the dialog title bar
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		return view;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onStart() {
		super.onStart();

		//resize dialog
		if (getActivity() != null) {
			boolean jasensei_phone = !getActivity().getResources().getBoolean(R.bool.screen_is_large);
			if (jasensei_phone) {
				// Phones get 93% of the screen width and large screens 30%; nothing is resized
				// when the fragment has no activity.
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.3f));
			}
		}
	}
}
