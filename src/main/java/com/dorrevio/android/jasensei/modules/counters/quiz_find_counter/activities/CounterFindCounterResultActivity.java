/*
 * Shows the outcome of a find-the-counter quiz. The launching Intent supplies totals and
 * per-question lists, which fill a RecyclerView whose first row is a score summary and whose other
 * rows each show one question. When the Intent marks the run as eligible, a background task saves
 * the result remotely, writes the shared points fields and redraws the summary row. The close and
 * retake buttons replace this screen with the setup or quiz screen. onCreate must bind views, then
 * read extras, then build the adapter, because the row count depends on the extras.
 */
package com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.SessionHelper;
import app.export.RemoteManager;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.counters.learning.dialogs.DetailedCountersFragment;

import androidx.appcompat.content.res.AppCompatResources;
import app.base.BaseActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import decoration.DividerDecoration;

public class CounterFindCounterResultActivity extends BaseActivity {

    /**
     * Totals come straight from Intent extras and default to 0 when absent; they are not
     * recomputed from the results array.
     */
    public int totalCount;
    public int rightCount;
    public int wrongCount;
    /**
     * The four string lists are parallel and indexed by question; resultCount uses the smallest of
     * their sizes, so a shorter list never causes an out-of-range get in bindRow.
     */
    public ArrayList<String> questionPrimary = new ArrayList<>();
    public ArrayList<String> questionSecondary = new ArrayList<>();
    /**
     * counterIds and results may be shorter than the lists; every read of them is bounds-checked
     * against their length.
     */
    public long[] counterIds = new long[0];
    public ArrayList<String> correctCounters = new ArrayList<>();
    public boolean pointsEligible;
    public ArrayList<String> userCounters = new ArrayList<>();
    public boolean[] results = new boolean[0];

    public ResultAdapter adapter;
    /**
     * These points fields are written only from onPostExecute (main thread) and read by
     * bindSummary when row 0 is rebound.
     */
    public int awardedPoints;
    public boolean pointsAwarded;
    public boolean pointsPending;

    public MaterialButton closeButton;
    public MaterialButton retakeButton;
    public TextView emptyView;
    public RecyclerView recyclerView;

    /**
     * Position 0 is always the summary row and every later position is a question row.
     */
    private static final int ROW_TYPE_TOP_INFO = 0;
    private static final int ROW_TYPE_RESULT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counters_quiz_find_counter_result);
        // Views must be bound before setupRecycler and setListeners, which dereference them.
        bindViews(findViewById(android.R.id.content));
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        // Must run before setupRecycler, because resultCount reads the lists filled here.
        readIntentExtras();
        setupRecycler();
        setListeners();

        // The award task runs only when the Intent sets the eligibility flag; with it unset, no
        // points row or toast ever appears.
        if (pointsEligible) {
            new AwardPointsTask(this).execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here and released in onStop, so the two calls stay paired across every start and
        // stop.
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }

    private void bindViews(View parentView) {
        closeButton = parentView.findViewById(R.id.result_bottombar_button_close);
        retakeButton = parentView.findViewById(R.id.result_bottombar_button_retake);
        emptyView = parentView.findViewById(R.id.result_empty_view);
        recyclerView = parentView.findViewById(R.id.result_recyclerview);
    }

    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSetup();
            }
        });

        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuiz();
            }
        });
    }

    private void setupRecycler() {
        adapter = new ResultAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setAdapter(adapter);
        // The empty view appears when there are no question rows, while the summary row still
        // stays in the list.
        emptyView.setVisibility(resultCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void openQuiz() {
        Intent startIntent = new Intent();
        // With CLEAR_TOP, an existing quiz instance in the back stack has the activities above it
        // removed; finish() drops this screen either way.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent.setClass(this, CounterFindCounterQuizActivity.class);
        startActivity(startIntent);
        finish();
    }

    private void openSetup() {
        Intent startIntent = new Intent();
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent.setClass(this, CounterFindCounterSetupActivity.class);
        startActivity(startIntent);
        finish();
    }

    /**
     * Rebinds only the summary row so bindSummary picks up the new points fields; the null check
     * covers calls made before setupRecycler has created the adapter.
     */
    private void scrollToTop() {
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    private void showReview(long counterId) {
        // Ids of zero or below open no sheet.
        if (counterId <= 0) {
            return;
        }

        DetailedCountersFragment fragment = new DetailedCountersFragment();
        Bundle bundle = new Bundle();
        // The review sheet receives the counter id under this argument key.
        bundle.putLong("args_selected_counter_id_long", counterId);
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "counter_result_review_sheet");
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        totalCount = intent.getIntExtra("extra_total", 0);
        rightCount = intent.getIntExtra("extra_right", 0);
        wrongCount = intent.getIntExtra("extra_wrong", 0);

        questionPrimary = nonNull(intent.getStringArrayListExtra("extra_question_primary"));
        questionSecondary = nonNull(intent.getStringArrayListExtra("extra_question_secondary"));
        // getLongArrayExtra returns null when the extra is missing; an empty array keeps the later
        // length checks valid.
        counterIds = intent.getLongArrayExtra("extra_correct_counter_ids");
        if (counterIds == null) {
            counterIds = new long[0];
        }
        correctCounters = nonNull(intent.getStringArrayListExtra("extra_correct_counters"));
        pointsEligible = intent.getBooleanExtra("extra_points_eligible", false);
        userCounters = nonNull(intent.getStringArrayListExtra("extra_user_counters"));
        results = intent.getBooleanArrayExtra("extra_results");
        if (results == null) {
            results = new boolean[0];
        }
    }

    /**
     * Missing list extras become empty lists, so resultCount then yields 0 instead of failing.
     */
    private ArrayList<String> nonNull(ArrayList<String> values) {
        return values == null ? new ArrayList<String>() : values;
    }

    private void setAwardedPoints(int points) {
        awardedPoints = points;
        // pointsAwarded is true only for a positive amount, and any pending state is cleared.
        pointsAwarded = points > 0;
        pointsPending = false;
        scrollToTop();
    }

    private void setPointsPending() {
        pointsPending = true;
        pointsAwarded = false;
        scrollToTop();
    }

    private static void showToast(String message, Context context) {
        // Messages longer than 20 characters get the long duration.
        Toast.makeText(context, message, message.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Example: ("3", "三") gives "3 (三)"; ("3", "3"), ("3", "") or ("3", null) all give "3".
     */
    private String formatName(String name, String alternate) {
        if (alternate == null || alternate.length() == 0 || alternate.equals(name)) {
            return name;
        }
        return name + " (" + alternate + ")";
    }

    /**
     * Example: "5 本 / ぼん" splits at the first space into "5" and "本 / ぼん", stripAlternate keeps
     * "本", and the result is "5 (本)"; text without a space is returned unchanged.
     */
    private String formatCorrectCounter(String rawCounter) {
        int separator = rawCounter.indexOf(" ");
        if (separator < 0) {
            return rawCounter;
        }

        String number = rawCounter.substring(0, separator).trim();
        String name = stripAlternate(rawCounter.substring(separator + 1).trim());
        return formatName(number, name);
    }

    // The description is "kanji · reading"; the kanji goes in brackets after the number.
    private String formatQuestion(String number, String description) {
        int separator = description.indexOf(" \u00b7 ");
        String kanji = "";
        String reading = "";

        if (separator >= 0) {
            kanji = description.substring(0, separator).trim();
            reading = description.substring(separator + " \u00b7 ".length()).trim();
        } else if (description.length() > 0) {
            kanji = description.trim();
        }

        // Example: number "3" with description "三 · さん" gives kanji "三" and reading "さん", so the
        // result is "3 (三) · さん"; a description with no separator is used whole as the kanji.
        String title = formatName(number, kanji);
        if (reading.length() > 0) {
            return title + " \u00b7 " + reading;
        }
        return title;
    }

    private String stripAlternate(String text) {
        int separator = text.indexOf(" / ");
        // A separator at index 0 also leaves the text unchanged, so a leading " / " never cuts the
        // text down to an empty string.
        if (separator <= 0) {
            return text;
        }
        return text.substring(0, separator);
    }

    private int percentCorrect() {
        // Guards against division by zero; with no questions, the score shows 0 %.
        if (totalCount == 0) {
            return 0;
        }
        // Example: 7 right of 9 gives 700 / 9 = 77.78, which rounds to 78.
        return Math.round(rightCount * 100.0f / totalCount);
    }

    /**
     * Example: list sizes 10, 10, 10 and 9 give 9 question rows.
     */
    private int resultCount() {
        return Math.min(
                Math.min(questionPrimary.size(), questionSecondary.size()),
                Math.min(correctCounters.size(), userCounters.size())
        );
    }

    public class ResultAdapter extends RecyclerView.Adapter {
        public ResultAdapter() {
        }

        @Override
        public int getItemCount() {
            // The summary row is always counted, so the adapter never has zero items.
            return 1 + resultCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ROW_TYPE_TOP_INFO : ROW_TYPE_RESULT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == ROW_TYPE_TOP_INFO) {
                View topInfo = inflater.inflate(R.layout.fragment_vocabulary_test_result_2026_top_info, parent, false);
                return new TopInfoHolder(topInfo);
            }

            View row = inflater.inflate(R.layout.row_counter_find_counter_result, parent, false);
            return new ResultRowHolder(row);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Subtracting 1 from the position maps the adapter position to a question index,
            // because row 0 is the summary.
            if (holder instanceof TopInfoHolder) {
                ((TopInfoHolder) holder).bindSummary();
            } else if (holder instanceof ResultRowHolder) {
                ((ResultRowHolder) holder).bindRow(position - 1);
            }
        }
    }

    public class TopInfoHolder extends RecyclerView.ViewHolder {
        public final View durationCard;
        public final TextView durationValue;
        public final TextView heroTitle;
        public final View pointsCard;
        public final TextView pointsPendingText;
        public final TextView pointsText;
        public final TextView percentageText;
        public final TextView rightText;
        public final TextView wrongText;

        public TopInfoHolder(View rootView) {
            super(rootView);
            durationCard = rootView.findViewById(R.id.result_duration_card);
            durationValue = rootView.findViewById(R.id.result_duration_value);
            heroTitle = rootView.findViewById(R.id.result_hero_title);
            pointsCard = rootView.findViewById(R.id.result_points_card);
            pointsPendingText = rootView.findViewById(R.id.result_points_pending_text);
            pointsText = rootView.findViewById(R.id.result_points_text);
            percentageText = rootView.findViewById(R.id.result_scoreboard_percentage_text);
            rightText = rootView.findViewById(R.id.result_scoreboard_right_text);
            wrongText = rootView.findViewById(R.id.result_scoreboard_wrong_text);
        }

        private void bindSummary() {
            heroTitle.setText(R.string.counter_quiz_result_title);
            rightText.setText(String.valueOf(rightCount));
            wrongText.setText(String.valueOf(wrongCount));
            percentageText.setText(percentCorrect() + " %");
            // This quiz records no duration, so the duration card is hidden and its text emptied
            // further down.
            durationCard.setVisibility(View.GONE);

            // The points card shows only after a successful award with a positive amount; pending
            // and zero results leave it hidden.
            if (pointsAwarded && awardedPoints > 0) {
                pointsText.setText(getString(R.string.points_short_format_plus, awardedPoints));
                pointsCard.setVisibility(View.VISIBLE);
            } else {
                pointsCard.setVisibility(View.GONE);
            }

            pointsPendingText.setVisibility(pointsPending ? View.VISIBLE : View.GONE);

            durationValue.setText("");
        }
    }

    public class ResultRowHolder extends RecyclerView.ViewHolder {
        public final TextView correctionText;
        public final ImageView iconView;
        public final TextView numberText;
        public final TextView subtitleText;
        public final TextView titleText;

        public ResultRowHolder(View rootView) {
            super(rootView);
            correctionText = rootView.findViewById(R.id.result_row_correction);
            iconView = rootView.findViewById(R.id.result_row_icon);
            numberText = rootView.findViewById(R.id.result_row_number);
            subtitleText = rootView.findViewById(R.id.result_row_subtitle);
            titleText = rootView.findViewById(R.id.result_row_title);
            // Applied once when the holder is created, not on each bind, to the two views that
            // show counter text.
            JaSenseiApplication.setJapaneseLocale(correctionText);
            JaSenseiApplication.setJapaneseLocale(titleText);
        }

        private void bindRow(int position) {
            // A question with no matching entry in results counts as wrong and gets the red cross.
            boolean answerIsRight = position < results.length && results[position];

            iconView.setImageDrawable(AppCompatResources.getDrawable(CounterFindCounterResultActivity.this, answerIsRight ? R.drawable.ic_done_black_24dp : R.drawable.ic_clear_24dp));
            iconView.setColorFilter(ContextCompat.getColor(CounterFindCounterResultActivity.this, answerIsRight ? R.color.ja_green : R.color.ja_red));

            // Question numbers shown to the user start at 1, while the index starts at 0.
            numberText.setText(getString(R.string.question_number, position + 1));
            numberText.setTextColor(ContextCompat.getColor(CounterFindCounterResultActivity.this, answerIsRight ? R.color.ja_green : R.color.ja_red));
            titleText.setText(formatQuestion(questionPrimary.get(position), questionSecondary.get(position)));

            // Question rows leave the subtitle unused, so it is hidden on every bind.
            subtitleText.setVisibility(View.GONE);

            correctionText.setText(getString(R.string.counter_quiz_result_correct_answer, formatCorrectCounter(correctCounters.get(position))));
            correctionText.setTextColor(ContextCompat.getColor(CounterFindCounterResultActivity.this, R.color.ja_dark_blue));

            // Each bind replaces the row's listener, so a recycled view opens the counter of its
            // current question; the captured index is checked against counterIds.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position < counterIds.length) {
                        showReview(counterIds[position]);
                    }
                }
            });

        }
    }

    /**
     * doInBackground runs off the main thread and onPostExecute on it, so showResult can safely
     * touch views and the activity's fields.
     */
    public class AwardPointsTask extends AsyncTask<String, Integer, AwardResult> {
        public final Activity activity;

        public AwardPointsTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public AwardResult doInBackground(String... params) {
            return awardPoints(params);
        }

        @Override
        public void onPostExecute(AwardResult result) {
            showResult(result);
        }

        public AwardResult awardPoints(String... params) {
            boolean pointsDelayed = false;
            int points = 0;

            // A remote save needs both a network connection and a signed-in user; otherwise the
            // result is marked delayed with 0 points.
            if (JaSenseiApplication.isNetworkAvailable(activity) && SessionHelper.hasCurrentUser(activity)) {
                // The value returned by the save becomes the awarded points, and the refreshed
                // profile is then stored through SessionHelper.
                points = RemoteManager.saveTestResults(activity);
                SessionHelper.storeUserJson(RemoteManager.updateProfile(activity), activity);
            } else {
                pointsDelayed = true;
            }

            return new AwardResult(points, pointsDelayed);
        }

        public void showResult(AwardResult result) {
            // The activity may have closed while the task ran, so the UI is left alone in that
            // case.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            // A positive amount takes priority; zero points without a delay changes nothing and
            // shows no toast.
            if (result.points > 0) {
                setAwardedPoints(result.points);
                showToast(getString(R.string.user_points_notification, result.points), activity);
            } else if (result.pointsDelayed) {
                setPointsPending();
                Toast.makeText(CounterFindCounterResultActivity.this, R.string.end_quiz_points_delayed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Immutable result handed from the background thread to onPostExecute.
     */
    public static final class AwardResult {
        public final int points;
        public final boolean pointsDelayed;

        public AwardResult(int points, boolean pointsDelayed) {
            this.points = points;
            this.pointsDelayed = pointsDelayed;
        }
    }
}
