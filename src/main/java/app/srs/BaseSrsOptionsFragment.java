/*
 * Drives a dialog with two sliders that set when a selection of items is next due for review under
 * two skills, and writes the chosen schedule through an SrsScheduler that each subclass supplies.
 * onCreateView binds the views, loads the selection and the saved intervals from the arguments,
 * and wires the listeners last. Slider moves update pending positions and day counts, and the
 * apply and reset buttons write to the scheduler, then report back after a short main-thread
 * delay. The applied, pending, sync and lock state for each side lives in public fields that
 * updateButtonStates reads to enable buttons. requireCallback finds collaborators by walking the
 * fragment tree before falling back to the activity.
 */
package app.srs;

import android.animation.Animator;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Shared shell for advanced SRS options dialogs. Feature fragments describe which skills are shown;
 * schedule adjustments still go through the common scheduler methods.
 */
public abstract class BaseSrsOptionsFragment extends DialogFragment {

    /**
     * Days for each slider position, where index 0 means today. updatePhraseText hard-codes the
     * same day count for each position, so the two must change together, and nearestIntervalIndex
     * maps a day count from the arguments back to an index here.
     */
    public static final int[] REVIEW_INTERVALS = {0, 1, 2, 3, 5, 7, 10, 15, 30, 60, 90, 180, 360};

    public ContentLoadingProgressBar loadingProgressBar;
    public TextView selectedElementText;

    public MaterialButton primaryIconButton;
    public TextView primaryTitleText;
    public Slider primarySlider;
    public TextView primaryPhraseText;
    public MaterialButton primaryApplyButton;

    public MaterialButton secondaryIconButton;
    public TextView secondaryTitleText;
    public Slider secondarySlider;
    public TextView secondaryPhraseText;
    public MaterialButton secondaryApplyButton;

    public View advancedActionsContainer;
    public MaterialButton advancedOptionsButton;
    public MaterialButton helpButton;
    public MaterialButton resetButton;

    public SrsScheduler scheduler;
    /**
     * Raw selected item ids, refilled from the selection group in onCreateView. hasUnsyncedItems
     * and applyToScheduler read the entries back as Integer, so anything added must be an Integer.
     */
    public final ArrayList selectedItemIds = new ArrayList();

    /**
     * Slider positions, as indices into REVIEW_INTERVALS: applied is the last position written or
     * taken from the arguments, and pending is where the slider is now.
     */
    public int appliedPrimaryInterval = 0;
    public int appliedSecondaryInterval = 0;
    public int pendingPrimaryInterval = 0;
    public int pendingSecondaryInterval = 0;
    /**
     * Day counts for the current slider positions; updatePhraseText sets them, and applyChanges
     * passes them as due days.
     */
    public int primaryDays = 0;
    public int secondaryDays = 0;

    /**
     * Applied becomes true once a side has a value, either from an argument or from a successful
     * apply. needsSync marks selected items that have no active card. locked disables that side's
     * apply button while a write settles.
     */
    public boolean primaryApplied = false;
    public boolean secondaryApplied = false;
    public boolean primaryNeedsSync = false;
    public boolean secondaryNeedsSync = false;
    public boolean primaryLocked = false;
    public boolean secondaryLocked = false;
    /**
     * True during a reset; setBusy uses it to disable every input.
     */
    public boolean busy = false;

    /**
     * Must run before any method that touches these fields. onCreateView skips it when the
     * coordinator check fails, so the fields stay null in that case.
     */
    private void bindViews(View view) {
        loadingProgressBar = (ContentLoadingProgressBar) view.findViewById(R.id.loading_progressbar);
        selectedElementText = (TextView) view.findViewById(R.id.selected_element);
        primaryIconButton = (MaterialButton) view.findViewById(R.id.primary_skill_title_icon);
        primaryTitleText = (TextView) view.findViewById(R.id.primary_skill_title_text);
        primarySlider = (Slider) view.findViewById(R.id.primary_skill_seekbar);
        primaryPhraseText = (TextView) view.findViewById(R.id.primary_skill_phrase);
        primaryApplyButton = (MaterialButton) view.findViewById(R.id.primary_skill_apply_changes_button);
        secondaryIconButton = (MaterialButton) view.findViewById(R.id.secondary_skill_title_icon);
        secondaryTitleText = (TextView) view.findViewById(R.id.secondary_skill_title_text);
        secondarySlider = (Slider) view.findViewById(R.id.secondary_skill_seekbar);
        secondaryPhraseText = (TextView) view.findViewById(R.id.secondary_skill_phrase);
        secondaryApplyButton = (MaterialButton) view.findViewById(R.id.secondary_skill_apply_changes_button);
        advancedActionsContainer = view.findViewById(R.id.advanced_actions_container);
        advancedOptionsButton = (MaterialButton) view.findViewById(R.id.advanced_options_button);
        helpButton = (MaterialButton) view.findViewById(R.id.help_button);
        resetButton = (MaterialButton) view.findViewById(R.id.reset_button);
    }

    /**
     * SkillSliderListener calls this for every change on either slider; primary tells which slider
     * changed.
     */
    public static void onSliderChanged(BaseSrsOptionsFragment fragment, boolean primary, Slider slider, float value, boolean fromUser) {
        fragment.applySliderValue(primary, slider, value, fromUser);
    }

    /**
     * Looks for a fragment of the given type in the parent fragment manager, or null if the manager is unavailable.
     */
    public final Object findFragmentInParentManager(Class type) {
        try {
            // getParentFragmentManager throws IllegalStateException when the fragment is not
            // attached to a manager, and that case is reported as no match.
            return findFragmentIn(type, getParentFragmentManager().getFragments());
        } catch (IllegalStateException exception) {
            return null;
        }
    }

    /**
     * Searches the given fragments and their children, depth first, skipping this fragment.
     */
    public final Object findFragmentIn(Class type, List fragments) {
        // Unchecked cast of a list that comes from a FragmentManager. Each fragment is tested
        // before its children, so a match closer to the root wins.
        for (Fragment fragment : (List<Fragment>) fragments) {
            // Skipping this instance keeps a subclass that itself implements the type from
            // resolving to itself. Null entries are passed over.
            if (fragment != null && fragment != this) {
                if (type.isInstance(fragment)) {
                    return type.cast(fragment);
                }
                Object found = findFragmentIn(type, fragment.getChildFragmentManager().getFragments());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Resolves the callback from the target fragment, the parent fragment, the fragment tree, then the activity.
     */
    public final Object requireCallback(Class type) {
        // Lookup order is the target fragment, the parent fragment, the fragment tree, then getActivity(),
        // and the first match is returned.
        Fragment targetFragment = getTargetFragment();
        // isInstance is false for null, so a missing target or parent falls through to the next
        // step.
        if (type.isInstance(targetFragment)) {
            return type.cast(targetFragment);
        }
        Fragment parentFragment = getParentFragment();
        if (type.isInstance(parentFragment)) {
            return type.cast(parentFragment);
        }
        Object found = findFragmentInParentManager(type);
        if (found != null) {
            return found;
        }
        // If nothing else matched, the result of getActivity() must be of the type, or an
        // IllegalStateException names both classes.
        if (!type.isInstance(getActivity())) {
            throw new IllegalStateException(getClass().getSimpleName() + " requires a target fragment implementing "
                    + type.getSimpleName() + ".");
        }
        return type.cast(getActivity());
    }

    /**
     * Sets the icon and title resources for one side from the skill. onCreateView calls it once
     * per side, after bindViews.
     */
    public final void bindSkillHeader(boolean primary, SkillInfo skill) {
        MaterialButton button = primary ? primaryIconButton : secondaryIconButton;
        TextView title = primary ? primaryTitleText : secondaryTitleText;
        button.setIconResource(SkillInfo.getIconRes(skill));
        title.setText(SkillInfo.getTitleRes(skill));
    }

    /**
     * Converts each selected id to its decimal string, so 12 and 40 become "12" and "40". This
     * string list is the key list handed to findCardsForSkill.
     */
    public final ArrayList getSelectedItemKeys() {
        ArrayList result = new ArrayList();
        for (int i = 0; i < selectedItemIds.size(); i++) {
            result.add(String.valueOf(selectedItemIds.get(i)));
        }
        return result;
    }

    /**
     * A row counts as active when the etat column is absent, holds null or equals exactly 1. Any
     * other value, such as 0 or 2, is inactive.
     */
    public final boolean isRowActive(Cursor cursor) {
        int index = cursor.getColumnIndex("etat");
        return index < 0 || cursor.isNull(index) || cursor.getInt(index) == 1;
    }

    /**
     * Returns true when at least one selected item has no active card for the skill. Example: with
     * selection 5 and 8, and cards for 5 (active) and 8 (inactive), cardItemIds is {5}, so item 8
     * makes the result true. An empty selection returns false.
     */
    public final boolean hasUnsyncedItems(SkillInfo skill, ArrayList itemKeys) {
        ArrayList cards = scheduler.findCardsForSkill(SkillInfo.getSkillId(skill), itemKeys);
        ArrayList cardItemIds = new ArrayList();
        for (int i = 0; i < cards.size(); i++) {
            ReviewCard card = (ReviewCard) cards.get(i);
            // The long from getItemId is boxed to Long for contains, matching the Long values
            // added here. The check keeps an item with several cards from being added twice.
            if (ReviewCard.isActive(card) && !cardItemIds.contains(ReviewCard.getItemId(card))) {
                cardItemIds.add(Long.valueOf(ReviewCard.getItemId(card)));
            }
        }
        for (int i = 0; i < selectedItemIds.size(); i++) {
            // The Integer is widened to long and then boxed to Long, so the lookup compares values
            // of the same type.
            long itemId = ((Integer) selectedItemIds.get(i)).intValue();
            if (!cardItemIds.contains(Long.valueOf(itemId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one skill's schedule for the whole selection in three passes: collect the items that
     * already have a card, create cards for the rest, then query again and update every card.
     * Unlike hasUnsyncedItems, inactive cards count as existing here, so they are updated rather
     * than replaced.
     */
    public final void applyToScheduler(SkillInfo skill, int days, ArrayList itemKeys) {
        ArrayList cards = scheduler.findCardsForSkill(SkillInfo.getSkillId(skill), itemKeys);
        ArrayList cardItemIds = new ArrayList();
        for (int i = 0; i < cards.size(); i++) {
            ReviewCard card = (ReviewCard) cards.get(i);
            if (!cardItemIds.contains(ReviewCard.getItemId(card))) {
                cardItemIds.add(Long.valueOf(ReviewCard.getItemId(card)));
            }
        }

        for (int i = 0; i < selectedItemIds.size(); i++) {
            long itemId = ((Integer) selectedItemIds.get(i)).intValue();
            if (!cardItemIds.contains(Long.valueOf(itemId))) {
                // The returned card id is not kept; the second query below picks up the new card.
                scheduler.createCardForItem(itemId, SkillInfo.getSkillId(skill));
            }
        }

        // Must run after the creation loop, because reusing the first list would skip the cards
        // just created.
        cards = scheduler.findCardsForSkill(SkillInfo.getSkillId(skill), itemKeys);
        for (int i = 0; i < cards.size(); i++) {
            ReviewCard card = (ReviewCard) cards.get(i);
            // A zero interval becomes 1 and a zero grade becomes 4. A card with interval 0 and
            // grade 0 is written as grade 4, interval 1, while one with interval 6 and grade 3
            // keeps both. The factor is passed through unchanged, and days becomes the due offset.
            int interval = ReviewCard.getInterval(card) == 0 ? 1 : ReviewCard.getInterval(card);
            int grade = ReviewCard.getGrade(card) == 0 ? 4 : ReviewCard.getGrade(card);
            scheduler.updateCard(ReviewCard.getCardId(card), grade, interval, ReviewCard.getFactor(card), days);
        }
    }

    public final boolean canApplyPrimary() {
        return canApply(true);
    }

    public final boolean canApplySecondary() {
        return canApply(false);
    }

    /**
     * True when the slider has moved off the applied position, when the side was never applied, or
     * when some selected items still lack an active card. Example: applied 5, pending 5, applied
     * flag set and no sync needed gives false; moving the slider to 6 gives true.
     */
    public final boolean canApply(boolean primary) {
        int current = primary ? pendingPrimaryInterval : pendingSecondaryInterval;
        int applied = primary ? appliedPrimaryInterval : appliedSecondaryInterval;
        boolean alreadyApplied = primary ? primaryApplied : secondaryApplied;
        boolean needsSync = primary ? primaryNeedsSync : secondaryNeedsSync;
        return current != applied || !alreadyApplied || needsSync;
    }

    /**
     * Scans linearly for the position whose day count is closest to days; the strict comparison
     * keeps the earlier index on a tie. So 4 days, which is 1 away from both 3 and 5, gives index
     * 3; 12 gives 6 (10 days); 1000 gives 12; and negative values give 0.
     */
    public final int nearestIntervalIndex(int days) {
        int nearest = 0;
        int nearestDistance = Math.abs(REVIEW_INTERVALS[0] - days);
        for (int i = 1; i < REVIEW_INTERVALS.length; i++) {
            int distance = Math.abs(REVIEW_INTERVALS[i] - days);
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * The group has no items, so apply and reset stay disabled for it.
     */
    public final SelectionGroup emptySelectionGroup() {
        return new SelectionGroup("", new ArrayList());
    }

    /**
     * The title is the count followed by the localized items label, so three ids give "3 " plus
     * that label. The list itself is stored without a copy.
     */
    public final SelectionGroup selectionGroupOf(ArrayList itemIds) {
        return new SelectionGroup(itemIds.size() + " " + getString(R.string.items), itemIds);
    }

    public final SelectionGroup singleItemGroup(String title, int itemId) {
        ArrayList itemIds = new ArrayList();
        // Autoboxed to Integer, which is what selectedItemIds needs.
        itemIds.add(itemId);
        return new SelectionGroup(title, itemIds);
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    public final void openFragment(DialogFragment fragment) {
        if (getActivity() != null) {
            JaSenseiApplication.showDialogFragment(getActivity(), fragment, false);
        }
    }

    /**
     * Recomputes both sync flags with one scheduler query per side. With no scheduler or no
     * selection, both flags are cleared, and canApply then depends only on the interval and the
     * applied flag.
     */
    public final void updateChangeFlags() {
        if (scheduler == null || selectedItemIds.isEmpty()) {
            primaryNeedsSync = false;
            secondaryNeedsSync = false;
        } else {
            ArrayList itemKeys = getSelectedItemKeys();
            primaryNeedsSync = hasUnsyncedItems(getPrimarySkill(), itemKeys);
            secondaryNeedsSync = hasUnsyncedItems(getSecondarySkill(), itemKeys);
        }
    }

    /**
     * The guard returns before any locking, so a tap that changes nothing leaves all state as it
     * was. The scheduler writes run at once on the calling thread; only the notification, toast
     * and unlock are delayed.
     */
    public final void applyChanges(boolean primary) {
        if (scheduler == null || selectedItemIds.isEmpty() || !canApply(primary)) {
            return;
        }
        // Locks only this side's apply button before writing, so it cannot be tapped again while
        // the write settles.
        setApplyLock(primary, true);
        ArrayList itemKeys = getSelectedItemKeys();

        if (primary) {
            applyToScheduler(getPrimarySkill(), primaryDays, itemKeys);
            // Pending becomes applied and sync is cleared, so canApply stays false until the
            // slider moves again.
            appliedPrimaryInterval = pendingPrimaryInterval;
            primaryApplied = true;
            primaryNeedsSync = false;
        } else {
            applyToScheduler(getSecondarySkill(), secondaryDays, itemKeys);
            appliedSecondaryInterval = pendingSecondaryInterval;
            secondaryApplied = true;
            secondaryNeedsSync = false;
        }

        // Runs 100 ms later on the main looper, and the check inside skips everything if the
        // fragment was removed in the meantime. onChangesApplied gets true only for the side that
        // was written.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BaseSrsOptionsFragment.this.isAdded() && BaseSrsOptionsFragment.this.getContext() != null) {
                    onChangesApplied(primary, !primary);
                    Toast.makeText(BaseSrsOptionsFragment.this.getActivity(), R.string.modification_applied, Toast.LENGTH_LONG).show();
                    BaseSrsOptionsFragment.this.setApplyLock(primary, false);
                }
            }
        }, 100);
    }

    /**
     * Resets every selected item in one scheduler call and keeps the dialog busy until it
     * dismisses itself; busy is not cleared here because the dialog then closes.
     */
    public final void performReset() {
        if (selectedItemIds.isEmpty() || scheduler == null) {
            return;
        }
        setBusy(true);
        scheduler.resetItems(selectedItemIds);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BaseSrsOptionsFragment.this.isAdded() && BaseSrsOptionsFragment.this.getContext() != null) {
                    // Both flags are true because resetItems is not limited to one skill.
                    onChangesApplied(true, true);
                    Toast.makeText(BaseSrsOptionsFragment.this.getActivity(), R.string.srs_reset_done, Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
        }, 100);
    }

    /**
     * Maps a slider position to a localized phrase and a day count; each case's count equals
     * REVIEW_INTERVALS at that index. A position outside 0 to 12 matches no case, leaves the text
     * as it was and records 0 days.
     */
    public final void updatePhraseText(boolean primary, int sliderPosition) {
        TextView textView = primary ? primaryPhraseText : secondaryPhraseText;
        int days = 0;
        switch (sliderPosition) {
            case 0:
                textView.setText(R.string.srs_next_review_today);
                days = 0;
                break;
            case 1:
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_one_day)));
                days = 1;
                break;
            case 2:
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_two_days)));
                days = 2;
                break;
            case 3:
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_three_days)));
                days = 3;
                break;
            case 4:
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_five_days)));
                days = 5;
                break;
            case 5:
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_seven_days)));
                days = 7;
                break;
            case 6:
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_ten_days)));
                days = 10;
                break;
            case 7:
                // Position 7 is 15 days but is shown with the two-weeks phrase.
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_two_weeks)));
                days = 15;
                break;
            case 8:
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_one_month)));
                days = 30;
                break;
            case 9:
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_two_months)));
                days = 60;
                break;
            case 10:
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_three_months)));
                days = 90;
                break;
            case 11:
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_six_months)));
                days = 180;
                break;
            case 12:
                textView.setText(getString(R.string.srs_next_review_in, getString(R.string.duration_one_year)));
                // Position 12 is 360 days, shown as one year.
                days = 360;
                break;
        }
        if (primary) {
            primaryDays = days;
        } else {
            secondaryDays = days;
        }
    }

    /**
     * Also disables the sliders and the help and advanced buttons. Apply and reset follow through
     * updateButtonStates, which reads busy.
     */
    public final void setBusy(boolean isBusy) {
        busy = isBusy;
        if (isBusy) {
            loadingProgressBar.show();
        } else {
            loadingProgressBar.hide();
        }
        advancedOptionsButton.setEnabled(!isBusy);
        helpButton.setEnabled(!isBusy);
        primarySlider.setEnabled(!isBusy);
        secondarySlider.setEnabled(!isBusy);
        updateButtonStates();
    }

    /**
     * The lock is kept apart from busy, so one side can be applying while the other stays usable.
     */
    public final void setApplyLock(boolean primary, boolean locked) {
        if (primary) {
            primaryLocked = locked;
        } else {
            secondaryLocked = locked;
        }
        updateButtonStates();
    }

    /**
     * Runs after every state change. Reset needs only a selection and no busy state, while each
     * apply button also needs its side unlocked and canApply true.
     */
    public final void updateButtonStates() {
        boolean noSelection = selectedItemIds.isEmpty();
        resetButton.setEnabled(!busy && !noSelection);
        primaryApplyButton.setEnabled(!busy && !primaryLocked && !noSelection && canApplyPrimary());
        secondaryApplyButton.setEnabled(!busy && !secondaryLocked && !noSelection && canApplySecondary());
    }

    public final void toggleAdvancedActions() {
        // Visibility stays VISIBLE while the hide animation runs, so a second tap during it starts
        // another hide rather than a show.
        if (advancedActionsContainer.getVisibility() == View.VISIBLE) {
            hideAdvancedActions();
        } else {
            showAdvancedActions();
        }
    }

    public final void showAdvancedActions() {
        // The container must be visible before playOn, or the fade-in would run on a hidden view.
        advancedActionsContainer.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInDown)
                .duration(220)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animation) {
                        // Sets full alpha when the animation starts, undoing any transparency left
                        // by an earlier fade-out.
                        advancedActionsContainer.setAlpha(1f);
                    }
                })
                .playOn(advancedActionsContainer);
    }

    public final void hideAdvancedActions() {
        YoYo.with(Techniques.FadeOutUp)
                .duration(180)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animation) {
                        // GONE is set only after the fade ends; setting it earlier would cut the
                        // animation off.
                        advancedActionsContainer.setVisibility(View.GONE);
                    }
                })
                .playOn(advancedActionsContainer);
    }

    /**
     * The reset and both apply buttons must first pass checkPremiumFeature, which shows its own
     * toast when it refuses; the help and advanced buttons are not gated.
     */
    public final void bindClickListeners() {
        advancedOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAdvancedActions();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseSrsOptionsFragment.this.onHelpClicked();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPremiumFeature()) {
                    showResetDialog();
                }
            }
        });

        primaryApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPremiumFeature()) {
                    applyChanges(true);
                }
            }
        });

        secondaryApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPremiumFeature()) {
                    applyChanges(false);
                }
            }
        });
    }

    /**
     * onCreateView calls this after the initial setValue calls, so setting the saved positions
     * does not go through applySliderValue.
     */
    public final void attachSliderListener(boolean primary) {
        (primary ? primarySlider : secondarySlider).addOnChangeListener(new SkillSliderListener(this, primary));
    }

    /**
     * Slider values are floats, and rounding gives the position, so 4.9999 becomes 5. fromUser is
     * not checked, so a programmatic setValue made after the listener is attached also updates
     * pending state.
     */
    public final void applySliderValue(boolean primary, Slider slider, float value, boolean fromUser) {
        int position = Math.round(value);
        if (primary) {
            pendingPrimaryInterval = position;
        } else {
            pendingSecondaryInterval = position;
        }
        updatePhraseText(primary, position);
        updateButtonStates();
    }

    /**
     * Only the dialog's positive button calls performReset; cancel just closes it.
     */
    public final void showResetDialog() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.srs_reset_dialog_title);
        builder.setMessage(R.string.srs_reset_dialog_message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.kanji_search_reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                performReset();
            }
        });
        builder.show();
    }

    public final boolean checkPremiumFeature() {
        // Returns false without a toast when getActivity() is null. A non-premium user gets a toast and
        // false.
        if (getActivity() == null) {
            return false;
        }
        if (JaSenseiApplication.isPremium(getActivity())) {
            return true;
        }
        Toast.makeText(getActivity(), R.string.srs_modification_feature_premium, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * getArguments is checked for null before the key lookup.
     */
    public final boolean hasArgument(String key) {
        return getArguments() != null && getArguments().containsKey(key);
    }

    /**
     * Argument values are day counts, converted to a slider position, and a missing key gives
     * position 0. Example: 12 days gives position 6 (10 days).
     */
    public final int intervalFromArgument(String key) {
        return hasArgument(key) ? nearestIntervalIndex(getArguments().getInt(key, 0)) : 0;
    }

    /**
     * Holds one skill's id for scheduler calls and the resource ids for its header icon and title.
     */
    public static class SkillInfo {
        public final int skillId;
        public final int titleRes;
        public final int iconRes;

        public SkillInfo(int skillId, int titleRes, int iconRes) {
            this.skillId = skillId;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public static int getSkillId(SkillInfo skill) {
            return skill.skillId;
        }

        public static int getIconRes(SkillInfo skill) {
            return skill.iconRes;
        }

        public static int getTitleRes(SkillInfo skill) {
            return skill.titleRes;
        }
    }

    /**
     * Holds the title for the selected-element text and the ids to act on, with the list held by
     * reference.
     */
    public static class SelectionGroup {
        public final String title;
        public final ArrayList itemIds;

        public SelectionGroup(String title, ArrayList itemIds) {
            this.title = title;
            this.itemIds = itemIds;
        }

        public static String getTitle(SelectionGroup selection) {
            return selection.title;
        }

        public static ArrayList getItemIds(SelectionGroup selection) {
            return selection.itemIds;
        }
    }

    /**
     * Generic review card exposed to shared subclass code.
     */
    public static class ReviewCard {
        /**
         * These fields are read through the static getters, and applyToScheduler uses interval,
         * grade and factor as the base for updateCard.
         */
        public final long cardId;
        public final long itemId;
        public final int interval;
        public final int grade;
        public final float factor;
        /**
         * Only hasUnsyncedItems checks this flag; applyToScheduler updates inactive cards as well.
         */
        public final boolean active;

        public ReviewCard(long cardId, long itemId, int interval, int grade, float factor, boolean active) {
            this.cardId = cardId;
            this.itemId = itemId;
            this.interval = interval;
            this.grade = grade;
            this.factor = factor;
            this.active = active;
        }

        public static long getCardId(ReviewCard card) {
            return card.cardId;
        }

        public static long getItemId(ReviewCard card) {
            return card.itemId;
        }

        public static int getInterval(ReviewCard card) {
            return card.interval;
        }

        public static int getGrade(ReviewCard card) {
            return card.grade;
        }

        public static float getFactor(ReviewCard card) {
            return card.factor;
        }

        public static boolean isActive(ReviewCard card) {
            return card.active;
        }
    }

    /**
     * Scheduler contract used to read, create, update and reset review cards.
     */
    public interface SrsScheduler {
        /**
         * itemIds are the string keys from getSelectedItemKeys.
         */
        ArrayList findCardsForSkill(int skillId, ArrayList itemIds);

        /**
         * cardId is boxed from ReviewCard's long, and dueDays is the day count chosen on the
         * slider.
         */
        void updateCard(Long cardId, int grade, int interval, float factor, int dueDays);

        /**
         * Receives the raw selectedItemIds list, not the string keys.
         */
        void resetItems(ArrayList itemIds);

        long createCardForItem(long itemId, int skillId);
    }

    /**
     * The window feature is requested before any content is set. If requireCoordinator fails, the
     * dialog is dismissed and the unbound view is returned without touching any field. Otherwise
     * the selection and the argument-based intervals are loaded, the sync flags are computed and
     * the sliders are set, with the listeners attached last.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.fragment_base_selection_srs_options, container, false);
        try {
            requireCoordinator();
        } catch (IllegalStateException exception) {
            Log.w("SelectionSrsOptions", "Dismiss restored SRS dialog without coordinator.", exception);
            dismissAllowingStateLoss();
            return view;
        }
        bindViews(view);

        bindSkillHeader(true, getPrimarySkill());
        bindSkillHeader(false, getSecondarySkill());

        setupDialogContent();
        scheduler = createScheduler();
        // Cleared before refilling, so a recreated view does not append to the old ids.
        selectedItemIds.clear();
        SelectionGroup selection = getSelectionGroup();
        if (selection != null) {
            selectedItemIds.addAll(SelectionGroup.getItemIds(selection));
            if (SelectionGroup.getTitle(selection) != null && !SelectionGroup.getTitle(selection).isEmpty()) {
                selectedElementText.setText(SelectionGroup.getTitle(selection));
            }
        }

        // A side counts as applied whenever its argument key is present, whatever its value.
        primaryApplied = hasArgument(getPrimaryArgKey());
        secondaryApplied = hasArgument(getSecondaryArgKey());
        appliedPrimaryInterval = intervalFromArgument(getPrimaryArgKey());
        appliedSecondaryInterval = intervalFromArgument(getSecondaryArgKey());
        pendingPrimaryInterval = appliedPrimaryInterval;
        pendingSecondaryInterval = appliedSecondaryInterval;

        // Needs the scheduler and selectedItemIds set above.
        updateChangeFlags();

        // These are set before the listeners are attached, so they do not reach applySliderValue;
        // updatePhraseText is called directly instead to fill the phrases and day counts.
        primarySlider.setValue(appliedPrimaryInterval);
        secondarySlider.setValue(appliedSecondaryInterval);
        updatePhraseText(true, appliedPrimaryInterval);
        updatePhraseText(false, appliedSecondaryInterval);

        bindClickListeners();
        attachSliderListener(true);
        attachSliderListener(false);

        updateButtonStates();
        return view;
    }

    /**
     * Releases and then clears the scheduler, so later calls to updateChangeFlags, applyChanges or
     * performReset return early.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        releaseScheduler();
        scheduler = null;
    }

    /**
     * The width ratio depends on the screen_is_large resource: 40 percent of the width on large
     * screens and 93 percent otherwise.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                app.display.DialogWindowUtils.applyDialogStyle(this, app.display.DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                app.display.DialogWindowUtils.applyDialogStyle(this, app.display.DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }

    /**
     * Called once per onCreateView, after setupDialogContent.
     */
    public abstract SrsScheduler createScheduler();

    public abstract SkillInfo getPrimarySkill();

    public abstract SkillInfo getSecondarySkill();

    /**
     * May return null, which leaves the selection empty.
     */
    public abstract SelectionGroup getSelectionGroup();

    /**
     * Names the argument that holds the primary side's day count; its presence also marks that
     * side as applied.
     */
    public abstract String getPrimaryArgKey();

    public abstract String getSecondaryArgKey();

    public abstract void setupDialogContent();

    public abstract void onHelpClicked();

    /**
     * Called on the main thread after a write: one side is true after an apply, and both are true
     * after a reset.
     */
    public abstract void onChangesApplied(boolean primaryUpdated, boolean secondaryUpdated);

    /**
     * Throwing IllegalStateException here makes onCreateView dismiss the dialog.
     */
    public abstract void requireCoordinator();

    /**
     * Called from onDestroy before scheduler is set to null.
     */
    public abstract void releaseScheduler();
}
