/*
 * Shows a localized feature page in a JavaScript-enabled WebView, next to a buy button handled by
 * BuyButtonListener. onCreate reads a language-specific HTML asset as the body, calls
 * buildHtmlHead for a head that inlines a stylesheet asset, closes the tags and loads the whole
 * string.
 */
package com.dorrevio.android.jasensei.modules.main.activities;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.dorrevio.android.jasensei.R;
import app.prefs.AppPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProFeatures extends AppCompatActivity {
	
	Context context;
	
	private WebView webView;
	private Button buyButton;
	
	/**
	 * Reads the asset line by line and joins the lines with no separator. On an IOException the
	 * trace is printed and whatever was read so far, possibly nothing, is inlined. The showToast
	 * and playAudio script functions forward to an object the page sees under the name Android.
	 */
	private String buildHtmlHead() {
		StringBuilder cssContent = new StringBuilder();
		String line;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("jatool_style")));
			while ((line = reader.readLine()) != null) {
				cssContent.append(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String html = "<html>" +
			      "<head>" +
			      "<meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0' />" +
			      "<style type='text/css'>" +
			      cssContent +
			      "</style>" +
			      "<script type='text/javascript'>" +
			      "function showToast(message) {" +
			      "Android.showToast(message);" +
			      "}" +
			      "function playAudio(audioFilename) {" +
			      "Android.playAudio(audioFilename);" +
			      "}" +
			      "</script>" +
			      "</head>" +
			      "<body>";
		
		return html;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_pro_features);
		
		context = getApplicationContext();
		
		webView = (WebView) findViewById(R.id.features_webview);
		buyButton = (Button) findViewById(R.id.ButtonBuy);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// Locale detection
		StringBuilder htmlContent = new StringBuilder();
		String line;
		// Only a stored language of exactly "fr" selects French: "fr" opens features_fr, and any
		// other value, such as "de", opens features_en.
		boolean lang = AppPreferences.getLanguage(this).equals("fr");
		String asset_lang;
		if (lang )
			asset_lang = "fr";
		else
			asset_lang = "en";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("features_" + asset_lang)));
			while ((line = reader.readLine()) != null) {
				htmlContent.append(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A failed body read still loads a page, with an empty body.
		String html = buildHtmlHead() + htmlContent + "</body></html>";
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		
		// Buy button
		buyButton.setOnClickListener(new BuyButtonListener(this));
	}
}
