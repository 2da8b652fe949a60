package com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments;

import android.view.View;

/**
 * Implemented by the activities hosting SearchingFragment: the phrase row buttons call these
 * handlers with the phrase id (Long) in the view tag, and the host passes them on to the fragment.
 */
public interface SearchHost {

    void setFavoriteHandler(View v);

    void showInterlocutorHandler(View v);

    void playAudioHandler(View v);
}
