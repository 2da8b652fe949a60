/*
 * Runs a listening exercise over the phrases of one or more dialogues: the dialogue ids passed as
 * arguments are expanded into phrase ids, shuffled, and played one at a time as audio at a speed
 * set on a slider. Phrases not yet heard are drawn at random first; once every distinct phrase has
 * been heard, draws are weighted by playCounts, which the repeat and solution buttons raise. The
 * speaking flag pairs study-time enter and exit calls across onResume and onPause. Both DAOs are
 * opened in onViewCreated and released in onDestroy.
 */
package app.dialogues;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.audiocache.Phrase;
import app.database.DialogueDao;
import app.database.PhraseDao;
import app.dialogues2.Dialogue;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.phrasedetail.PhraseDetailsHelper;
import app.studytime.StudyTimeFacade;

public class DialoguesListeningFragment extends Fragment {

    /**
     * Only loadPhraseIds reads dialogue rows through this.
     */
    public DialogueDao dialogueDb;
    public PhraseDao phraseDb;

    /**
     * Last phrase loaded by pickNextPhrase; it stays null until a lookup succeeds, and the repeat
     * and solution actions check for that.
     */
    public Phrase currentPhrase;

    public List<Long> dialogueIds;
    /**
     * A phrase listed twice, in one dialogue or in several, is kept each time, which raises its
     * weight in both kinds of draw.
     */
    public List<Long> phraseIds = new ArrayList<>();


    /**
     * Extra weight per phrase id: repeat adds 1 and solution adds 2.
     */
    public Map<Long, Integer> playCounts = new HashMap<>();
    /**
     * Distinct ids already played, compared with the distinct phrase count to decide when random
     * order gives way to weighted draws.
     */
    public Set<Long> playedIds = new HashSet<>();


    /**
     * True between a successful onContextEntered in startSession and stopSpeaking; it stops a
     * second entry and an exit without an entry.
     */
    public boolean speaking = false;

    public MaterialButton buttonInfo;
    public ConstraintLayout centerContainer;

    public TextView titleText;
    public ImageView headphonesImage;

    public Slider speedSlider;
    public TextView speedLabel;

    public MaterialButton solutionButton;

    public LinearLayout bottomControls;
    public MaterialButton repeatButton;
    public MaterialButton nextButton;

    /**
     * Copies the ids into an ArrayList so the stored Serializable has the concrete type that
     * onViewCreated casts back.
     */
    public static DialoguesListeningFragment newInstance(List<Long> dialogueIds) {

        DialoguesListeningFragment frag = new DialoguesListeningFragment();

        Bundle args = new Bundle();
        args.putSerializable("dialogue_ids", new ArrayList<>(dialogueIds));
        frag.setArguments(args);

        return frag;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialogues_listening, container, false);

        return root;
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        if (getArguments() != null) {
            // Stays null when no arguments were set; loadPhraseIds then yields no phrases and
            // pickNextPhrase does nothing.
            dialogueIds = (ArrayList<Long>) getArguments().getSerializable("dialogue_ids");
        }

        dialogueDb = new DialogueDao(getActivity());
        dialogueDb.open();

        phraseDb = new PhraseDao(getActivity());
        phraseDb.open();


        // Phrase ids must be loaded before the first pick.
        loadPhraseIds();
        Collections.shuffle(phraseIds);

        initViews(view);

        // Must follow initViews, because playback reads the speed slider.
        pickNextPhrase();


        repeatButton.setOnClickListener(this::onRepeatClick);
        nextButton.setOnClickListener(this::onNextClick);
        buttonInfo.setOnClickListener(this::onInfoClick);
        solutionButton.setOnClickListener(this::onSolutionClick);

    }


    /**
     * Rebuilds phraseIds from each dialogue's pipe-separated phrase list; for example "3 |8|abc"
     * yields 3 and 8, since entries are trimmed and non-numeric ones are skipped.
     */
    public final void loadPhraseIds() {

        phraseIds.clear();

        if (dialogueIds == null) return;

        for (Long dialogueId : dialogueIds) {

            Cursor cursor = null;

            try {

                // A missing row skips the dialogue; the finally block closes the cursor even when
                // continue is taken.
                cursor = dialogueDb.getDialogueById(dialogueId);

                if (cursor != null && cursor.moveToFirst()) {

                    Dialogue dialogue = new Dialogue(cursor);

                    String phrasesText = dialogue.getPhrasesText();

                    if (phrasesText == null || phrasesText.isEmpty()) {
                        continue;
                    }

                    // The pipe is escaped because split takes a regex, where a bare pipe means
                    // alternation.
                    String[] parts = phrasesText.split("\\|");

                    for (String p : parts) {

                        try {

                            long phraseId = Long.parseLong(p.trim());

                            phraseIds.add(phraseId);

                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

            } finally {

                if (cursor != null) cursor.close();
            }
        }
    }


    private void initViews(View v) {

        buttonInfo = v.findViewById(R.id.button_info);

        centerContainer = v.findViewById(R.id.center_container);

        titleText = v.findViewById(R.id.title_text);

        headphonesImage = v.findViewById(R.id.image_headphones);

        speedSlider = v.findViewById(R.id.slider_speed);
        speedLabel = v.findViewById(R.id.label_speed);

        solutionButton = v.findViewById(R.id.button_solution);

        bottomControls = v.findViewById(R.id.controls_bottom);

        repeatButton = v.findViewById(R.id.button_repeat);
        nextButton = v.findViewById(R.id.button_next);

        final float min = 0.5f;
        final float max = 1.5f;
        final float step = 0.1f;

        // The slider holds integer steps, not speeds: 0.5 to 1.5 by 0.1 gives round(1.0 / 0.1) =
        // 10 steps, and rounding absorbs float error in the division.
        final int maxSteps = Math.round((max - min) / step);
        speedSlider.setValueFrom(0);
        speedSlider.setValueTo(maxSteps);
        speedSlider.setStepSize(1f);

        final float defaultValue = 1.0f;
        // The default 1.0 maps to round(0.5 / 0.1) = step 5.
        int defaultStep = Math.round((defaultValue - min) / step);
        speedSlider.setValue(defaultStep);

        speedLabel.setText(getString(R.string.reading_speed) + " " + String.format("%.2fx", defaultValue));

        speedSlider.addOnChangeListener(new Slider.OnChangeListener() {

            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean b) {

                // Converts a step back to a speed, e.g. step 7 gives 0.5 + 0.7 = 1.20x; only the
                // label changes here, and the new speed applies from the next playback.
                int step = Math.round(value);
                float real = min + step * 0.1f;
                getSpeedLabel(DialoguesListeningFragment.this).setText(getString(R.string.reading_speed) + " " + String.format("%.2fx", real));
            }
        });
    }


    /**
     * Draws a phrase id, loads that phrase, marks it played and starts playback; with no phrase
     * ids it returns and leaves everything unchanged.
     */
    public final void pickNextPhrase() {

        if (phraseIds.isEmpty()) return;

        Random random = new Random();

        long nextId;

        // Compares against the distinct count because phraseIds may hold duplicates; e.g. [4, 4,
        // 9] has 2 distinct ids.
        if (playedIds.size() < new HashSet<>(phraseIds).size()) {

            // ================================
            // TOUS LES SONS NE SONT PAS ECOUTES
            // ================================

            List<Long> remaining = new ArrayList<>(phraseIds);

            // removeAll drops every copy of each played id, so only unheard ids remain, duplicates
            // included.
            remaining.removeAll(playedIds);

            nextId = remaining.get(random.nextInt(remaining.size()));

        } else {

            // ================================
            // TOUS ECOUTES -> TIRAGE PONDERE
            // ================================

            List<Long> weighted = new ArrayList<>();

            for (Long id : phraseIds) {

                // Each copy of an id adds count + 1 entries; e.g. counts {4: 2} over ids [4, 9]
                // give [4, 4, 4, 9], so 4 is drawn with probability 3/4.
                int count = playCounts.getOrDefault(id, 0) + 1;

                for (int i = 0; i < count; i++) weighted.add(id);
            }

            nextId = weighted.get(random.nextInt(weighted.size()));
        }

        Cursor c = null;

        try {

            c = phraseDb.getPhraseById(nextId);

            // The id is marked played only when its row loads; a missing row leaves currentPhrase
            // as it was and plays nothing.
            if (c != null && c.moveToFirst()) {

                currentPhrase = new Phrase(c);

                playedIds.add(nextId);

                playCurrentPhrase();
            }

        } finally {

            if (c != null) c.close();
        }
    }




    /**
     * Static accessor that the slider listener uses to reach the label.
     */
    public static TextView getSpeedLabel(DialoguesListeningFragment dialoguesListeningFragment) {
        return dialoguesListeningFragment.speedLabel;
    }

    /**
     * Exits the study-time context, raises the current phrase's count by one and replays it; with
     * no current phrase, playCurrentPhrase returns at once.
     */
    private void onRepeatClick(View v) {

        cancelTracking();

        if (currentPhrase != null) {

            Long id = currentPhrase.getPhraseId();

            int count = playCounts.containsKey(id) ? playCounts.get(id) : 0;

            playCounts.put(id, count + 1);
        }

        playCurrentPhrase();
    }


    private void onNextClick(View v) {

        cancelTracking();

        pickNextPhrase();
    }


    private void onInfoClick(View v) {

        showInfoDialog();
    }


    /**
     * Weights the phrase by two more draws and opens its details dialog, or shows a toast when no
     * phrase is loaded.
     */
    private void onSolutionClick(View v) {

        pauseTracking();

        if (currentPhrase != null) {

            Long id = currentPhrase.getPhraseId();

            int count = playCounts.containsKey(id) ? playCounts.get(id) : 0;

            playCounts.put(id, count + 2);

            openPractice();

        } else {

            Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Exits only after a session was entered, and clears the flag in finally so it ends false even
     * when the exit call throws.
     */
    public final void stopSpeaking() {

        if (!speaking) return;

        try {

            StudyTimeFacade
                    .getInstance()
                    .getExitBridge()
                    .onContextExited();

        } catch (Exception ignored) {

        } finally {

            speaking = false;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        startSession();
    }


    /**
     * Calls onContextExited whatever the speaking flag is, leaves the flag unchanged and swallows
     * any exception.
     */
    public final void cancelTracking() {

        try {

            StudyTimeFacade
                    .getInstance()
                    .getExitBridge()
                    .onContextExited();

        } catch (Exception ignored) {

        }
    }


    /**
     * Same call and behaviour as cancelTracking.
     */
    public final void pauseTracking() {

        try {

            StudyTimeFacade
                    .getInstance()
                    .getExitBridge()
                    .onContextExited();

        } catch (Exception ignored) {

        }
    }

    @Override
    public void onPause() {

        // Study-time tracking is ended before the fragment pauses, and audio is stopped
        // afterwards.
        stopSpeaking();

        super.onPause();

        Phrase.stopCurrent();
    }


    /**
     * The flag is set only after onContextEntered returns normally, so a failed entry leaves it
     * false and the next onResume tries again.
     */
    public final void startSession() {

        if (speaking) return;

        try {

            StudyTimeFacade
                    .getInstance()
                    .getExitBridge()
                    .onContextEntered();

            speaking = true;

        } catch (Exception e) {

            speaking = false;
        }
    }


    public final void playCurrentPhrase() {

        if (currentPhrase == null) return;

        Phrase.stopCurrent();

        // The slider value is a step, not a speed; e.g. value 3 gives 0.5 + 0.3 = 0.8.
        float speed = DialoguesListeningFragment.this.speedSlider.getValue();
        int step = Math.round(speed);
        speed = 0.5f + step * 0.1f;

        Phrase.play(requireActivity(), currentPhrase.getPhraseId(),
                true,
                DialoguesListeningFragment::onPlayerPrepared,
                speed);
    }

    /**
     * Passed to Phrase.play as the prepared callback; it does nothing with the player.
     */
    public static void onPlayerPrepared(MediaPlayer mp) {

    }


    public final void showInfoDialog() {

        View v = LayoutInflater.from(requireContext())
                .inflate(R.layout.fragment_dialogues_listening_info, null, false);

        new MaterialAlertDialogBuilder(requireContext(), R.style.JaAlertDialogRounded)

                .setView(v)

                .setPositiveButton(android.R.string.ok, null)

                .show();
    }


    /**
     * Needs a non-null currentPhrase; onSolutionClick checks for one before calling this. The
     * header-hiding flag is added only when both the large-screen and landscape resource booleans
     * are true.
     */
    public final void openPractice() {


        Bundle args = new Bundle();

        args.putLong("args_selected_phrase_id_long", currentPhrase.getPhraseId());
        args.putInt("args_hide_show_smartphone_button", 1);
        args.putInt("args_hide_speaking_recognition_button", 1);
        args.putInt("args_display_navigation_buttons", 0);

        if (getResources().getBoolean(R.bool.screen_is_large)
                && getResources().getBoolean(R.bool.is_land)) {
            args.putInt("args_hide_top_header_sentence_area", 1);
        }

        PhraseDetailsHelper.showDialogOnUiThread(getActivity(), args);
    }


    /**
     * Null checks cover a fragment destroyed before onViewCreated opened the DAOs.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (dialogueDb != null) {
            dialogueDb.resetDatabase();
        }

        if (phraseDb != null) {
            phraseDb.resetHelper();
        }
    }
}
