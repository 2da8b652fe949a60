/*
 * Starts the page's score animation after the result page loads, then reapplies any stored sync
 * feedback now that its box exists.
 */
package app.quiz2;

class ScoreAnimationRunnable implements Runnable {
    final ResultPageClient client;

    ScoreAnimationRunnable(ResultPageClient c) {
        this.client = c;
    }

    @Override
    public void run() {
        LessonQuizFragment fragment = client.loader.fragment;
        int percent = client.loader.percent;
        // Zero animates in 1 ms, under 50 in 1000 ms, else 2000 ms.
        int duration = (percent == 0) ? 1 : ((percent < 50) ? 1000 : 2000);
        if (fragment.webView != null) {
            fragment.webView.loadUrl(
                    "javascript:animateScore(" + client.loader.percent + ", " + duration + ");"
            );
            fragment.updateFeedbackView();
        }
    }
}
