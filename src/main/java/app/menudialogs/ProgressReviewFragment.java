/*
 * Shows a dialog that summarises the learner's review progress across five study modules, each
 * with two skill counts read from its own tracking database, plus a per-module notification
 * checkbox and a daily notification time. The views are bound first, then preferences and database
 * counts fill them, and click handlers are wired last. State is shared through the
 * "application_prefs" preferences: the notify flags and time written here, and a chain of three
 * hint flags. Those flags decide whether the three-step explanation, the tap-to-quiz hint or the
 * set-time hint is shown. Tapping a count launches a quiz for that module and skill.
 */
package app.menudialogs;

import android.animation.Animator;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import app.dictionary.ReviewProgress;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.services.UserProgressNotificationService;



import app.database.KanaTrackingDb;
import app.database.KanjiTrackingQuery;
import app.database.PhrasesTrackingDb;
import app.database.RadicalDao;
import app.database.VocabularyTrackingDao;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import quiz.progress.QuizLauncher2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import androidx.core.content.ContextCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Dialog fragment whose views are plain public fields, filled once by bindViews and then read by
 * every handler and helper below.
 */
public class ProgressReviewFragment extends DialogFragment {

    //References to views
    public RelativeLayout containerLayout, topSection;
    public TextView title;
    public MaterialButton settingsButton;

    //Explanation section
    public TextView explanationText;
    public MaterialButton explanationPreviousButton, explanationNextButton;
    /**
     * Hint that the skill numbers can be tapped; shown only after the explanation is read and
     * before any count has been tapped.
     */
    public TextView tapNumbersHint;
    /**
     * Hint pointing at the settings button; shown only once both earlier hint flags are set and
     * cleared for good by the first settings tap.
     */
    public TextView setTimeHint;

    //Options section
    public LinearLayout optionsSection;
    public TextView timePickerTitle, timePickerDescription;
    public LinearLayout timePickerTextArea;
    /**
     * Shows the saved time as formatted text; tapping it swaps itself for the TimePicker and the
     * apply button.
     */
    public MaterialButton timeTextButton;
    /**
     * Its hour and minute are what saveNotifyPreferences stores, so it must hold the saved time
     * before any save runs; updateTimeDisplay sets it.
     */
    public TimePicker timePicker;
    public MaterialButton applyTimeButton;
    public MaterialButton closeOptionsButton;

    //Modules list
    public LinearLayout modulesList;

    //Notification permission blocked alert (bottom area)
    public LinearLayout bottomPermissionAlertArea;
    /**
     * Opens the notification permission dialog; the listener is attached in bindViews only when
     * the layout has this button.
     */
    public MaterialButton bottomPermissionEnableButton;

    //Kana
    public ConstraintLayout kanaArea;
    public ImageView kanaIcon;
    public ConstraintLayout kanaSkillsArea;
    public TextView kanaSkill1Label, kanaSkill1Value;
    public TextView kanaSkill2Label, kanaSkill2Value;
    /**
     * Each module checkbox maps to one boolean preference key and is saved whenever any of the
     * five is clicked.
     */
    public MaterialCheckBox kanaNotifyCheckBox;

    //Kanji
    public ConstraintLayout kanjiArea;
    public ImageView kanjiIcon;
    public ConstraintLayout kanjiSkillsArea;
    public TextView kanjiSkill1Label, kanjiSkill1Value;
    public TextView kanjiSkill2Label, kanjiSkill2Value;
    public MaterialCheckBox kanjiNotifyCheckBox;

    //Radicals
    public ConstraintLayout radicalsArea;
    public ImageView radicalsIcon;
    public ConstraintLayout radicalsSkillsArea;
    public TextView radicalsSkill1Label, radicalsSkill1Value;
    public TextView radicalsSkill2Label, radicalsSkill2Value;
    public MaterialCheckBox radicalsNotifyCheckBox;

    //Vocabulary
    public ConstraintLayout vocabularyArea;
    public ImageView vocabularyIcon;
    public ConstraintLayout vocabularySkillsArea;
    public TextView vocabularySkill1Label, vocabularySkill1Value;
    public TextView vocabularySkill2Label, vocabularySkill2Value;
    public MaterialCheckBox vocabularyNotifyCheckBox;

    //Dorbeno
    public ConstraintLayout phrasesArea;
    public ImageView phrasesIcon;
    public ConstraintLayout phrasesSkillsArea;
    public TextView phrasesSkill1Label, phrasesSkill1Value;
    public TextView phrasesSkill2Label, phrasesSkill2Value;
    public MaterialCheckBox phrasesNotifyCheckBox;

    //Control variables
    public SharedPreferences prefs;
    /**
     * Raw list of the five notify checkboxes in module order kana, kanji, radicals, vocabulary,
     * phrases; used to attach save listeners and to flash them in explanation step 3.
     */
    public ArrayList notifyCheckBoxes = new ArrayList();
    /**
     * Raw list of the ten skill count TextViews, two per module in the same order; each carries a
     * "moduleId-skillIndex" tag set in bindViews.
     */
    public ArrayList skillValueViews = new ArrayList();
    /**
     * Explanation text plus its next and previous buttons, hidden together whenever the
     * explanation is done or another hint takes over.
     */
    public ArrayList explanationViews = new ArrayList();
    /**
     * Read by both explanation buttons to choose the next text; only the values 1, 2 and 3 have a
     * case.
     */
    public int explanationStep = 1;  //Current explanation step (1 to 3)

    //Database adapters
    public KanaTrackingDb kanaStore;
    /**
     * One adapter per module; all five are opened in onCreateView before refreshSkillCounts
     * queries them and torn down in onDestroy.
     */
    public KanjiTrackingQuery kanjiStore;
    public RadicalDao radicalsStore;
    public VocabularyTrackingDao vocabularyStore;
    public PhrasesTrackingDb phrasesStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Hide fragment title bar
        if (getDialog() != null && getDialog().getWindow() != null) {
            // requestFeature has to run before the window gets its content, which is why the title
            // is removed here instead of in onStart.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        //Load preferences
        prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");

        //Load database adapters
        kanaStore = new KanaTrackingDb(getActivity());
        // Each adapter is built with the host activity, so the fragment must be attached when
        // onCreateView runs.
        kanjiStore = new KanjiTrackingQuery(getActivity());
        radicalsStore = new RadicalDao(getActivity());
        vocabularyStore = new VocabularyTrackingDao(getActivity());
        phrasesStore = new PhrasesTrackingDb(getActivity());

        // Each adapter has its own opening call; refreshSkillCounts runs right after and queries
        // all five, so none of these can be skipped.
        kanaStore.open3();
        kanjiStore.withDatabase();
        radicalsStore.open6();
        vocabularyStore.open2();
        phrasesStore.open4();

        // The layout is inflated without attaching to the container; the dialog framework sets it
        // as the window content.
        View view = inflater.inflate(R.layout.fragment_main_progress_review, container, false);

        // Order matters: views must be bound before anything writes to them, and
        // loadNotifyPreferences sets the picker before any save can read it back.
        bindViews(view);
        loadNotifyPreferences();
        showModulesList();      //Start with modules list visible
        refreshSkillCounts();
        showInitialExplanation();
        showTapToQuizHint();
        showSetTimeHint();
        updatePermissionAlert();

        //Settings button: toggle options section
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any tap on settings counts as understanding the set-time hint, so the flag is
                // stored and the hint is hidden at once.
                SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "application_prefs").edit();
                editor.putBoolean("user_progress_explanation_set_time_option_understood", true);
                editor.apply();
                setTimeHint.setVisibility(View.GONE);

                // Toggles between the two panes using the options section's visibility as the only
                // state.
                if (optionsSection.getVisibility() == View.GONE) {
                    showOptionsSection();
                } else {
                    showModulesList();
                }
            }
        });

        //Time text button: show timepicker
        timeTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Editing mode: the close button is hidden so the pane cannot be left through it
                // with the picker still open.
                timePicker.setVisibility(View.VISIBLE);
                applyTimeButton.setVisibility(View.VISIBLE);
                timeTextButton.setVisibility(View.GONE);
                closeOptionsButton.setVisibility(View.GONE);
            }
        });

        //Apply time button: save time, hide timepicker
        applyTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker values are committed first, then the text button is rebuilt from the
                // stored values rather than from the picker directly.
                saveNotifyPreferences();
                updateTimeDisplay();

                // Both service calls receive the activity right after the synchronous commit, so
                // the new time and flags are already stored when they run.
                UserProgressNotificationService.p(getActivity());
                UserProgressNotificationService.o(getActivity());

                // Returns to display mode, the reverse of the time text handler.
                timePicker.setVisibility(View.GONE);
                applyTimeButton.setVisibility(View.GONE);
                timeTextButton.setVisibility(View.VISIBLE);
                closeOptionsButton.setVisibility(View.VISIBLE);
            }
        });

        //Close button: return to modules list
        closeOptionsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as the settings toggle when the options pane is open, but it does not set
                // the set-time flag.
                showModulesList();
            }
        });

        //Explanation: next button
        explanationNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Forward moves of the explanation; for example step 2 sets step 3, switches the
                // text and relabels the next button so its next tap closes.
                switch (explanationStep) {
                    case 1:
                        //Step 1 -> 2: show second explanation, and flash skill value views
                        explanationStep = 2;
                        explanationPreviousButton.setVisibility(View.VISIBLE);
                        explanationText.setText(R.string.progress_review_explanation_2);

                        // Each count view flashes three times after a 2000 ms delay to point at
                        // the numbers the second text describes.
                        for (Object vObj : skillValueViews) {
                            View skillView = (View) vObj;
                            YoYo.with(Techniques.Flash).delay(2000).repeat(3).playOn(skillView);
                        }
                        break;

                    case 2:
                        //Step 2 -> 3: show third explanation, flash checkboxes and button label change to Close
                        explanationStep = 3;
                        explanationPreviousButton.setVisibility(View.VISIBLE);
                        explanationText.setText(R.string.progress_review_explanation_3);
                        // In step 3 the next button acts as close; the previous handler restores
                        // its label when going back.
                        explanationNextButton.setText(R.string.close);

                        for (Object cObj : notifyCheckBoxes) {
                            View c = (View) cObj;
                            YoYo.with(Techniques.Flash).delay(2000).repeat(3).playOn(c);
                        }
                        break;

                    case 3:
                        //Step 3 -> closed
                        markExplanationRead();
                        // Runs right after the read flag is stored, so on first completion the
                        // tap-to-quiz hint appears without reopening the dialog.
                        showTapToQuizHint();
                        break;
                }
            }
        });

        //Explanation: previous button
        explanationPreviousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Step 3 -> 2
                //Step 2 -> 1
                switch (explanationStep) {
                    // Backward moves; step 1 has no case because the previous button is hidden
                    // there.
                    case 3:
                        explanationStep = 2;
                        explanationText.setText(R.string.progress_review_explanation_2);
                        // Undoes the close label set on entering step 3.
                        explanationNextButton.setText(R.string.button_label_next);
                        break;
                    case 2:
                        explanationStep = 1;
                        // Step 1 has nothing before it, so the previous button is hidden, matching
                        // showInitialExplanation.
                        explanationPreviousButton.setVisibility(View.GONE);
                        explanationText.setText(R.string.progress_review_explanation_1);
                        break;
                    default: break;
                }
            }
        });

        //Checkbox listeners: save on change
        for (Object cbObj : notifyCheckBoxes) {
            // Null check guards against a layout without one of the checkboxes.
            final View cb = (View) cbObj;
            if (cb != null) {
                cb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Saves all five flags and the picker time together, not only the clicked
                        // box.
                        saveNotifyPreferences();
                    }
                });
            }
        }

        //Icon click listeners: toast with module name
        kanaIcon.setOnClickListener(new View.OnClickListener() {
            // Each module icon only shows that module's name as a short toast.
            public void onClick(View v) {
                Toast.makeText(getActivity(), getString(R.string.module_name_kana), Toast.LENGTH_SHORT).show();
            }
        });

        kanjiIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getActivity(), getString(R.string.module_name_kanji), Toast.LENGTH_SHORT).show();
            }
        });

        radicalsIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getActivity(), getString(R.string.module_name_radicals), Toast.LENGTH_SHORT).show();
            }
        });

        vocabularyIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getActivity(), getString(R.string.module_name_vocabulary), Toast.LENGTH_SHORT).show();
            }
        });

        phrasesIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getActivity(), getString(R.string.module_name_dorbeno), Toast.LENGTH_SHORT).show();
            }
        });

        //Skill count click listeners: launch quiz for that module/skill
        //Tag format: moduleId-skillIndex (KANA=4, KANJI=5, RADICALS=13, VOCABULARY=1, PHRASES=0; skill 0 or 1)
        for (Object fvObj : skillValueViews) {
            // Null check guards against a layout without one of the count views.
            View fv = (View) fvObj;
            if (fv != null) {
                fv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The tag comes from bindViews; for example "13-1" splits into "13" and
                        // "1", giving moduleId 13 and skillIndex 1.
                        String[] split = ((String) v.getTag()).split("\\-");
                        int moduleId = Integer.parseInt(split[0]);
                        int skillIndex = Integer.parseInt(split[1]);
                        // Also marks the tap-to-quiz hint as understood before launching.
                        openQuizFromTap(moduleId, skillIndex);
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Each adapter gets its own teardown call, guarded for null, and the field is cleared
        // afterwards so the adapter is not used again.
        super.onDestroy();

        //Close database adapters
        if (kanaStore != null) kanaStore.closeAdapter();
        // Cleared so a second onDestroy call skips the teardown.
        kanaStore = null;

        if (kanjiStore != null) kanjiStore.reload();
        kanjiStore = null;

        if (radicalsStore != null) radicalsStore.reset();
        radicalsStore = null;

        if (vocabularyStore != null) vocabularyStore.closeDatabase();
        vocabularyStore = null;

        if (phrasesStore != null) phrasesStore.closeAdapter();
        phrasesStore = null;
    }

    @Override
    public void onResume() {
        // Checked on each resume because the user may change notification settings outside the app
        // and come back.
        super.onResume();
        //Update permission alert
        updatePermissionAlert();
    }

    /* Functions */

    private void bindViews(View view) {
        // Fills the view fields and then builds the three grouping lists and the count tags that
        // the handlers in onCreateView rely on.
        containerLayout = view.findViewById(R.id.container);
        topSection = view.findViewById(R.id.top_section);
        title = view.findViewById(com.yalantis.ucrop.R.id.title);
        settingsButton = view.findViewById(R.id.settings_button);

        //Explanation section
        explanationText = view.findViewById(R.id.explanation);
        explanationPreviousButton = view.findViewById(R.id.explanation_previous_button);
        explanationNextButton = view.findViewById(R.id.explanation_next_button);
        tapNumbersHint = view.findViewById(R.id.explanation_tap_numbers_to_quiz);
        setTimeHint = view.findViewById(R.id.explanation_set_time_option);

        //Options section
        optionsSection = view.findViewById(R.id.options_section);
        timePickerTitle = view.findViewById(R.id.options_notification_timepicker_title);
        timePickerDescription = view.findViewById(R.id.options_notification_timepicker_description);
        timePickerTextArea = view.findViewById(R.id.options_notification_timepicker_text_area);
        timeTextButton = view.findViewById(R.id.options_notification_timepicker_text_button);
        timePicker = view.findViewById(R.id.options_notification_timepicker_widget);
        applyTimeButton = view.findViewById(R.id.options_notification_timepicker_apply_button);
        closeOptionsButton = view.findViewById(R.id.options_close_button);

        //Modules list
        modulesList = view.findViewById(R.id.modules_list);

        //Kana
        kanaArea = view.findViewById(R.id.kana_area);
        kanaIcon = view.findViewById(R.id.kana_icon);
        kanaSkillsArea = view.findViewById(R.id.kana_skills_area);
        kanaSkill1Label = view.findViewById(R.id.kana_skill_1_label);
        kanaSkill1Value = view.findViewById(R.id.kana_skill_1_value);
        kanaSkill2Label = view.findViewById(R.id.kana_skill_2_label);
        kanaSkill2Value = view.findViewById(R.id.kana_skill_2_value);
        kanaNotifyCheckBox = view.findViewById(R.id.kana_checkbox_notify);

        //Kanji
        kanjiArea = view.findViewById(R.id.kanji_area);
        kanjiIcon = view.findViewById(R.id.kanji_icon);
        kanjiSkillsArea = view.findViewById(R.id.kanji_skills_area);
        kanjiSkill1Label = view.findViewById(R.id.kanji_skill_1_label);
        kanjiSkill1Value = view.findViewById(R.id.kanji_skill_1_value);
        kanjiSkill2Label = view.findViewById(R.id.kanji_skill_2_label);
        kanjiSkill2Value = view.findViewById(R.id.kanji_skill_2_value);
        kanjiNotifyCheckBox = view.findViewById(R.id.kanji_checkbox_notify);

        //Radicals
        radicalsArea = view.findViewById(R.id.radicals_area);
        radicalsIcon = view.findViewById(R.id.radicals_icon);
        radicalsSkillsArea = view.findViewById(R.id.radicals_skills_area);
        radicalsSkill1Label = view.findViewById(R.id.radicals_skill_1_label);
        radicalsSkill1Value = view.findViewById(R.id.radicals_skill_1_value);
        radicalsSkill2Label = view.findViewById(R.id.radicals_skill_2_label);
        radicalsSkill2Value = view.findViewById(R.id.radicals_skill_2_value);
        radicalsNotifyCheckBox = view.findViewById(R.id.radicals_checkbox_notify);

        //Vocabulary
        vocabularyArea = view.findViewById(R.id.vocabulary_area);
        vocabularyIcon = view.findViewById(R.id.vocabulary_icon);
        vocabularySkillsArea = view.findViewById(R.id.vocabulary_skills_area);
        vocabularySkill1Label = view.findViewById(R.id.vocabulary_skill_1_label);
        vocabularySkill1Value = view.findViewById(R.id.vocabulary_skill_1_value);
        vocabularySkill2Label = view.findViewById(R.id.vocabulary_skill_2_label);
        vocabularySkill2Value = view.findViewById(R.id.vocabulary_skill_2_value);
        vocabularyNotifyCheckBox = view.findViewById(R.id.vocabulary_checkbox_notify);

        //Dorbeno
        phrasesArea = view.findViewById(R.id.dorbeno_area);
        phrasesIcon = view.findViewById(R.id.dorbeno_icon);
        phrasesSkillsArea = view.findViewById(R.id.dorbeno_skills_area);
        phrasesSkill1Label = view.findViewById(R.id.dorbeno_skill_1_label);
        phrasesSkill1Value = view.findViewById(R.id.dorbeno_skill_1_value);
        phrasesSkill2Label = view.findViewById(R.id.dorbeno_skill_2_label);
        phrasesSkill2Value = view.findViewById(R.id.dorbeno_skill_2_value);
        phrasesNotifyCheckBox = view.findViewById(R.id.dorbeno_checkbox_notify);

        //Permission alert
        bottomPermissionAlertArea = view.findViewById(R.id.bottom_permission_alert_area);
        bottomPermissionEnableButton = view.findViewById(R.id.bottom_permission_enable_button);
        // Guarded because the permission area is looked up like any other view and may be missing.
        if (bottomPermissionEnableButton != null) {
            bottomPermissionEnableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the child fragment manager so the permission dialog belongs to this
                    // dialog; the trailing true is passed through as shown.
                    NotificationPermissionDialog.showWithForce(getChildFragmentManager(), new NotificationPermissionDialog.NotificationPermissionListener() {
                        @Override
                        public void onAccepted() {
                            // After acceptance the alert is re-evaluated, which hides it once
                            // notifications are allowed.
                            updatePermissionAlert();
                            Toast.makeText(getContext(), R.string.notifications_now_active, Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onDeclined() {
                            //Do nothing
                        }
                    }, true);
                }
            });
        }

        //Group checkboxes
        notifyCheckBoxes.add(kanaNotifyCheckBox);
        // The add order defines the order of the list and of the flash animations.
        notifyCheckBoxes.add(kanjiNotifyCheckBox);
        notifyCheckBoxes.add(radicalsNotifyCheckBox);
        notifyCheckBoxes.add(vocabularyNotifyCheckBox);
        notifyCheckBoxes.add(phrasesNotifyCheckBox);

        //Group skill count labels
        skillValueViews.add(kanaSkill1Value);
        // Two views per module, skill 0 then skill 1.
        skillValueViews.add(kanaSkill2Value);
        skillValueViews.add(kanjiSkill1Value);
        skillValueViews.add(kanjiSkill2Value);
        skillValueViews.add(radicalsSkill1Value);
        skillValueViews.add(radicalsSkill2Value);
        skillValueViews.add(vocabularySkill1Value);
        skillValueViews.add(vocabularySkill2Value);
        skillValueViews.add(phrasesSkill1Value);
        skillValueViews.add(phrasesSkill2Value);

        //Group explanation views
        explanationViews.add(explanationText);
        // All three explanation views are hidden together by the hint helpers and by
        // markExplanationRead.
        explanationViews.add(explanationNextButton);
        explanationViews.add(explanationPreviousButton);

        // Tag format is moduleId-skillIndex; the first number of each tag is what the count click
        // handler passes to the quiz launcher.
        kanaSkill1Value.setTag("4-0");
        kanaSkill2Value.setTag("4-1");
        kanjiSkill1Value.setTag("5-0");
        kanjiSkill2Value.setTag("5-1");
        radicalsSkill1Value.setTag("13-0");
        radicalsSkill2Value.setTag("13-1");
        vocabularySkill1Value.setTag("1-0");
        vocabularySkill2Value.setTag("1-1");
        phrasesSkill1Value.setTag("0-0");
        phrasesSkill2Value.setTag("0-1");
    }

    /**
     * A missing key defaults to checked, so on first launch every module is enabled for
     * notifications.
     */
    private void loadNotifyPreferences() {
        kanaNotifyCheckBox.setChecked(prefs.getBoolean("user_progress_notify_kana", true));
        kanjiNotifyCheckBox.setChecked(prefs.getBoolean("user_progress_notify_kanji", true));
        radicalsNotifyCheckBox.setChecked(prefs.getBoolean("user_progress_notify_radicals", true));
        vocabularyNotifyCheckBox.setChecked(prefs.getBoolean("user_progress_notify_vocabulary", true));
        phrasesNotifyCheckBox.setChecked(prefs.getBoolean("user_progress_notify_dorbeno", true));

        //Update time display
        updateTimeDisplay();
    }

    /**
     * Writes the five checkbox states and the picker's current hour and minute in one edit.
     */
    private void saveNotifyPreferences() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_progress_notify_kana", kanaNotifyCheckBox.isChecked());
        editor.putBoolean("user_progress_notify_kanji", kanjiNotifyCheckBox.isChecked());
        editor.putBoolean("user_progress_notify_radicals", radicalsNotifyCheckBox.isChecked());
        editor.putBoolean("user_progress_notify_vocabulary", vocabularyNotifyCheckBox.isChecked());
        editor.putBoolean("user_progress_notify_dorbeno", phrasesNotifyCheckBox.isChecked());

        //Save time
        int hours = timePicker.getHour();
        // The picker supplies the time even when a checkbox triggered the save, so the picker must
        // already hold the saved time.
        int minutes = timePicker.getMinute();
        editor.putInt("user_progress_notify_time_hours", hours);
        editor.putInt("user_progress_notify_time_minutes", minutes);

        // commit writes synchronously, unlike apply, so callers see the values stored on return.
        editor.commit();
    }

    /**
     * Shows the bottom alert when notifications are off; returns early without a context, since
     * both checks need one.
     */
    public final void updatePermissionAlert() {
        if (getContext() == null) return;

        //Check if notifications are allowed
        boolean notificationsAllowed = true;
        // On Android 13 and later posting needs the POST_NOTIFICATIONS runtime permission; older
        // versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionStatus = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.POST_NOTIFICATIONS);
            if (permissionStatus != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                notificationsAllowed = false;
            }
        }
        // Checked on every version: notifications turned off for the app hide the alert's opposite
        // case even with the permission granted.
        if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            notificationsAllowed = false;
        }

        //Show or hide alert area
        if (bottomPermissionAlertArea != null) {
            // Either check failing makes the area visible; both passing hide it.
            if (notificationsAllowed) {
                bottomPermissionAlertArea.setVisibility(View.GONE);
            } else {
                bottomPermissionAlertArea.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the options pane and the hours text button, hiding the picker and apply button so the
     * pane always opens in display mode.
     */
    public final void showOptionsSection() {
        modulesList.setVisibility(View.GONE);
        optionsSection.setVisibility(View.VISIBLE);

        //Hide timepicker too
        timePicker.setVisibility(View.GONE);
        // The close and text buttons are not touched here, so they keep whatever visibility the
        // apply handler last set.
        applyTimeButton.setVisibility(View.GONE);
    }

    /**
     * Only swaps the two panes; the picker state inside options is left as is.
     */
    public final void showModulesList() {
        modulesList.setVisibility(View.VISIBLE);
        optionsSection.setVisibility(View.GONE);
    }

    /**
     * Starts the three-step explanation at step 1 until the read flag is stored, otherwise hides
     * its views.
     */
    private void showInitialExplanation() {
        // Missing flag counts as unread, so a fresh install always sees the explanation.
        if (!prefs.getBoolean("user_progress_explanation_read", false)) {
            //Show explanation step 1
            explanationText.setText(getString(R.string.progress_review_explanation_1));
            explanationStep = 1;
            explanationText.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInDown).delay(200).duration(300).playOn(explanationText);
            explanationNextButton.setVisibility(View.VISIBLE);
            // Hidden at step 1, matching the previous handler's step 2 to 1 case.
            explanationPreviousButton.setVisibility(View.GONE);
            YoYo.with(Techniques.SlideInDown).delay(200).duration(300).playOn(explanationNextButton);
        } else {
            //Hide explanation rows
            for (Object eObj : explanationViews) {
                View e = (View) eObj;
                e.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Second hint in the chain: needs the read flag set and the tap flag unset; every other case
     * hides it.
     */
    public final void showTapToQuizHint() {
        // Nested checks keep the hints in order, so this hint never shows while the explanation is
        // unread.
        if (prefs.getBoolean("user_progress_explanation_read", false)) {
            if (!prefs.getBoolean("user_progress_explanation_tap_to_quiz_understood", false)) {
                //Hide explanation views and show the tap-to-quiz hint
                for (Object eObj : explanationViews) {
                    View e = (View) eObj;
                    e.setVisibility(View.GONE);
                }
                // The explanation views are hidden first so only one hint is visible at a time.
                tapNumbersHint.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Flash).delay(1000).repeat(1).playOn(tapNumbersHint);

                //Flash all skill value views
                for (Object vObj : skillValueViews) {
                    // Count views flash once after 3000 ms, following the hint's own flash at 1000
                    // ms.
                    View v = (View) vObj;
                    YoYo.with(Techniques.Flash).delay(3000).repeat(1).playOn(v);
                }
            } else {
                tapNumbersHint.setVisibility(View.GONE);
            }
        } else {
            tapNumbersHint.setVisibility(View.GONE);
        }
    }

    /**
     * Third hint: needs both earlier flags set and the set-time flag unset; when the read or tap
     * flag is missing it leaves the view as laid out.
     */
    public final void showSetTimeHint() {
        if (prefs.getBoolean("user_progress_explanation_read", false)) {
            // Set by openQuizFromTap, so this hint appears only on a later opening after a count
            // was tapped.
            if (prefs.getBoolean("user_progress_explanation_tap_to_quiz_understood", false)) {
                if (!prefs.getBoolean("user_progress_explanation_set_time_option_understood", false)) {
                    //Hide explanation views and show the set-time hint
                    for (Object eObj : explanationViews) {
                        View e = (View) eObj;
                        e.setVisibility(View.GONE);
                    }
                    // The text is set here instead of relying on the layout's text.
                    setTimeHint.setText(R.string.progress_review_explanation_5);
                    setTimeHint.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.Flash).delay(1000).repeat(1).playOn(setTimeHint);

                    //And flash button to open settings
                    YoYo.with(Techniques.Flash).delay(3000).repeat(1).playOn(settingsButton);
                } else {
                    setTimeHint.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores the read flag with apply, so it is written in the background, then animates each
     * explanation view out.
     */
    public final void markExplanationRead() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_progress_explanation_read", true);
        editor.apply();

        //Hide explanation rows
        for (Object eObj : explanationViews) {
            final View e = (View) eObj;
            if (e != null) {
                // Visibility is set to GONE only when the slide-out ends; setting it earlier would
                // hide the view before the animation plays.
                YoYo.with(Techniques.SlideOutUp).duration(300).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        e.setVisibility(View.GONE);
                    }
                }).playOn(e);
            }
        }
    }

    /**
     * The tap flag is stored before the launch so the hint stays hidden even if the quiz setup
     * leaves this screen.
     */
    public final void openQuizFromTap(int moduleId, int skillIndex) {
        //Mark the tap-to-quiz hint as understood, then open the quiz
        SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "application_prefs").edit();
        editor.putBoolean("user_progress_explanation_tap_to_quiz_understood", true);
        editor.apply();

        // Module and skill ids come straight from the view tag without any range check here.
        QuizLauncher2.launchQuizSetup(getActivity(), moduleId, skillIndex);
    }

    /**
     * Fills the ten count views with the row count of each competence query, 0 and 1 per module,
     * run on the adapters opened in onCreateView.
     */
    public final void refreshSkillCounts() {
        //Get Kana skill 0
        Cursor mCursorKana = kanaStore.queryByCompetence(0);
        int kanaSkill1 = 0;
        // A null or empty cursor leaves the count at 0, so a module with no rows shows "0".
        if (mCursorKana != null && mCursorKana.getCount() > 0) {
            kanaSkill1 = mCursorKana.getCount();
        }
        //Kana skill 1
        if (mCursorKana != null) mCursorKana.close();
        // The first cursor is closed before the variable is reused, so only one cursor per module
        // is open at a time.
        mCursorKana = kanaStore.queryByCompetence(1);
        int kanaSkill2 = 0;
        if (mCursorKana != null && mCursorKana.getCount() > 0) {
            kanaSkill2 = mCursorKana.getCount();
        }

        if (mCursorKana != null) mCursorKana.close();
        //Get Kanji skill 0
        Cursor mCursorKanji = kanjiStore.queryByCompetence(0);
        int kanjiSkill1 = 0;
        if (mCursorKanji != null && mCursorKanji.getCount() > 0) {
            kanjiSkill1 = mCursorKanji.getCount();
        }
        //Kanji skill 1
        if (mCursorKanji != null) mCursorKanji.close();
        mCursorKanji = kanjiStore.queryByCompetence(1);
        int kanjiSkill2 = 0;
        if (mCursorKanji != null && mCursorKanji.getCount() > 0) {
            kanjiSkill2 = mCursorKanji.getCount();
        }

        if (mCursorKanji != null) mCursorKanji.close();
        //Get Radicals skill 0
        Cursor mCursorRadicals = radicalsStore.queryByCompetence(0);
        int radicalsSkill1 = 0;
        if (mCursorRadicals != null && mCursorRadicals.getCount() > 0) {
            radicalsSkill1 = mCursorRadicals.getCount();
        }
        //Radicals skill 1
        if (mCursorRadicals != null) mCursorRadicals.close();
        mCursorRadicals = radicalsStore.queryByCompetence(1);
        int radicalsSkill2 = 0;
        if (mCursorRadicals != null && mCursorRadicals.getCount() > 0) {
            radicalsSkill2 = mCursorRadicals.getCount();
        }

        if (mCursorRadicals != null) mCursorRadicals.close();
        //Get Vocabulary skill 0
        Cursor mCursorVocabulary = vocabularyStore.queryByCompetence(0);
        // The vocabulary skill 0 cursor is walked row by row into ReviewProgress objects before
        // counting; its count comes from getCount, not from the list.
        mCursorVocabulary.moveToPosition(-1);
        ArrayList<ReviewProgress> reviewBoxes = new ArrayList();

        while (mCursorVocabulary.moveToNext()) {
            ReviewProgress box = new ReviewProgress(mCursorVocabulary);
            reviewBoxes.add(box);
        }
        int vocabularySkill1 = 0;
        // Null is checked only here, after the cursor has already been used above.
        if (mCursorVocabulary != null && mCursorVocabulary.getCount() > 0) {
            vocabularySkill1 = mCursorVocabulary.getCount();
        }
        //Vocabulary skill 1
        if (mCursorVocabulary != null) mCursorVocabulary.close();
        mCursorVocabulary = vocabularyStore.queryByCompetence(1);
        int vocabularySkill2 = 0;
        if (mCursorVocabulary != null && mCursorVocabulary.getCount() > 0) {
            vocabularySkill2 = mCursorVocabulary.getCount();
        }

        if (mCursorVocabulary != null) mCursorVocabulary.close();
        //Get Phrases skill 1
        Cursor mCursorPhrases = phrasesStore.queryByCompetence(1);
        int phrasesSkill2 = 0;
        if (mCursorPhrases != null && mCursorPhrases.getCount() > 0) {
            phrasesSkill2 = mCursorPhrases.getCount();
        }

        //Get Phrases skill 0
        if (mCursorPhrases != null) mCursorPhrases.close();
        mCursorPhrases = phrasesStore.queryByCompetence(0);
        int phrasesSkill1 = 0;
        if (mCursorPhrases != null && mCursorPhrases.getCount() > 0) {
            phrasesSkill1 = mCursorPhrases.getCount();
        }

        // Close cursor
        if (mCursorPhrases != null) {
            mCursorPhrases.close();
        }

        //Update text views
        kanaSkill1Value.setText("" + kanaSkill1);
        kanaSkill2Value.setText("" + kanaSkill2);
        kanjiSkill1Value.setText("" + kanjiSkill1);
        kanjiSkill2Value.setText("" + kanjiSkill2);
        radicalsSkill1Value.setText("" + radicalsSkill1);
        radicalsSkill2Value.setText("" + radicalsSkill2);
        vocabularySkill1Value.setText("" + vocabularySkill1);
        vocabularySkill2Value.setText("" + vocabularySkill2);
        phrasesSkill1Value.setText("" + phrasesSkill1);
        phrasesSkill2Value.setText("" + phrasesSkill2);
    }

    /**
     * Reads the stored time, defaulting to 18:10, and pushes it into the picker and the text
     * button in a form chosen by app language.
     */
    public final void updateTimeDisplay() {
        // Hours are 0 to 23, as the picker's getHour returns them when saving.
        int hours = prefs.getInt("user_progress_notify_time_hours", 18);
        int minutes = prefs.getInt("user_progress_notify_time_minutes", 10);

        //Format time for display
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute fields matter for formatting; today's date just gives the
        // Calendar a full value.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);

        String timeText;
        // English uses a 12-hour picker and text, any other language 24-hour; the default 18:10
        // shows as "06 : 10 PM" in English, with the marker text depending on the default locale,
        // and "18 : 10" otherwise.
        if (AppPreferences.getLanguage(getActivity()).equals("en")) {
            timePicker.setIs24HourView(false);
            timeText = new SimpleDateFormat("hh : mm aa").format(calendar.getTime());
        } else {
            timePicker.setIs24HourView(true);
            timeText = new SimpleDateFormat("HH : mm").format(calendar.getTime());
        }

        //Set timepicker values
        timePicker.setHour(hours);
        // The picker is set after its 12 or 24-hour mode, and its hour argument stays 0 to 23 in
        // both modes.
        timePicker.setMinute(minutes);

        //Set button text
        timeTextButton.setText(timeText);
    }

    /**
     * Dialog width is applied on every start, once the window exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.getActivity() != null) {
            // Normal screens use 93 percent of the width; screens flagged as large use 50 percent.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }
}
