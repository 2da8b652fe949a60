/*
 * Shows a dialog that lists web dictionary links for one vocabulary word and opens the chosen link
 * in an external browser. onCreateView inflates the layout, opens the vocabulary database and
 * reads the word id from the arguments. Only a positive id leads to loadExternalLinks, which
 * checks the network, loads the word once through the DAO and builds label and URL pairs from its
 * kanji for the list adapter. onStart sizes the window by screen class, and onDestroy notifies the
 * DAO and closes the cursor.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.database.VocabularyDao;
import app.dictionary.VocabWord;
import app.display.DialogWindowUtils;
import app.htmlpage.StringPair;
import kanji.links.LinkListAdapter;
import app.prefs.AppPreferences;

public class ExternalResourcesDialog extends DialogFragment
{
	/**
	 * Created and opened anew on every onCreateView; onDestroy calls notifyChanged on it.
	 */
	public VocabularyDao dbHelper;

	public RecyclerView linksView;
	public LinkListAdapter linksAdapter;
	public Cursor cursor;

	public RecyclerView.LayoutManager layoutManager;
	public RelativeLayout alertMessageArea;
	
	/**
	 * Cached word; loadExternalLinks queries the database only while this is null, so later calls
	 * reuse it.
	 */
	public VocabWord wordInfo;
	/**
	 * Stays 0 unless the argument is positive, and 0 means no links are ever loaded.
	 */
	public long wordId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//remove title on top of dialog window
		if (getDialog() != null && getDialog().getWindow() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.fragment_main_external_resources_dialog, container, false);

		dbHelper = new VocabularyDao(getActivity());
		dbHelper.openDatabase();
		
		linksView = (RecyclerView) view.findViewById(R.id.recycler_view);
		alertMessageArea = (RelativeLayout) view.findViewById(R.id.alert_message_area);

		layoutManager = new LinearLayoutManager(getActivity());
		linksView.setLayoutManager(layoutManager);

		// The default of 0 makes a missing argument behave like a non-positive one; for example,
		// an id of -5 leaves wordId at 0.
		if (getArguments().getLong("arg_word_id", 0) > 0)
		{
			wordId = getArguments().getLong("arg_word_id");
		}
		
		if (wordId > 0)
		{
			loadExternalLinks();
		}
		
		return view;
	}
	
	
	private void loadExternalLinks()
	{
		// The branches toggle the list and the alert area in opposite directions, so only one of
		// them is visible after this call.
		if (JaSenseiApplication.isNetworkAvailable(getActivity()))
		{
			//check if user has access to external resources
			
			alertMessageArea.setVisibility(View.GONE);
			linksView.setVisibility(View.VISIBLE);
			
			//get word details from DB
			if (wordInfo == null)
			{
				// The row is copied into a VocabWord and the cursor is closed right away, so only
				// wordInfo carries the data forward.
				cursor = dbHelper.findById(wordId);
				wordInfo = new VocabWord(cursor);
				cursor.close();
			}
			
			// Insertion order is display order: two entries are always added, and a third only for
			// the language codes "fr" or "de", so "fr" gives three rows and "en" gives two.
			ArrayList<StringPair> links = new ArrayList<>();
			
			// The word's kanji is appended unchanged to each base address.
			links.add(new StringPair("Jisho.com", "https://jisho.org/search/" + wordInfo.getKanji()));
			links.add(new StringPair("Tangorin.com", "http://tangorin.com/general/" + wordInfo.getKanji()));
			if (AppPreferences.getLanguage(getActivity()).equals("fr"))
			{
				links.add(new StringPair("Dictionnaire-Japonais.com", "http://www.dictionnaire-japonais.com/search.php?w=" + wordInfo.getKanji()));
			}
			if (AppPreferences.getLanguage(getActivity()).equals("de"))
			{
				links.add(new StringPair("Wadoku.de", "https://www.wadoku.de/search/" + wordInfo.getKanji()));
			}
			
			linksAdapter = new LinkListAdapter(R.layout.fragment_main_external_resources_dialog_row, links, getActivity());
			linksView.setAdapter(linksAdapter);
			linksAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position)
				{
					//open web link in external browser
					String url = String.valueOf(view.findViewById(R.id.link_name).getTag());
					if (url.length() > 0)
					{
						//link exists
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// If no installed app can handle the view intent, nothing starts and the
						// dialog stays open.
						if (intent.resolveActivity(getActivity().getPackageManager()) != null)
						{
							startActivity(intent); 

							//also close dialog once website is opened
							ExternalResourcesDialog.this.dismiss();
						}
					}
				}
			});
		}
		else
		{
			//no access to external resources
			alertMessageArea.setVisibility(View.VISIBLE);
			linksView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Runs on every destroy, so dbHelper must have been set by onCreateView first.
		dbHelper.notifyChanged();

		//close cursor
		if (cursor instanceof Cursor)
		{
			cursor.close();
		}
	}

	
	@Override
	public void onStart()
	{
		super.onStart();

		// Without an activity the window keeps its default size; otherwise the width is 93% of the
		// screen on normal screens and 40% when screen_is_large is true.
		if (getActivity() != null)
		{
			//different dialog width depending on if screen is xlarge
			if (!getActivity().getResources().getBoolean(R.bool.screen_is_large))
			{
				//normal screen - 93% width ratio
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			}
			else
			{
				//xlarge screen - 40% width ratio
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
			}
		}
	}

}
