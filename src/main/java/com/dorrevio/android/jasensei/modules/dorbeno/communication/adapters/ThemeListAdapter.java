/*
 * Adapts a list of theme names to a list widget, one row per string, with each row showing its
 * name in the dorbeno_theme TextView. getCount, getItem and getView all read the themes field on
 * every call, so a replaced list is picked up the next time the widget asks.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.communication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

/**
 * Theme names of the phrases search, one row each (TextView dorbeno_theme). themes may be
 * replaced by the list owner, followed by notifyDataSetChanged.
 */
public class ThemeListAdapter extends BaseAdapter {

    /**
     * Must not be null, because size and get are called on it directly.
     */
    public ArrayList<String> themes;
    private final LayoutInflater inflater;

    public ThemeListAdapter(Context context, ArrayList<String> themes) {
        this.inflater = LayoutInflater.from(context);
        this.themes = themes;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public String getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its row slot rather than its theme when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row keeps its inflated layout, and only its text is set again below.
        if (view == null) {
            view = inflater.inflate(R.layout.dorbeno_searching_theme_row, parent, false);
        }
        ((TextView) view.findViewById(R.id.dorbeno_theme)).setText(themes.get(position));
        return view;
    }
}
