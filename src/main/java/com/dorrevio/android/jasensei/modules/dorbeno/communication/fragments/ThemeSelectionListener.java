package com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments;

/**
 * Implemented by the activity hosting SearchingThemeListFragment, which reports the tapped theme
 * name (as shown in the list) here.
 */
public interface ThemeSelectionListener {

    void onSelectTheme(String themeName);
}
