/*
 * Shows the what's-new notes in a WebView, as a dialog with a close button or embedded in another
 * screen. onCreateView inflates the layout, stores the views in fields and calls loadWhatsNew,
 * which reads a language-specific HTML asset line by line, wraps it in a page and loads it into
 * the stored WebView. It then wires the close button to dismiss the fragment. onStart picks the
 * dialog width ratio from a screen-size resource.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.display.DialogWindowUtils;
import app.htmlpage.HtmlPageBuilder;
import app.prefs.AppPreferences;
import app.webpage.BootstrapPage;

import com.dorrevio.android.jasensei.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class WhatsNewFragment extends DialogFragment {

    public WebView webView;
    public TextView titleView;
    public ImageView closeButton;

    private void loadWhatsNew() {
        //load whats_new content
        StringBuilder finalContent = new StringBuilder();
        String lang = AppPreferences.getLanguage(getContext());
        // Only French has its own notes file; every other language falls back to English, so "de"
        // opens whats_new_en.html.
        String currentLocale = lang.equals("fr") ? "fr" : "en";
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(getContext().getAssets().open("whats_new_" + currentLocale.toLowerCase() + ".html")));
            String line;
            // readLine drops line terminators, so a newline is appended after each line to keep
            // words on adjacent lines apart.
            while ((line = br.readLine()) != null) {
                finalContent.append(line).append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Setup the webview
        BootstrapPage mainPage = new BootstrapPage(getContext().getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder page = new HtmlPageBuilder(mainPage, "JA Sensei", "JA Sensei", "", finalContent.toString());
        page.setBaseName("sans_serif.css");

        // webView is assigned in onCreateView before loadWhatsNew is called there, so it is not
        // null at this point.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, page.render(), "text/html", "UTF-8", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the dialog's content view is set; skipped when the fragment is embedded
        // and has no dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            //request a window without the title
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_main_aboutja_whats_new, container, false);
        webView = (WebView) v.findViewById(R.id.webview);
        titleView = (TextView) v.findViewById(R.id.sheet_title);
        closeButton = (ImageView) v.findViewById(R.id.close_button);
        // Here the title is hidden when there is no dialog, so it appears only in dialog mode.
        if (getDialog() == null) {
            titleView.setVisibility(View.GONE);
        }
        loadWhatsNew();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss closes the dialog and removes this fragment.
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            // Width ratio 0.50 on large screens and 0.93 otherwise; the getContext check skips
            // styling when the fragment is no longer attached.
            if (getContext().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.50f));
            } else {
                DialogWindowUtils.applyDialogStyle(this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            }
        }
    }
}
