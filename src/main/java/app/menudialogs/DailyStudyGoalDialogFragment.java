/*
 * Shows a bottom sheet of seven daily study goal cards (5, 10, 15, 20, 30, 45 and 60 minutes) and
 * saves the one the user taps. onCreateView inflates the layout and binds each card and its check
 * icon. onViewCreated then wraps those views into options, attaches click listeners and highlights
 * the goal currently stored in DailyGoal. A tap persists the chosen minutes, restyles the cards,
 * tells the optional listener and closes the sheet.
 */
package app.menudialogs;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;

import app.srs.ExpandedBottomSheetDialogFragment;
import app.studytime.log.DailyGoal;
import com.google.android.material.color.MaterialColors;

public class DailyStudyGoalDialogFragment extends ExpandedBottomSheetDialogFragment
{
	/**
	 * Callback for the host; it receives the minutes after they have been normalized and saved.
	 */
	public interface StudyGoalSelectedListener
	{
		void onGoalSelected(int goalMinutes);
	}

	/**
	 * Built in onViewCreated and null before it, so applySelection and attachClickListeners return
	 * without doing anything if called earlier.
	 */
	public StudyGoalOption[] goalOptions;
	public transient StudyGoalSelectedListener selectionListener;
	public MaterialCardView card5;
	public MaterialCardView card10;
	public MaterialCardView card15;
	public MaterialCardView card20;
	public MaterialCardView card30;
	public MaterialCardView card45;
	public MaterialCardView card60;
	public ImageView check5;
	public ImageView check10;
	public ImageView check15;
	public ImageView check20;
	public ImageView check30;
	public ImageView check45;
	public ImageView check60;

	/**
	 * Pairs a goal value with the card and check icon that represent it, so styling and click
	 * handling can loop over one array.
	 */
	public static final class StudyGoalOption
	{
		public final int goal;
		public final MaterialCardView card;
		public final ImageView check;

		public StudyGoalOption(int goal, MaterialCardView card, ImageView check)
		{
			this.goal = goal;
			this.card = card;
			this.check = check;
		}
	}

	/**
	 * Any id missing from the layout leaves its field null; later steps skip those options instead
	 * of failing.
	 */
	private void bindViews(View root)
	{
		card10 = root.findViewById(R.id.daily_study_goal_option_10_card);
		check10 = root.findViewById(R.id.daily_study_goal_option_10_check);
		card15 = root.findViewById(R.id.daily_study_goal_option_15_card);
		check15 = root.findViewById(R.id.daily_study_goal_option_15_check);
		card20 = root.findViewById(R.id.daily_study_goal_option_20_card);
		check20 = root.findViewById(R.id.daily_study_goal_option_20_check);
		card30 = root.findViewById(R.id.daily_study_goal_option_30_card);
		check30 = root.findViewById(R.id.daily_study_goal_option_30_check);
		card45 = root.findViewById(R.id.daily_study_goal_option_45_card);
		check45 = root.findViewById(R.id.daily_study_goal_option_45_check);
		card5 = root.findViewById(R.id.daily_study_goal_option_5_card);
		check5 = root.findViewById(R.id.daily_study_goal_option_5_check);
		card60 = root.findViewById(R.id.daily_study_goal_option_60_card);
		check60 = root.findViewById(R.id.daily_study_goal_option_60_check);
	}

	public static DailyStudyGoalDialogFragment newInstance()
	{
		return new DailyStudyGoalDialogFragment();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_main_daily_study_goal_bottom_sheet, container, false);
		bindViews(root);
		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Must run after bindViews, because each option stores the card and check references that
		// exist when it is built.
		goalOptions = createOptions();
		attachClickListeners();
		applySelection(DailyGoal.getGoalMinutes(requireContext()));
	}

	public final void applySelection(int goalMinutes)
	{
		// The input is normalized first, so a value DailyGoal rejects is shown as whatever value
		// validGoalMinutes maps it to.
		int validMinutes = DailyGoal.validGoalMinutes(goalMinutes);

		if (goalOptions == null)
		{
			return;
		}

		for (StudyGoalOption option : goalOptions)
		{
			if (option == null)
			{
				continue;
			}

			// Exactly the options whose goal equals the normalized minutes are drawn selected; all
			// others get the plain style.
			styleOption(option.card,
				option.check,
				validMinutes == option.goal);
		}
	}

	/**
	 * Cards with a missing view are skipped so a partial layout does not throw.
	 */
	public final void styleOption(MaterialCardView card, ImageView check, boolean selected)
	{
		if (card == null
			|| check == null)
		{
			return;
		}

		card.setCardBackgroundColor(MaterialColors.getColor(card,
			selected ? R.attr.colorSurfaceContainerHigh : R.attr.colorSurface));
		card.setStrokeColor(MaterialColors.getColor(card,
			selected ? com.yalantis.ucrop.R.attr.colorPrimary : R.attr.colorOutlineVariant));
		card.setStrokeWidth(dpToPx(selected ? 3 : 1));
		// INVISIBLE rather than GONE keeps the icon's space, so card sizes do not shift when the
		// selection moves.
		check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}

	public final StudyGoalOption[] createOptions()
	{
		return new StudyGoalOption[]
			{
				new StudyGoalOption(5, card5, check5),
				new StudyGoalOption(10, card10, check10),
				new StudyGoalOption(15, card15, check15),
				new StudyGoalOption(20, card20, check20),
				new StudyGoalOption(30, card30, check30),
				new StudyGoalOption(45, card45, check45),
				new StudyGoalOption(60, card60, check60)
			};
	}

	/**
	 * Rounds the density-scaled size, e.g. 3 dp on a 2.0 density screen gives 6 px. It needs an
	 * attached fragment because requireContext throws otherwise.
	 */
	public final int dpToPx(int dp)
	{
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			dp,
			requireContext().getResources().getDisplayMetrics()));
	}

	/**
	 * Order matters: the value is saved before the listener runs, so a listener that reads
	 * DailyGoal already sees the new goal.
	 */
	public final void selectGoal(int goalMinutes)
	{
		int selectedMinutes = DailyGoal.validGoalMinutes(goalMinutes);
		DailyGoal.setGoalMinutes(requireContext(), selectedMinutes);
		applySelection(selectedMinutes);

		if (selectionListener != null)
		{
			selectionListener.onGoalSelected(selectedMinutes);
		}

		// Allowing state loss avoids an exception if the tap arrives after the host has saved its
		// state.
		dismissAllowingStateLoss();
	}

	public final void attachClickListeners()
	{
		if (goalOptions == null)
		{
			return;
		}

		for (StudyGoalOption option : goalOptions)
		{
			if (option == null
				|| option.card == null)
			{
				continue;
			}

			// The lambda captures this option, so each card reports its own goal value.
			option.card.setOnClickListener(view -> onOptionClicked(option, view));
		}
	}

	public final void onOptionClicked(StudyGoalOption option, View view)
	{
		selectGoal(option.goal);
	}

	public void setSelectionListener(StudyGoalSelectedListener listener)
	{
		selectionListener = listener;
	}
}
