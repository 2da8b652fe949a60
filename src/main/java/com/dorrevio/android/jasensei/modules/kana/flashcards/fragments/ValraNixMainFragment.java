/*
 * Loads every kana that KanaDao returns into an in-memory deck when the view is created, then
 * keeps two pieces of state, position and answerShown, which showCard renders. A tap on the card
 * flips answerShown. The buttons and KanaFlashcardsSliderListener go through moveTo, which checks
 * bounds, hides the answer and redraws. showCard also pushes the position back into the slider,
 * whose listener ignores such non-user changes.
 */
package com.dorrevio.android.jasensei.modules.kana.flashcards.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.database.KanaDao;
import app.kana.KanaEntry2;
import app.prefs.AppPreferences;
import app.kanaflashcards.KanaFlashcardsSliderListener;

/**
 * Kana flashcards: one kana a card, in the order of the kana table. A tap on the card turns it to
 * its answer (romaji and pronunciation); previous and next, or the slider over the deck, move
 * through the deck, each card starting on its question side.
 */
public class ValraNixMainFragment extends Fragment {

    public View card;
    public TextView kanaText;
    public TextView answerText;
    public TextView positionText;
    public Button previousButton;
    public Button nextButton;
    public Slider cardSlider;

    /**
     * Holds KanaEntry2 objects in cursor order. It is a raw list, so showCard casts each element
     * back.
     */
    public final ArrayList cards = new ArrayList();
    /**
     * Index into cards of the shown card, kept within 0..size-1 by moveTo.
     */
    public int position = 0;
    public boolean answerShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kana_flashcards_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        card = view.findViewById(R.id.flashcard);
        kanaText = view.findViewById(R.id.flashcard_kana);
        answerText = view.findViewById(R.id.flashcard_answer);
        positionText = view.findViewById(R.id.flashcard_position);
        previousButton = view.findViewById(R.id.flashcard_previous);
        nextButton = view.findViewById(R.id.flashcard_next);
        cardSlider = view.findViewById(R.id.flashcard_slider);

        // Emptied first, so a recreated view does not add the kana a second time.
        cards.clear();
        KanaDao kanaDao = new KanaDao(getActivity());
        kanaDao.open();
        Cursor cursor = kanaDao.queryKanasWhere(null, null, null);
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                cards.add(new KanaEntry2(cursor));
            }
            cursor.close();
        }
        kanaDao.resetHelper();

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerShown = !answerShown;
                showCard();
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveTo(position - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveTo(position + 1);
            }
        });
        cardSlider.addOnChangeListener(new KanaFlashcardsSliderListener(this));
        showCard();
    }

    /**
     * The slider runs over the deck positions: a drag by the user shows the card at the rounded
     * value. Changes made by showCard (fromUser false) only follow the card already shown.
     */
    public static void onSliderValueChanged(ValraNixMainFragment fragment, Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            // Math.round maps a dragged value such as 2.6 to card 3. Without the fromUser check,
            // the setValue calls in showCard would feed back into moveTo.
            fragment.moveTo(Math.round(value));
        }
    }

    public final void moveTo(int newPosition) {
        // Out-of-range moves are ignored, so previous on the first card and next on the last do
        // nothing. With an empty deck, every move is ignored.
        if (newPosition < 0 || newPosition >= cards.size()) {
            return;
        }
        position = newPosition;
        answerShown = false;
        showCard();
    }

    public final void showCard() {
        // An empty deck shows only the no-items message and disables both buttons and the slider,
        // since there is no card at position.
        if (cards.isEmpty()) {
            kanaText.setText("");
            answerText.setText(R.string.flashcards_no_items_found_in_list);
            answerText.setVisibility(View.VISIBLE);
            positionText.setText("");
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            cardSlider.setVisibility(View.GONE);
            return;
        }
        KanaEntry2 kana = (KanaEntry2) cards.get(position);
        kanaText.setText(kana.getKana());
        String pronunciation = kana.getPronunciation(AppPreferences.getLanguage(getActivity()));
        // The answer is the Hepburn reading in capitals, such as "KA", followed on a second line
        // by the pronunciation for the app language when one exists.
        String answer = kana.getHepburn().toUpperCase();
        if (pronunciation != null && pronunciation.length() > 0) {
            answer += "\n" + pronunciation;
        }
        answerText.setText(answer);
        // INVISIBLE rather than GONE keeps the answer's space, so the card layout does not shift
        // when the card is turned.
        answerText.setVisibility(answerShown ? View.VISIBLE : View.INVISIBLE);
        // Shown one-based, so position 0 in a deck of 46 reads "1 / 46".
        positionText.setText((position + 1) + " / " + cards.size());
        previousButton.setEnabled(position > 0);
        nextButton.setEnabled(position < cards.size() - 1);
        // A slider needs valueTo above valueFrom, so a one-card deck hides it.
        if (cards.size() < 2) {
            cardSlider.setVisibility(View.GONE);
        } else {
            cardSlider.setVisibility(View.VISIBLE);
            // The range is set before the value, so a position such as 45 already lies within
            // 0..45 when it is applied.
            cardSlider.setValueFrom(0f);
            cardSlider.setValueTo(cards.size() - 1);
            cardSlider.setValue(position);
        }
    }
}
