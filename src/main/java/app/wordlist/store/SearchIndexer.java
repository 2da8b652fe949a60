package app.wordlist.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import app.database.DatabaseHelper;
import app.db.FtsIndexManager;

public abstract class SearchIndexer
{
	// Keep parallel builds from entering the non-exclusive transaction simultaneously.
	public static final Object lock = new Object();

	/**
	 * Builds the vocabulary search index unless it is already built.
	 */
	public static void buildSearchIndex(Context ctx)
	{
		// Always true here. The same flag goes to both createFts and populateIndex.
		final boolean setupMode = true;

		if (ctx == null || !JaSenseiApplication.isDatabaseReady(ctx))
		{
			return;
		}

		final Context appContext = ctx.getApplicationContext();

		synchronized (lock)
		{
			// Install state 1 means the index is already built.
			if (FtsIndexManager.getInstallState(appContext) == 1)
			{
				return;
			}

			SQLiteDatabase db = null;
			boolean ourTransaction = false;
			try
			{
				// Install state 2 marks a build in progress.
				FtsIndexManager.setInstallState(appContext, 2);
				db = DatabaseHelper.getInstance(appContext).openDatabase2();
				// If the caller already holds a transaction, the build joins it. Only a
				// transaction opened here is marked successful and ended here.
				if (!db.inTransaction())
				{
					db.beginTransactionNonExclusive();
					ourTransaction = true;
				}
				FtsIndexManager.createFts(db, setupMode);
				FtsIndexManager.populateIndex(db, setupMode);
				FtsIndexManager.optimize(db);
				if (ourTransaction)
				{
					db.setTransactionSuccessful();
				}
				// Reached only after create, populate and optimize all succeeded.
				FtsIndexManager.setInstallState(appContext, 1);
			}
			catch (Exception e)
			{
				// Install state 0 marks the index as not built.
				FtsIndexManager.setInstallState(appContext, 0);
				// Resetting to 0 lets a later call retry the build. The cause is kept in the
				// wrapped exception.
				throw new IllegalStateException("Unable to build vocabulary search index", e);
			}
			finally
			{
				// Errors while ending are swallowed so the database is still closed after them.
				if (ourTransaction && db != null && db.inTransaction())
				{
					try
					{
						db.endTransaction();
					}
					catch (Exception ignored)
					{
						// The index data was not committed, so a later call must rebuild it.
						FtsIndexManager.setInstallState(appContext, 0);
					}
				}
				if (db != null)
				{
					DatabaseHelper.getInstance(appContext).closeDatabase2();
				}
			}
		}
	}
}
