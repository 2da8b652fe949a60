/*
 * Shows the result of a counter quiz: a header with right and wrong counts, the percentage and any
 * earned points, then one row per question comparing the user's answer with the correct one. The
 * results come in as parallel intent extras, read once in onCreate, and every list is indexed by
 * the same question position, offset by one for the header. When the quiz is eligible for points,
 * a background task submits the results and then redraws only the header through the shared fields
 * pointsEarned, showPoints and retaking. Tapping a row opens a detail sheet for that question's
 * counter, and the two buttons either return to setup or restart the quiz, finishing this screen.
 */
package com.dorrevio.android.jasensei.modules.counters.quiz_count_with_counter.activities;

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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.counters.learning.dialogs.DetailedCountersFragment;

import app.base.BaseActivity;
import app.export.RemoteManager;
import app.model2.SessionHelper;
import decoration.DividerDecoration;

import java.util.ArrayList;

public class CounterCountWithCounterResultActivity extends BaseActivity {

	private int totalCount;
	private int rightCount;
	private int wrongCount;
	private ArrayList<String> questionPrimary = new ArrayList<>();
	private ArrayList<String> questionSecondary = new ArrayList<>();
	/**
	 * The arrays start empty, and readIntent replaces a missing extra with an empty array, so the
	 * row code can rely on length checks and never meets null.
	 */
	private long[] correctCounterIds = new long[0];
	private ArrayList<String> correctValues = new ArrayList<>();
	private boolean[] resultFlags = new boolean[0];

	/**
	 * When true, onCreate starts PointsTask. When false, the header never shows points or the
	 * pending note.
	 */
	private boolean pointsEligible;
	private ArrayList<String> userValues = new ArrayList<>();
	private int pointsEarned;
	/**
	 * Points are shown only after a positive server result, and retaking is set only when
	 * submission was deferred. The two flags are never both true.
	 */
	private boolean showPoints;
	private boolean retaking;

	private RecyclerView recyclerView;
	private ResultAdapter adapter;
	private TextView emptyView;
	private MaterialButton closeButton;
	private MaterialButton retakeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_counters_quiz_count_with_counter_result);
		// Views must be bound before setupRecyclerView, which uses recyclerView and emptyView.
		bindViews(this.findViewById(android.R.id.content));
		JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

		// readIntent has to run before setupRecyclerView, because the empty-view check counts the
		// result lists.
		readIntent();
		setupRecyclerView();
		setupListeners();

		// The task starts only after the adapter exists, so its refreshAdapter call can update the
		// header.
		if (pointsEligible) {
			new PointsTask(this).execute();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		JaSenseiApplication.setBackgroundImage(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		JaSenseiApplication.releaseBackgroundImage(this);
	}

	private void bindViews(View root) {
		closeButton = root.findViewById(R.id.result_bottombar_button_close);
		retakeButton = root.findViewById(R.id.result_bottombar_button_retake);
		emptyView = root.findViewById(R.id.result_empty_view);
		recyclerView = root.findViewById(R.id.result_recyclerview);
	}

	private void readIntent() {
		Intent intent = getIntent();
		totalCount = intent.getIntExtra("extra_total", 0);
		rightCount = intent.getIntExtra("extra_right", 0);
		wrongCount = intent.getIntExtra("extra_wrong", 0);
		questionPrimary = orEmpty(intent.getStringArrayListExtra("extra_question_primary"));
		questionSecondary = orEmpty(intent.getStringArrayListExtra("extra_question_secondary"));
		correctCounterIds = intent.getLongArrayExtra("extra_correct_counter_ids");
		// getLongArrayExtra returns null when the extra is absent.
		if (correctCounterIds == null) correctCounterIds = new long[0];
		correctValues = orEmpty(intent.getStringArrayListExtra("extra_correct_values"));
		pointsEligible = intent.getBooleanExtra("extra_points_eligible", false);
		userValues = orEmpty(intent.getStringArrayListExtra("extra_user_values"));
		resultFlags = intent.getBooleanArrayExtra("extra_results");
		if (resultFlags == null) resultFlags = new boolean[0];
	}

	/**
	 * A non-null list is returned as is. A null list becomes a fresh empty list, so size() calls
	 * are safe.
	 */
	private ArrayList<String> orEmpty(ArrayList<String> list) {
		return list == null ? new ArrayList<String>() : list;
	}

	private void setupRecyclerView() {
		adapter = new ResultAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(false);
		recyclerView.setItemAnimator(null);
		recyclerView.addItemDecoration(new DividerDecoration(this));
		recyclerView.setAdapter(adapter);
		// The empty view reflects only the question rows. The header item is still in the list.
		emptyView.setVisibility(computeResultCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void setupListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSetup();
			}
		});

		retakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchQuiz();
			}
		});
	}

	/**
	 * Uses the shortest of the four string lists, so row binding never indexes past any of them.
	 * For example, 10 questions with 9 user answers gives 9 rows. resultFlags and
	 * correctCounterIds are not counted, and the row code bounds-checks them instead.
	 */
	private int computeResultCount() {
		return Math.min(Math.min(questionPrimary.size(), questionSecondary.size()),
				Math.min(correctValues.size(), userValues.size()));
	}

	/**
	 * Guards against dividing by zero, then rounds. For example, 7 right out of 9 gives 77.78,
	 * shown as 78.
	 */
	private int computePercent() {
		if (totalCount == 0) return 0;
		return Math.round((rightCount * 100.0f) / totalCount);
	}

	/**
	 * Leaving retake mode hides the pending note. The points card appears only when points is
	 * positive.
	 */
	private void applyPoints(int points) {
		pointsEarned = points;
		showPoints = points > 0;
		retaking = false;
		refreshAdapter();
	}

	/**
	 * Hides any points card and shows the pending note instead.
	 */
	private void applyRetakeMode() {
		retaking = true;
		showPoints = false;
		refreshAdapter();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses a setup activity already in the task and drops the activities
	 * above it. finish() then removes this screen.
	 */
	private void goToSetup() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, CounterCountWithCounterSetupActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Restarts the quiz without extras, with the same clear-top and finish behaviour as goToSetup.
	 */
	private void launchQuiz() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, CounterCountWithCounterQuizActivity.class);
		startActivity(intent);
		this.finish();
	}

	private void refreshAdapter() {
		// Only item 0, the header, depends on the points state, so the rows are not rebound.
		if (adapter != null) adapter.notifyItemChanged(0);
	}

	/**
	 * Ids of zero or below are ignored. Otherwise the detail sheet gets the id through its
	 * arguments bundle.
	 */
	private void showReview(long counterId) {
		if (counterId <= 0) return;
		DetailedCountersFragment fragment = new DetailedCountersFragment();
		Bundle args = new Bundle();
		args.putLong("args_selected_counter_id_long", counterId);
		fragment.setArguments(args);
		fragment.show(getSupportFragmentManager(), "counter_count_with_counter_result_review_sheet");
	}

	/**
	 * Splits the answer at its first space. If the part before the space contains Japanese
	 * characters, the result is "japanese (romaji)", so "三本 sanbon" becomes "三本 (sanbon)". Answers
	 * with no space, or with a non-Japanese first part, are returned unchanged.
	 */
	private String formatAnswer(String answer) {
		if (answer == null) return "";
		int space = answer.indexOf(" ");
		if (space < 0) return answer;
		String japanese = answer.substring(0, space).trim();
		String romaji = answer.substring(space + 1).trim();
		if (!containsJapanese(japanese)) return answer;
		return appendSecondary(japanese, romaji);
	}

	/**
	 * Leaves out a secondary text that is empty or the same as the primary, so nothing is
	 * duplicated in brackets.
	 */
	private String appendSecondary(String primary, String secondary) {
		if (secondary == null || secondary.length() == 0 || secondary.equals(primary)) {
			return primary;
		}
		return primary + " (" + secondary + ")";
	}

	/**
	 * Joins the two question parts with a middle dot. With no secondary text, only the primary is
	 * shown.
	 */
	private String formatPair(String primary, String secondary) {
		if (secondary == null || secondary.length() == 0) return primary;
		return primary + " · " + secondary;
	}

	/**
	 * Returns true at the first character found in the listed ranges. Null or empty input gives
	 * false.
	 */
	private boolean containsJapanese(String s) {
		if (s == null) return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Hiragana, katakana or CJK ideographs
			if ((c >= '\u3040' && c <= '\u30ff') || (c >= '\u4e00' && c <= '\u9faf')) {
				return true;
			}
		}
		return false;
	}

	private static void showToast(String message, Context context) {
		// Messages longer than 20 characters use duration 1, Toast.LENGTH_LONG, and shorter ones
		// use 0, Toast.LENGTH_SHORT.
		Toast.makeText(context, message, message.length() > 20 ? 1 : 0).show();
	}

	/**
	 * Position 0 is the header. Every later position p shows question p - 1.
	 */
	private final class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private static final int TYPE_HEADER = 0;
		private static final int TYPE_ROW = 1;

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_HEADER : TYPE_ROW;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			if (viewType == TYPE_HEADER) {
				return new HeaderViewHolder(inflater.inflate(R.layout.fragment_vocabulary_test_result_2026_top_info, parent, false));
			}
			return new RowViewHolder(inflater.inflate(R.layout.row_counter_count_with_counter_result, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof HeaderViewHolder) {
				((HeaderViewHolder) holder).bind();
			} else if (holder instanceof RowViewHolder) {
				((RowViewHolder) holder).bind(position - 1);
			}
		}

		@Override
		public int getItemCount() {
			// Always at least 1, so the header appears even when there are no question rows.
			return 1 + computeResultCount();
		}
	}

	private final class HeaderViewHolder extends RecyclerView.ViewHolder {

		private final View pointsCard;
		private final TextView pointsPendingText;
		private final TextView pointsText;
		private final TextView percentageText;
		private final TextView rightText;
		private final TextView wrongText;
		private final View durationCard;
		private final TextView durationValue;
		private final TextView heroTitle;

		HeaderViewHolder(View view) {
			super(view);
			pointsCard = view.findViewById(R.id.result_points_card);
			pointsPendingText = view.findViewById(R.id.result_points_pending_text);
			pointsText = view.findViewById(R.id.result_points_text);
			percentageText = view.findViewById(R.id.result_scoreboard_percentage_text);
			rightText = view.findViewById(R.id.result_scoreboard_right_text);
			wrongText = view.findViewById(R.id.result_scoreboard_wrong_text);
			durationCard = view.findViewById(R.id.result_duration_card);
			durationValue = view.findViewById(R.id.result_duration_value);
			heroTitle = view.findViewById(R.id.result_hero_title);
		}

		void bind() {
			heroTitle.setText(R.string.counter_quiz_result_title);
			rightText.setText(String.valueOf(rightCount));
			wrongText.setText(String.valueOf(wrongCount));
			percentageText.setText(computePercent() + " %");

			// The duration card is always hidden and its value cleared, because this quiz passes
			// no duration.
			durationCard.setVisibility(View.GONE);

			if (showPoints && pointsEarned > 0) {
				pointsText.setText(getString(R.string.points_short_format_plus, pointsEarned));
				pointsCard.setVisibility(View.VISIBLE);
			} else {
				pointsCard.setVisibility(View.GONE);
			}

			pointsPendingText.setVisibility(retaking ? View.VISIBLE : View.GONE);

			durationValue.setText("");
		}
	}

	private final class RowViewHolder extends RecyclerView.ViewHolder {

		private final TextView correction;
		private final ImageView icon;
		private final TextView number;
		private final TextView subtitle;
		private final TextView title;

		RowViewHolder(View view) {
			super(view);
			correction = view.findViewById(R.id.result_row_correction);
			icon = view.findViewById(R.id.result_row_icon);
			number = view.findViewById(R.id.result_row_number);
			subtitle = view.findViewById(R.id.result_row_subtitle);
			title = view.findViewById(R.id.result_row_title);

			// Applies the Japanese locale helper to the three text views that can show Japanese
			// answers.
			JaSenseiApplication.setJapaneseLocale(correction);
			JaSenseiApplication.setJapaneseLocale(subtitle);
			JaSenseiApplication.setJapaneseLocale(title);
		}

		void bind(final int position) {
			// When resultFlags is shorter than the row count, the missing entries count as wrong.
			boolean correct = position < resultFlags.length && resultFlags[position];

			icon.setImageDrawable(AppCompatResources.getDrawable(CounterCountWithCounterResultActivity.this,
					correct ? R.drawable.ic_done_black_24dp : R.drawable.ic_clear_24dp));
			icon.setColorFilter(ContextCompat.getColor(CounterCountWithCounterResultActivity.this, correct ? R.color.ja_green : R.color.ja_red));
			number.setText(getString(R.string.question_number, position + 1));
			number.setTextColor(ContextCompat.getColor(CounterCountWithCounterResultActivity.this, correct ? R.color.ja_green : R.color.ja_red));

			title.setText(formatPair(questionPrimary.get(position), questionSecondary.get(position)));
			subtitle.setText(getString(R.string.counter_quiz_result_your_answer, formatAnswer(userValues.get(position))));
			subtitle.setVisibility(View.VISIBLE);
			correction.setText(getString(R.string.counter_quiz_result_correct_answer, formatAnswer(correctValues.get(position))));
			correction.setTextColor(ContextCompat.getColor(CounterCountWithCounterResultActivity.this, R.color.ja_dark_blue));

			// A new listener is set on every bind, so a recycled row opens the counter for its
			// current position.
			this.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Needed because correctCounterIds is not part of computeResultCount.
					if (position < correctCounterIds.length) {
						showReview(correctCounterIds[position]);
					}
				}
			});
		}
	}

	/**
	 * Carries the background result to the UI thread. pending means submission was skipped.
	 */
	private static final class ResultData {
		final int points;
		final boolean pending;

		ResultData(int points, boolean pending) {
			this.points = points;
			this.pending = pending;
		}
	}

	/**
	 * As an inner class, the task can call the activity's applyPoints and applyRetakeMode once it
	 * finishes.
	 */
	class PointsTask extends AsyncTask<String, String, ResultData> {
		private final Activity activity;

		PointsTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected ResultData doInBackground(String... params) {
			int points = 0;
			boolean pending = false;
			// Results are saved, and the stored profile refreshed, only when the network is up and
			// a user is signed in. Otherwise the points are marked pending.
			if (JaSenseiApplication.isNetworkAvailable(this.activity) && SessionHelper.hasCurrentUser(this.activity)) {
				points = RemoteManager.saveTestResults(this.activity);
				SessionHelper.storeUserJson(RemoteManager.updateProfile(this.activity), this.activity);
			} else {
				pending = true;
			}
			return new ResultData(points, pending);
		}

		@Override
		protected void onPostExecute(ResultData result) {
			// The task can outlive the screen, so no UI is touched once the activity is finishing
			// or destroyed.
			if (isFinishing() || isDestroyed()) return;
			// A positive score takes priority. With zero points and no pending flag, nothing
			// changes and no toast is shown.
			if (result.points > 0) {
				applyPoints(result.points);
				showToast(getString(R.string.user_points_notification, result.points), this.activity);
			} else if (result.pending) {
				applyRetakeMode();
				Toast.makeText(CounterCountWithCounterResultActivity.this, R.string.end_quiz_points_delayed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
