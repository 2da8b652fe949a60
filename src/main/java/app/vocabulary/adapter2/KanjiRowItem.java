/*
 * A list item that shows one kanji entry as a row: its meaning in the app language, a stroke
 * drawing with the radical strokes highlighted, its stroke count, its JLPT level, and recognition
 * and writing score pills. createViewHolder builds a KanjiRowViewHolder that looks up the child
 * views once, and bindViewHolder passes each bind on to bindContent, which refills every view.
 * Scores are read from the static DisplaySettings maps keyed by the kanji id. Unlike the kana row,
 * there is no audio button, the holder takes the adapter without an AdapterCallback cast, and no
 * pill icons are tinted.
 */
package app.vocabulary.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.kanji2.KanjiEntry;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;
import androidx.core.content.ContextCompat;
import kanji.prefs.KanjiPrefs;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.common.holders.BaseViewHolder;
import settings.DisplaySettings;
import app.prefs.AppPreferences;

import java.util.List;

/**
 * Item representing a Kanji row
 *
 */
public class KanjiRowItem extends BaseItem2 implements java.io.Serializable, ISectionable
{
	/**
	 * Sole basis of equals and hashCode; it must be non-null, or both throw NullPointerException.
	 */
	public String itemKey;
	public KanjiEntry kanji;
	public VocabularyHeaderItem owner;
	public boolean enabled = true;

	public KanjiRowItem(String itemKey, KanjiEntry kanji, VocabularyHeaderItem owner)
	{
		this.itemKey = itemKey;
		this.kanji = kanji;
		this.owner = owner;
	}

	@Override
	public void setHeader(IHeader parent)
	{
		// Throws ClassCastException for a header that is not a VocabularyHeaderItem; null clears
		// the owner.
		setOwner((VocabularyHeaderItem)parent);
	}

	@Override
	public KanjiRowViewHolder createViewHolder(View v, ItemAdapter adapter)
	{
		// The adapter is passed as is, with no cast, so any ItemAdapter works here.
		return new KanjiRowViewHolder(v, adapter);
	}

	@Override
	public VocabularyHeaderItem getHeader()
	{
		return owner;
	}

	public KanjiEntry getKanji()
	{
		return kanji;
	}

	public void setOwner(VocabularyHeaderItem owner)
	{
		this.owner = owner;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.fragment_vocabulary_learning_detailed_kanji_row;
	}

	@Override
	public boolean equals(Object other)
	{
		if(other instanceof KanjiRowItem)
		{
			KanjiRowItem kanjiOther = (KanjiRowItem)other;
			// Equality rests on the key alone; any other type, or null, is never equal.
			return itemKey.equals(kanjiOther.itemKey);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return itemKey.hashCode();
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int postion, List payloads)
	{
		KanjiRowViewHolder kanjiRowViewHolder = (KanjiRowViewHolder)holder;
		bindContent(adapter, kanjiRowViewHolder, postion, payloads);
	}

	public void bindContent(ItemAdapter adapter, KanjiRowViewHolder holder, int position, List payloads)
	{
		Context context = holder.itemView.getContext();

		// Display kanji meaning
		holder.kanjiMeaning.setText(kanji.getLocalizedMeaning(AppPreferences.getLanguage(context), -1, true));

		// Display strokes
		holder.kanjiDrawing.setActivateBackground(false);
		holder.kanjiDrawing.setStrokeSizeOffset(0.2f);
		holder.kanjiDrawing.setStrokes(kanji.getStrokes(), false);
		// Radical positions from the entry go in together with KanjiPrefs.radicalColor, read at
		// each bind, and highlighting switched on, so a later colour change shows up on the next
		// bind.
		holder.kanjiDrawing.setRadicalStrokesPositions(kanji.getRadicalPositions());
		holder.kanjiDrawing.setBrushColorRadical(KanjiPrefs.radicalColor);
		holder.kanjiDrawing.setHighlightRadicalStrokes(true);

		// Display stroke count value
		holder.strokeCountValue.setText(String.valueOf(getKanji().getStrokeCount()));

		// Display JLPT value
		holder.jlptValue.setText("-"); // Shown when no JLPT level applies
		// A level of 3 gives "N3"; 0 or 6 keeps the dash set just above.
		int jlpt = getKanji().getJlptLevel();
		if(jlpt >= 1 && jlpt <= 5)
		{
			holder.jlptValue.setText("N" + jlpt);
		}


		// Display progress tracking values
		if(DisplaySettings.kanjiRecognitionScores.containsKey(kanji.getId()))
		{
			// Unboxing needs a non-null value under the key. Bands match the kana row: 0 to 3 is
			// red, with 0 shown as "!!"; 4 to 10 is orange; above 10 is green; a negative score
			// shows "-" on grey.
			int todayScore = DisplaySettings.kanjiRecognitionScores.get(kanji.getId());

			// White text is set first, and only the negative branch and the missing-score branch
			// reset it. Every path sets the pill colour, so recycled holders never keep an earlier
			// row's state.
			holder.recognitionValue.setText(String.valueOf(todayScore));
			holder.recognitionValue.setTextColor(ContextCompat.getColor(context, R.color.ja_white));

			if(todayScore >= 0 && todayScore <= 3)
			{
				if(todayScore == 0)
				{
					holder.recognitionValue.setText("!!");
				}
				holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
			}
			else if(todayScore >= 4 && todayScore <= 10)
			{
				holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
			}
			else if(todayScore > 10)
			{
				holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
			}
			else
			{
				holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
				holder.recognitionValue.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
				holder.recognitionValue.setText("-");
			}
		}
		else{
			holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
			holder.recognitionValue.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
			holder.recognitionValue.setText("-");
		}

		if(DisplaySettings.kanjiWritingScores.containsKey(kanji.getId()))
		{
			// Writing uses the same bands and fallbacks, but reads kanjiWritingScores and fills
			// the writing pill and value.
			int todayScore = DisplaySettings.kanjiWritingScores.get(kanji.getId());

			holder.writingValue.setText(String.valueOf(todayScore));
			holder.writingValue.setTextColor(ContextCompat.getColor(context, R.color.ja_white));

			if(todayScore >= 0 && todayScore <= 3)
			{
				if(todayScore == 0)
				{
					holder.writingValue.setText("!!");
				}
				holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
			}
			else if(todayScore >= 4 && todayScore <= 10)
			{
				holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
			}
			else if(todayScore > 10)
			{
				holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
			}
			else
			{
				holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
				holder.writingValue.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
				holder.writingValue.setText("-");
			}
		}
		else{
			holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
			holder.writingValue.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
			holder.writingValue.setText("-");
		}
	}

	/**
	 * Holds the child views of one kanji row, all looked up once in the constructor.
	 */
	public static class KanjiRowViewHolder extends BaseViewHolder
	{
		public KanjiVGView kanjiDrawing;
		public TextView kanjiMeaning;
		public MaterialCardView recognitionPill;
		public TextView recognitionValue;
		public MaterialCardView writingPill;
		public TextView writingValue;
		public LinearLayout srsArea;
		public TextView strokeCountValue;
		public TextView jlptValue;

		public KanjiRowViewHolder(View itemView, ItemAdapter adapter)
		{
			super(itemView, adapter);
			kanjiDrawing = itemView.findViewById(R.id.kanji_drawing);
			kanjiMeaning = itemView.findViewById(R.id.kanji_meaning);
			recognitionValue = itemView.findViewById(R.id.progress_tracking_recognition_value);
			writingValue = itemView.findViewById(R.id.progress_tracking_writing_value);
			recognitionPill = itemView.findViewById(R.id.srs_recognition_pill);
			writingPill = itemView.findViewById(R.id.srs_writing_pill);
			srsArea = itemView.findViewById(R.id.srs_area);
			strokeCountValue = itemView.findViewById(R.id.stroke_count_value);
			jlptValue = itemView.findViewById(R.id.jlpt_value);
		}

		/**
		 * Only delegates to BaseViewHolder.
		 */
		@Override
		public void onClick(View view)
		{
			super.onClick(view);
		}
	}
}
