/*
 * Shows an HTML explanation of community profiles, read from a raw resource, with buttons to log
 * in or to create a profile. Logging in is delegated to the host activity through
 * LoginDialogListener. Profile creation opens a registration choice dialog through the
 * application's dialog helper. A factory argument can make that registration dialog open
 * automatically on first display.
 */
package app.community2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.community3.ChooseRegistrationFragment;
import androidx.core.text.HtmlCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProfileInfoFragment extends Fragment {
  private static final String ARG_FORCE_CREATE_PROFILE_DIALOG = "arg_force_create_profile_dialog";
  public TextView contentView;
  public MaterialButton createProfileButton;
  public MaterialButton loginButton;
  //Listener
  public LoginDialogListener listener;

  public ProfileInfoFragment() {
  }

  public static ProfileInfoFragment newInstance(boolean forceCreateProfileDialog) {
    ProfileInfoFragment fragment = new ProfileInfoFragment();
    Bundle args = new Bundle();
    // The flag is kept in the arguments bundle, which the system restores when it recreates the
    // fragment.
    args.putBoolean(ARG_FORCE_CREATE_PROFILE_DIALOG, forceCreateProfileDialog);
    fragment.setArguments(args);
    return fragment;
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    contentView = getView().findViewById(R.id.text_community_myprofileinfo_content);
    loginButton = getView().findViewById(R.id.ButtonLogin);
    createProfileButton = getView().findViewById(R.id.ButtonCreateProfile);

    // Flags value 0 selects HtmlCompat's legacy parsing mode.
    contentView.setText(HtmlCompat.fromHtml(readProfileInfoText(), 0));
    loginButton.setOnClickListener(view -> listener.onDisplayLoginDialog());
    createProfileButton.setOnClickListener(view -> showCreateProfileDialog());

    boolean forceCreateProfileDialog = false;
    // The flag is honoured only on a fresh start. When savedInstanceState is non-null, as after a
    // rotation, the dialog is not forced open again.
    if (savedInstanceState == null && getArguments() != null) {
      forceCreateProfileDialog = getArguments().getBoolean(ARG_FORCE_CREATE_PROFILE_DIALOG, false);
    }
    if (forceCreateProfileDialog) {
      showCreateProfileDialog();
    }
  }

  /**
   * Copies the raw resource one byte at a time until read() returns -1, then decodes the bytes
   * with the platform default charset. On an IOException the stack trace is printed, and whatever
   * bytes were read before the failure are returned, which may be an empty string.
   */
  public final String readProfileInfoText() {
    InputStream inputStream = getResources().openRawResource(R.raw.my_profile_info);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    int i;
    try {
      i = inputStream.read();
      while (i != -1) {
        byteArrayOutputStream.write(i);
        i = inputStream.read();
      }
      inputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return byteArrayOutputStream.toString();
  }

  public final void showCreateProfileDialog() {
    // Returns without showing anything when the fragment is detached, because the dialog is shown
    // through the activity.
    if (getActivity() == null) {
      return;
    }
    ChooseRegistrationFragment userProfileFragment = ChooseRegistrationFragment.newInstance();
    JaSenseiApplication.showDialogFragment(getActivity(), userProfileFragment, false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_community_myprofileinfo, container, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Activity) {
      // The cast throws ClassCastException if the activity does not implement LoginDialogListener,
      // and the login button calls through this listener.
      listener = (LoginDialogListener) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public interface LoginDialogListener {
    void onDisplayLoginDialog();
  }
}
