/*
 * Shows the credits page as HTML in a WebView, either inside a dialog or embedded as a plain
 * fragment. onCreateView inflates the layout and stores the WebView and title views in fields,
 * then calls loadCredits, which builds the page and loads it into that stored WebView, so the
 * lookup must happen first. onStart then sets the dialog window's width ratio from a screen-size
 * resource.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.display.AssetUtils;
import app.display.DialogWindowUtils;
import app.htmlpage.HtmlPageBuilder;
import app.prefs.AppPreferences;
import app.webpage.BootstrapPage;

import com.dorrevio.android.jasensei.R;

public class CreditsFragment extends DialogFragment {

    public WebView webView;
    public TextView titleView;

    private void loadCredits() {
        // The file-name pattern, its "##" token and the language from preferences are handed to
        // AssetUtils together, and the returned text becomes the page body.
        String pageContent = AssetUtils.readLocalizedAsset("credits_##.html", "##",
                AppPreferences.getLanguage(getContext()), getContext());
        // Night mode is read from a boolean resource, so the page theme follows the configuration
        // the resources were loaded for.
        BootstrapPage mainPage = new BootstrapPage(getContext().getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder page = new HtmlPageBuilder(mainPage, "JA Sensei", "JA Sensei", "", pageContent);
        page.setBaseName("sans_serif.css");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The rendered HTML is loaded from memory as UTF-8 text, with no base URL or history URL
        // given.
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
        // Window features must be requested before the dialog's content is set, which is why this
        // runs here; when the fragment is embedded there is no dialog and the block is skipped.
        if (getDialog() != null && getDialog().getWindow() != null) {
            //request a window without the title
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_main_aboutja_credits, container, false);
        webView = (WebView) v.findViewById(R.id.webview);
        titleView = (TextView) v.findViewById(R.id.sheet_title);
        // The in-layout title is hidden only when the fragment is shown as a dialog.
        if (getDialog() != null) {
            titleView.setVisibility(View.GONE);
        }
        loadCredits();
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
            // Large screens get width ratio 0.50 and all others 0.93; getContext is null once the
            // fragment is detached, in which case no style is applied.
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
