/*
 * Builds a deck of word ids from the arguments or from the whole vocabulary table and shows one
 * card at a time. showCard is the one place that moves position, and it redraws the counter, the
 * slider and both text sides. The buttons, the slider and the browse list each call stopHandfree
 * and then showCard. Handfree runs as a loop: the start menu calls onModeSelected, then
 * playHandfreeCard queues this card's steps, then onPlaybackFinished reveals the answer and plays
 * the next card. The loop continues until stopHandfree sets mode back to 1. position, deckIds,
 * mode, direction and playbackPlayer are the shared state these paths read and write.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.flashcards.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Locale;

import app.audiocache.Phrase;
import app.database.PhraseDao;
import app.database.VocabularyDao;
import app.dictionary.VocabWord;
import app.prefs.AppPreferences;
import app.vocabulary.handfree.FlashcardsBrowseFragment;
import app.vocabulary.handfree.StartMenuDialogFragment;
import app.vocabulary3.VocabularyPrefs;
import app.vocabulary4.FlashcardSliderListener;
import filters.FilterSettings;
import tts.player.PlaybackFacade;
import tts.player.PlaybackQueue;

/**
 * Vocabulary flashcards: one word at a time from the ids passed in (all words when none are),
 * with the answer revealed on demand, word audio, the browse list and handfree playback of the
 * steps set in VocabularyPrefs. Direction 0 asks the Japanese word, 1 asks its meaning.
 */
public class VocabularyFlashcardsMainFragment extends Fragment implements
        FlashcardsBrowseFragment.FlashcardsBrowseListener,
        StartMenuDialogFragment.OnModeSelectedListener,
        PlaybackQueue.PlaybackHost {

    /**
     * The contract with the host activity, checked in onAttach, for reaching the shared
     * text-to-speech engine used for spoken meanings.
     */
    public interface OnFragmentInteractionListener {
        TextToSpeech getTextToSpeech();
    }

    public VocabularyDao vocabularyDao;
    public PhraseDao phraseDao;
    /**
     * The ids as loaded. The browse list receives them, and a refresh with no filter result starts
     * from them.
     */
    public ArrayList<Integer> dataIds = new ArrayList<>();
    /**
     * The ids actually shown, in order. position indexes this list, and onRefreshRequested can
     * shrink or reorder it while dataIds stays as loaded.
     */
    public ArrayList<Integer> deckIds = new ArrayList<>();
    /**
     * The index into deckIds of the shown card. showCard keeps it within 0..size-1.
     */
    public int position = 0;
    /**
     * Set by onModeSelected from the start menu's choice. It also selects which step settings
     * VocabularyPrefs returns in playHandfreeCard.
     */
    public int direction = 0;
    public boolean answerShown = false;
    // 1 = normal, 2 = handfree playback
    public int mode = 1;
    /**
     * Null before the first card, or when the current id has no row. The audio button and handfree
     * then do nothing.
     */
    public VocabWord currentWord;
    /**
     * Non-null only from the start of a handfree card until stopHandfree stops it, releases it and
     * clears it.
     */
    public PlaybackFacade playbackPlayer;

    public TextView questionText;
    public TextView answerText;
    public TextView counterText;
    public MaterialButton previousButton;
    public MaterialButton answerButton;
    public MaterialButton nextButton;
    public MaterialButton audioButton;
    public MaterialButton browseButton;
    public MaterialButton handfreeButton;
    public Slider cardSlider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_vocabulary_flashcards_main, group, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        questionText = view.findViewById(R.id.vocabulary_flashcards_question);
        answerText = view.findViewById(R.id.vocabulary_flashcards_answer);
        counterText = view.findViewById(R.id.vocabulary_flashcards_counter);
        previousButton = view.findViewById(R.id.vocabulary_flashcards_previous_button);
        answerButton = view.findViewById(R.id.vocabulary_flashcards_answer_button);
        nextButton = view.findViewById(R.id.vocabulary_flashcards_next_button);
        audioButton = view.findViewById(R.id.vocabulary_flashcards_audio_button);
        browseButton = view.findViewById(R.id.vocabulary_flashcards_browse_button);
        handfreeButton = view.findViewById(R.id.vocabulary_flashcards_handfree_button);
        cardSlider = view.findViewById(R.id.vocabulary_flashcards_slider);
        // Applied to the question view only, which holds the Japanese text when direction is 0.
        JaSenseiApplication.setJapaneseLocale(questionText);

        vocabularyDao = new VocabularyDao(getActivity());
        // The vocabulary database is opened before any query below. phraseDao is used here only as
        // an argument to fetchPhrasesForWord.
        vocabularyDao.openDatabase();
        phraseDao = new PhraseDao(getActivity());
        // Loads the step settings that playHandfreeCard later reads through getActiveSteps,
        // getAudioValue and getPauseValue.
        VocabularyPrefs.loadSettings(getActivity());

        Bundle args = getArguments();
        // An explicit id list wins. A missing bundle or key falls back to every row of the
        // vocabulary table, in cursor order.
        if (args != null && args.getIntegerArrayList("args_data_ids_integers") != null) {
            dataIds = args.getIntegerArrayList("args_data_ids_integers");
        } else {
            Cursor cursor = vocabularyDao.queryAll(null);
            if (cursor != null) {
                // Rewinds to before the first row so the moveToNext loop does not skip it.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // Ids are read as long and narrowed to int to fit the list.
                    dataIds.add((int) cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                }
                cursor.close();
            }
        }
        // A separate list, so rebuilding or reordering the deck never changes dataIds.
        deckIds = new ArrayList<>(dataIds);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets mode back to 1, so a handfree step already posted with a delay sees this
                // and does nothing.
                stopHandfree();
                // showCard wraps -1 to the last card.
                showCard(position - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopHandfree();
                // With 5 cards, position 4 + 1 = 5 wraps back to 0.
                showCard(position + 1);
            }
        });
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswer();
            }
        });
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentWord is null when the current id had no row, so nothing plays then.
                if (currentWord != null) {
                    VocabWord.playAudio(getActivity(), currentWord.getRowId(), true, null, 1.0f);
                }
            }
        });
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopHandfree();
                FlashcardsBrowseFragment browseFragment = new FlashcardsBrowseFragment();
                // This fragment becomes the target with request code 1; the start menu uses code
                // 2.
                browseFragment.setTargetFragment(VocabularyFlashcardsMainFragment.this, 1);
                Bundle browseArgs = new Bundle();
                // The browse list receives the full dataIds, not the possibly filtered deck, along
                // with the current position.
                browseArgs.putIntegerArrayList("args_data_ids_integers", dataIds);
                browseArgs.putInt("args_predefined_position_in_list", position);
                browseFragment.setArguments(browseArgs);
                JaSenseiApplication.showDialogFragment(getActivity(), browseFragment, false);
            }
        });
        handfreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles playback. In mode 2 it stops playback; otherwise it opens the
                // start menu, and the choice made there starts playback.
                if (mode == 2) {
                    stopHandfree();
                } else {
                    openHandfreeStartMenu();
                }
            }
        });

        cardSlider.addOnChangeListener(new FlashcardSliderListener(this));

        // With no ids there is no card to show. The slider is hidden, a toast explains why, and
        // position stays 0 with no word loaded.
        if (deckIds.isEmpty()) {
            cardSlider.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.flashcards_no_items_found_in_list), Toast.LENGTH_LONG).show();
        } else {
            showCard(0);
        }
        // The forced start menu opens only when there is at least one card to play.
        if (args != null && args.getBoolean("args_force_open_handfree_start_menu", false) && !deckIds.isEmpty()) {
            openHandfreeStartMenu();
        }
    }

    /**
     * The chosen mode comes back through onModeSelected, since this fragment implements the start
     * menu's listener.
     */
    public final void openHandfreeStartMenu() {
        StartMenuDialogFragment startMenu = new StartMenuDialogFragment();
        startMenu.setTargetFragment(this, 2);
        JaSenseiApplication.showDialogFragment(getActivity(), startMenu, false);
    }

    /**
     * Positions wrap around, so next on the last card shows the first one.
     */
    public final void showCard(int newPosition) {
        // isAdded stops late calls, such as delayed handfree steps, from touching views and the
        // activity once the fragment has left.
        if (deckIds.isEmpty() || !isAdded()) {
            return;
        }
        // Any negative value becomes the last card, and any value at or past the end becomes the
        // first. With 10 cards, -1 gives 9 and 10 gives 0.
        if (newPosition < 0) {
            newPosition = deckIds.size() - 1;
        } else if (newPosition >= deckIds.size()) {
            newPosition = 0;
        }
        position = newPosition;
        // Cleared before the lookup so a missing row leaves no stale word for audio or handfree.
        currentWord = null;
        Cursor cursor = vocabularyDao.findById(deckIds.get(position).longValue());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                currentWord = new VocabWord(cursor);
            }
            cursor.close();
        }
        // The counter is 1-based: position 0 of 12 shows "1 / 12".
        counterText.setText((position + 1) + " / " + deckIds.size());
        updateCardSlider();
        answerShown = false;
        // INVISIBLE keeps the answer's space in the layout while it is hidden, unlike GONE.
        answerText.setVisibility(View.INVISIBLE);
        if (currentWord == null) {
            questionText.setText("");
            answerText.setText("");
            return;
        }
        String japanese = getJapanese(currentWord);
        // Meaning index 0 in the app language. playHandfreeCard makes the same call for the spoken
        // meaning.
        String meaning = currentWord.getMeaningText(AppPreferences.getLanguage(getActivity()), 0, false);
        if (direction == 0) {
            questionText.setText(japanese);
            // Direction 0 answers with kana, then romaji, then a blank line and the meaning.
            answerText.setText(currentWord.getKana() + "\n" + currentWord.getRomaji() + "\n\n" + meaning);
        } else {
            questionText.setText(meaning);
            answerText.setText(japanese + "\n" + currentWord.getKana() + "\n" + currentWord.getRomaji());
        }
    }

    /**
     * The slider runs over the deck positions; a one-card deck hides it, since a slider needs
     * valueTo above valueFrom.
     */
    public final void updateCardSlider() {
        // Covers an empty deck as well as a single card.
        if (deckIds.size() < 2) {
            cardSlider.setVisibility(View.GONE);
            return;
        }
        cardSlider.setVisibility(View.VISIBLE);
        // The range is set before the value, so the value falls inside the new bounds. A deck of 8
        // at position 5 gives range 0..7 and value 5.
        cardSlider.setValueFrom(0f);
        cardSlider.setValueTo(deckIds.size() - 1);
        cardSlider.setValue(position);
    }

    /**
     * A drag by the user stops handfree playback and shows the card at the rounded value. Changes
     * made by updateCardSlider (fromUser false) only follow the card already shown.
     */
    public static void onSliderValueChanged(VocabularyFlashcardsMainFragment fragment, Slider slider, float value, boolean fromUser) {
        // A drag to 3.6 rounds to 4, the fifth card.
        if (fromUser) {
            fragment.stopHandfree();
            fragment.showCard(Math.round(value));
        }
    }

    public final void showAnswer() {
        answerShown = true;
        answerText.setVisibility(View.VISIBLE);
    }

    // Words written without kanji show their kana.
    public final String getJapanese(VocabWord word) {
        String kanji = word.getKanji();
        // A kanji value of only spaces counts as empty, so it also falls back to kana.
        return kanji != null && kanji.trim().length() > 0 ? kanji : word.getKana();
    }

    @Override
    public void onCardChosen(int selectedPosition) {
        stopHandfree();
        // The index goes to showCard as is, so a value outside the deck wraps like any other.
        showCard(selectedPosition);
    }

    /**
     * Sorting or filtering in the browse list rebuilds the deck from the filtered ids, without
     * the cards taken out, and starts again from its first card.
     */
    @Override
    public void onRefreshRequested() {
        // An empty filter result counts as no filter, so the deck falls back to dataIds. For
        // example, filtered ids [4, 7, 9] with 7 flipped give the deck [4, 9].
        ArrayList<Integer> source = FilterSettings.filteredIds.size() > 0 ? FilterSettings.filteredIds : dataIds;
        deckIds = new ArrayList<>();
        for (Integer id : source) {
            if (!FilterSettings.flippedIds.contains(id)) {
                deckIds.add(id);
            }
        }
        // The old position may not exist in the new deck, so the deck restarts at 0.
        showCard(0);
    }

    @Override
    public void onModeSelected(int newMode) {
        // Saving the mode as VocabularyPrefs' current index keeps the step settings read later in
        // line with the new direction.
        direction = newMode;
        VocabularyPrefs.setCurrentIndex(newMode);
        // Redrawn at the same position so the question side matches the new direction.
        showCard(position);
        // Playback starts 500 ms later, posted to the main thread after the redraw.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playHandfreeCard();
            }
        }, 500);
    }

    /**
     * Queues the active steps of the current direction: word audio (0, 1), example phrase audio
     * (2, 3) and the spoken meaning of the word (4, 5) or of the example (6, 7), each followed by
     * its pause. The second action of each pair is the slow one.
     */
    public final void playHandfreeCard() {
        // Returns before entering mode 2 when the fragment is detached or the card's row is
        // missing.
        if (getActivity() == null || currentWord == null) {
            return;
        }
        mode = 2;
        handfreeButton.setText(R.string.vocabulary_flashcards_handfree_stop);
        // Keeps the screen awake during playback; stopHandfree clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A new queue for each card, with this fragment as its PlaybackHost.
        PlaybackQueue sequence = new PlaybackQueue(this);
        TextToSpeech tts = ((OnFragmentInteractionListener) getActivity()).getTextToSpeech();
        String language = AppPreferences.getLanguage(getActivity());
        // The app language code becomes the speech locale, so "fr" gives Locale("fr").
        Locale meaningLocale = new Locale(language);
        Phrase example = null;
        Cursor phraseCursor = vocabularyDao.fetchPhrasesForWord(phraseDao, currentWord.getRowId(), null);
        if (phraseCursor != null) {
            // With no phrase for the word, example stays null and steps 2, 3, 6 and 7 add nothing.
            if (phraseCursor.getCount() > 0) {
                example = new Phrase(phraseCursor);
            }
            phraseCursor.close();
        }
        int steps = VocabularyPrefs.getActiveSteps(direction);
        // Steps run from 0 through getActiveSteps inclusive, capped at 8. A value of 2 plays steps
        // 0, 1 and 2, and a value of 10 still stops after step 7.
        for (int step = 0; step <= steps && step < 8; step++) {
            // Both values are truncated to int. An action outside 0..7 falls to default and adds
            // nothing.
            int action = (int) VocabularyPrefs.getAudioValue(step, direction);
            int pause = (int) VocabularyPrefs.getPauseValue(step, direction);
            switch (action) {
                case 0:
                    sequence.enqueueMedia(1, currentWord.getRowId(), 0, pause, 1.0f);
                    break;
                case 1:
                    sequence.enqueueMedia(1, currentWord.getRowId(), 0, pause, 0.6f);
                    break;
                case 2:
                    if (example != null) {
                        sequence.enqueueMedia(2, example.getPhraseId(), 0, pause, 1.0f);
                    }
                    break;
                case 3:
                    if (example != null) {
                        sequence.enqueueMedia(2, example.getPhraseId(), 0, pause, 0.6f);
                    }
                    break;
                case 4:
                    sequence.enqueueSpeech(tts, currentWord.getMeaningText(language, 0, false), meaningLocale, 0, pause, 1.0f);
                    break;
                case 5:
                    // The slow rate for speech is 0.7f, while slow recorded audio uses 0.6f.
                    sequence.enqueueSpeech(tts, currentWord.getMeaningText(language, 0, false), meaningLocale, 0, pause, 0.7f);
                    break;
                case 6:
                    if (example != null) {
                        sequence.enqueueSpeech(tts, example.getMeaning(language), meaningLocale, 0, pause, 1.0f);
                    }
                    break;
                case 7:
                    if (example != null) {
                        sequence.enqueueSpeech(tts, example.getMeaning(language), meaningLocale, 0, pause, 0.7f);
                    }
                    break;
                default:
                    break;
            }
        }
        playbackPlayer = new PlaybackFacade(sequence);
        // An empty queue ends handfree at once rather than waiting for a finish callback. This
        // happens, for example, when every step needs an example the word lacks.
        if (playbackPlayer.getQueueSize() > 0) {
            playbackPlayer.play();
        } else {
            stopHandfree();
        }
    }

    /**
     * At the end of a card the answer is shown and, 3 s later, the next card is played while
     * handfree mode is still on.
     */
    @Override
    public void onPlaybackFinished() {
        // A finish that arrives after a stop or a detach is ignored.
        if (getActivity() == null || mode != 2) {
            return;
        }
        showAnswer();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again after the 3 s delay, since the user may have stopped playback or
                // left meanwhile. The last card wraps to the first, so playback loops until
                // stopped.
                if (mode == 2 && isAdded()) {
                    showCard(position + 1);
                    playHandfreeCard();
                }
            }
        }, 3000);
    }

    public final void stopHandfree() {
        // mode is set first, so any callback arriving during the teardown below already sees
        // normal mode.
        mode = 1;
        if (playbackPlayer != null) {
            playbackPlayer.stop();
            playbackPlayer.release();
            playbackPlayer = null;
        }
        // These null checks let the method run before the view exists or after the activity has
        // gone.
        if (handfreeButton != null) {
            handfreeButton.setText(R.string.vocabulary_flashcards_handfree_start);
        }
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach, before any view work, when the host cannot supply the TextToSpeech
        // engine that playHandfreeCard casts to.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops playback, releases the player and clears keep-screen-on.
        // Playback restarts only through the start menu.
        stopHandfree();
    }
}
