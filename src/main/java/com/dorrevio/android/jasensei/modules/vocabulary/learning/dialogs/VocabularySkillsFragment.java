/*
 * Supplies the vocabulary-specific parts of BaseSrsOptionsFragment: argument keys, two skills, the
 * selected words, and a scheduler backed by the tracking DAO. setupDialogContent opens both DAOs,
 * and getSelectionGroup and the scheduler methods then use them. releaseScheduler notifies and
 * closes them, along with the lookup cursor. Applied changes go to a SkillSelectionListener
 * obtained through requireCallback.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs;

import android.database.Cursor;
import android.os.Bundle;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.SrsHelpFragment;

import java.util.ArrayList;

import app.database.VocabularyDao;
import app.database.VocabularyTrackingDao;
import app.dictionary.ReviewProgress;
import app.dictionary.VocabWord;
import app.srs.BaseSrsOptionsFragment;

public class VocabularySkillsFragment extends BaseSrsOptionsFragment
{
	public VocabularyDao wordDbHelper;
	public VocabularyTrackingDao srsDbHelper;

	public SkillSelectionListener skillListener;
	public Cursor cursor;

	@Override
	public void setupDialogContent()
	{
		wordDbHelper = new VocabularyDao(getActivity());
		wordDbHelper.openDatabase();

		srsDbHelper = new VocabularyTrackingDao(getActivity());
		srsDbHelper.open2();
	}

	@Override
	public String getPrimaryArgKey()
	{
		return "args_preposition_recognition_by_interval";
	}

	@Override
	public String getSecondaryArgKey()
	{
		return "args_preposition_writing_by_interval";
	}

	@Override
	public SkillInfo getPrimarySkill()
	{
		// Recognition uses skill id 0 and writing uses 1.
		return new SkillInfo(0, R.string.recognition_skill, R.drawable.ic_visibility_black_24dp);
	}

	@Override
	public SkillInfo getSecondarySkill()
	{
		return new SkillInfo(1, R.string.writing_skill, R.drawable.ic_brush_drawing_line_pen_24dp);
	}

	@Override
	public void requireCoordinator()
	{
		skillListener = (SkillSelectionListener) requireCallback(SkillSelectionListener.class);
	}

	@Override
	public SelectionGroup getSelectionGroup()
	{
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			// A positive id whose lookup returns exactly one row gives a single-item group,
			// labelled with the kanji, whose row id is narrowed to int. Any other count falls
			// through to the list path.
			long wordId = arguments.getLong("args_selected_word_id", 0L);
			if (wordId > 0L)
			{
				// Kept in a field so that releaseScheduler can close it.
				cursor = wordDbHelper.findById(wordId);
				if (cursor.getCount() == 1)
				{
					VocabWord word = new VocabWord(cursor);
					return singleItemGroup(word.getKanji(), word.getRowId().intValue());
				}
			}

			ArrayList<Integer> wordIds = arguments.getIntegerArrayList("args_selected_words_longarray");
			// The list must hold more than one id; a one-element list ends in the empty group.
			if (wordIds != null && wordIds.size() > 1)
			{
				return selectionGroupOf(wordIds);
			}
		}

		// Reached when the arguments are null or neither path qualifies.
		return emptySelectionGroup();
	}

	@Override
	public SrsScheduler createScheduler()
	{
		return new SrsScheduler()
		{
			@Override
			public void resetItems(ArrayList ids)
			{
				srsDbHelper.resetElements(ids);
			}

			@Override
			public void updateCard(Long elementId, int answerQuality, int repetitions, float easeFactor, int interval)
			{
				srsDbHelper.recordAnswer(elementId, answerQuality, repetitions, easeFactor, interval);
			}

			@Override
			public ArrayList<ReviewCard> findCardsForSkill(int skill, ArrayList ids)
			{
				ArrayList<ReviewCard> cards = new ArrayList<>();
				// A null cursor yields an empty card list rather than an error.
				Cursor srsCursor = srsDbHelper.queryByIds(skill, ids);
				if (srsCursor == null)
				{
					return cards;
				}

				try
				{
					// Rewinding before the loop makes iteration start at the first row whatever
					// the cursor's position.
					srsCursor.moveToPosition(-1);
					while (srsCursor.moveToNext())
					{
						ReviewProgress progress = new ReviewProgress(srsCursor);
						cards.add(new ReviewCard(
							progress.getRecordId(),
							progress.getWordId(),
							progress.getRepetitions(),
							progress.getAnswerQuality(),
							progress.getEaseFactor(),
							isRowActive(srsCursor)
						));
					}
				}
				finally
				{
					// Closed in finally, so the cursor is released even if building a card throws.
					srsCursor.close();
				}

				return cards;
			}

			@Override
			public long createCardForItem(long wordId, int skill)
			{
				// Inserts a new record for the word and skill with fixed starting values and
				// returns the result of insertElement.
				return srsDbHelper.insertElement(wordId, skill, 0, 2.5f, 0, 0, 0, 0.0f, 0);
			}
		};
	}

	@Override
	public void onChangesApplied(boolean addToRecognition, boolean addToWriting)
	{
		//notify activity for each changed skill
		if (addToRecognition || addToWriting)
		{
			// Each flag fires its own callback; when both are true, recognition is notified before
			// writing.
			if (addToRecognition)
			{
				skillListener.onRecognitionChosen();
			}
			if (addToWriting)
			{
				skillListener.onWritingChosen();
			}
		}
	}

	@Override
	public void onHelpClicked()
	{
		//show explanation dialog
		openFragment(new SrsHelpFragment());
	}

	@Override
	public void releaseScheduler()
	{
		// The null checks let release run even when setupDialogContent never did.
		if (wordDbHelper != null)
		{
			wordDbHelper.notifyChanged();
		}

		if (srsDbHelper != null)
		{
			srsDbHelper.closeDatabase();
		}

		if (cursor != null)
		{
			cursor.close();
			// Clearing the field stops a second release from closing the cursor again.
			cursor = null;
		}
	}

	//listener interface
	public interface SkillSelectionListener
	{
		/**
		 * Called once per skill that had changes applied.
		 */
		void onRecognitionChosen();
		void onWritingChosen();
	}
}
