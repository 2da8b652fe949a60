/*
 * Shows one radical in a dialog with two panels: a list of kanji built on that radical, grouped by
 * JLPT level, Jouyou grade or Kentei level, and a drawing panel where the user traces the radical
 * and gets a score. onCreateView picks the radical from the arguments in this order: an element
 * string, a row id, a list of strings, then a list of integer ids; the two lists fill a horizontal
 * gallery. Later switches go through selectGalleryPosition or onStartReview2. Each switch builds a
 * new Radical, gives its stroke paths to the drawing views in refreshDrawingViews, then calls
 * reloadState, which resets the scores, reloads review status on a worker thread, rebinds the
 * listeners and rebuilds the list. Child dialogs call back through the implemented listener
 * interfaces, and onDestroy closes the database helpers and cursors that are still open.
 */
package app.kanji.skills;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Setup;
import com.dorrevio.android.jasensei.views.KanjiBackgroundGrid;
import com.dorrevio.android.jasensei.views.PrivoTorHelperAnimatedExampleView;
import com.dorrevio.android.jasensei.views.PrivoTorHelperStrokeStartingPointsView;
import com.dorrevio.android.jasensei.views.PrivoTorValidatorView2023;

import eu.davidea.fastscroller.FastScroller;

import java.util.ArrayList;
import java.util.Hashtable;

import app.database.DueSql;
import app.database.KanjiDb;
import app.database.KanjiReadingDao;
import app.database.KanjiTrackingQuery;
import app.database.NotesDao;
import app.database.RadicalDao;
import app.database.RadicalsDbAdapter;
import decoration.DividerDecoration;
import app.display.DialogWindowUtils;
import app.drawing.DrawingAdapter;
import app.kanji2.KanjiEntry;
import app.kanji5.KanjiGalleryAdapter;
import app.handwriting.ScoreResult;
import app.kanji.Radical;
import app.kanjisettings.KanjiPrefs;
import app.base.LocaleWrapper;
import app.notes3.NoteEditorFragment;
import app.prefs.AppPreferences;
import app.menudialogs.DrawingFeedbackFragment;
import app.radicals.learning.KanjiRowItem;
import app.radicals.learning.RadicalHeaderItem;
import app.radicals.learning.RadicalLearningItem;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Dialog fragment whose view and database fields are mostly assigned in onCreateView, so methods
 * that touch them expect that call to have run. It implements four callback interfaces so that the
 * list adapter and the child dialogs it opens can call back into it.
 */
public class RadicalLearningFragment extends DialogFragment implements RadicalKanjiFragment.StudyToggleListener, RadicalsDetailedOptionsFragment.OptionsUpdateListener, NoteEditorFragment.NoteSavedListener, DrawingAdapter.DrawingListener {

    // Controls
    public TextView closeDrawingButton;
    public ImageView eraseStrokeButton;
    public ImageView validateStrokesButton;
    public ImageView displayGridButton;
    public ImageView displayStartingPointsButton;
    public ImageView displayErrorFeedbackButton;
    public TextView strokeCounterText;
    /**
     * Its value is rounded to a whole stroke count and passed to the animated example's
     * drawProgress, both in refreshDrawingViews and in applyGridSize.
     */
    public Slider strokeSeekbar;

    // Layouts
    public RelativeLayout infoLayout;
    /**
     * Drawing panel, swapped with infoLayout by showInfoPanel and by the close button, each of
     * which acts only when the panel it reveals is GONE.
     */
    public RelativeLayout drawLayout;

    // Strokes drawing
    public PrivoTorValidatorView2023 drawingValidatorView;
    /**
     * True while the reference strokes of a failed attempt are on screen; validateDrawing flips
     * it, so a second failing validation clears the canvas instead of showing the reference again.
     */
    public boolean feedbackShown = false;
    public PrivoTorHelperAnimatedExampleView animatedExampleView;
    public PrivoTorHelperStrokeStartingPointsView startingPointsView;

    // Grid
    public KanjiBackgroundGrid backgroundGrid;

    // SRS
    public RadicalDao srsDao;
    /**
     * Passed as arguments to the SRS manager dialog in openSrsManager; loadStrokeStats resets both
     * to -1 at the start of each run.
     */
    public int recognitionInterval = -1;
    public int writingInterval = -1;
    /**
     * A new instance is created on every openSrsManager call, with this fragment as target and
     * request code 4.
     */
    public RadicalKanjiFragment srsManagerFragment;

    // DB passed to the top section, and drawing feedback dialog
    public NotesDao drawingDao;
    /**
     * Built once in onCreateView and replaced by a new instance on each feedback button click,
     * both times with request code 5.
     */
    public DrawingFeedbackFragment drawingFeedbackFragment;

    // Radical details
    public RadicalsDetailedOptionsFragment radicalSheetFragment; // Pop up displaying radical details
    public RadicalsDocumentationFragment radicalHelpFragment; // Pop up displaying radical usage help

    // Databases
    public KanjiDb radicalDao; // Kanji data
    public KanjiReadingDao kanjiStrokesDao; // Per-kanji data, loaded in batch for the list
    public KanjiTrackingQuery kanjiSrsDao; // Kanji SRS status
    public RadicalsDbAdapter kanjiDao; // Radicals data

    // Current radical
    public Cursor radicalCursor;
    public Radical currentRadical; // Current radical element

    /**
     * Review status of the current radical for recognition and writing, -1 when unknown;
     * reloadState and the worker in loadStrokeStats reset them, and the UI-thread part of
     * loadStrokeStats sets the loaded values.
     */
    public int recognitionScore = -1;
    public int writingScore = -1;
    /**
     * Number shown by showScoreAnimation over one of the three colored Lottie backgrounds below.
     */
    public TextView scoreText;
    /**
     * Used when the score is below 50.
     */
    public LottieAnimationView scoreBackgroundRed;
    /**
     * Used when the score is from 50 to 69.
     */
    public LottieAnimationView scoreBackgroundOrange;
    /**
     * Used when the score is 70 or more.
     */
    public LottieAnimationView scoreBackgroundGreen;

    // Infotable
    public RecyclerView listRecyclerView; // Recycler view for list
    /**
     * Recreated as a vertical LinearLayoutManager on every loadKanjiList call.
     */
    public RecyclerView.LayoutManager gridLayoutManager; // Layout manager
    /**
     * Rebuilt on every loadKanjiList call; null until the first list load, which updateTopSection
     * checks before doing anything.
     */
    public DrawingAdapter listAdapter;
    /**
     * Holds the top section and the header items; kanji rows are not added here directly but as
     * sub items of their header.
     */
    public ArrayList listItems;
    public FastScroller fastScroller;

    // Gallery
    public MaterialButton drawButton;
    public MaterialButton personalNoteButton;
    public MaterialButton optionsButton;
    public MaterialButton helpButton;
    /**
     * One instance created in onCreateView and reused by the note button and by
     * onPersonalNoteClick; its arguments bundle is replaced before each show.
     */
    public NoteEditorFragment personalNoteFragment;
    public SnapHelper gallerySnapHelper;
    public RecyclerView galleryRecyclerView;
    public LinearLayoutManager galleryLayoutManager;
    public KanjiGalleryAdapter galleryAdapter;
    /**
     * Stays open while the gallery adapter reads it; selectGalleryPosition moves it to the chosen
     * row to build the current radical, and onDestroy closes it.
     */
    public Cursor galleryCursor;
    /**
     * Set to true whenever a gallery selection is made, by a tap or by the forced first selection.
     */
    public boolean galleryScrolling = false;
    /**
     * Index of the selected gallery entry, -1 before any; selectGalleryPosition compares against
     * it to skip repeat selections unless forced.
     */
    public int galleryPosition = -1;

    /**
     * First entry of listItems, kept so its adapter position can be looked up and the row rebound
     * when a note is saved or review status arrives.
     */
    public RadicalLearningItem topSection;

    /**
     * Incremented on each loadStrokeStats call; the worker captures the new value, and its posted
     * UI update is applied only if the counter has not moved since, so only the latest call's
     * result is shown.
     */
    private int strokeStatsGeneration = 0;

    /**
     * Opens the detailed kanji sheet for a kanji tapped in the list. The fresh instance is never
     * added yet, so the tag lookup in the activity's fragment manager is what keeps a second sheet
     * from opening while one is showing.
     */
    @Override
    public void onKanjiSelected(String kanji) {
        DetailedKanjiFragment dialog = new DetailedKanjiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args_selected_kanji_string", kanji); // To display the sheet

        dialog.setArguments(bundle);

        if (!dialog.isAdded()) {
            if (getActivity().getSupportFragmentManager().findFragmentByTag("DETAILED_KANJI_SHEET") == null) {
                dialog.show(getActivity().getSupportFragmentManager(), "DETAILED_KANJI_SHEET");
            }
        }
    }

    /**
     * Opens the radical positions dialog unless one with the same tag is already in the activity's
     * fragment manager.
     */
    @Override
    public void onPositionsClick() {
        RadicalsPositionsFragment fragment = new RadicalsPositionsFragment();
        if (!fragment.isAdded()) {
            if (getActivity().getSupportFragmentManager().findFragmentByTag("fragment_radicals_positions") == null) {
                fragment.show(getActivity().getSupportFragmentManager(), "fragment_radicals_positions");
            }
        }
    }

    /**
     * A frequency of zero or less is replaced by the current radical's row id before being passed
     * on; for example 0 with a current radical of row id 12 sends 12. With no current radical the
     * original value is sent unchanged.
     */
    @Override
    public void onFrequencyClick(long frequency) {
        if (frequency <= 0 && currentRadical != null) {
            // Use current
            frequency = currentRadical.getRowId();
        }

        Bundle bundle = new Bundle();
        bundle.putLong("args_selected_radical_id_long", frequency);

        RadicalFrequencyFragment dialog = new RadicalFrequencyFragment();
        dialog.setArguments(bundle);

        if (!dialog.isAdded()) {
            if (getActivity().getSupportFragmentManager().findFragmentByTag("fragment_radicals_frequency") == null) {
                dialog.show(getActivity().getSupportFragmentManager(), "fragment_radicals_frequency");
            }
        }
    }

    /**
     * Rebinds the top section row after a note is saved; it dereferences currentRadical, so a
     * radical must be loaded.
     */
    @Override
    public void onNoteSaved() {
        updateTopSection(currentRadical.getRowId());
    }

    /**
     * Same flow as the note button in setupListeners, but for the id supplied by the list item.
     * Because the NoteEditorFragment is shared, its arguments are overwritten each time and it is
     * shown only when not already added and no fragment holds its tag.
     */
    @Override
    public void onPersonalNoteClick(long kanjiId) {
        // Adding personal note
        Bundle bundle = new Bundle();
        bundle.putLong("args_selected_element_id", kanjiId);
        bundle.putString("args_selected_category", "radicaux");

        personalNoteFragment.setArguments(bundle);

        if (getActivity() != null) {
            if (!personalNoteFragment.isAdded()) {
                if (getActivity().getSupportFragmentManager().findFragmentByTag("fragment_radicals_add_note") == null) {
                    personalNoteFragment.show(getActivity().getSupportFragmentManager(), "fragment_radicals_add_note");
                }
            }
        }
    }

    /**
     * Reveals the drawing panel, as the draw button does.
     */
    @Override
    public void onStrokeOrderClick() {
        showInfoPanel();
    }

    /**
     * Starts the quiz in recognition mode (0); see launchQuiz.
     */
    @Override
    public void onRecognitionLongClick() {
        launchQuiz(0);
    }

    /**
     * Starts the quiz in writing mode (1); see launchQuiz.
     */
    @Override
    public void onWritingLongClick() {
        launchQuiz(1);
    }

    /**
     * Opens the SRS manager dialog for the current radical.
     */
    @Override
    public void onProgressTrackingClick(long kanjiId, int swipeState, int direction) {
        openSrsManager();
    }

    /**
     * Reloads the current radical's review status so the top section shows the change.
     */
    @Override
    public void disableRecognition() {
        // Reload review status
        loadStrokeStats();
    }

    /**
     * Reloads the current radical's review status so the top section shows the change.
     */
    @Override
    public void disableWriting() {
        // Reload review status
        loadStrokeStats();
    }

    /**
     * Picks the background from the score, red below 50, orange from 50 to 69 and green otherwise,
     * so 65 gives orange and 70 gives green. The background and the number each fade in over 500
     * ms, then after a 1000 ms delay fade out over 400 ms and are set invisible; the two chains
     * run side by side on their own views.
     */
    private void showScoreAnimation(int score) {
        // Show lottie animation with the writing score
        // Select the good colored background
        LottieAnimationView target = scoreBackgroundGreen;
        scoreText.setText(String.valueOf(score));
        // Update animation color according to score
        if (score < 50) {
            target = scoreBackgroundRed;
        } else if (score < 70) {
            target = scoreBackgroundOrange;
        }
        // Copied into a final local so the anonymous callbacks below can capture it.
        final LottieAnimationView animationView = target;
        // Fading animation with the number score
        YoYo.with(Techniques.FadeIn).duration(500).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                // Made visible on start because every earlier run ends by setting it invisible.
                animationView.setVisibility(View.VISIBLE);
                animationView.playAnimation();
            }
        }).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                YoYo.with(Techniques.FadeOut).delay(1000).duration(400).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // Hidden again so the next score starts from an invisible view.
                        animationView.setVisibility(View.INVISIBLE);
                    }
                }).playOn(animationView);
            }
        }).playOn(target);

        YoYo.with(Techniques.FadeIn).duration(500).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                scoreText.setVisibility(View.VISIBLE);
            }
        }).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                YoYo.with(Techniques.FadeOut).delay(1000).duration(400).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        scoreText.setVisibility(View.INVISIBLE);
                    }
                }).playOn(scoreText);
            }
        }).playOn(scoreText);
    }

    /**
     * Needs currentRadical and the drawing views to be set. Old strokes are cleared only once the
     * validator has a nonzero size, that is after layout; the paths are assigned in every case,
     * then the saved grid and starting point states are restored and the example is redrawn up to
     * the slider's stroke count.
     */
    private void refreshDrawingViews() {
        // Refresh the assocated views to the selected radical
        // Refresh like screen was rotated
        if (drawingValidatorView != null && drawingValidatorView.getWidth() > 0 && drawingValidatorView.getHeight() > 0) {
            drawingValidatorView.clearDrawing();
            animatedExampleView.refreshBitmap();
            startingPointsView.reset();
        }

        // The same list is handed to all three views, so each draws the strokes of the one
        // radical.
        ArrayList strokesCoordinates = currentRadical.getDrawingPaths();

        drawingValidatorView.setKanjiStrokesPaths(strokesCoordinates);
        animatedExampleView.setKanjiStrokesPaths(strokesCoordinates);
        startingPointsView.setKanjiStrokesPaths(strokesCoordinates);

        // Get last user settings
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "radicals_module_prefs");
        // Defaults apply until the user presses the matching buttons: grid state 2 and starting
        // points state 1, the same kind of values the button handlers store.
        int state = settings.getInt("radicals_drawing_grid_state", 2);
        backgroundGrid.setCurrentGridState(state);

        state = settings.getInt("radicals_drawing_starting_points_state", 1);
        startingPointsView.setCurrentStartingPointsState(state);

        state = settings.getInt("radicals_drawing_grid_state", 2);
        backgroundGrid.setCurrentGridState(state);

        // The slider value is rounded, so 2.6 draws progress 3; a rounded value of 0 skips
        // drawProgress.
        int progress = Math.round(strokeSeekbar.getValue());

        if (progress > 0) {
            animatedExampleView.drawProgress(progress);
        }
    }

    /**
     * Writes the chosen quiz mode into kanji_module_prefs and starts the Setup activity. Mode 1
     * stores answering mode 1 and list -99; any other value stores answering mode 0 and list -98,
     * with the skill set to the given mode in both cases.
     */
    private void launchQuiz(int modeChoice) {
        // Save preferences for launched mode
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");

        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putInt("radicals_skill_aimed", modeChoice);
        if (modeChoice == 1) {
            prefsEdit.putInt("radicals_answering_mode", 1);
            prefsEdit.putLong("radicals_list", -99L);
        } else {
            prefsEdit.putInt("radicals_answering_mode", 0);
            prefsEdit.putLong("radicals_list", -98L);
        }

        // commit writes synchronously, so the values are stored before the activity is started.
        prefsEdit.commit();

        // Launch quiz
        Intent newIntent = new Intent();
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.setClass(getActivity(), Setup.class);
        startActivity(newIntent);
    }

    public final void showInfoPanel() {
        // Acts only when the drawing panel is GONE; if it is already visible or merely INVISIBLE
        // nothing changes.
        if (drawLayout.getVisibility() == View.GONE) {
            infoLayout.setVisibility(View.GONE);
            drawLayout.setVisibility(View.VISIBLE);
            closeDrawingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scores the user's strokes against the current radical's element and returns the result, or
     * null when the validator or radical is missing. Every scored call plays the score animation.
     * Example: scores 40 then 30 first show the reference with a vibration and the feedback
     * button, then clear the canvas and hide the button; a later 80 clears the drawing and shows
     * the reference.
     */
    private ScoreResult validateDrawing() {
        if (drawingValidatorView != null && currentRadical != null) {
            // Validate drawn strokes by user
            ScoreResult result = drawingValidatorView.getKanjiData(currentRadical.getElement());
            int score = result.getScore();

            // The 50 threshold here matches the red boundary in showScoreAnimation.
            if (score < 50) {
                if (feedbackShown == false) {
                    // Score < 50%: draw proper strokes to display the error
                    feedbackShown = true;

                    // Now display answer
                    drawingValidatorView.drawKanjiReference(result, true);

                    JaSenseiApplication.vibrate(getActivity());
                    displayErrorFeedbackButton.setVisibility(View.VISIBLE);

                    // Check whether the user already discovered the feedback button
                    SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
                    // The flash keeps playing on each failure until the feedback dialog has been
                    // opened once, which stores drawing_feedback_discovered as true.
                    boolean userSawFeedbackButton = prefs.getBoolean("drawing_feedback_discovered", false);
                    if (!userSawFeedbackButton) {
                        // Animate the feedback button to warn user
                        YoYo.with(Techniques.Flash)
                                .repeat(2)
                                .playOn(displayErrorFeedbackButton);
                    }
                } else {
                    // Switching back to user strokes (after error display)
                    drawingValidatorView.clearDrawing(); // We clear the display
                    // Reset so the next failing validation shows the reference again.
                    feedbackShown = false;
                    displayErrorFeedbackButton.setVisibility(View.GONE);
                }
            } else {
                // Score >= 50%, means user won, clearing his drawing and validating animation
                drawingValidatorView.clearDrawing();

                // Drawn after the clear, so only the model strokes remain on the canvas.
                drawingValidatorView.drawKanjiReference(result, true);

                feedbackShown = false;
                displayErrorFeedbackButton.setVisibility(View.GONE);
            }

            // Display animation with score
            showScoreAnimation(score);

            // The caller in setupListeners does not use the result; the screen updates above are
            // what matter.
            return result;
        }

        return null;
    }

    /**
     * Binds the handlers for the panel buttons and drawing controls. reloadState runs it on every
     * radical switch, so each set call replaces the previous click handler.
     */
    public void setupListeners() {
        personalNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding personal note
                Bundle bundle = new Bundle();
                // Reads currentRadical at tap time, so the note targets whichever radical is shown
                // when the button is pressed.
                bundle.putLong("args_selected_element_id", currentRadical.getRowId());
                bundle.putString("args_selected_category", "radicaux");

                personalNoteFragment.setArguments(bundle);

                if (getActivity() != null) {
                    if (!personalNoteFragment.isAdded()) {
                        if (getActivity().getSupportFragmentManager().findFragmentByTag("fragment_radicals_add_note") == null) {
                            personalNoteFragment.show(getActivity().getSupportFragmentManager(), "fragment_radicals_add_note");
                        }
                    }
                }
            }
        });

        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens drawing view
                showInfoPanel();
            }
        });
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options sheet and the help dialog are single instances from onCreateView;
                // the isAdded and tag checks keep either from being shown twice.
                if (!radicalSheetFragment.isAdded()) {
                    if (getActivity().getSupportFragmentManager().findFragmentByTag("fragment_radical_sheet") == null) {
                        radicalSheetFragment.show(getActivity().getSupportFragmentManager(), "fragment_radical_sheet");
                    }
                }
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!radicalHelpFragment.isAdded()) {
                    if (getActivity().getSupportFragmentManager().findFragmentByTag("fragment_radical_help") == null) {
                        radicalHelpFragment.show(getActivity().getSupportFragmentManager(), "fragment_radical_help");
                    }
                }
            }
        });

        // One click erases last stroke
        eraseStrokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One tap removes only the most recent stroke.
                drawingValidatorView.undoLastStroke();
            }
        });
        // Long click erases everything
        eraseStrokeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Clears every stroke; the handler returns false, so the long press is not
                // reported as consumed.
                drawingValidatorView.clearDrawing(); // We clear the drawing

                return false;
            }
        });

        // Display drawing errors feedback
        displayErrorFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display drawing feedback dialog
                drawingFeedbackFragment = new DrawingFeedbackFragment();

                // A new instance replaces the one built in onCreateView, with the same target and
                // request code 5.
                drawingFeedbackFragment.setTargetFragment(RadicalLearningFragment.this, 5);

                if (!drawingFeedbackFragment.isAdded()) {
                    if (getActivity().getSupportFragmentManager().findFragmentByTag("fragment_drawing_feedback_dialog") == null) {
                        // Scores the drawing again at click time so the dialog gets a result for
                        // the current radical's element.
                        ScoreResult result = drawingValidatorView.getKanjiData(currentRadical.getElement());
                        Bundle bundle = new Bundle();

                        // The result travels to the dialog as a Serializable in its arguments
                        // bundle.
                        bundle.putSerializable("args_kanjidrawingresult_object", result);

                        drawingFeedbackFragment.setArguments(bundle);
                        drawingFeedbackFragment.show(getActivity().getSupportFragmentManager(), "fragment_drawing_feedback_dialog");

                        // Remember user saw this feature
                        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
                        SharedPreferences.Editor prefsEdit = prefs.edit();

                        // Once stored, validateDrawing stops flashing the feedback button.
                        prefsEdit.putBoolean("drawing_feedback_discovered", true);
                        prefsEdit.apply();
                    }
                }
            }
        });

        // Validate answer
        validateStrokesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateDrawing();
            }
        });

        // Display grid
        displayGridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles the grid first, then stores the state it landed on, so
                // refreshDrawingViews restores it for the next radical and the next dialog.
                backgroundGrid.cycleGridState();

                // Register user option
                SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "radicals_module_prefs");
                SharedPreferences.Editor editor = settings.edit();

                editor.putInt("radicals_drawing_grid_state", backgroundGrid.getCurrentGridState());
                editor.apply();
            }
        });

        // Display stroke starting points
        displayStartingPointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Register user option
                SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "radicals_module_prefs");
                SharedPreferences.Editor editor = settings.edit();

                // Cycled before reading, so the stored value is the new state.
                startingPointsView.cycleState();

                editor.putInt("radicals_drawing_starting_points_state", startingPointsView.getCurrentStartingPointsState());
                editor.apply();
            }
        });

        // Use stroke seekbar for drawing view
        strokeSeekbar.addOnChangeListener(new RadicalSliderListener(this));
        strokeSeekbar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {

            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {

            }
        });

        closeDrawingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverse of showInfoPanel: brings the info panel back only when it is GONE.
                if (infoLayout.getVisibility() == View.GONE) {
                    drawLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void reloadState() {
        // Reset score
        recognitionScore = -1;
        // Reset before loadKanjiList runs, so the new top section is built with -1 scores until
        // the status query posts its values. When this runs on the UI thread, the update posted by
        // loadStrokeStats can only run after this method returns, so it finds the top section
        // loadKanjiList has just created.
        writingScore = -1;

        // Loads the review status
        loadStrokeStats();

        // Setuping necessary listeners for drawing view
        setupListeners();

        // Loading kanji list
        loadKanjiList();
    }

    public final void openSrsManager() {
        // Shows a long toast with the tutorial text, falling back to an empty string, before
        // opening the dialog.
        Toast.makeText(getActivity(), LocaleWrapper.getStringOr(getActivity(), R.string.tutorial_kanji_learning_detailed_jump_to_quiz, ""), Toast.LENGTH_LONG).show();

        Bundle bundle = new Bundle();
        bundle.putLong("args_selected_radical_id", currentRadical.getRowId());
        bundle.putInt("args_preposition_recognition_by_interval", recognitionInterval);
        bundle.putInt("args_preposition_writing_by_interval", writingInterval);

        // Show sub-dialog
        srsManagerFragment = new RadicalKanjiFragment();
        // Targets this fragment with request code 4; a new instance is built on every call, and
        // the tag check keeps a second one from opening.
        srsManagerFragment.setTargetFragment(this, 4);

        if (!srsManagerFragment.isAdded()) {
            srsManagerFragment.setArguments(bundle);
            if (getActivity().getSupportFragmentManager().findFragmentByTag("fragment_srs_manager_radicals_dialog") == null) {
                srsManagerFragment.show(getActivity().getSupportFragmentManager(), "fragment_srs_manager_radicals_dialog");
            }
        }
    }

    public final void updateTopSection(long anyRowId) {
        // Does nothing before the first list load; otherwise it rebinds the top section row if the
        // adapter reports a position other than -1.
        if (listAdapter == null) return;

        if (topSection != null) {
            int position = listAdapter.getGlobalPositionOf(topSection);
            if (position != -1) {
                listAdapter.notifyItemChanged(position);
            }
        }
    }

    public void onStartReview2(long currentRadicalId) {
        // Load current radical for activity display
        radicalCursor = kanjiDao.queryById(currentRadicalId, radicalCursor);

        // Builds the Radical without checking the row count, so the id is expected to exist; the
        // cursor is closed right after, since Radical is built from it first.
        currentRadical = new Radical(radicalCursor);

        // Closing cursor to release DB memory
        radicalCursor.close();

        // Refreshing drawing views
        refreshDrawingViews();

        // Reloading elements state (SRS)
        reloadState();
    }

    /**
     * Rebuilds the whole list for the current radical: a top section, then one header per JLPT
     * level, grade or Kentei level with its kanji as sub items, then the review status caches, and
     * finally a new adapter.
     */
    public void loadKanjiList() {
        // 1. Setup Filter Logic
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "radicals_module_prefs");
        ArrayList<String> srsKanjiIds = new ArrayList<>();
        // Variant filter 1, the default, matches kanji on the radical's number in the bushu
        // column; any other value matches on the radical row id.
        int variantFilter = settings.getInt("radicals_learning_kanji_variants", 1);
        int frequencyFilter = settings.getInt("radicals_learning_kanji_examples", 0);

        String where;
        // Only numbers from the current radical are concatenated into the where clause.
        if (variantFilter == 1) {
            where = "bushu = " + currentRadical.getNumber();
        } else {
            where = "radical_id = " + currentRadical.getRowId();
        }

        String order = "";
        // Each mode keeps only kanji that have a value and sorts by that value first, so equal
        // values are adjacent; the header grouping below depends on this. An unknown mode adds no
        // filter and leaves the order empty.
        switch (frequencyFilter) {
            case 0: // JLPT
                where += " AND JLPT > 0 AND JLPT <= 5";
                // Descending order puts N5 first, for example values 5, 5, 3 give headers JLPT N5
                // then JLPT N3.
                order = "JLPT DESC, radical_id ASC, strokes ASC";
                break;
            case 1: // Jouyou
                where += " AND grade IN (1,2,3,4,5,6,8)";
                order = "grade ASC, radical_id ASC, strokes ASC";
                break;
            case 2: // Kanken
                where += " AND kanken <> 0";
                order = "kanken DESC, radical_id ASC, strokes ASC";
                break;
        }

        // 2. Query Kanji
        Cursor cursor = radicalDao.fetchWhere(where, order, null);

        // Null until the first row, so the first kanji always opens a header.
        String lastRawSection = null;

        // A new list each call; the adapter is rebuilt on it at the end.
        listItems = new ArrayList<>();

        // Add top section
        topSection = new RadicalLearningItem("radical_top_" + currentRadical.getRowId(), currentRadical, recognitionScore, writingScore, drawingDao);

        // The top section captures the scores as they are now, -1 after reloadState;
        // loadStrokeStats fills in the loaded values later.
        listItems.add(topSection);

        // Clear old SRS caches
        KanjiPrefs.radicalCache.clear(); // Recognition
        // These static caches are cleared first so entries for the previous radical's kanji do not
        // linger.
        KanjiPrefs.readingCache.clear(); // Writing

        if (cursor != null) {
            // Batch load data for ALL kanji in this list
            Hashtable<Long, ArrayList> strokesMap = new Hashtable<>();
            // The cursor is walked twice: once to collect ids for a single batched readings query,
            // then to build the items; moveToPosition(-1) rewinds it before each pass.
            ArrayList<Long> idList = new ArrayList<>();

            // 1. Collect IDs
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                idList.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            }

            // 2. One query for all collected IDs
            if (kanjiStrokesDao != null) {
                // Without the readings helper the map stays empty, so every lookup below returns
                // null history.
                strokesMap = kanjiStrokesDao.getReadingsByKanjiIds(idList);
            }

            // 3. Populate List
            RadicalHeaderItem currentGroup = null;

            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // KanjiEntry reads the row the cursor currently points at.
                KanjiEntry kanji = new KanjiEntry(cursor);

                // A. Calculate Header Info based on Filter
                String headerTitle;
                String rawSectionValue;

                // Switch based on frequencyFilter returns the correct text per mode
                switch (frequencyFilter) {
                    // Header title and raw value come from the same column used for filtering and
                    // ordering in this mode.
                    case 0: // JLPT
                        int jlpt = kanji.getJlptLevel();
                        headerTitle = "JLPT N" + jlpt;
                        rawSectionValue = "" + jlpt;
                        break;
                    case 1: // Jouyou
                        int grade = kanji.getGrade();
                        headerTitle = "Jouyou " + grade;
                        rawSectionValue = "" + grade;
                        break;
                    case 2: // Kanken
                        int kankenLevel = kanji.getKankenLevel();
                        headerTitle = "Kentei " + kankenLevel;
                        rawSectionValue = "" + kankenLevel;
                        break;
                    default:
                        headerTitle = "";
                        rawSectionValue = "";
                        break;
                }

                // B. Create Header if grade changes
                if (lastRawSection == null || !rawSectionValue.equals(lastRawSection)) {
                    // ensure ID covers the filter mode to prevent overlapping IDs
                    currentGroup = new RadicalHeaderItem("section_" + frequencyFilter + "_" + rawSectionValue, headerTitle);
                    // A new header starts whenever the raw value differs from the previous row.
                    // Example in JLPT mode: rows with levels 5, 5 and 4 give header section_0_5
                    // with two kanji, then section_0_4 with one.
                    listItems.add(currentGroup);
                    lastRawSection = rawSectionValue;
                }

                // C. Create Kanji Item (As a child of currentGroup)
                if (currentGroup != null) {
                    // Looked up by kanji id; null when the batched query returned nothing for it.
                    ArrayList history = strokesMap.get(kanji.getId());

                    // Each row gets the id kanji_ followed by its kanji id, and keeps a link to
                    // its header.
                    KanjiRowItem listItem = new KanjiRowItem("kanji_" + kanji.getId(), kanji, currentGroup, history);

                    // Mark the kanji to be queried for SRS
                    srsKanjiIds.add(String.valueOf(kanji.getId()));

                    // Add to Header's subItems
                    currentGroup.addSubItem(listItem);
                }
            }

            // Closed here; the items were built from it and keep only what they read.
            cursor.close();
        }

        // Get review status for kanji
        if (srsKanjiIds.isEmpty() == false) {
            // Status for recognition mode
            Cursor statusCursor = kanjiSrsDao.queryByIds(0, srsKanjiIds);

            // Recognition rows fill radicalCache and writing rows fill readingCache, each keyed by
            // kanji id with the value DueSql.daysUntilDue gives for the current time; kanji
            // without a row get no entry.
            if (statusCursor != null) {
                statusCursor.moveToPosition(-1);

                while (statusCursor.moveToNext()) {
                    long currentKanjiId = statusCursor.getLong(statusCursor.getColumnIndex("kanjiId"));
                    // Uses the current time for each row, so each value is relative to the moment
                    // this loop runs.
                    int status = DueSql.daysUntilDue(statusCursor, System.currentTimeMillis());
                    KanjiPrefs.radicalCache.put(currentKanjiId, status);
                }

                statusCursor.close();
            }

            // Status for writing mode
            statusCursor = kanjiSrsDao.queryByIds(1, srsKanjiIds);

            // Same as the recognition loop, but for mode 1 and the writing cache.
            if (statusCursor != null) {
                statusCursor.moveToPosition(-1);

                while (statusCursor.moveToNext()) {
                    long currentKanjiId = statusCursor.getLong(statusCursor.getColumnIndex("kanjiId"));
                    int status = DueSql.daysUntilDue(statusCursor, System.currentTimeMillis());
                    KanjiPrefs.readingCache.put(currentKanjiId, status);
                }

                statusCursor.close();
            }
        }

        // 5. Adapter Setup
        gridLayoutManager = new LinearLayoutManager(getActivity());
        // A fresh layout manager is set on each rebuild.
        listRecyclerView.setLayoutManager(gridLayoutManager);

        // Add Custom Divider Decoration
        if (listRecyclerView.getItemDecorationCount() == 0) {
            // Checked so repeated reloads do not stack one divider decoration per call.
            listRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        }

        // Pass 'this' as the callback listener
        listAdapter = new DrawingAdapter(listItems, this);

        // Headers show from the start and stick to the top; expanding a header neither collapses
        // the others nor stops the list from scrolling to it, and all headers start expanded.
        listAdapter.setDisplayHeadersAtStartUp(true);
        listAdapter.setStickyHeaders(true);
        listAdapter.setAutoCollapseOnExpand(false);
        listAdapter.setAutoScrollOnExpand(true);
        listAdapter.expandItemsAtStartUp();

        // The adapter is replaced, not updated, so every rebuild rebinds all rows.
        listRecyclerView.setAdapter(listAdapter);

        // The fast scroller is optional; when present it hides itself after 1000 ms and uses a
        // minimum scroll threshold of 70.
        if (fastScroller != null) {
            fastScroller.setAutoHideEnabled(true);
            fastScroller.setAutoHideDelayInMillis(1000L);
            fastScroller.setHandleAlwaysVisible(false);
            fastScroller.setIgnoreTouchesOutsideHandle(false);
            fastScroller.setMinimumScrollThreshold(70);
            listAdapter.setFastScroller(fastScroller);
        }
    }

    /**
     * Draws the animated example up to the rounded slider value; 3.4 draws progress 3 and 3.5
     * draws progress 4.
     */
    public final void applyGridSize(Slider slider, float _progress, boolean _fromUser) {
        int progress = Math.round(_progress);

        animatedExampleView.drawProgress(progress);
    }

    /**
     * Reloads everything so changed list filters in the preferences apply to the rebuilt list.
     */
    @Override
    public void onOptionsChanged() {
        reloadState();
    }

    /**
     * Queries radicals by their element strings. If any match, the gallery is shown with a tap
     * handler that scrolls to and selects the tapped entry, and the first entry is selected by
     * force, which loads that radical; with no match the gallery stays hidden and no radical is
     * loaded.
     */
    public final void showGalleryFromStrings(ArrayList mListKanjis) {
        galleryCursor = kanjiDao.queryByElements(mListKanjis, null);

        // getCount is called on the returned cursor, so the query must return a cursor even when
        // nothing matches.
        if (galleryCursor.getCount() > 0) {
            galleryRecyclerView.setVisibility(View.VISIBLE);

            // Query succeeded, adding to recycler view
            galleryAdapter = new KanjiGalleryAdapter(getActivity(), galleryCursor, new KanjiGalleryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    galleryScrolling = true;

                    galleryRecyclerView.smoothScrollToPosition(position);

                    selectGalleryPosition(position, true);
                }
            });

            galleryRecyclerView.setAdapter(galleryAdapter);

            // Reset before the forced selection of entry 0, which loads the first radical.
            galleryPosition = -1;
            galleryScrolling = true;
            galleryRecyclerView.scrollToPosition(0);
            selectGalleryPosition(0, true);
        }
    }

    /**
     * Same flow as showGalleryFromStrings, but for ids: only positive values are kept and widened
     * to Long, so [3, 0, 7] queries [3, 7].
     */
    public final void showGalleryFromIds(ArrayList mListKanjis) {
        ArrayList kanjiIds = new ArrayList();

        for (int radicalId : (ArrayList<Integer>) mListKanjis) {
            if (radicalId > 0) {
                kanjiIds.add(Long.valueOf(radicalId));
            }
        }

        galleryCursor = kanjiDao.queryByIds(kanjiIds, null);

        if (galleryCursor.getCount() > 0) {
            galleryRecyclerView.setVisibility(View.VISIBLE);

            // Query succeeded, adding to recycler view
            galleryAdapter = new KanjiGalleryAdapter(getActivity(), galleryCursor, new KanjiGalleryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    galleryScrolling = true;

                    galleryRecyclerView.smoothScrollToPosition(position);

                    selectGalleryPosition(position, true);
                }
            });

            galleryRecyclerView.setAdapter(galleryAdapter);

            // Reset before the forced selection of entry 0, as in showGalleryFromStrings.
            galleryPosition = -1;
            galleryScrolling = true;
            galleryRecyclerView.scrollToPosition(0);
            selectGalleryPosition(0, true);
        }
    }

    public void showElementsInGallery(Long elementId) {

    }

    /**
     * Makes the radical at a gallery index current. It returns early when detached, when the
     * cursor is missing or closed, when the index is out of range (5 with five rows), or when the
     * index is already selected and not forced; otherwise it builds the Radical, highlights the
     * entry, refreshes the drawing views, reloads state and rebinds the top section.
     */
    public final void selectGalleryPosition(int position, boolean _forceUpdate) {
        if (!isAdded()) return;

        if (galleryCursor == null || galleryCursor.isClosed() || (position < 0 || position >= galleryCursor.getCount())) {
            return;
        }

        if (!_forceUpdate && position == galleryPosition) {
            return;
        }

        galleryPosition = position;
        galleryCursor.moveToPosition(position);

        // Built from the row the cursor was just moved to; the cursor stays open for later
        // selections.
        currentRadical = new Radical(galleryCursor);

        if (galleryAdapter != null) {
            galleryAdapter.setSelectedPosition(position);
        }

        refreshDrawingViews();
        // Reloading elements state (SRS)
        reloadState();

        updateTopSection(currentRadical.getRowId());
    }

    /**
     * Loads recognition (mode 0) and writing (mode 1) status on a new thread. A value is computed
     * only when exactly one row matches and its etat column is 1; otherwise it stays -1. The
     * worker reads currentRadical when it runs, and posts to the UI thread only if the fragment is
     * still added.
     */
    public final void loadStrokeStats() {
        // Loads the recognition/writing review status for the current radical
        final int generation = ++strokeStatsGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int recognitionStats = -1;
                int writingStats = -1;

                recognitionInterval = -1;
                writingInterval = -1;
                recognitionScore = -1;
                writingScore = -1;

                // With no current radical nothing is queried and nothing is posted, so the scores
                // stay at the -1 set above.
                if (currentRadical != null) {
                    // Recognition mode
                    Cursor recognitionCursor = srsDao.getRadicalsForKanji(currentRadical.getRowId(), 0);

                    // Zero or several matching rows leave recognitionStats at -1.
                    if (recognitionCursor != null && recognitionCursor.getCount() == 1) {
                        // There's one matching element
                        recognitionCursor.moveToFirst();

                        int recognitionState = recognitionCursor.getInt(recognitionCursor.getColumnIndexOrThrow("etat"));

                        if (recognitionState == 1) {
                            recognitionStats = DueSql.daysUntilDue(recognitionCursor, System.currentTimeMillis());
                        }
                    }

                    if (recognitionCursor != null) {
                        recognitionCursor.close();
                    }

                    // Writing mode
                    Cursor writingCursor = srsDao.getRadicalsForKanji(currentRadical.getRowId(), 1);

                    // Zero or several matching rows leave writingStats at -1.
                    if (writingCursor != null && writingCursor.getCount() == 1) {
                        writingCursor.moveToFirst();

                        int writingState = writingCursor.getInt(writingCursor.getColumnIndexOrThrow("etat"));
                        if (writingState == 1) {
                            writingStats = DueSql.daysUntilDue(writingCursor, System.currentTimeMillis());
                        }
                    }

                    if (writingCursor != null) {
                        writingCursor.close();
                    }

                    // Checked again before posting, since the fragment may have been removed while
                    // the queries ran.
                    if (isAdded() && getActivity() != null) {
                        // Display everything (UI thread)
                        int finalRecognitionStats = recognitionStats;
                        int finalWritingStats = writingStats;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: a call for radical A with generation 3 that finishes
                                // after a call for radical B with generation 4 returns here,
                                // leaving B's status on screen.
                                if (generation != strokeStatsGeneration) {
                                    return;
                                }
                                recognitionScore = finalRecognitionStats;
                                writingScore = finalWritingStats;

                                if (listAdapter != null && topSection != null) {
                                    {
                                        // The recognition value goes to setDaysSinceLastPractice
                                        // and the writing value to setDaysSinceFirstPractice, then
                                        // the row is rebound if the adapter reports its position.
                                        topSection.setDaysSinceLastPractice(finalRecognitionStats);
                                        topSection.setDaysSinceFirstPractice(finalWritingStats);

                                        int position = listAdapter.getGlobalPositionOf(topSection);
                                        if (position != -1) {
                                            listAdapter.notifyItemChanged(position);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Builds the dialog: removes the title bar, opens the six database helpers, binds the views,
     * then loads a radical from the arguments. The arguments bundle must be set, since it is read
     * without a null check in most branches. Child dialogs are created at the end and the
     * listeners only read them on click.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's window gets its content, which
        // DialogFragment sets after onCreateView returns.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_radicals_learning_detailed_radical, container, false);

        // Database
        radicalDao = new KanjiDb(getActivity());
        // Each helper is opened here and closed in onDestroy; onDestroy only calls notifyChanged
        // on the notes helper.
        radicalDao.open5();
        kanjiStrokesDao = new KanjiReadingDao(getActivity());
        kanjiStrokesDao.open();
        kanjiSrsDao = new KanjiTrackingQuery(getActivity());
        kanjiSrsDao.withDatabase();
        kanjiDao = new RadicalsDbAdapter(getActivity());
        kanjiDao.open();
        srsDao = new RadicalDao(getActivity());
        srsDao.open6();
        drawingDao = new NotesDao(getActivity());
        drawingDao.open();

        // Layouts
        drawLayout = (RelativeLayout) v.findViewById(R.id.draw_content_learning_radical);

        // Controls
        drawingValidatorView = (PrivoTorValidatorView2023) v.findViewById(R.id.drawing_area);
        animatedExampleView = (PrivoTorHelperAnimatedExampleView) v.findViewById(R.id.drawing_helper_animated_example_area);
        startingPointsView = (PrivoTorHelperStrokeStartingPointsView) v.findViewById(R.id.drawing_helper_stroke_points_area);
        eraseStrokeButton = (ImageView) v.findViewById(R.id.drawing_erase_one_stroke);
        validateStrokesButton = (ImageView) v.findViewById(R.id.drawing_validate_strokes);
        displayGridButton = (ImageView) v.findViewById(R.id.drawing_display_background_grid);
        displayStartingPointsButton = (ImageView) v.findViewById(R.id.drawing_display_starting_points);
        displayErrorFeedbackButton = (ImageView) v.findViewById(R.id.drawing_display_error_feedback);
        strokeCounterText = (TextView) v.findViewById(R.id.drawing_erase_one_stroke_counter);
        // The validator updates this text as strokes are drawn and erased.
        drawingValidatorView.setStrokeCounterDisplay(strokeCounterText);
        strokeSeekbar = (Slider) v.findViewById(R.id.drawing_stroke_seekbar);
        closeDrawingButton = (TextView) v.findViewById(R.id.close_drawing_view);

        // Grid
        backgroundGrid = (KanjiBackgroundGrid) v.findViewById(R.id.drawing_background_grid);
        backgroundGrid.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Animations score
        scoreText = (TextView) v.findViewById(R.id.drawing_score_animation_text);
        scoreBackgroundRed = (LottieAnimationView) v.findViewById(R.id.drawing_score_background_red);
        scoreBackgroundOrange = (LottieAnimationView) v.findViewById(R.id.drawing_score_background_orange);
        scoreBackgroundGreen = (LottieAnimationView) v.findViewById(R.id.drawing_score_background_green);

        // Info table
        listRecyclerView = v.findViewById(R.id.recycler_view);
        fastScroller = v.findViewById(R.id.fast_scroller);

        // Infolayout
        infoLayout = (RelativeLayout) v.findViewById(R.id.info_learning_radical);

        // Buttons
        drawButton = (MaterialButton) v.findViewById(R.id.radical_button_draw);
        personalNoteButton = (MaterialButton) v.findViewById(R.id.radical_button_personal_note);
        optionsButton = (MaterialButton) v.findViewById(R.id.radical_button_options);
        helpButton = (MaterialButton) v.findViewById(R.id.radical_button_help);

        // Gallery
        galleryRecyclerView = (RecyclerView) v.findViewById(R.id.gallery_learning_radical);
        // Horizontal gallery; the LinearSnapHelper settles each fling with an item centered.
        galleryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        galleryRecyclerView.setLayoutManager(galleryLayoutManager);
        gallerySnapHelper = new LinearSnapHelper(); // Snap
        gallerySnapHelper.attachToRecyclerView(galleryRecyclerView);

        // Forcing the drawing view to be hidden
        if (getArguments().getInt("args_foce_hide_drawing_view", 0) == 1) {
            // The value 1 starts the dialog with the drawing panel hidden.
            drawLayout.setVisibility(View.GONE);
        }

        // Querying current radical
        radicalCursor = kanjiDao.queryByElement(getArguments().getString("args_selected_radical_string"), radicalCursor);

        // instanceof also rejects a null cursor, and exactly one row is required; otherwise the
        // next argument form is tried.
        if (radicalCursor instanceof Cursor && radicalCursor.getCount() == 1) {
            currentRadical = new Radical(radicalCursor);

            // Closing cursor to release DB memory
            if (radicalCursor != null) {
                radicalCursor.close();
                // Set to null so onDestroy does not close it again.
                radicalCursor = null;
            }

            // Refreshing drawing and info views
            refreshDrawingViews();

            // Reloading elements state (SRS)
            reloadState();

            // loadKanjiList has just built the adapter, so this rebinds the new top section.
            updateTopSection(currentRadical.getRowId());
        } else if (getArguments().getLong("args_selected_radical_id_long", 0) > 0) {
            // Querying current radical
            radicalCursor = kanjiDao.queryById(getArguments().getLong("args_selected_radical_id_long"), radicalCursor);

            // Same as the element path, but looking the radical up by the row id from the
            // arguments; with no match nothing is loaded.
            if (radicalCursor instanceof Cursor && radicalCursor.getCount() == 1) {
                currentRadical = new Radical(radicalCursor);

                // Closing cursor to release DB memory
                if (radicalCursor != null) {
                    radicalCursor.close();
                    radicalCursor = null;
                }

                // Refreshing drawing and info views
                refreshDrawingViews();

                // Reloading elements state (SRS)
                reloadState();

                updateTopSection(currentRadical.getRowId());
            }
        } else if (getArguments().getStringArrayList("args_selected_radical_stringarray") instanceof ArrayList && getArguments().getStringArrayList("args_selected_radical_stringarray").size() > 0) {
            // Several radicals given: they are displayed in the gallery
            galleryRecyclerView.setVisibility(View.GONE); // Hidden until the gallery query succeeds

            // The gallery stays hidden until showGalleryFromStrings finds at least one match; its
            // forced first selection loads that radical.
            ArrayList<String> mListKanjis = getArguments().getStringArrayList("args_selected_radical_stringarray");

            if (mListKanjis.size() > 0) {
                // Let's show the gallery
                showGalleryFromStrings(mListKanjis);
            }

            // With a single radical there is nothing to switch between, so the gallery is hidden
            // again; that radical is still loaded.
            if (mListKanjis.size() == 1) {
                galleryRecyclerView.setVisibility(View.GONE);
            }
        } else //noinspection ConstantConditions
        {
            // Hidden first, and shown only if showGalleryFromIds finds a match.
            if (getArguments().getIntegerArrayList("args_selected_radical_integerarray") instanceof ArrayList) {
                galleryRecyclerView.setVisibility(View.GONE);
            }

            // If none of the four argument forms yields a radical, currentRadical stays null and
            // no list is built.
            ArrayList<Integer> mListKanjis = getArguments().getIntegerArrayList("args_selected_radical_integerarray");

            if (mListKanjis != null && mListKanjis.size() > 0) {
                showGalleryFromIds(mListKanjis);
            }

            // A single id hides the gallery again, as in the string branch.
            if (mListKanjis != null && mListKanjis.size() == 1) {
                galleryRecyclerView.setVisibility(View.GONE);
            }
        }

        if (getArguments() != null && getArguments().getLong("args_force_display_list_elements_in_gallery", 0L) > 0) {
            // Display requested elements in the gallery
            showElementsInGallery(getArguments().getLong("args_force_display_list_elements_in_gallery"));
        }

        // Drawing views
        drawingValidatorView.drawKanjiReference(null, false);

        // Radical
        radicalSheetFragment = new RadicalsDetailedOptionsFragment(); // Sheet for details on radical
        // The sheet, the help dialog and the note editor target this fragment with request code 1,
        // so their callbacks reach the listener methods above.
        radicalSheetFragment.setTargetFragment(this, 1);
        radicalHelpFragment = new RadicalsDocumentationFragment(); // Help dialog
        radicalHelpFragment.setTargetFragment(this, 1);

        // Personal note
        personalNoteFragment = new NoteEditorFragment();
        personalNoteFragment.setTargetFragment(this, 1);

        // Drawing feedback
        drawingFeedbackFragment = new DrawingFeedbackFragment(); // Showing errors in drawing on click
        // Request code 5, the same as the instance rebuilt on each feedback click.
        drawingFeedbackFragment.setTargetFragment(this, 5);

        return v;
    }

    /**
     * Closes the helpers after super.onDestroy. radicalCursor and galleryCursor are closed only if
     * still referenced.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Database
        radicalDao.close();
        // Closed in onDestroy, matching the open calls in onCreateView.
        kanjiStrokesDao.close();
        kanjiSrsDao.close();

        // radicalCursor is usually already null here, since the loading branches close and clear
        // it.
        if (radicalCursor instanceof Cursor) {
            radicalCursor.close();
        }

        // The radical helper is released through closeHelper rather than close.
        kanjiDao.closeHelper();

        if (galleryCursor instanceof Cursor) {
            galleryCursor.close();
        }

        srsDao.close();
        // The notes helper is sent notifyChanged here rather than closed.
        drawingDao.notifyChanged();
    }

    /**
     * Sizes the dialog window each time it starts: full screen unless the screen_is_large resource
     * is true, in which case a width ratio of 0.85 is applied.
     */
    @Override
    public void onStart() {
        super.onStart();

        //noinspection ConstantConditions
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                // Applying default fullscreen style on small screens
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                // Apply custom width style for large screens
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.85f));
            }
        }
    }
}
