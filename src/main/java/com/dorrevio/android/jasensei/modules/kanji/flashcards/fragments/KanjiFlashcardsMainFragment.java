package com.dorrevio.android.jasensei.modules.kanji.flashcards.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.database.KanjiDb;
import app.flashcards4.FlashcardsSliderListener;
import app.kanji2.KanjiEntry;
import app.kanji8.KanjiFlashcardsBrowseFragment;
import app.prefs.AppPreferences;
import vocabulary4.WordListQuery;

/**
 * Kanji flashcards: one card per kanji, the kanji on its face and its meanings on the back (a tap
 * on the card turns it). The deck is the kanji of the host activity's args_data_ids_integers, by
 * stroke count, or every kanji when the extra is missing. Previous, next and the slider over the
 * deck move through it. Browse lists the deck in KanjiFlashcardsBrowseFragment, which keeps its
 * order and filter in WordListQuery.selectedIds and the cards taken out in WordListQuery.resultIds.
 */
public class KanjiFlashcardsMainFragment extends Fragment implements KanjiFlashcardsBrowseFragment.BrowseListener {

    public KanjiDb kanjiDao;
    public ArrayList<KanjiEntry> cards = new ArrayList<>();
    public ArrayList<Integer> dataIds = new ArrayList<>();
    public int position = 0;
    public boolean backShown = false;

    public TextView counterText;
    public TextView kanjiText;
    public TextView meaningText;
    public MaterialButton previousButton;
    public MaterialButton nextButton;
    public Slider cardSlider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kanji_flashcards_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        counterText = (TextView) view.findViewById(R.id.kanji_flashcards_counter);
        kanjiText = (TextView) view.findViewById(R.id.kanji_flashcards_kanji);
        meaningText = (TextView) view.findViewById(R.id.kanji_flashcards_meaning);
        previousButton = (MaterialButton) view.findViewById(R.id.kanji_flashcards_previous_button);
        nextButton = (MaterialButton) view.findViewById(R.id.kanji_flashcards_next_button);
        cardSlider = (Slider) view.findViewById(R.id.kanji_flashcards_slider);

        kanjiDao = new KanjiDb(getActivity());
        kanjiDao.open5();
        cards.clear();
        loadCards(requireActivity().getIntent().getIntegerArrayListExtra("args_data_ids_integers"));
        // A new deck: the browse list starts again from its ids, not from a previous deck's.
        WordListQuery.selectedIds.clear();
        dataIds.clear();
        for (KanjiEntry kanji : cards) {
            dataIds.add(kanji.getId().intValue());
        }

        if (savedInstanceState != null) {
            position = Math.min(savedInstanceState.getInt("position", 0), Math.max(0, cards.size() - 1));
        }

        view.findViewById(R.id.kanji_flashcards_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backShown = !backShown;
                showCard();
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position > 0) {
                    position--;
                    backShown = false;
                    showCard();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < cards.size() - 1) {
                    position++;
                    backShown = false;
                    showCard();
                }
            }
        });
        view.findViewById(R.id.kanji_flashcards_browse_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KanjiFlashcardsBrowseFragment browseFragment = new KanjiFlashcardsBrowseFragment();
                browseFragment.setTargetFragment(KanjiFlashcardsMainFragment.this, 1);
                Bundle browseArgs = new Bundle();
                browseArgs.putIntegerArrayList("args_data_ids_integers", dataIds);
                browseArgs.putInt("args_predefined_position_in_list", position);
                browseFragment.setArguments(browseArgs);
                JaSenseiApplication.showDialogFragment(getActivity(), browseFragment, false);
            }
        });
        cardSlider.addOnChangeListener(new FlashcardsSliderListener(this));
        showCard();
    }

    /**
     * The deck first takes the browse list's order and its cards taken out or put back. The
     * browse position counts the cards taken out too, so the card is found by its id.
     */
    @Override
    public void onCardSelected(int cardPositionInDeck) {
        Object id = WordListQuery.selectedIds.get(cardPositionInDeck);
        onCardsReset();
        for (int i = 0; i < cards.size(); i++) {
            if (id.equals(cards.get(i).getId().intValue())) {
                position = i;
            }
        }
        showCard();
    }

    /**
     * Sorting or filtering in the browse list rebuilds the deck in the browse order, without the
     * cards taken out, and starts again from its first card.
     */
    @Override
    public void onCardsReset() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Object id : WordListQuery.selectedIds) {
            if (!WordListQuery.resultIds.contains(id)) {
                ids.add((Integer) id);
            }
        }
        cards.clear();
        addCards(WordListQuery.queryCursor(ids, null, kanjiDao, getActivity()));
        position = 0;
        backShown = false;
        showCard();
    }

    /**
     * The slider runs over the deck positions: a drag by the user shows the card at the rounded
     * value, face up. Changes made by showCard (fromUser false) only follow the card already shown.
     */
    public static void onSliderValueChanged(KanjiFlashcardsMainFragment fragment, Slider slider, float value, boolean fromUser) {
        int newPosition = Math.round(value);
        if (fromUser && newPosition >= 0 && newPosition < fragment.cards.size()) {
            fragment.position = newPosition;
            fragment.backShown = false;
            fragment.showCard();
        }
    }

    public final void loadCards(ArrayList<Integer> ids) {
        Cursor cursor;
        if (ids != null) {
            ArrayList<Long> kanjiIds = new ArrayList<>();
            for (Integer id : ids) {
                kanjiIds.add(Long.valueOf(id));
            }
            cursor = kanjiDao.fetchByIdsSorted(kanjiIds, null);
        } else {
            cursor = kanjiDao.fetchAll();
        }
        addCards(cursor);
    }

    public final void addCards(Cursor cursor) {
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                cards.add(new KanjiEntry(cursor));
            }
            cursor.close();
        }
    }

    public final void showCard() {
        if (cards.isEmpty()) {
            counterText.setText("0 / 0");
            kanjiText.setText("");
            meaningText.setText("");
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            cardSlider.setVisibility(View.GONE);
            return;
        }
        KanjiEntry kanji = cards.get(position);
        counterText.setText((position + 1) + " / " + cards.size());
        kanjiText.setText(kanji.getCharacter());
        if (backShown) {
            meaningText.setText(kanji.getMeaning(AppPreferences.getLanguage(getActivity()), 0, true));
        } else {
            meaningText.setText(R.string.kanji_flashcards_tap_to_flip);
        }
        previousButton.setEnabled(position > 0);
        nextButton.setEnabled(position < cards.size() - 1);
        // A slider needs valueTo above valueFrom, so a one-card deck hides it.
        if (cards.size() < 2) {
            cardSlider.setVisibility(View.GONE);
        } else {
            cardSlider.setVisibility(View.VISIBLE);
            cardSlider.setValueFrom(0f);
            cardSlider.setValueTo(cards.size() - 1);
            cardSlider.setValue(position);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        kanjiDao.close();
    }
}
