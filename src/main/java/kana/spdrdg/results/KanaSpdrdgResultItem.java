/*
 * Represents one kana result as a non-selectable list row that shows its date, duration and speed.
 * createViewHolder caches the three text views. bindViewHolder casts the holder and fills them
 * from this item's fields.
 */
package kana.spdrdg.results;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;
import app.common.ItemAdapter;

public class KanaSpdrdgResultItem extends BaseItem2 implements Serializable
{

	/**
	 * Stored as "yyyy-MM-dd HH:mm:ss" text and reformatted for display as month, day and time
	 * only.
	 */
	public String date;
	public float speed;
	public long durationMillis;

	@SuppressWarnings("FieldCanBeLocal")
	public int status = 0;

	/**
	 * Only disables selection for the row; the id argument is not stored.
	 */
	public KanaSpdrdgResultItem(String id)
	{
		super();
		setSelectable(false);
	}

	public KanaSpdrdgResultItem(String id, String date, long durationMillis, float speed)
	{
		this(id);
		this.date = date;
		this.durationMillis = durationMillis;
		this.speed = speed;
	}

	/**
	 * Holds the three text views the row binding writes into, found once per inflated row.
	 */
	public static class KanaSpdrdgResultHolder extends BaseViewHolder
	{
		public TextView dateView;

		public TextView timeView;

		public TextView speedView;

		public KanaSpdrdgResultHolder(View view, ItemAdapter adapter)
		{
			super(view, adapter);
			dateView = view.findViewById(R.id.date);
			timeView = view.findViewById(com.yalantis.ucrop.R.id.time);
			speedView = view.findViewById(R.id.speed);
		}

		public static TextView getDateView(KanaSpdrdgResultHolder holder)
		{
			return holder.dateView;
		}

		public static TextView getTimeView(KanaSpdrdgResultHolder holder)
		{
			return holder.timeView;
		}

		public static TextView getSpeedView(KanaSpdrdgResultHolder holder)
		{
			return holder.speedView;
		}

		@Override
		public void onClick(View view)
		{
			super.onClick(view);
		}
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.fragment_kana_spdrdg_results_row;
	}

	@Override
	public boolean equals(Object o)
	{
		return false;
	}

	@Override
	public KanaSpdrdgResultHolder createViewHolder(final View v, final ItemAdapter adapter)
	{
		return new KanaSpdrdgResultHolder(v, adapter);
	}

	@Override
	public void bindViewHolder(final ItemAdapter adapter,
		final RecyclerView.ViewHolder holder,
		final int position,
		final List payloads)
	{
		// Safe only while this item's createViewHolder produced the holder; another holder type
		// would throw ClassCastException.
		bindRow(adapter, (KanaSpdrdgResultHolder) holder, position, payloads);
	}

	public void bindRow(final ItemAdapter adapter,
		final KanaSpdrdgResultHolder holder,
		final int position,
		final List payloads)
	{
		@SuppressWarnings("unused")
		Context ctx = holder.itemView.getContext();

		try
		{
			DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			DateFormat targetFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
			Date dateDate;

			// A date that does not match the pattern throws ParseException, and the catch then
			// shows the original text.
			dateDate = originalFormat.parse(date);

			String formattedDate = targetFormat.format(dateDate);
			KanaSpdrdgResultHolder.getDateView(holder).setText(formattedDate);
		}
		catch (ParseException err)
		{
			err.printStackTrace();
			KanaSpdrdgResultHolder.getDateView(holder).setText(date);
		}

		// Splits the milliseconds into whole minutes and leftover seconds and drops the remainder,
		// e.g. 65,999 ms shows as "01'05''". Minutes can go past 99, which widens the text.
		int minutes = (int) (durationMillis / 60000);
		int seconds = (int) (durationMillis % 60000) / 1000;
		String timer = String.format("%02d'%02d''", minutes, seconds);
		KanaSpdrdgResultHolder.getTimeView(holder).setText(timer);

		// Rounds to one decimal with the device locale, so 7.25 may render as "7.3" or "7,3".
		String formattedSpeed = String.format("%.1f", speed);
		KanaSpdrdgResultHolder.getSpeedView(holder).setText(formattedSpeed);
	}

}
