package app.quiz2;

import android.content.Context;
import android.webkit.WebView;

import app.storage.InterceptingWebViewClient;

/**
 * WebView client for the result page that starts the score animation.
 */
class ResultPageClient extends InterceptingWebViewClient {
    final ResultPageLoader loader;

    ResultPageClient(ResultPageLoader l, Context c) {
        super(c);
        this.loader = l;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Run animateScore javascript method on page load to animate the score percentage
        if (loader.fragment.getActivity() != null) {
            loader.fragment.getActivity().runOnUiThread(new ScoreAnimationRunnable(this));
        }
    }
}
