/*
 * Shows the community registration web page inside a WebView, with JavaScript enabled and built-in
 * zoom controls off. The page path is chosen from the stored language preference and appended to
 * the application's base URL. Page loading goes through an InterceptingWebViewClient, and load
 * progress is passed to the activity's progress bar. A background image is set while the activity
 * is started and released when it stops.
 */
package com.dorrevio.android.jasensei.modules.community.register.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.storage.InterceptingWebViewClient;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.prefs.AppPreferences;

public class Register extends Activity {

    private WebView webView;
    private final Activity activity = this;

    private static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_community_register);

        View rootView = getWindow().getDecorView().getRootView();
        JaSenseiApplication.applyWindowInsets(rootView, this, true, true);

        // keep the application context in a static field
        appContext = getApplicationContext();


        webView = findViewById(R.id.community_webview);
        String url;

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);

        // pick the registration page matching the current language
        if (AppPreferences.getLanguage(this).equals("fr")) {
            url = JaSenseiApplication.getBaseUrl() + "/fr/mobile/registration";
        } else {
            // Any language value other than exactly "fr", such as "FR" or "fr-CA", gets the
            // English page.
            url = JaSenseiApplication.getBaseUrl() + "/en/mobile/registration";
        }

        final Register register = this;
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different scales.
                // The progress meter will automatically disappear when we reach 100%
                register.setTitle(R.string.app_name);
                // WebView progress runs from 0 to 100, and the activity's bar runs from 0 to
                // 10000, so a progress of 50 becomes 5000 and 100 becomes 10000.
                register.setProgress(progress * 100);
            }
        });
        webView.setWebViewClient(new InterceptingWebViewClient(this));
        webView.loadUrl(url);
    }

    @Override
    public void onStart() {
        super.onStart();
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        // Pairs with onStart, so the background image is held only between start and stop.
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }

}
