/*
 * Hosts a three-page tabbed pager of dialogue lists and a "listening setup" mode in which the user
 * picks dialogues to hear. Each page is a DialoguesListFragment created by the inner adapter, and
 * each reports selections, counts and installs back to this container as its listener. The
 * container forwards events to the page fragment it finds by tag: to the current page, or to every
 * page for a sort change. Entering setup swaps the header for a selection area, hides the tabs and
 * shows a start button, which launches the listening screen with the collected ids. A page change
 * or the back button leaves setup and clears the collected ids. Preferences remember whether the
 * swipe hint and the listening intro should appear.
 */
package com.dorrevio.android.jasensei.modules.dialogues.list.fragments;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dialogues.container.activities.DialoguesActivity;
import com.dorrevio.android.jasensei.modules.dialogues.listening.activities.DialoguesListeningActivity;

import app.dialogues.install.DialogueInstallFragment;
import app.dialogues.install.SortingDialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppPreferences;

/**
 * Acts as the listener for list pages, the sorting dialog and the install flow, so those callbacks
 * all arrive here and are routed to the matching page fragment.
 */
@SuppressWarnings("ConstantConditions")

public class DialoguesListContainerFragment extends Fragment implements DialoguesListFragment.DialoguesListListener, SortingDialogFragment.SortingListener, DialogueInstallFragment.InstallCallback {

    // views
    public MaterialButton listenModeButton, selectionBackButton, sortButton, listeningStartButton, selectionInfoButton;
    public ConstraintLayout headerLayout, selectionArea, submenu, listeningSetupContainer;
    public LottieAnimationView swipeAnimation;
    public TextView moduleTitle, selectionCount, selectionPhraseCount;

    // toolbar
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Holds the page selected before a change: onPageSelected reads it to reach the previous
     * page's fragment and only then overwrites it with the new position.
     */
    public int currentPage = 0;

    // selection data
    public List selectedDialogues = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialogues_list_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // find views
        bindViews(view);

        // hide sort button if not on first page
        if (viewPager.getCurrentItem() != 0) {
            // This check runs before setupViewPager gives the pager its adapter; after that, the
            // page listener alone shows or hides the sort button.
            sortButton.setVisibility(View.GONE);
        }

        // setup viewpager
        setupViewPager();

        // remember the current page
        currentPage = viewPager.getCurrentItem();

        selectionBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves listening setup and ends selection mode on the current page, which also
                // resets the counts and the start button.
                exitListeningSetup();
            }
        });

        listenModeButton.setOnClickListener(this::onListenModeClick);
        selectionInfoButton.setOnClickListener(this::onSelectionInfoClick);

        listeningStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is also disabled when the count is zero, but this check keeps an
                // empty list from ever starting the listening screen.
                if (selectedDialogues != null && !selectedDialogues.isEmpty()) {
                    Intent tIntent = new Intent(getActivity(), DialoguesListeningActivity.class);
                    // A copy is sent as a Serializable ArrayList, so later clear() calls on
                    // selectedDialogues do not change what the started activity receives.
                    tIntent.putExtra("dialogue_ids",
                                new ArrayList(selectedDialogues)); // Add selected dialogues data

                    startActivity(tIntent);
                }
            }
        });

        sortButton.setOnClickListener(this::onSortClick);
    }

    private void bindViews(@NonNull View v) {
        headerLayout = v.findViewById(R.id.dialogue_header);
        moduleTitle = v.findViewById(R.id.module_title);
        listenModeButton = v.findViewById(R.id.btn_listen_mode);
        submenu = v.findViewById(R.id.submenu);
        selectionArea = v.findViewById(R.id.selection_area);
        selectionBackButton = v.findViewById(R.id.selection_back);
        selectionCount = v.findViewById(R.id.selection_countselected);
        selectionPhraseCount = v.findViewById(R.id.selection_countselectedphrases);
        selectionInfoButton = v.findViewById(R.id.selection_info);

        tabLayout = v.findViewById(R.id.tabs);
        viewPager = v.findViewById(R.id.viewpager);
        listeningSetupContainer = v.findViewById(R.id.listening_setup_container);
        listeningStartButton = v.findViewById(R.id.listening_start_button);
        swipeAnimation = v.findViewById(R.id.swipe_animation);
        sortButton = v.findViewById(R.id.btn_sort);
    }

    private void onListenModeClick(View v) {
        // Listening setup is entered whatever this returns; when the intro is suppressed,
        // shouldShowListeningIntro shows a toast instead of the dialog.
        if (shouldShowListeningIntro()) {
            showListeningIntro();
        }
        enterListeningSetup();
    }

    private void onSelectionInfoClick(View v) {
        // Unlike the listen-mode button, this always shows the intro and ignores the "don't show
        // again" preference.
        showListeningIntro();
    }

    private void onSortClick(View v) {
        SortingDialogFragment dialog = SortingDialogFragment.newInstance();

        // set target as current fragment to receive changes event
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "dialog_sort");
    }

    public final void showListeningIntro() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_dialogues_listening_selection_intro, null, false);

        // The same preference file and key are read by shouldShowListeningIntro, so the negative
        // button below suppresses the intro on later listen-mode clicks.
        SharedPreferences globalPrefs = AppPreferences.getPreferences(requireContext(), "dialogues_module_prefs");

        com.google.android.material.dialog.MaterialAlertDialogBuilder alert = new com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext(), R.style.JaAlertDialogRounded)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.button_dont_show_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do not display message again: set related pref
                        globalPrefs.edit().putBoolean("dialogues_listen_tool_intro_hidden", true).apply();
                    }
                });

        // The OK button has no listener and only dismisses the dialog; only the negative button
        // writes the preference.
        alert.show();
    }

    @Override
    public void onDialogueSelected(long id) {
        // forward event to current fragment if applicable
        Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:2131364939:" + viewPager.getCurrentItem());

        if (f instanceof DialoguesListFragment) {
            DialoguesListFragment listFragment = ((DialoguesListFragment) f);
            listFragment.onDialogueSelected(id);
        } else {
            // When the current page's fragment is not found as a DialoguesListFragment, the
            // selection opens the dialogue screen directly with the id.
            Intent tIntent = new Intent(requireContext(), DialoguesActivity.class);
            tIntent.putExtra("ARGS_SELECTED_DIALOGUE_ID", id);
            startActivity(tIntent);
        }
    }

    @Override
    public void onSelectionCountsUpdated(int selectedDialoguesCount, int selectedPhrasesCount, List selectedDialogueIds) {
        // Counts are shown with fixed English words, so 2 and 5 display as "2 dialogues" and "5
        // phrases".
        selectionCount.setText(selectedDialoguesCount + " dialogues");
        selectionPhraseCount.setText(selectedPhrasesCount + " phrases");

        selectedDialogues.clear();
        // A null id list leaves selectedDialogues empty after the clear above, but the counts
        // still come from the separate int arguments.
        if (selectedDialogueIds != null) {
            selectedDialogues.addAll(selectedDialogueIds);
        }

        listeningStartButton.setEnabled(selectedDialoguesCount > 0);
    }

    @Override
    public void onDialogueInstalled(long newDialogueId) {
        // forward event to current fragment if applicable
        Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:2131364939:" + viewPager.getCurrentItem());

        if (f instanceof DialoguesListFragment) {
            DialoguesListFragment listFragment = ((DialoguesListFragment) f);
            listFragment.onDialogueInstalled(newDialogueId);
        }
    }

    @Override
    public void onSortingChanged() {
        // Every tab index is tried, but pages whose fragment has not been created yet have no tag
        // match and are skipped.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:2131364939:" + i);

            if (f instanceof DialoguesListFragment) {
                DialoguesListFragment listFragment = ((DialoguesListFragment) f);
                listFragment.onRefresh();
            }
        }
    }

    public final void enterListeningSetup() {
        // hide header and display selection area
        YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animation) {
                headerLayout.setVisibility(View.GONE);
                selectionArea.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.FadeIn).duration(200).playOn(selectionArea);
            }
        }).playOn(headerLayout);

        // display listening setup section
        YoYo.with(Techniques.SlideInUp).duration(200).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animation) {
                // Visibility is set at animation start, so the container is on screen while it
                // slides up rather than after.
                listeningSetupContainer.setVisibility(View.VISIBLE);
            }
        }).playOn(listeningSetupContainer);

        // hide tabs
        YoYo.with(Techniques.FadeOutUp).duration(200).onEnd(this::hideTabs).playOn(tabLayout);

        // Enter dialogue selection mode on current list fragment
        int currentPagePosition = viewPager.getCurrentItem();
        Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:2131364939:" + currentPagePosition);

        if (f instanceof DialoguesListFragment) {
            DialoguesListFragment listFragment = ((DialoguesListFragment) f);
            listFragment.startSelectionMode();
        }
    }

    public void exitListeningSetup() {
        // hide selection area and display header
        YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animation) {
                headerLayout.setVisibility(View.VISIBLE);
                selectionArea.setVisibility(View.GONE);

                YoYo.with(Techniques.FadeIn).duration(200).playOn(headerLayout);
            }
        }).playOn(selectionArea);

        // hide listening setup
        YoYo.with(Techniques.SlideOutDown).duration(200).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animation) {
                listeningSetupContainer.setVisibility(View.GONE);
            }
        }).playOn(listeningSetupContainer);

        // display tab
        tabLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInDown).duration(200).playOn(tabLayout);

        // Exit dialogue selection mode on current list fragment
        int currentPagePosition = viewPager.getCurrentItem();
        // Only the current page leaves selection mode here; page changes end selection mode on the
        // previous page in onPageSelected.
        Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:2131364939:" + currentPagePosition);

        if (f instanceof DialoguesListFragment) {
            DialoguesListFragment listFragment = ((DialoguesListFragment) f);
            listFragment.endSelectionMode();
        }

        // reset selection counts
        selectionCount.setText("");
        selectionPhraseCount.setText("");

        // Clearing the ids and disabling the button together means the start button does nothing
        // until a new count callback arrives.
        selectedDialogues.clear();
        listeningStartButton.setEnabled(false);
    }

    /**
     * Inner (non-static) class so getString can use the enclosing fragment's resources; each page
     * gets a new list fragment and the same listener.
     */
    public class DialoguesPagerAdapter extends FragmentPagerAdapter {
        // pages
        public final int pageCount = 3;
        public final DialoguesListFragment.DialoguesListListener listener;

        public DialoguesPagerAdapter(FragmentManager fm, DialoguesListFragment.DialoguesListListener l) {
            // With this behavior only the current page's fragment is moved to resumed; the others
            // are held at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            listener = l;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.general);
                case 1:
                    return getString(R.string.module_name_lessons);
                case 2:
                    return getString(R.string.favorites);
            }

            // Positions outside 0 to 2 get an empty title; getCount limits the pager to three
            // pages, so this is not reached through the pager.
            return "";
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The fragment manager calls this only when it has no fragment for the position, so
            // the listener set here is not re-set on fragments restored by the manager.
            DialoguesListFragment listFragment = new DialoguesListFragment();
            Bundle args = new Bundle();

            switch (position) {
                case 0:
                    args.putString("ARGS_LIST_TYPE_SELECTED", "LIST_TYPE_GENERAL");
                    break;
                case 1:
                    args.putString("ARGS_LIST_TYPE_SELECTED", "LIST_TYPE_LESSONS");
                    break;
                case 2:
                    args.putString("ARGS_LIST_TYPE_SELECTED", "LIST_TYPE_FAVORITES");
                    break;
                default:
                    // Unknown positions fall back to the general list type, matching page 0.
                    args.putString("ARGS_LIST_TYPE_SELECTED", "LIST_TYPE_GENERAL");
                    break;
            }

            listFragment.setArguments(args);
            listFragment.setListener(listener);

            return listFragment;
        }
    }

    public final void setupViewPager() {
        // set viewpager adapter
        DialoguesPagerAdapter adapter = new DialoguesPagerAdapter(getChildFragmentManager(), this);
        viewPager.setAdapter(adapter);

        // setup tab layout with viewpager
        tabLayout.setupWithViewPager(viewPager);

        // Make swipe animation visible if applicable
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
            if (!AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs").getBoolean("dialogues_swipe_page_display_information", false)) {
                swipeAnimation.setVisibility(View.VISIBLE);
            }
        }

        // listen for viewpager page changes to hide swipe animation
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // get list fragment on previous page and disable selection mode
                Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:2131364939:" + currentPage);

                if (f instanceof DialoguesListFragment) {
                    DialoguesListFragment listFragment = ((DialoguesListFragment) f);
                    listFragment.endSelectionMode();

                    // exit listening setup if it was visible
                    if (isSelectionAreaVisible()) {
                        exitListeningSetup();
                    }
                }

                // The first page change hides the hint and stores the flag, so setupViewPager will
                // not show the hint again in later sessions.
                if (swipeAnimation.getVisibility() == View.VISIBLE) {
                    swipeAnimation.setVisibility(View.GONE);

                    // remember that the swipe hint was shown
                    SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs").edit();

                    editor.putBoolean("dialogues_swipe_page_display_information", true);
                    editor.apply();
                }

                // adapt sort button display
                switch (position) {
                    case 0:
                        // Only page 0 shows the sort button; the visibility check keeps the fade
                        // from replaying when the button is already shown.
                        if (sortButton.getVisibility() != View.VISIBLE) {
                            sortButton.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn).duration(200).playOn(sortButton);
                        }
                        break;
                    default:
                        if (sortButton.getVisibility() == View.VISIBLE) {
                            // The button fades out first and is set to GONE afterwards by
                            // hideSortButton, so it disappears rather than staying invisible but
                            // taking space.
                            YoYo.with(Techniques.FadeOut).duration(200).onEnd(this::hideSortButton).playOn(sortButton);
                        }
                        break;
                }

                // save page number as current page
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            private void hideSortButton(Animator animation) {
                sortButton.setVisibility(View.GONE);
            }
        });
    }

    public boolean isSelectionAreaVisible() {
        // Used as the flag for whether listening setup is active, because the selection area is
        // shown only in that mode.
        return selectionArea.getVisibility() == View.VISIBLE;
    }

    public final void hideTabs(Animator animation) {
        tabLayout.setVisibility(View.GONE);
    }

    public final boolean shouldShowListeningIntro() {
        SharedPreferences globalPrefs = AppPreferences.getPreferences(requireContext(), "dialogues_module_prefs");
        // Defaults to showing the intro until the "don't show again" button in showListeningIntro
        // stores true.
        boolean shouldShowListeningIntro = !globalPrefs.getBoolean("dialogues_listen_tool_intro_hidden", false);

        if (!shouldShowListeningIntro) {
            // Shown as a side effect when the intro is suppressed, so the caller does not show its
            // own hint.
            Toast.makeText(requireContext(), R.string.dialogues_listening_practice_select_dialogues, Toast.LENGTH_LONG).show();
        }

        return shouldShowListeningIntro;
    }
}
