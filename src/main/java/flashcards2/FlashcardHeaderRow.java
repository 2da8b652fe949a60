package flashcards2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import mq.d_2;

import oq.c_2;

import app.common.b_2;

/**
 * Header row for browsing flashcard decks.
 */
public class FlashcardHeaderRow extends d_2
{
	/**
	 * Never set by the constructor. It stays null until setHeaderText is called, and a null title
	 * binds as empty text.
	 */
	public String headerText;
	public String key;

	public Context context;

	/**
	 * Both colours are color resource IDs resolved through the context at bind time, so the
	 * setters take R.color values, not ARGB ints.
	 */
	public int textColor = R.color.ja_dark_blue;
	public int backgroundColor = R.color.ja_light_medium_grey;

	public FlashcardHeaderRow(String key, Context context)
	{
		this.key = key;
		this.context = context;
		x(false);
		y(false);
	}

	@Override
	public HeaderViewHolder q(View itemView, b_2 adapter)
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
	public int e()
	{
		return R.layout.fragment_kanji_flashcards_browse_row_header;
	}

	/**
	 * Equality and hashCode both use only the key, so headers with the same key match whatever
	 * their text or colours. The key must not be null.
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
	public void l(b_2 adapter, RecyclerView.ViewHolder holder, int position, List payloads)
	{
		bindHeader(adapter, (HeaderViewHolder) holder, position, payloads);
	}

	public void bindHeader(b_2 adapter, HeaderViewHolder holder, int position, List payloads)
	{
		// A non-empty payload list means a partial rebind, so text and colours keep what was bound
		// before. The adapter call below runs on every bind.
		if (payloads.size() == 0)
		{
			holder.titleView.setText(getHeaderText());
			holder.titleView.setTextColor(h0.a_2.getColor(context, textColor));
			holder.backgroundView.setBackgroundColor(h0.a_2.getColor(context, backgroundColor));
		}

		adapter.D1(this);
	}

	public static class HeaderViewHolder extends c_2
	{
		public TextView titleView;
		public LinearLayout backgroundView;

		public HeaderViewHolder(View view, b_2 adapter)
		{
			super(view, adapter, true);

			titleView = view.findViewById(R.id.title);
			backgroundView = view.findViewById(R.id.background);
		}
	}
}
