/*
 * A list item that shows one kana entry as a row in a sectioned RecyclerView list: its uppercased
 * Hepburn reading with the homologue character, its stroke count, a stroke drawing, two score
 * pills for recognition and writing, and an audio button. createViewHolder builds a
 * KanaRowViewHolder, which looks up every child view once and wires the audio click. Each later
 * bind goes through bindViewHolder, which casts the holder and hands it to bindContent to refill
 * all the views. Scores come from the static maps in DisplaySettings, keyed by the kana row id, so
 * a row shows whatever those maps hold at bind time. The same row id goes into the audio button's
 * tag, and the click listener reads it back to choose the audio to play.
 */
package app.vocabulary.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.kana.KanaEntry2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;
import com.dorrevio.android.jasensei.views.KanjiVGViewLong;
import androidx.core.content.ContextCompat;
import app.display.IconTintHelper;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.common.holders.BaseViewHolder;
import app.callbacks.AdapterCallback;
import settings.DisplaySettings;

import java.util.List;

/**
 * Item representing a Kana row
 *
 */
public class KanaRowItem extends BaseItem2 implements java.io.Serializable, ISectionable
{
	/**
	 * Sole basis of equals and hashCode, so two items with the same key count as one row even when
	 * their kana differ; it must be non-null, or both methods throw NullPointerException.
	 */
	public String itemKey;
	public KanaEntry2 kana;
	/**
	 * Header this row sits under; returned by getHeader and replaced through setHeader or
	 * setOwner.
	 */
	public VocabularyHeaderItem owner;
	/**
	 * Returned as is by isEnabled; public and mutable, and nothing in this class changes it after
	 * construction.
	 */
	public boolean enabled = true;

	public KanaRowItem(String itemKey, KanaEntry2 kana, VocabularyHeaderItem owner)
	{
		this.itemKey = itemKey;
		this.kana = kana;
		this.owner = owner;
	}

	@Override
	public void setHeader(IHeader parent)
	{
		// The cast throws ClassCastException for any header that is not a VocabularyHeaderItem; a
		// null parent passes the cast and clears the owner.
		setOwner((VocabularyHeaderItem)parent);
	}

	@Override
	public KanaRowViewHolder createViewHolder(View v, ItemAdapter adapter)
	{
		// The adapter must also implement AdapterCallback, or the cast throws; the holder later
		// uses it to reach the audio player.
		return new KanaRowViewHolder(v, (AdapterCallback)adapter);
	}

	@Override
	public VocabularyHeaderItem getHeader()
	{
		return owner;
	}

	public KanaEntry2 getKana()
	{
		return kana;
	}

	public void setOwner(VocabularyHeaderItem owner)
	{
		this.owner = owner;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.fragment_vocabulary_learning_detailed_kana_row;
	}

	@Override
	public boolean equals(Object other)
	{
		if(other instanceof KanaRowItem)
		{
			KanaRowItem otherKanaItem = (KanaRowItem) other;
			// Compares keys only; anything that is not a KanaRowItem, null included, is never
			// equal.
			return itemKey.equals(otherKanaItem.itemKey);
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
		// The cast holds only for holders made by createViewHolder above.
		KanaRowViewHolder kanaRowViewHolder = (KanaRowViewHolder)holder;
		bindContent(adapter, kanaRowViewHolder, postion, payloads);
	}

	public void bindContent(ItemAdapter adapter, KanaRowViewHolder holder, int position, List payloads)
	{
		// Needed to resolve the colour resources below into colour ints.
		Context context = holder.itemView.getContext();

		// Display kana romaji and homologue char
		KanaRowViewHolder.getRomajiText(holder).setText(getKana().getHepburn().toUpperCase() + " (" + getKana().getHomologue() + ")");

		// Display stroke count
		KanaRowViewHolder.getStrokeCountValue(holder).setText(String.valueOf(getKana().getTotalStrokes()));

		// Choose the regular or the long drawing view
		if(getKana().getNihonshiki().equals(""))
		{
			// An empty nihonshiki value picks the regular drawing view, and any other value picks
			// the long one. Both branches set both views, one VISIBLE and one GONE, so a recycled
			// holder never keeps showing the drawing from the kana it held before.
			KanaRowViewHolder.getKanaDrawing(holder).setActivateBackground(false);
			KanaRowViewHolder.getKanaDrawing(holder).setStrokeSizeOffset(0.2f);
			KanaRowViewHolder.getKanaDrawing(holder).setStrokes(getKana().getFullDrawingPaths(), false);
			KanaRowViewHolder.getKanaDrawing(holder).setVisibility(View.VISIBLE);
			KanaRowViewHolder.getKanaDrawingLong(holder).setVisibility(View.GONE);
		}
		else
		{
			KanaRowViewHolder.getKanaDrawingLong(holder).setActivateBackground(false);
			KanaRowViewHolder.getKanaDrawingLong(holder).setStrokeSizeOffset(0.2f);
			KanaRowViewHolder.getKanaDrawingLong(holder).setStrokes(getKana().getFullDrawingPaths());
			KanaRowViewHolder.getKanaDrawingLong(holder).setVisibility(View.VISIBLE);
			KanaRowViewHolder.getKanaDrawing(holder).setVisibility(View.GONE);

		}

		// Display progress tracking values
		if(DisplaySettings.kanaRecognitionScores.containsKey(kana.getRowId()))
		{
			// Unboxing to int needs the stored value to be non-null; containsKey only proves the
			// key is present.
			int todayScore = DisplaySettings.kanaRecognitionScores.get(kana.getRowId());

			// White text and icon are set before banding, and only the negative-score branch turns
			// them back to dark grey.
			KanaRowViewHolder.getRecognitionValue(holder).setText(String.valueOf(todayScore));
			KanaRowViewHolder.getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_white));
			IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_white);

			// Score bands: 0 to 3 gives a red pill, with 0 shown as "!!"; 4 to 10 gives orange;
			// above 10 gives green; a negative score falls to the last branch and looks the same
			// as no score. For example, 7 shows "7" on orange, 0 shows "!!" on red, and -2 shows
			// "-" on grey.
			if(todayScore >= 0 && todayScore <= 3)
			{
				if(todayScore == 0)
				{
					KanaRowViewHolder.getRecognitionValue(holder).setText("!!");
				}
				KanaRowViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
			}
			else if(todayScore >= 4 && todayScore <= 10)
			{
				KanaRowViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
			}
			else if(todayScore > 10)
			{
				KanaRowViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
			}
			else
			{
				KanaRowViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
				KanaRowViewHolder.getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
				IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_medium_dark_grey);
				KanaRowViewHolder.getRecognitionValue(holder).setText("-");
			}
		}
		else
		{
			// No score for this row id. Every branch here sets the pill colour, text colour, icon
			// tint and text, so a recycled holder never keeps the look of an earlier kana.
			KanaRowViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
			KanaRowViewHolder.getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
			IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_medium_dark_grey);
			KanaRowViewHolder.getRecognitionValue(holder).setText("-");
		}

		if(DisplaySettings.kanaWritingScores.containsKey(kana.getRowId()))
		{
			// Writing uses the same bands and fallbacks as recognition, but reads
			// kanaWritingScores and fills the writing pill, value and icon.
			int todayScore = DisplaySettings.kanaWritingScores.get(kana.getRowId());

			KanaRowViewHolder.getWritingValue(holder).setText(String.valueOf(todayScore));
			KanaRowViewHolder.getWritingValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_white));
			IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_white);

			if(todayScore >= 0 && todayScore <= 3)
			{
				if(todayScore == 0)
				{
					KanaRowViewHolder.getWritingValue(holder).setText("!!");
				}
				KanaRowViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
			}
			else if(todayScore >= 4 && todayScore <= 10)
			{
				KanaRowViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
			}
			else if(todayScore > 10)
			{
				KanaRowViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
			}
			else
			{
				KanaRowViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
				KanaRowViewHolder.getWritingValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
				IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_medium_dark_grey);
				KanaRowViewHolder.getWritingValue(holder).setText("-");
			}
		}
		else
		{
			KanaRowViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
			KanaRowViewHolder.getWritingValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
			IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_medium_dark_grey);
			KanaRowViewHolder.getWritingValue(holder).setText("-");
		}

		// The click listener casts this tag to Long, so the row id must box to a Long. Because the
		// tag is rewritten on every bind, a recycled holder plays the kana it shows now.
		KanaRowViewHolder.getAudioButton(holder).setTag(getKana().getRowId());
	}

	/**
	 * Holds the child views of one kana row. The constructor looks them up once, and the static
	 * getters below return the fields that bindContent fills.
	 */
	public static class KanaRowViewHolder extends BaseViewHolder
	{
		/**
		 * Shares its slot with kanaDrawingLong; bindContent shows exactly one of the two for each
		 * kana.
		 */
		public KanjiVGView kanaDrawing;
		public KanjiVGViewLong kanaDrawingLong;
		public TextView romajiText;
		public MaterialButton audioButton;
		public ConstraintLayout strokeCountArea;
		public TextView strokeCountTitle;
		public TextView strokeCountValue;
		public LinearLayout srsArea;
		public MaterialCardView srsRecognitionPill;
		public ImageView recognitionIcon;
		public TextView recognitionValue;
		public MaterialCardView writingPill;
		public ImageView writingIcon;
		public TextView writingValue;

		public KanaRowViewHolder(View itemView, AdapterCallback callback)
		{
			super(itemView, callback);
			kanaDrawing = itemView.findViewById(R.id.kana_drawing);
			kanaDrawingLong = itemView.findViewById(R.id.kana_drawing_long);
			romajiText = itemView.findViewById(R.id.kana_romaji);
			audioButton = itemView.findViewById(R.id.audio_button);
			strokeCountArea = itemView.findViewById(R.id.stroke_count_area);
			strokeCountTitle = itemView.findViewById(R.id.stroke_count_title);
			strokeCountValue = itemView.findViewById(R.id.stroke_count_value);
			srsArea = itemView.findViewById(R.id.srs_area);
			srsRecognitionPill = itemView.findViewById(R.id.srs_recognition_pill);
			recognitionIcon = itemView.findViewById(R.id.progress_tracking_recognition_icon);
			recognitionValue = itemView.findViewById(R.id.progress_tracking_recognition_value);
			writingPill = itemView.findViewById(R.id.srs_writing_pill);
			writingIcon = itemView.findViewById(R.id.progress_tracking_writing_icon);
			writingValue = itemView.findViewById(R.id.progress_tracking_writing_value);

			// The listener is attached once per holder but reads the tag at click time, so it
			// follows whichever kana was bound last, not the one present when the holder was
			// built.
			audioButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Play the audio of the tapped kana
					callback.getAudioPlayer().playKanaAudio((Long) view.getTag());
				}
			});
		}

		/**
		 * Static accessors used by bindContent; each one returns a field set in the constructor.
		 */
		public static TextView getRomajiText(KanaRowViewHolder holder)
		{
			return holder.romajiText;
		}

		public static TextView getStrokeCountValue(KanaRowViewHolder holder)
		{
			return holder.strokeCountValue;
		}

		public static KanjiVGView getKanaDrawing(KanaRowViewHolder holder)
		{
			return holder.kanaDrawing;
		}

		public static KanjiVGViewLong getKanaDrawingLong(KanaRowViewHolder holder)
		{
			return holder.kanaDrawingLong;
		}

		public static TextView getRecognitionValue(KanaRowViewHolder holder)
		{
			return holder.recognitionValue;
		}

		public static MaterialCardView getRecognitionPill(KanaRowViewHolder holder)
		{
			return holder.srsRecognitionPill;
		}

		public static TextView getWritingValue(KanaRowViewHolder holder)
		{
			return holder.writingValue;
		}

		public static MaterialCardView getWritingPill(KanaRowViewHolder holder)
		{
			return holder.writingPill;
		}

		public static MaterialButton getAudioButton(KanaRowViewHolder holder)
		{
			return holder.audioButton;
		}

		/**
		 * Only delegates to BaseViewHolder; row taps get no extra handling here.
		 */
		@Override
		public void onClick(View view)
		{
			super.onClick(view);
		}
	}
}
