/*
 * Supplies the section header rows for the flashcard browse list shown through a FlexibleAdapter.
 * Each header is identified only by its key, which alone drives equality and hashing. Its text and
 * its text and background colour resource ids are set after construction, and they are applied
 * when the adapter binds the row into a HeaderViewHolder.
 */
package flashcards2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;



import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Header row for browsing flashcard decks.
 */
public class FlashcardHeaderRow extends AbstractHeaderItem
{
	/**
	 * Stays null until setHeaderText is called, so a header bound before that shows no text.
	 */
	public String headerText;
	public String key;

	public Context context;

	/**
	 * Both colours hold colour resource ids, not ARGB values: bindHeader resolves them through
	 * ContextCompat.getColor, so the setters must be given R.color ids.
	 */
	public int textColor = R.color.ja_dark_blue;
	public int backgroundColor = R.color.ja_light_medium_grey;

	public FlashcardHeaderRow(String key, Context context)
	{
		this.key = key;
		this.context = context;
		// The header is disabled so it cannot be clicked or selected, and it is visible from the
		// start.
		setEnabled(false);
		setHidden(false);
	}

	@Override
	public HeaderViewHolder createViewHolder(View itemView, FlexibleAdapter adapter)
	{
		return new HeaderViewHolder(itemView, adapter);
	}

	public String getKey()
	{
		return key;
	}

	public String getHeaderText()
	{
		return headerText;
	}

	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setHeaderText(String headerText)
	{
		this.headerText = headerText;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.fragment_kanji_flashcards_browse_row_header;
	}

	/**
	 * Two headers are equal whenever their keys match, whatever their text or colours; key must be
	 * non-null, or equals and hashCode throw.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof FlashcardHeaderRow)
		{
			FlashcardHeaderRow next = (FlashcardHeaderRow) obj;
			return getKey().equals(next.getKey());
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		return key.hashCode();
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads)
	{
		bindHeader(adapter, (HeaderViewHolder) holder, position, payloads);
	}

	public void bindHeader(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads)
	{
		// An empty payload list means a full bind; a partial rebind with payloads leaves the text
		// and colours as they were.
		if (payloads.size() == 0)
		{
			holder.titleView.setText(getHeaderText());
			holder.titleView.setTextColor(ContextCompat.getColor(context, textColor));
			holder.backgroundView.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
		}

		adapter.getSectionItems(this);
	}

	public static class HeaderViewHolder extends FlexibleViewHolder
	{
		public TextView titleView;
		public LinearLayout backgroundView;

		public HeaderViewHolder(View view, FlexibleAdapter adapter)
		{
			// Passing true sets the sticky-header flag of FlexibleViewHolder for this header's
			// view.
			super(view, adapter, true);

			titleView = view.findViewById(R.id.title);
			backgroundView = view.findViewById(R.id.background);
		}
	}
}
