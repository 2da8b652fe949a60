package com.dorrevio.android.jasensei.modules.community;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.base.BaseActivity;
import app.community.CommunityLoginFragment;
import app.community2.MyProfileFragment;
import app.community2.ProfileInfoFragment;
import app.export.UserProfile;
import app.menu.MenuNavigator;
import app.model2.SessionHelper;

/**
 * Hosts the community pages in fragment_container and receives the fragments' callbacks to switch
 * between my profile, profile info and login.
 */
public class CommunityActivity extends BaseActivity implements MyProfileFragment.MyProfileInfoListener,
        ProfileInfoFragment.LoginDialogListener,
        CommunityLoginFragment.LoginListener {

    private boolean active = true;

    // set once the instance state has been saved; some fragment transactions are skipped afterwards
    private boolean stateSaved = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);

        View rootView = getWindow().getDecorView().getRootView();
        JaSenseiApplication.applyWindowInsets(rootView, this, true, true);

        // add toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // set page title
        getSupportActionBar().setTitle(R.string.module_name_community);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // show the profile page when the current session holds a user profile
        if (SessionHelper.findCurrentUser(this) instanceof UserProfile) {
            // show my profile page
            MyProfileFragment myProfileFragment = new MyProfileFragment();
            // Both branches fill the same fragment_container, so exactly one page, my profile or
            // profile info, is shown at start.
            fragmentManager.beginTransaction().replace(R.id.fragment_container, myProfileFragment).commit();
        } else {
            // show profile info page, without dialog
            ProfileInfoFragment profileInfoFragment = ProfileInfoFragment.newInstance(false);
            fragmentManager.beginTransaction().replace(R.id.fragment_container, profileInfoFragment).commit();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onMoveToMyProfile() {
        // show my profile
        if (!stateSaved) {
            MyProfileFragment fragment = new MyProfileFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onMoveToMyProfileInfo() {
        // move to ProfileInfoFragment, without DialogFragment show
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ProfileInfoFragment.newInstance(false)).commit();
    }

    @Override
    public void onMoveToMyProfileInfoWithCreateProfileDialog() {
        // move to ProfileInfoFragment, with DialogFragment show
        if (!stateSaved) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ProfileInfoFragment.newInstance(true)).commit();
        }
    }

    @Override
    public void onDisplayLoginDialog() {
        // display login dialog
        final FragmentManager fragmentManager = getSupportFragmentManager();
        CommunityLoginFragment newFragment = new CommunityLoginFragment();
        JaSenseiApplication.showDialogFragment(this, newFragment, false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is handled by MenuNavigator, and its result tells the framework whether
        // the item was consumed.
        return MenuNavigator.onItemSelected(item, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after super; until the activity starts again, onMoveToMyProfile and
        // onMoveToMyProfileInfoWithCreateProfileDialog leave the current fragment in place.
        stateSaved = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        stateSaved = false;
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }

}
