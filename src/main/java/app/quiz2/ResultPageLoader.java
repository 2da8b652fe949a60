package app.quiz2;

import android.view.View;

import app.htmlpage.HtmlPageBuilder;

import app.webpage.BootstrapPage;

import com.dorrevio.android.jasensei.R;

/**
 * Loads the result page into the fragment's WebView. It is posted by scoreQuiz so it runs on the
 * UI thread.
 */
class ResultPageLoader implements Runnable {
    final LessonQuizFragment fragment;
    final int percent;

    ResultPageLoader(LessonQuizFragment f, int p) {
        this.fragment = f;
        this.percent = p;
    }

    @Override
    public void run() {
        String html = fragment.buildResultHtml(percent);

        BootstrapPage bsp = new BootstrapPage(fragment.getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder pb = new HtmlPageBuilder(bsp, "JA Sensei", "DorreVio", "", html);

        pb.setBaseContent("jquery.animateNumber.min.js"); // Number animation plugin to animate the score percentage
        pb.setBaseContent("lessons_quiz_result.js"); // Result page script

        String pageHtml = pb.render();

        // The client set next runs the score animation when this page finishes loading.
        fragment.webView.loadDataWithBaseURL(null, pageHtml, "text/html", "UTF-8", null);

        // Animate the score once the result page has loaded
        fragment.webView.setWebViewClient(new ResultPageClient(this, fragment.getActivity()));

        // Hide the validate button and change the cancel button
        fragment.validateButton.setVisibility(View.GONE);
        // After scoring, the remaining button only closes the dialog.
        fragment.cancelButton.setText(fragment.getString(R.string.close));
    }
}
