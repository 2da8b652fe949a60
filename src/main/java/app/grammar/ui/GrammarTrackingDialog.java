/*
 * Lets the user set how well one grammar entry is understood, using a slider that starts at the
 * stored tracking value, and saves the choice. onCreateView opens a GrammarDao and reads the entry
 * whose id comes in the arguments. It puts the entry's value on the slider and on a coloured
 * label, which then follows the slider as it moves. Apply writes the rounded value to the
 * database, reports it to the target fragment through TrackingListener and records it with
 * GrammarTrackingSync. When the device is online and a user is signed in, it also starts an
 * upload. The cursor opened in onCreateView is closed in onDestroy.
 */
package app.grammar.ui;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;


import app.database.GrammarDao;
import app.display.DialogWindowUtils;
import app.grammar2.GrammarEntry;
import app.grammar2.GrammarTrackingSync;
import app.model2.SessionHelper;
import androidx.core.content.res.ResourcesCompat;

/**
 * The target fragment must implement TrackingListener, since onCreateView casts
 * getTargetFragment() to that type.
 */
public class GrammarTrackingDialog extends DialogFragment {
    // Listener interface
    public interface TrackingListener {
        /**
         * Receives the entry id and the rounded slider value right after the database row has been
         * updated.
         */
        void onTrackingChanged(long grammarId, int progress);
    }

    public TrackingListener listener;

    // Database and item
    public Cursor cursor;
    /**
     * Opened in onCreateView and kept open so the apply handler can write through it.
     */
    public GrammarDao database;
    /**
     * Stays null when no single row matched the argument id, and the apply handler then only
     * closes the dialog.
     */
    public GrammarEntry progress;

    // UIs
    public ScrollView scrollView;
    public TextView titleView, descriptionView;
    public LinearLayout seekbarArea;
    public TextView progressSentence;
    public Slider progressSeekbar;
    public MaterialButton applyButton;

    /**
     * Static entry point that lets SeekBarChangeForwarder reach the private updateFromSlider of a
     * given dialog.
     */
    public static void onSliderChanged(GrammarTrackingDialog dialog, Slider slider, float value, boolean fromUser) {
        dialog.updateFromSlider(slider, value, fromUser);
    }

    /**
     * Method to bind the layout fields to inner variables.
     *
     * @param view The main layout view.
     */
    private void bindViews(View view) {
        scrollView = view.findViewById(R.id.scroll_view);
        titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        descriptionView = view.findViewById(R.id.description);
        seekbarArea = view.findViewById(R.id.seekbar_area);
        progressSentence = view.findViewById(R.id.progress_sentence);
        progressSeekbar = view.findViewById(R.id.progress_seekbar);
        applyButton = view.findViewById(R.id.apply_button);
    }

    private void updateFromSlider(Slider slider, float value, boolean fromUser) {
        // The slider reports a float, so the value is rounded to the nearest whole step before the
        // label is chosen; 2.4 shows level 2 and 2.5 shows level 3.
        showUnderstanding(Math.round(value));
    }

    /**
     * Shows the understanding label for a tracking value.
     *
     * @param value The tracking value.
     */
    public final void showUnderstanding(int value) {
        // Only 0 to 3 have a case; any other value leaves the label text and colour unchanged.
        switch (value) {
            case 0:
                progressSentence.setText(R.string.not_learned_yet);
                // Colours are read through getActivity(), so this must run while the fragment is
                // attached.
                progressSentence.setTextColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.ja_black, null));
                break;
            case 1:
                progressSentence.setText(getString(R.string.tracking_fundamental_understanding));
                progressSentence.setTextColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.ja_red, null));
                break;
            case 2:
                progressSentence.setText(getString(R.string.tracking_good_understanding));
                progressSentence.setTextColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.ja_orange_vivid, null));
                break;
            case 3:
                progressSentence.setText(getString(R.string.tracking_proficient_understanding));
                progressSentence.setTextColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.ja_green, null));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Hides the frame and the title.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Default layout of the fragment
        View view = inflater.inflate(R.layout.fragment_grammar_tracking, container, false);

        // Access the parent listener
        listener = (TrackingListener) getTargetFragment();

        // Database to get data
        database = new GrammarDao(getActivity());
        database.open();

        // Assign items
        bindViews(view);

        // A missing key reads as the default 1 and passes this test, but the second read has no
        // default and gives 0, so the inner test skips the lookup; a stored id of 0 or less fails
        // here.
        if (getArguments() != null && getArguments().getLong("args_selected_grammar_id", 1L) > 0L) {
            long selectedId = getArguments().getLong("args_selected_grammar_id");

            // Get grammar/progress from ID
            if (selectedId > 0) {
                cursor = database.findById(selectedId);
                // Exactly one row must match; zero or several rows leave progress null and the
                // slider untouched.
                if (cursor.getCount() == 1) {
                    // Instantiate Grammar item
                    progress = new GrammarEntry(cursor);

                    // Show the tracking value on the slider
                    progressSeekbar.setValue(progress.getTracking());

                    // Show the correct progress item
                    showUnderstanding(progress.getTracking());
                }
            }
        }

        // SeekBarChangeForwarder routes its onValueChange callbacks to showUnderstanding, keeping the label in
        // step with the slider.
        progressSeekbar.addOnChangeListener(new SeekBarChangeForwarder(this));
        progressSeekbar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            public void a(Slider slider) {
            }

            public void b(Slider slider) {
            }

            @Override
            public void onStartTrackingTouch(Slider slider) {
                a(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                b(slider);
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing was loaded, so there is no item to update
                if (progress == null) {
                    dismiss();
                    return;
                }

                // Lock the button
                applyButton.setEnabled(false);

                // Sends data to the DB
                int trackingValue = Math.round(progressSeekbar.getValue());
                // The button is disabled just before this so a second tap cannot write again; the
                // stored value is rounded the same way as the label.
                database.updateTracking(trackingValue, progress.getId());

                // Send the change to the parent
                listener.onTrackingChanged(progress.getId(), trackingValue);

                // Sync with online progression if needed
                if (trackingValue >= 0 && trackingValue <= 3) {
                    GrammarTrackingSync trackingLogic = new GrammarTrackingSync(getActivity());
                    // The item is recorded with GrammarTrackingSync whether or not an upload can
                    // start now.
                    trackingLogic.trackItem(progress.getId(), trackingValue);

                    // Sync online only when possible and a user is signed in
                    if (JaSenseiApplication.isNetworkAvailable(getActivity()) && SessionHelper.hasCurrentUser(getActivity())) {
                        // While an upload starts, the button is left disabled.
                        trackingLogic.syncPending(getActivity());
                    } else {
                        // No online sync for now, reactivate the button
                        applyButton.setEnabled(true);
                    }
                }

                // The dialog closes in every case once the value is saved.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        database.invalidateCache();
        // The cursor is still null when no valid id was given, hence the check before closing.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Enabling here undoes the lock set by the apply handler whenever the dialog returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reactivate the button
        applyButton.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Width ratio 0.93 on normal screens and 0.30 where screen_is_large is true; nothing is
        // sized when getActivity() returns null.
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.30f));
            }
        }
    }
}
