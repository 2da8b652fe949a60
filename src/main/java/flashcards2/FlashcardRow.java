/*
 * Builds and binds the rows of the flashcard browse list, one per KanjiEntry, grouped under a
 * FlashcardHeaderRow section. bindRow fills a FlashcardViewHolder with the row number, kanji,
 * meaning and two score pills. It reads the scores for the entry's id from the static
 * WordListQuery caches and picks which pills to show from WordListQuery.sortColumn. Then,
 * depending on the removedFromDeck flag, it applies one of two styles that recolour the front view
 * and swap the icons on the rear views revealed by swiping.
 */
package flashcards2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;


import app.display.IconTintHelper;

import app.kanji2.KanjiEntry;

import app.prefs.AppPreferences;


import vocabulary4.WordListQuery;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.content.res.AppCompatResources;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Row for browsing flashcard decks.
 */
public class FlashcardRow extends AbstractFlexibleItem implements ISectionable, Serializable
{
	/**
	 * Row state read by bindRow; header is set by the constructor or by the adapter through
	 * setHeader.
	 */
	public FlashcardHeaderRow header;
	public KanjiEntry item;
	public boolean enabled = true;
	public int count = 1;
	public boolean removedFromDeck = false;

	/**
	 * Every row is made selectable and draggable.
	 */
	public FlashcardRow(String key)
	{
		setSelectable(true);
		setDraggable(true);
	}

	/**
	 * count is the number shown in the row's itemNumber view.
	 */
	public FlashcardRow(String key, KanjiEntry item, FlashcardHeaderRow header, int count)
	{
		this(key);
		this.item = item;
		this.header = header;
		this.count = count;
	}

	@Override
	public FlashcardViewHolder createViewHolder(View itemView, FlexibleAdapter adapter)
	{
		return new FlashcardViewHolder(itemView, adapter);
	}

	@Override
	public FlashcardHeaderRow getHeader()
	{
		return header;
	}

	public KanjiEntry getItem()
	{
		return item;
	}


	public int getCount()
	{
		return count;
	}

	public boolean isRemovedFromDeck()
	{
		return removedFromDeck;
	}

	public void setHeader(FlashcardHeaderRow header)
	{
		this.header = header;
	}

	public void setRemovedFromDeck(boolean removedFromDeck)
	{
		this.removedFromDeck = removedFromDeck;
	}

	/**
	 * bindRow uses this when isRemovedFromDeck() is false: it hides the cross, shows the number,
	 * uses a white front with black and medium-black text, and sets both rear icons to the
	 * take-out-of-deck drawable.
	 */
	public final void applyRemovedStyle(FlashcardViewHolder holder, Context context)
	{
		holder.removedCross.setVisibility(View.GONE);
		holder.itemNumber.setVisibility(View.VISIBLE);
		FlashcardViewHolder.getFrontView(holder).setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
		holder.kanjiText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_black, null));
		holder.meaningText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_black, null));
		FlashcardViewHolder.getRearLeftIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_take_out_of_deck));
		FlashcardViewHolder.getRearRightIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_take_out_of_deck));
	}

	/**
	 * bindRow uses this when isRemovedFromDeck() is true: it shows the cross, hides the number,
	 * greys the front and both texts, and sets both rear icons to the put-back-in-deck drawable.
	 */
	public final void applyActiveStyle(FlashcardViewHolder holder, Context context)
	{
		holder.removedCross.setVisibility(View.VISIBLE);
		holder.itemNumber.setVisibility(View.GONE);
		FlashcardViewHolder.getFrontView(holder).setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null));
		holder.kanjiText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_grey, null));
		holder.meaningText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_grey, null));
		FlashcardViewHolder.getRearLeftIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_put_back_in_deck));
		FlashcardViewHolder.getRearRightIcon(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_icons8_flashcards_put_back_in_deck));
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.fragment_kanji_flashcards_browse_row;
	}

	/**
	 * Equality is identity, so two rows holding the same KanjiEntry are still distinct items to
	 * the adapter.
	 */
	@Override
	public boolean equals(Object obj)
	{
		return this == obj;
	}

	/**
	 * Returns the enabled field, which starts true.
	 */
	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads)
	{
		bindRow(adapter, (FlashcardViewHolder) holder, position, payloads);
	}

	/**
	 * The adapter passes an IHeader; any header that is not a FlashcardHeaderRow fails here with
	 * ClassCastException.
	 */
	@Override
	public void setHeader(IHeader category)
	{
		setHeader((FlashcardHeaderRow) category);
	}

	/**
	 * Sets every view on each call, whatever the payloads, so a recycled holder keeps nothing from
	 * the row it showed before.
	 */
	public void bindRow(FlexibleAdapter adapter, FlashcardViewHolder holder, int position, List payloads)
	{
		Context context = holder.itemView.getContext();

		// Background color: use different background colour if selected.
		Drawable background = DrawableUtils.getSelectableBackgroundCompat(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null),
				ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null),
				DrawableUtils.getColorControlHighlight(context));
		// Installs the background just built: light grey when unselected, light medium blue when
		// selected, with the theme's control highlight as touch feedback.
		DrawableUtils.setBackgroundCompat(holder.itemView, background);

		// Row number
		holder.itemNumber.setText(String.valueOf(count));

		// Kanji and meaning
		holder.kanjiText.setText(item.getKanji());
		// item must be non-null here, and rows made with the one-argument constructor have none.
		holder.meaningText.setText(item.getMeaning(AppPreferences.getLanguage(context), 1, false));

		// SRS
		if (WordListQuery.idCache.containsKey(item.getId()))
		{
			// Text and icon turn white before the banding below, so even the negative case keeps
			// white text on its grey pill.
			int recognitionValue = (int) WordListQuery.idCache.get(item.getId());
			holder.recognitionValue.setText(String.valueOf(recognitionValue));
			holder.recognitionValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
			IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_white);
			// Bands: 0 to 3 red, with 0 shown as "!!"; 4 to 10 orange; above 10 green; negative
			// grey with "-". For example, 7 gives an orange pill showing "7", and -2 gives a grey
			// pill showing "-".
			if (recognitionValue >= 0 && recognitionValue <= 3)
			{
				if (recognitionValue == 0) holder.recognitionValue.setText("!!");
				holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
			}
			else if (recognitionValue >= 4 && recognitionValue <= 10)
			{
				holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
			}
			else if (recognitionValue > 10)
			{
				holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
			}
			else
			{
				holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
				holder.recognitionValue.setText("-");
			}
		}
		else
		{
			// With no cached value, the pill, text and icon are all reset, so the white styling of
			// a previous row does not carry over.
			holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
			holder.recognitionValue.setText("-");
			IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_medium_dark_grey);
			holder.recognitionValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
		}
		// The writing pill uses the same banding as recognition, but reads its score from
		// nameCache.
		if (WordListQuery.nameCache.containsKey(item.getId()))
		{
			int writingValue = (int) WordListQuery.nameCache.get(item.getId());
			holder.writingValue.setText(String.valueOf(writingValue));
			holder.writingValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
			IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_white);
			if (writingValue >= 0 && writingValue <= 3)
			{
				if (writingValue == 0) holder.writingValue.setText("!!");
				holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
			}
			else if (writingValue >= 4 && writingValue <= 10)
			{
				holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
			}
			else if (writingValue > 10)
			{
				holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
			}
			else
			{
				holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
				holder.writingValue.setText("-");
			}
		}
		else
		{
			holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
			holder.writingValue.setText("-");
			IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_medium_dark_grey);
			holder.writingValue.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
		}
		// Show only the pill that matches the current deck mode ("0" recognition, "1" writing, else both)
		if (WordListQuery.sortColumn.equals(String.valueOf(0)))
		{
			holder.writingPill.setVisibility(View.GONE);
			holder.recognitionPill.setVisibility(View.VISIBLE);
		}
		else if (WordListQuery.sortColumn.equals(String.valueOf(1)))
		{
			holder.writingPill.setVisibility(View.VISIBLE);
			holder.recognitionPill.setVisibility(View.GONE);
		}
		else
		{
			holder.writingPill.setVisibility(View.VISIBLE);
			holder.recognitionPill.setVisibility(View.VISIBLE);
		}

		// Style the row depending on whether it was removed from the deck
		if (!isRemovedFromDeck())
		{
			// Both style methods set the same views, so whichever branch runs fully overwrites the
			// other style on a recycled holder.
			applyRemovedStyle(holder, context);
		}
		else
		{
			applyActiveStyle(holder, context);
		}

	}

	/**
	 * Holds the views of one row, looked up once at creation, so that binding only sets their
	 * content.
	 */
	public static class FlashcardViewHolder extends FlexibleViewHolder
	{
		/**
		 * The front view slides during a swipe to reveal the left or right rear view, whose icons
		 * the style methods swap.
		 */
		public View frontView;
		public View rearLeftView;
		public View rearRightView;
		public TextView itemNumber;
		public ImageView rearLeftIcon;
		public ImageView rearRightIcon;
		public ImageView removedCross;
		public TextView kanjiText;
		public TextView meaningText;
		public TextView recognitionValue;
		public ImageView recognitionIcon;
		public ImageView writingIcon;
		public TextView writingValue;
		public MaterialCardView recognitionPill;
		public MaterialCardView writingPill;
		public LinearLayout srsArea;

		public FlashcardViewHolder(View itemView, FlexibleAdapter adapter)
		{
			super(itemView, adapter);
			frontView = itemView.findViewById(R.id.front_view);
			rearLeftView = itemView.findViewById(R.id.rear_left_view);
			rearLeftIcon = itemView.findViewById(R.id.rear_left_view_icon);
			rearRightView = itemView.findViewById(R.id.rear_right_view);
			rearRightIcon = itemView.findViewById(R.id.rear_right_view_icon);
			itemNumber = itemView.findViewById(R.id.item_number);
			removedCross = itemView.findViewById(R.id.removed_item_cross);
			kanjiText = itemView.findViewById(R.id.kanji_text_kanji);
			JaSenseiApplication.setJapaneseLocale(kanjiText);
			meaningText = itemView.findViewById(R.id.kanji_text_meaning);
			recognitionValue = itemView.findViewById(R.id.progress_tracking_recognition_value);
			recognitionIcon = itemView.findViewById(R.id.progress_tracking_recognition_icon);
			writingIcon = itemView.findViewById(R.id.progress_tracking_writing_icon);
			writingValue = itemView.findViewById(R.id.progress_tracking_writing_value);
			recognitionPill = itemView.findViewById(R.id.srs_recognition_pill);
			writingPill = itemView.findViewById(R.id.srs_writing_pill);
			srsArea = itemView.findViewById(R.id.srs_area);
		}

		/**
		 * Only delegates to the FlexibleViewHolder click handling.
		 */
		@Override
		public void onClick(View v)
		{
			super.onClick(v);
		}

		@Override
		public View getRearLeftView()
		{
			return rearLeftView;
		}

		@Override
		public View getFrontView()
		{
			return frontView;
		}

		@Override
		public View getRearRightView()
		{
			return rearRightView;
		}

		/**
		 * These static accessors return the same fields as the instance getters, and the style
		 * methods reach the front view and rear icons through them.
		 */
		public static View getFrontView(FlashcardViewHolder holder)
		{
			return holder.frontView;
		}

		public static ImageView getRearLeftIcon(FlashcardViewHolder holder)
		{
			return holder.rearLeftIcon;
		}

		public static ImageView getRearRightIcon(FlashcardViewHolder holder)
		{
			return holder.rearRightIcon;
		}
	}
}
