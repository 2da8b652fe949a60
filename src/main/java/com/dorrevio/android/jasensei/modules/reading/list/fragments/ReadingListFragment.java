/*
 * Lists the reading texts in a staggered grid and decides from
 * JaSenseiApplication.isSamuraiUnlimited, isPremium and the installed ids stored in preferences
 * whether a tap opens ReadingActivity, the ReadingInstallFragment download dialog, an info dialog
 * or the purchase screen. Rows come from a ReadingDao cursor holding either all texts sorted by
 * niveau or only favorites, depending on a saved preference that the favorite button flips.
 * reloadList and toggleFavorites hand that cursor to a LoadTextsTask, which builds grouped
 * ReadingListRow items off the main thread and pushes them to the adapter. Because cursor, items
 * and loadTask are shared with that task, each new load cancels the previous one, and a cursor
 * still held by a running task is left for the task to close.
 */
package com.dorrevio.android.jasensei.modules.reading.list.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.modulemanager.main.dialogs.JaUnlimitedInfoFragmentDialog;
import com.dorrevio.android.jasensei.modules.reading.container.activities.ReadingActivity;

import eu.davidea.flexibleadapter.common.SmoothScrollStaggeredLayoutManager;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.common.ItemAdapter;
import app.database.ReadingDao;
import app.reading.install.ReadingInstallFragment;
import app.reading3.ReadingAdapter;
import app.prefs.AppPreferences;
import app.reading.ReadingText;
import app.readinglist.ReadingListRow;

public class ReadingListFragment extends Fragment implements ReadingInstallFragment.InstallCallback, ReadingAdapter.ReadingListener {

  public ConstraintLayout topBarArea;
  public MaterialButton favoriteButton;

  /**
   * Starts at 1, may be replaced by the column-count argument in onCreate, and is then overwritten
   * from the situations_list_column_count resource in onCreateView, so the layout manager gets the
   * resource value.
   */
  public int columnCount;
  public RecyclerView recyclerView;
  public RecyclerView.LayoutManager layoutManager;

  public ReadingAdapter adapter;

  /**
   * Raw list that each LoadTextsTask replaces with a fresh one in doInBackground and hands to the
   * adapter in onPostExecute.
   */
  public List items = new ArrayList();

  /**
   * Current query result; reloadList and toggleFavorites replace it, and LoadTextsTask reads it
   * and may reassign it from its worker thread.
   */
  public Cursor cursor;
  public ReadingDao database;

  /**
   * Latest load task; each new load cancels it first, and its status decides who closes the
   * outgoing cursor.
   */
  public LoadTextsTask loadTask;

  /**
   * Mirrors the reading_favorite_view_activated preference; when true, only favorites are listed.
   */
  public boolean favoriteView = false;

  public ReadingListFragment() {
    this.columnCount = 1;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Load database
    database = new ReadingDao(getActivity());
    database.open();

    if (getArguments() != null) {
      // If arguments exist but lack this key, getInt gives 0.
      columnCount = getArguments().getInt("column-count");
    }

    loadFavoritePref();

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_reading_list, container, false);

    bindViews(view);

    // Read again because the view can be recreated without a new onCreate.
    loadFavoritePref();

    columnCount = getResources().getInteger(R.integer.situations_list_column_count);
    setupList();
    // Starts the first load; the adapter stays empty until the task's onPostExecute.
    reloadList();

    favoriteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        toggleFavorites();
      }
    });

    return view;
  }

  private void setupList() {
    // Recycler view adapter
    adapter = new ReadingAdapter(null, this);
    adapter.setAnimationOnForwardScrolling(false);
    adapter.setAnimationOnReverseScrolling(false);
    adapter.expandItemsAtStartUp();
    layoutManager = new SmoothScrollStaggeredLayoutManager(this.getActivity(), columnCount);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);
    adapter.addListener(new ItemAdapter.OnItemClickListener() {
      @Override public boolean onItemClick(View view, int position) {
        if (adapter.getItem(position) instanceof ReadingListRow) {
          ReadingListRow row = (ReadingListRow) adapter.getItem(position);

          // Installed ids are stored as one pipe-separated string, so "3||12" gives [3, 12]: empty
          // pieces are skipped, and a non-numeric piece makes parseLong throw
          // NumberFormatException.
          SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
          String installedIdsString = preferences.getString("reading_installed_text_ids_string", "");
          String[] tabInstalledIds = installedIdsString.split("\\|");
          ArrayList<Long> installedIds = new ArrayList<>();
          for (int j = 0; j < tabInstalledIds.length; j++) {
            String oneId = tabInstalledIds[j];
            if (oneId != null && !oneId.isEmpty()) {
              installedIds.add(Long.parseLong(tabInstalledIds[j]));
            }
          }

          // Unlimited opens any text, or its download dialog when it is not installed. Premium
          // does the same only for rows where isLocked() or isReserved() is true and shows an info
          // dialog for the rest. With neither tier, only isLocked() rows open, and any other row
          // starts BuyGooglePlay2025.
          if (JaSenseiApplication.isSamuraiUnlimited(getActivity())) {
            // full version: allow access to every text
            if (installedIds.contains(row.getReading().getId())) {
              onTextInstalled(row.getReading().getId());
            } else {
              openDownloadDialog(row.getReading().getId());
            }
          } else if (JaSenseiApplication.isPremium(getActivity())&& !JaSenseiApplication.isSamuraiUnlimited(getActivity())) {
            if (row.getReading().isLocked() || row.getReading().isReserved()) {
              if (installedIds.contains(row.getReading().getId())) {
                onTextInstalled(row.getReading().getId());
              } else {
                openDownloadDialog(row.getReading().getId());
              }
            } else {
              MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
              builder.setTitle(R.string.information);
              builder.setMessage(R.string.alert_display_unlimited_member_info);
              builder.setPositiveButton(R.string.more_info, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // load JaUnlimited info in dialog
                  JaUnlimitedInfoFragmentDialog mDialog = new JaUnlimitedInfoFragmentDialog();
                  if (!mDialog.isAdded()) {
                    mDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                  }
                }
              });
              builder.show();
            }
          } else  if (!JaSenseiApplication.isPremium(getActivity())&& !JaSenseiApplication.isSamuraiUnlimited(getActivity())) {
            if (row.getReading().isLocked()) {
              if (installedIds.contains(row.getReading().getId())) {
                onTextInstalled(row.getReading().getId());
              } else {
                openDownloadDialog(row.getReading().getId());
              }
            } else {
              // open buy google play box
              Intent i = new Intent();
              i.setClass(getActivity(), BuyGooglePlay2025.class);
              startActivity(i);
            }
          }

        }

        // Every click is reported as handled, including rows that are not a ReadingListRow.
        return true;
      }
    });

    adapter.addListener(new ItemAdapter.OnItemLongClickListener() {
      @Override public void onItemLongClick(int position) {

        if (adapter.getItem(position) instanceof ReadingListRow) {
          ReadingListRow row = (ReadingListRow) adapter.getItem(position);

          SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
          String installedIdsString = preferences.getString("reading_installed_text_ids_string", "");
          String[] tabInstalledIds = installedIdsString.split("\\|");
          ArrayList<Long> installedIds = new ArrayList<>();
          for (int j = 0; j < tabInstalledIds.length; j++) {
            String oneId = tabInstalledIds[j];
            if (oneId != null && !oneId.isEmpty()) {
              installedIds.add(Long.parseLong(tabInstalledIds[j]));
            }
          }

          // A long press skips the installed check and opens the download dialog directly under
          // the same tier rules as a tap; rows outside those rules do nothing.
          if (JaSenseiApplication.isSamuraiUnlimited(getActivity())) {
            // full version: allow access to every text
            openDownloadDialog(row.getReading().getId());
          } else if (JaSenseiApplication.isPremium(getActivity())&& !JaSenseiApplication.isSamuraiUnlimited(getActivity())) {
            if (row.getReading().isLocked() || row.getReading().isReserved()) {
              openDownloadDialog(row.getReading().getId());
            }
          } else  if (!JaSenseiApplication.isPremium(getActivity())&& !JaSenseiApplication.isSamuraiUnlimited(getActivity())) {
            if (row.getReading().isLocked()) {
              openDownloadDialog(row.getReading().getId());
            }
          }

        }

      }

    });
  }

  private void bindViews(View view) {
    topBarArea = view.findViewById(R.id.topbar_area);
    favoriteButton = view.findViewById(R.id.top_menu_favorite);
    // Recycler view
    recyclerView = (RecyclerView) view.findViewById(R.id.list_recycler_view);
  }

  private void loadFavoritePref() {
    // load favorite preference
    SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
    favoriteView = preferences.getBoolean("reading_favorite_view_activated", false);
  }

  @Override
  public void onFavoriteClick(long idReading, int position) {

    if (database != null) {
      // The current flag is read from the database, not from the row, and the flip (1 to 0 or 0 to
      // 1) is written to both, so the row matches without a reload.
      final Cursor textCursor = database.getReadingById(idReading);

      if (textCursor != null) {
        // text was found
        if (textCursor.getCount() == 1) {
          ReadingText selectedText = new ReadingText(textCursor);

          // Assumes position still names the row for idReading.
          ReadingListRow row = (ReadingListRow) adapter.getItem(position);

          if (selectedText.getFavorite() == 1) {
            database.setFavorite(0, idReading);
            row.getReading().setFavorite(0);
          } else {
            database.setFavorite(1, idReading);
            row.getReading().setFavorite(1);
          }

          // notify adapter change at exact position
          recyclerView.getAdapter().notifyItemChanged(position);
        }

        textCursor.close();
      }

    }
  }

  private void openDownloadDialog(long textId) {
    ReadingInstallFragment dialog = new ReadingInstallFragment();

    Bundle bundle = new Bundle();
    bundle.putLong("ARGS_SELECTED_TEXT_ID", textId);
    dialog.setArguments(bundle);

    // The tag lookup keeps repeated taps from stacking a second download dialog while one is
    // showing.
    if (!dialog.isAdded() && getActivity().getSupportFragmentManager().findFragmentByTag("fragment_reading_download_dialog") == null) {
      // The target fragment, with request code 100, gives the dialog a way back to this fragment.
      dialog.setTargetFragment(this, 100);
      dialog.show(getActivity().getSupportFragmentManager(), "fragment_reading_download_dialog");
    }
  }

  private void toggleFavorites() {
    // The flipped value is saved with apply, which writes in the background while the new value is
    // used at once.
    if (favoriteView) {
      favoriteView = false;
    } else {
      favoriteView = true;
    }

    // save in app preferences
    SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("reading_favorite_view_activated", favoriteView);
    editor.apply();

    // load texts
    Cursor oldCursor = cursor;
    if (!favoriteView) {
      // classic view
      Cursor situationsCursor = cursor;
      situationsCursor = database.queryReadingsSorted(situationsCursor, "niveau ASC");
      cursor = situationsCursor;
    } else {
      // favorite view
      Cursor situationsCursor = null;
      situationsCursor = database.getFavoriteReadings();
      cursor = situationsCursor;
    }

    // cancel(true) interrupts the worker but leaves getStatus() short of FINISHED until the cancel
    // is delivered on the main thread. For example, if a finished task used C1 and a toggle yields
    // C2, C1 is closed here; if that task were still running, C1 would be left to onCancelled.
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    // A task still running closes the cursor it was given once its worker has stopped.
    if (oldCursor != null && oldCursor != cursor && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
      oldCursor.close();
    }
    loadTask = new LoadTextsTask(cursor);
    loadTask.execute();
  }

  @Override
  public void onTextInstalled(long textId) {
    // Open reading activity
    Intent i = new Intent();
    Bundle extras = new Bundle();
    extras.putLong("SELECTED_TEXT_ID", textId);
    i.putExtras(extras);
    i.setClass(getActivity(), ReadingActivity.class);
    startActivity(i);
  }

  /**
   * Called from ReadingList.onResume as well as onCreateView. Does nothing while getActivity() returns null
   * or after onDestroy has cleared database.
   */
  public void reloadList() {
    if (getActivity() != null && database != null) {
      Cursor oldCursor = cursor;
      Cursor situationsCursor = cursor;
      if (favoriteView) {
        situationsCursor = database.getFavoriteReadings();
      } else {
        situationsCursor = database.queryReadingsSorted(situationsCursor, "niveau ASC");
      }
      cursor = situationsCursor;

      if (loadTask != null) {
        loadTask.cancel(true);
      }
      if (oldCursor != null && oldCursor != cursor && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
        oldCursor.close();
      }

      // With no cursor, no task starts and the adapter keeps the rows it already shows.
      if (cursor != null) {
        loadTask = new LoadTextsTask(cursor);
        loadTask.execute();
      }
    }
  }

  /**
   * Builds the row list on a worker thread, either from the cursor it is given or from a search
   * when searching is set with a non-empty query, and delivers it on the main thread.
   */
  public class LoadTextsTask extends AsyncTask<Void, String, Boolean> {
    public Cursor tempCursor;
    public String query;
    public boolean searching;

    public LoadTextsTask(Cursor startCursor) {
      this.tempCursor = startCursor;
      this.query = "";
      this.searching = false;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // A new list for each run, so the list handed to the adapter by an earlier run is not added
      // to here.
      items = new ArrayList();

      if (query != null && searching && query.length() > 0) {
        cursor = database.searchReadings(query);
      } else {
        // A null or empty tempCursor leaves cursor as it is; reloadList and toggleFavorites have
        // already set cursor to this same object before starting the task.
        if (tempCursor != null && tempCursor.getCount() > 0) {
          cursor = tempCursor;
        }
      }

      if (cursor != null && cursor.getCount() > 0) {
        // Rewinds to before the first row so that moveToNext starts at row 0 even if the cursor
        // was read before.
        cursor.moveToPosition(-1);

        ArrayList<ReadingText> lockedReadings = new ArrayList<>();
        ArrayList<ReadingText> unlockableReadings = new ArrayList<>();
        ArrayList<ReadingText> normalReadings = new ArrayList<>();

        while (cursor != null && cursor.moveToNext()) {

          // After cancellation the loop stops without building more rows. onPostExecute then discards
          // the result.
          if (isCancelled()) {
            break;
          }

          ReadingText reading = new ReadingText(cursor);

          // The three groups set the row order: for premium, rows A (locked), B (plain) and C
          // (reserved), in that cursor order, become A, C, B. With neither tier, rows that are
          // neither locked nor reserved are left out.
          if (JaSenseiApplication.isSamuraiUnlimited(getActivity())) {
            normalReadings.add(reading);
          } else if (JaSenseiApplication.isPremium(getActivity())&& !JaSenseiApplication.isSamuraiUnlimited(getActivity())) {
            if (reading.isLocked() || reading.isReserved()) {
              unlockableReadings.add(reading);
            } else {
              normalReadings.add(reading);
            }
          } else  if (!JaSenseiApplication.isPremium(getActivity())&& !JaSenseiApplication.isSamuraiUnlimited(getActivity())) {
            // lite
            if (reading.isLocked()) {
              lockedReadings.add(reading);
            } else if (reading.isReserved()) {
              unlockableReadings.add(reading);
            }
          }

        }

        // locked texts at top
        for (int i = 0; i < lockedReadings.size(); i++) {
          // Each row's string id is the text id, for example "42".
          items.add(new ReadingListRow(String.valueOf(lockedReadings.get(i).getId()), lockedReadings.get(i)));
        }

        // reserved texts
        for (int i = 0; i < unlockableReadings.size(); i++) {
          items.add(new ReadingListRow(String.valueOf(unlockableReadings.get(i).getId()), unlockableReadings.get(i)));
        }

        // normal reading
        for (int i = 0; i < normalReadings.size(); i++) {
          items.add(new ReadingListRow(String.valueOf(normalReadings.get(i).getId()), normalReadings.get(i)));
        }
      }

      // The result is always true, and onPostExecute does not look at it.
      return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
      // If there is adapter link with the recycler view
      if (adapter != null) {
        // Skipped when cancelled or when getActivity() returns null.
        if (getActivity() != null && !this.isCancelled()) {
          adapter.updateDataSet(items);
        }
      }
    }

    @Override
    protected void onCancelled() {
      // For a cancelled task, AsyncTask calls this on the main thread instead of onPostExecute,
      // after doInBackground has returned.
      super.onCancelled();
      // The worker has stopped by now, so a cursor that the list no longer holds can be closed.
      if (tempCursor != null && tempCursor != cursor) tempCursor.close();
      Log.d("TASK READING LIST", "CANCELLED");
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Cancelling first means the adapter is no longer updated by this task.
    if (loadTask != null) {
      loadTask.cancel(true);
    }

    if (database != null) {
      database.close();
    }
    // A null database makes later reloadList calls return without work.
    database = null;

    // instanceof also rules out null before closing. A task still running closes it itself.
    if (cursor instanceof Cursor && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
      cursor.close();
    }
    // With cursor null, tempCursor != cursor holds in a running task's onCancelled, so that task
    // closes its own cursor.
    cursor = null;
  }

}
