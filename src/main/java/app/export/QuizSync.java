/*
 * Uploads pending quiz results on a background thread and reports a SyncOutcome to an optional
 * callback on the main thread. startSync checks, in order, for pending rows, network, a logged-in
 * user and then the class-wide running flag. Each failed check reports its own status without
 * starting a thread. The thread calls the remote save, turns the response into an outcome,
 * refreshes the stored profile after a success, then clears running and delivers the outcome.
 */
package app.export;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import app.model2.SessionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class QuizSync
{
	/**
	 * Within this class it is read and set only under the QuizSync.class lock, so startSync never
	 * starts a second upload thread while one is running.
	 */
	public static boolean running;

	public static final class SyncOutcome
	{
		public final int points;
		public final boolean saved;
		public final String status;

		public SyncOutcome(int points, boolean saved, String status)
		{
			this.points = points;
			this.saved = saved;
			// A null status is reported as "error", so status is never null.
			this.status = status != null ? status : "error";
		}

		public static SyncOutcome inProgress()
		{
			return new SyncOutcome(0, false, "syncing");
		}
	}

	public interface SyncCallback
	{
		void onResult(SyncOutcome outcome);
	}

	/**
	 * Anything other than the three success values, including an empty string or null, becomes
	 * "error".
	 */
	public static String normalizeStatus(String rawStatus)
	{
		if ("saved".equals(rawStatus) || "updated".equals(rawStatus)
				|| "already_saved".equals(rawStatus))
		{
			return rawStatus;
		}
		return "error";
	}

	public static String findStatus(JSONArray items, long lessonId)
	{
		if (items == null || items.length() == 0)
		{
			return "error";
		}
		// Renvoie le statut de l'item correspondant à la leçon demandée,
		// sinon celui du premier item de la réponse.
		String firstStatus = "error";
		for (int index = 0; index < items.length(); index++)
		{
			JSONObject item = items.optJSONObject(index);
			if (item == null)
			{
				continue;
			}
			String status = normalizeStatus(item.optString("status", ""));
			// firstStatus stays "error" when the slot at index 0 is not a JSON object.
			if (index == 0)
			{
				firstStatus = status;
			}
			// A lessonId of 0, as passed by syncWithCallback, never matches, so the first item's
			// status is used. With lessonId 7 and items [saved for 3, error for 7], the result is
			// "error".
			if (lessonId > 0L && item.optLong("lessonId", 0) == lessonId)
			{
				return status;
			}
		}
		return firstStatus;
	}

	public static SyncOutcome buildOutcome(JSONObject response, long lessonId)
	{
		int outcomePoints = response.optInt("points", 0);
		JSONArray items = response.optJSONArray("items");
		String status = findStatus(items, lessonId);
		// findStatus can only return these three values or "error", so saved is false exactly when
		// the status is "error".
		boolean saved = "saved".equals(status) || "updated".equals(status)
				|| "already_saved".equals(status);
		return new SyncOutcome(outcomePoints, saved, status);
	}

	public static void deliverOutcome(SyncCallback callback, SyncOutcome outcome)
	{
		if (callback == null)
		{
			return;
		}
		// Posting to the main looper lets the callback touch views even though it is called from
		// the worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onResult(outcome);
			}
		});
	}

	public static void syncInBackground(Context context)
	{
		syncWithCallback(context, null);
	}

	public static void syncWithCallback(Context context, SyncCallback callback)
	{
		startSync(context, 0, callback);
	}

	public static void startSync(final Context context, final long lessonId,
			final SyncCallback callback)
	{
		if (context == null)
		{
			deliverOutcome(callback, new SyncOutcome(0, false, "error"));
			return;
		}
		final Context appContext = context.getApplicationContext();
		if (!hasPending(appContext))
		{
			deliverOutcome(callback, new SyncOutcome(0, false, "no_pending"));
			return;
		}
		if (!JaSenseiApplication.isNetworkAvailable(appContext))
		{
			deliverOutcome(callback, new SyncOutcome(0, false, "pending_offline"));
			return;
		}
		if (!SessionHelper.hasCurrentUser(appContext))
		{
			deliverOutcome(callback, new SyncOutcome(0, false, "pending_not_logged"));
			return;
		}

		synchronized (QuizSync.class)
		{
			// The check and the set happen under one lock, so two concurrent calls cannot both
			// start a thread; the loser gets "running".
			if (running)
			{
				deliverOutcome(callback, new SyncOutcome(0, false, "running"));
				return;
			}
			running = true;
		}

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SyncOutcome outcome = new SyncOutcome(0, false, "error");
				try
				{
					JSONObject response = RemoteManager.savePendingQuizResults(appContext);
					// Returning here still runs finally, so running is reset and the callback
					// receives the initial "error" outcome.
					if (null == response)
						return;
					outcome = buildOutcome(response, lessonId);
					if (outcome.saved)
					{
						JSONObject refeshRaw = RemoteManager.updateProfile(appContext);
						// persiste dans session from json
						SessionHelper.storeUserJson(refeshRaw, appContext);
					}
				}
				finally
				{
					synchronized (QuizSync.class)
					{
						running = false;
					}
					deliverOutcome(callback, outcome);
				}
			}
		}).start();
	}

	/**
	 * Creates a new PendingQuizSync on each call, which can also trigger its one-time migration.
	 */
	public static boolean hasPending(Context context)
	{
		return (new PendingQuizSync(context)).hasPending();
	}
}
