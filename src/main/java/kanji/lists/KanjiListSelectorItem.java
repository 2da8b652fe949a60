/*
 * Shows one kanji list as a RecyclerView row. The item wraps a KanjiItem and builds a
 * KanjiListSelectorHolder through a KanjiModuleAdapter. bindRow fills that holder from the list's
 * localized name, its SRS counts read from the local database, its category, its state and its
 * element count. The holder's edit button reports the row position to the adapter's listener,
 * whose interface is declared below.
 */
package kanji.lists;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;
import androidx.core.content.ContextCompat;
import app.common.ItemAdapter;
import app.database.DatabaseHelper;
import app.kanji2.KanjiItem;
import app.kanji6.KanjiModuleAdapter;
import app.prefs.AppPreferences;

public class KanjiListSelectorItem extends BaseItem2 implements Serializable
{

	/**
	 * Every binding reads this list, so it must be set before the item is bound; the one-argument
	 * constructor leaves it null.
	 */
	public KanjiItem kanjiList;

	public static class KanjiListSelectorHolder extends BaseViewHolder
	{
		public ImageView editButton;

		public ImageView kanjiIcon;

		public RelativeLayout editArea;

		public TextView listNameView;

		public TextView elementCountView;

		public ImageView lockIcon;

		public ColoredStackedBar recognitionBar;

		public ColoredStackedBar writingBar;

		public KanjiListSelectorHolder(View view, KanjiModuleAdapter adapter)
		{
			super(view, adapter);
			kanjiIcon = view.findViewById(R.id.kanji_icon);
			editArea = view.findViewById(R.id.personal_list_edit_area);
			editButton = view.findViewById(R.id.personal_list_edit_button);
			listNameView = view.findViewById(R.id.text_list_name);
			elementCountView = view.findViewById(R.id.text_number_elements);
			lockIcon = view.findViewById(R.id.icon_locked);
			recognitionBar = view.findViewById(R.id.progress_recognition);
			writingBar = view.findViewById(R.id.progress_writing);

			// The listener is checked only once, when the holder is built. A listener set later is
			// never wired to this button, and with no listener the button gets no click handler.
			if (adapter.listener != null)
			{
				editButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						// Passes the position the holder reports at click time; the boolean the
						// listener returns is ignored here.
						adapter.listener.onEditRequested(getItemPosition());
					}
				});
			}
		}
	}

	// ============= Constructor =================

	public KanjiListSelectorItem(String list)
	{
		super();
	}

	public KanjiListSelectorItem(String list, final KanjiItem kanjiList)
	{
		this(list);
		this.kanjiList = kanjiList;
	}

	// ============== Rendering =================

	@Override
	public int getLayoutRes()
	{
		return R.layout.fragment_kanji_list_selector_row;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality is by identity, so two items wrapping the same KanjiItem still compare unequal.
		return this == o;
	}

	@Override
	public KanjiListSelectorHolder createViewHolder(final View v, final ItemAdapter adapter)
	{
		// The cast makes a KanjiModuleAdapter a precondition; any other ItemAdapter throws
		// ClassCastException here.
		return new KanjiListSelectorHolder(v, (KanjiModuleAdapter) adapter);
	}

	@Override
	public void bindViewHolder(final ItemAdapter adapter,
		final RecyclerView.ViewHolder holder,
		final int position,
		final List payloads)
	{
		bindRow(adapter, (KanjiListSelectorHolder) holder, position, payloads);
	}

	public void bindRow(final ItemAdapter adapter,
		final KanjiListSelectorHolder holder,
		final int position,
		final List payloads)
	{
		Context ctx = holder.itemView.getContext();
		holder.listNameView
			.setText(kanjiList.getLocalizedName(AppPreferences.getLanguage(ctx)));

		DatabaseHelper helper = DatabaseHelper.getInstance(ctx);
		SQLiteDatabase localDB = helper.openDatabase2();

		// getSrsCounts returns a raw Hashtable keyed by strings. Each of the eight keys read below
		// must map to an Integer, or its cast throws ClassCastException. On both bars, segments 1
		// to 4 take the green, orange, red and grey counts in that order.
		Hashtable counts = getKanjiList().getSrsCounts(localDB);

		// Recognition.
		holder.recognitionBar
			.setSegmentFraction(1,
				(Integer) counts.get("srs_reconnaissance_green"));

		holder.recognitionBar
			.setSegmentFraction(2,
				(Integer) counts.get("srs_reconnaissance_orange"));

		holder.recognitionBar
			.setSegmentFraction(3,
				(Integer) counts.get("srs_reconnaissance_red"));

		holder.recognitionBar
			.setSegmentFraction(4,
				(Integer) counts.get("srs_reconnaissance_grey"));

		// Writing.
		holder.writingBar
			.setSegmentFraction(1,
				(Integer) counts.get("srs_ecriture_green"));

		holder.writingBar
			.setSegmentFraction(2,
				(Integer) counts.get("srs_ecriture_orange"));

		holder.writingBar
			.setSegmentFraction(3,
				(Integer) counts.get("srs_ecriture_red"));

		holder.writingBar
			.setSegmentFraction(4,
				(Integer) counts.get("srs_ecriture_grey"));

		holder.elementCountView
			.setTextColor(ContextCompat.getColor(ctx, R.color.ja_black));

		try
		{
			// A "private" category shows the edit area in place of the icon; getCategory must not
			// return null, since equals is called on its result.
			if (getKanjiList().getCategory()
				.equals("private"))
			{
				holder.kanjiIcon.setVisibility(View.GONE);
				holder.editArea.setVisibility(View.VISIBLE);
			}
			else
			{
				Drawable kanjiIconDrawable = getKanjiList().getIcon(ctx);
				holder.kanjiIcon.setImageDrawable(kanjiIconDrawable);
				holder.kanjiIcon.setVisibility(View.VISIBLE);
				holder.editArea.setVisibility(View.GONE);
			}
		}
		catch (Resources.NotFoundException err)
		{
			// If getIcon throws, the icon and edit area keep whatever visibility this recycled
			// holder had from the list it showed before.
			err.printStackTrace();
		}

		// State 1 gives no lock, black text and tag 1; any other state shows the lock, blue text
		// and tag 5. Both branches set all of these properties, so a recycled row never keeps the
		// previous list's look.
		if (getKanjiList().getState() == 1)
		{
			holder.lockIcon.setVisibility(View.GONE);

			holder.listNameView
				.setTextColor(ContextCompat.getColor(ctx, R.color.ja_black));

			holder.elementCountView
				.setTextColor(ContextCompat.getColor(ctx, R.color.ja_black));

			holder.listNameView
				.setTypeface(null, Typeface.NORMAL);

			holder.itemView.setTag(1);
		}
		else
		{
			holder.lockIcon.setVisibility(View.VISIBLE);

			holder.listNameView
				.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_blue));

			holder.elementCountView
				.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_blue));

			holder.listNameView
				.setTypeface(null, Typeface.NORMAL);

			holder.itemView.setTag(5);
		}

		holder.itemView.setId(getKanjiList().getRowId().intValue());

		holder.elementCountView
			.setText(String.valueOf(getKanjiList().getElementCount()));
	}

	// ============== Listener ===================

	public interface KanjiListActionListener
	{
		/**
		 * The holder calls this with the row position when the edit button is tapped, through the
		 * adapter's listener.
		 */
		public boolean onEditRequested(int position);
	}

	// =========== Getters & setters =============

	public KanjiItem getKanjiList()
	{
		return kanjiList;
	}

}
