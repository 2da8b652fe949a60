/*
 * Shows the setup screen for a speed-reading level and launches the quiz. loadSelectedList reads
 * the chosen list id from "kana_module_prefs", fetches that row through KanaSpdrdgListDao into
 * currentLevel, and updateLevelDisplay fills the texts, the illustration and the flashing story
 * button from it. The start button runs a chain of checks (network, AudioStudioAccess, level
 * access or premium, record-audio permission) before startQuiz configures KanaSpdrdgQuizConfig,
 * opens the quiz activity and finishes the host. The level dialog reports back through
 * onLevelSelected, which saves the id and reloads. The DAO is opened in onViewCreated before the
 * first load and reset in onDestroy.
 */
package com.dorrevio.android.jasensei.modules.kana.speed_reading.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.kana.AdventureStage;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kana.speed_reading.activities.KanaSpdRdgQuizActivity;
import com.dorrevio.android.jasensei.modules.kana.speed_reading.activities.KanaSpdRdgStatisticsActivity;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;

import app.access.AudioStudioAccess;
import app.kana.config.KanaSpdrdgQuizConfig;
import app.database.KanaSpdrdgListDao;
import kana2.SpeedReadingListDialog;
import kana2.SpeedReadingStoryDialog;
import app.prefs.AppPreferences;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class represents the "setup" screen for speed reading exercise.
 */

public class KanaSpdRdgSetupFragment extends Fragment implements SpeedReadingListDialog.LevelSelectListener {

    // Record audio permission request identifier
    private static final int PERMISSION_REQUEST_CODE = 1;

    // Current level in db
    public AdventureStage currentLevel = null;

    /**
     * Cursor from the DAO. It is handed back to getListById on each reload, closed in the finally
     * block of loadSelectedList, and closed and cleared again in onDestroy.
     */
    public Cursor levelCursor;
    /**
     * Defaults to 1, the same default loadSelectedList uses when nothing is stored. It is
     * overwritten on every load and read by the start button's access check.
     */
    public Long selectedListId = 1L;

    // Speed reading database adapter
    public KanaSpdrdgListDao dbHelper;

    // Level list selection dialog
    public SpeedReadingListDialog advancedOptionsFragment;

    // Story dialog
    public SpeedReadingStoryDialog introFragment;

    // UI
    public ConstraintLayout topMenuBackground;
    public TextView topMenuTitle;
    public MaterialButton topMenuOptions, selectLevelButton, introductionButton, introButtonAdvancedOptions, displayStatsButton, startButton, japanesePronunciationButton;
    public ScrollView scrollView;
    public ImageView levelIllustrationImage;
    public CardView levelIllustrationPlayButton;
    public TextView levelNameText, missionNameText;
    public ConstraintLayout descriptionArea;
    public ImageView descriptionQuestionIcon, descriptionRewardIcon;
    public TextView descriptionQuestionText, descriptionRewardText;
    public MaterialDivider divider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // container only supplies the layout parameters.
        return inflater.inflate(R.layout.fragment_kana_spdrdg_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The DAO must be open before loadSelectedList runs below, since that call queries it
        // straight away.
        dbHelper = new KanaSpdrdgListDao(getActivity());
        dbHelper.open();

        // Reference UI views
        bindViews(view);

        // Load current level
        loadSelectedList();

        // Attach click listener to start button
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in a fixed order: with no network a warning dialog is shown, and
                // without AudioStudioAccess the premium offer is shown. Only after both pass is
                // the level checked, and then the record-audio permission.
                if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
                    if (AudioStudioAccess.isAvailable(getActivity())) {
                        // A level that isValidLevel rejects still starts for premium users; for
                        // anyone else it shows the premium dialog and the quiz is not started.
                        if (!KanaSpdrdgQuizConfig.isValidLevel(selectedListId) && !JaSenseiApplication.isPremium(getActivity())) {
                            KanaSpdrdgQuizConfig.showPremiumDialog(getActivity());
                        } else {
                            // Check audio permission and start quiz activity
                            checkRecordAudioPermission();
                        }
                    } else {
                        JaSenseiApplication.showPremiumOffer(getActivity());
                    }
                } else {
                    // Warn the user one needs to be connected to the internet
                    showNoInternetWarning();
                }
            }
        });

        // Attach click listener to statistics display button
        displayStatsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { openStatistics(); }
        });

        // Attach click listener to current level selection button
        selectLevelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new dialog is built on every click. setTargetFragment gives it a reference to
                // this fragment, which implements SpeedReadingListDialog.LevelSelectListener; 109
                // is the request code sent with it.
                advancedOptionsFragment = new SpeedReadingListDialog();
                advancedOptionsFragment.setTargetFragment(KanaSpdRdgSetupFragment.this, 109);
                JaSenseiApplication.showDialogFragment(getActivity(), advancedOptionsFragment, false);
            }
        });

        // Attach level illustration click listener
        levelIllustrationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a level has been loaded into currentLevel.
                if (currentLevel == null) {
                    return;
                }
                // Select the story to read based on the current adventure level & user progression
                long worldToRead = currentLevel.getWorld();
                // Row 106, once "kana_spdrdg_user_finished_game" is set, shows story 7 instead of
                // its world's story. updateLevelDisplay applies the same rule to pick image 7.
                if (currentLevel.getRowId() == 106L && AppPreferences.getPreferences(getActivity(), "kana_module_prefs").getBoolean("kana_spdrdg_user_finished_game", false)) {
                    worldToRead = 7;
                }

                // Display the story dialog
                introFragment = new SpeedReadingStoryDialog();
                Bundle args = new Bundle();
                // Under this key the dialog receives a world number, not a row id; the
                // introduction button passes 0 here.
                args.putLong("selected_level_id", worldToRead);
                introFragment.setArguments(args);
                introFragment.setTargetFragment(KanaSpdRdgSetupFragment.this, 104);
                JaSenseiApplication.showDialogFragment(getActivity(), introFragment, false);

                // Save the current story as read
                String keyToSave = switch (currentLevel.getWorld()) {
                    case 2 -> "kana_spdrdg_story_2_read";
                    case 3 -> "kana_spdrdg_story_3_read";
                    case 4 -> "kana_spdrdg_story_4_read";
                    case 5 -> "kana_spdrdg_story_5_read";
                    case 6 -> "kana_spdrdg_story_6_read";
                    default -> "kana_spdrdg_story_1_read";
                };
                SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "kana_module_prefs").edit();
                editor.putBoolean(keyToSave, true);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. The flash is only rechecked in updateLevelDisplay, so it stops on
                // the next load.
                editor.apply();
            }
        });

        // Display intro story on click
        introductionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display the intro story dialog
                introFragment = new SpeedReadingStoryDialog();
                Bundle args = new Bundle();
                // World 0 is the introduction story. Request code 103 tells it apart from the
                // level story, which uses 104.
                args.putLong("selected_level_id", 0);
                introFragment.setArguments(args);
                introFragment.setTargetFragment(KanaSpdRdgSetupFragment.this, 103);
                JaSenseiApplication.showDialogFragment(getActivity(), introFragment, false);
            }
        });

        // Show hints on click of the description items
        descriptionQuestionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question icon and its text show the same hint, so either one can be tapped.
                Toast.makeText(getActivity(), R.string.number_questions_answer, Toast.LENGTH_LONG).show();
            }
        });
        descriptionQuestionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), R.string.number_questions_answer, Toast.LENGTH_LONG).show();
            }
        });
        descriptionRewardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reward icon and its text both explain the target reading speed shown in
                // descriptionRewardText.
                Toast.makeText(getActivity(), R.string.reading_speed_to_reach, Toast.LENGTH_LONG).show();
            }
        });
        descriptionRewardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), R.string.reading_speed_to_reach, Toast.LENGTH_LONG).show();
            }
        });

        // Redirect to Japanese pronunciation lesson on click
        japanesePronunciationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit shared preferences
                Intent targetIntent = new Intent();
                // "2|0" is stored under the lessons module's key (spelled as it stands) before the
                // activity starts, so it is already in the preferences when LessonsMainActivity
                // runs.
                SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "lessons_module_prefs").edit();
                editor.putString("last_page_postision", "2|0");
                editor.apply();

                // Start lessons activity
                targetIntent.setClass(getActivity(), LessonsMainActivity.class);
                // Unlike startQuiz, this keeps the host activity open, so Back returns here.
                startActivity(targetIntent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by checkRecordAudioPermission is handled. grantResults is empty
        // when the request is interrupted, and that counts as a denial: a toast is shown and no
        // quiz starts.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startQuiz();
            } else {
                // Permission Denied
                Toast.makeText(getActivity(), "Permission Denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reset db helper
        dbHelper.resetHelper();

        // Close open cursor
        if (levelCursor != null) {
            // Nulling the field means a later reload does not hand the closed cursor to the DAO.
            levelCursor.close();
            levelCursor = null;
        }
    }

    @Override
    public void onLevelSelected(long levelId) {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("kana_spdrdg_setup_selected_list_id", levelId);
        editor.apply();
        loadSelectedList();
    }

    /**
     * Links to the correct xml items based on ID.
     * @param view fragment's view.
     */
    private void bindViews(View view) {
        // Must run before the listeners are attached and before loadSelectedList, because both use
        // these fields.
        topMenuBackground = view.findViewById(R.id.top_menu_background);
        topMenuTitle = view.findViewById(R.id.top_menu_title);
        topMenuOptions = view.findViewById(R.id.top_menu_options);
        scrollView = view.findViewById(R.id.scroll_view);
        levelIllustrationImage = view.findViewById(R.id.level_illustration_image);
        levelIllustrationPlayButton = view.findViewById(R.id.level_illustration_image_play_button);
        levelNameText = view.findViewById(R.id.level_name);
        missionNameText = view.findViewById(R.id.mission_name);
        descriptionArea = view.findViewById(R.id.description_area);
        descriptionQuestionIcon = view.findViewById(R.id.description_question_icon);
        descriptionQuestionText = view.findViewById(R.id.description_question_text);
        descriptionRewardText = view.findViewById(R.id.description_reward_text);
        descriptionRewardIcon = view.findViewById(R.id.description_reward_icon);
        selectLevelButton = view.findViewById(R.id.select_level_button_text);
        divider = view.findViewById(R.id.divider_1);
        introductionButton = view.findViewById(R.id.button_kana_introduction);
        introButtonAdvancedOptions = view.findViewById(R.id.button_kana_advanced_options);
        displayStatsButton = view.findViewById(R.id.button_kana_display_stats);
        japanesePronunciationButton = view.findViewById(R.id.button_japanese_pronunciation);
        startButton = view.findViewById(R.id.button_start);
    }

    /**
     * Checks if the application has permission to record audio and starts the quiz if so.
     */
    public final void checkRecordAudioPermission() {
        // If the permission is missing, requestPermissions on the fragment sends the answer to
        // onRequestPermissionsResult with code 1, which starts the quiz on grant. If it is already
        // granted, the quiz starts here directly.
        int permissionState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);

        // If the permission is not granted, request it.
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
        }
        // The permission is granted.
        else {
            startQuiz();
        }
    }

    /**
     * Loads the selected list from the application preferences and displays it.
     */
    public final void loadSelectedList() {
        // Load selected list from preferences
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");
        // Returns 1 when no list has been chosen yet.
        selectedListId = prefs.getLong("kana_spdrdg_setup_selected_list_id", 1);
        try {
            // The previous cursor is passed in and the result replaces it in the field.
            levelCursor = dbHelper.getListById(selectedListId, levelCursor);
            if (levelCursor != null) {
                // An empty or null result leaves currentLevel and the screen showing the previous
                // level. On the first load they stay empty, and the start, statistics and
                // illustration actions then do nothing.
                if (levelCursor.getCount() > 0) {
                    if (levelCursor.moveToFirst()) {
                        currentLevel = new AdventureStage(levelCursor);
                        updateLevelDisplay();
                    }
                }
            }
        } finally {
            // The cursor is closed after AdventureStage is built and the screen updated.
            // levelCursor keeps the closed reference, and the next getListById call receives it.
            if (levelCursor != null) {
                levelCursor.close();
            }
        }
    }

    /**
     * Opens the statistics activity to display user's progress.
     */
    public final void openStatistics() {
        // Statistics open only once a level is loaded and while the fragment is attached to an
        // activity.
        if (currentLevel != null) {
            Intent targetIntent = new Intent();
            if (getActivity() != null) {
                targetIntent.setClass(getActivity(), KanaSpdRdgStatisticsActivity.class);
                startActivity(targetIntent);
            }
        }
    }

    /**
     * Starts the exercise activity.
     */
    private void startQuiz() {
        // With no loaded level nothing happens, even after the permission was granted.
        if (currentLevel != null) {
            // Configure quiz based on current level
            KanaSpdrdgQuizConfig.prepareQuiz(currentLevel.getRowId(), currentLevel.getLevelCodeList(), currentLevel.getQuestionCount());

            // Start quiz activity
            Intent targetIntent = new Intent();
            if (getActivity() != null) {
                targetIntent.setClass(getActivity(), KanaSpdRdgQuizActivity.class);
                startActivity(targetIntent);
                // Finishing the host removes the setup screen from the back stack, so leaving the
                // quiz does not return here.
                getActivity().finish();
            }
        }
    }

    /**
     * Displays the current selected level details in ui.
     */
    public final void updateLevelDisplay() {
        if (currentLevel != null) {
            // Update level name
            levelNameText.setText(currentLevel.getAdventureName(getActivity()).toUpperCase());
            // Builds "stage. TITLE" in the app language; for example, stage 3 with title "forest"
            // gives "3. FOREST".
            missionNameText.setText(currentLevel.getStage() + ". " + currentLevel.getTitle(AppPreferences.getLanguage(getActivity())).toUpperCase());
            descriptionQuestionText.setText(String.valueOf(currentLevel.getQuestionCount()));
            // The factor depends on the level type and is clamped by the level's own range. It is
            // then shown with one decimal using half-up rounding in the default locale, so 1.25
            // shows as "1.3", or "1,3" where the comma is the decimal separator.
            float performanceFactor = KanaSpdrdgQuizConfig.getPerformanceFactor(getActivity(), currentLevel.getLevelType());
            String targetTimeText = String.format("%.1f", currentLevel.clampToRange(performanceFactor));
            descriptionRewardText.setText(targetTimeText);

            // Update level illustration
            try {
                // Suffix "a" is used on large screens or in landscape, "b" otherwise. For example,
                // world 3 on a phone in portrait loads "img/kana_spdrdg/3b.webp".
                String suffix = ((getActivity().getResources().getBoolean(R.bool.screen_is_large)) || getActivity().getResources().getBoolean(R.bool.is_land)) ? "a" : "b";
                String imageToUse = String.valueOf(currentLevel.getWorld()) + suffix;

                // Special condition for row 106: once the user has finished the game, image 7 is used instead of the world image.
                if (currentLevel.getRowId() == 106 && AppPreferences.getPreferences(getActivity(), "kana_module_prefs").getBoolean("kana_spdrdg_user_finished_game", false)) {
                    // Same condition as the story choice in the illustration click, so the picture
                    // and the story shown match.
                    imageToUse = "7" + suffix;
                }
                // A missing asset throws IOException, and the catch below hides the illustration.
                InputStream ims = getActivity().getAssets().open("img/kana_spdrdg/" + imageToUse + ".webp");
                try {
                    Drawable d = Drawable.createFromStream(ims, null);
                    levelIllustrationImage.setImageDrawable(d);
                    levelIllustrationImage.setVisibility(View.VISIBLE);
                } finally {
                    if (ims != null) {
                        // Runs in finally so the stream is closed even if decoding throws.
                        ims.close(); // Ensure the InputStream is closed properly
                    }
                }
            } catch (IOException e) {
                // Hide the illustration and log the error
                levelIllustrationImage.setVisibility(View.GONE);
                Log.e("ImageLoading", "Error loading image", e);
            }

            // Flash the story play button if the story was not read yet
            String keyToCheck = switch (currentLevel.getWorld()) {
                case 2 -> "kana_spdrdg_story_2_read";
                case 3 -> "kana_spdrdg_story_3_read";
                case 4 -> "kana_spdrdg_story_4_read";
                case 5 -> "kana_spdrdg_story_5_read";
                case 6 -> "kana_spdrdg_story_6_read";
                default -> "kana_spdrdg_story_1_read";
            };
            // Flashes for 2 seconds after a 1 second delay, only while the current world's story
            // key is still false.
            if (!AppPreferences.getPreferences(getActivity(), "kana_module_prefs").getBoolean(keyToCheck, false)) {
                YoYo.with(Techniques.Flash).duration(2000).delay(1000).playOn(levelIllustrationPlayButton);
            }
        }
    }

    private void showNoInternetWarning() {
        // Nothing is shown when the fragment is detached. The dialog cannot be cancelled, so only
        // the Back button closes it; its empty listener is enough because the button closes the
        // dialog by itself.
        if (getActivity() != null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.speech_recognition_no_internet_connection);
            builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Nothing to do
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }
}
