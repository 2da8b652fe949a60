/*
 * Represents one challenge result as a non-selectable list row that shows when it was played, how
 * long it took and the speed reached. The adapter calls createViewHolder to find the row's three
 * text views. bindViewHolder then formats the stored date, duration and speed into them.
 */
package challenge.results;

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

public class ChallengeResultItem extends BaseItem2 implements Serializable
{
	/**
	 * Expected in "yyyy-MM-dd HH:mm:ss" form; the row shows it without the year.
	 */
	public String date;
	public float speed;
	public long durationMillis;

	@SuppressWarnings("FieldCanBeLocal")
	public int status = 0;

	/**
	 * Caches the row's date, time and speed views so binding does not look them up again.
	 */
	public static class ChallengeResultHolder extends BaseViewHolder
	{
		public TextView dateView;
		public TextView timeView;
		public TextView speedView;

		public ChallengeResultHolder(View view, ItemAdapter adapter)
		{
			super(view, adapter);
			dateView = view.findViewById(R.id.date);
			timeView = view.findViewById(com.yalantis.ucrop.R.id.time);
			speedView = view.findViewById(R.id.speed);
		}

		public static TextView getDateView(ChallengeResultHolder holder)
		{
			return holder.dateView;
		}

		public static TextView getTimeView(ChallengeResultHolder holder)
		{
			return holder.timeView;
		}

		public static TextView getSpeedView(ChallengeResultHolder holder)
		{
			return holder.speedView;
		}

		@Override
		public void onClick(View view)
		{
			super.onClick(view);
		}
	}

	/**
	 * Rows are marked non-selectable, so tapping a result does not toggle selection state.
	 */
	public ChallengeResultItem(String id)
	{
		super();
		setSelectable(false);
	}

	public ChallengeResultItem(String id, String date, long duration_millis, float speed)
	{
		this(id);
		this.date = date;
		this.durationMillis = duration_millis;
		this.speed = speed;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.fragment_dialogues_general_challenge_results_row;
	}

	@Override
	public boolean equals(Object o)
	{
		return false;
	}

	@Override
	public ChallengeResultHolder createViewHolder(final View v, final ItemAdapter adapter)
	{
		return new ChallengeResultHolder(v, adapter);
	}

	@Override
	public void bindViewHolder(final ItemAdapter adapter,
		final RecyclerView.ViewHolder holder,
		final int position,
		final List payloads)
	{
		// The cast assumes the holder came from this item's createViewHolder.
		bindRow(adapter, (ChallengeResultHolder) holder, position, payloads);
	}

	public void bindRow(final ItemAdapter adapter,
		final ChallengeResultHolder holder,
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

			// If parsing fails, the catch shows the stored string unchanged instead of leaving the
			// row blank.
			dateDate = originalFormat.parse(date);

			String formattedDate = targetFormat.format(dateDate);
			ChallengeResultHolder.getDateView(holder).setText(formattedDate);
		}
		catch (ParseException err)
		{
			err.printStackTrace();
			ChallengeResultHolder.getDateView(holder).setText(date);
		}

		// Minutes are not capped at 59, so 3,725,000 ms gives 62 minutes and 5 seconds and shows
		// as "62'05''"; 125,000 ms shows as "02'05''".
		int minutes = (int) (durationMillis / 60000);
		int seconds = (int) (durationMillis % 60000) / 1000;
		String timer = String.format("%02d'%02d''", minutes, seconds);
		ChallengeResultHolder.getTimeView(holder).setText(timer);

		// Uses the default locale, so the decimal separator follows the device, e.g. 12.345
		// becomes "12.3" or "12,3".
		String formattedSpeed = String.format("%.1f", speed);
		ChallengeResultHolder.getSpeedView(holder).setText(formattedSpeed);
	}

}
