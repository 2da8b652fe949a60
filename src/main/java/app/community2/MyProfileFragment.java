/*
 * Shows the signed-in user's profile: total and per-skill points, ranking position, and a rank
 * description and icon derived from the total points. Views are looked up once the host activity
 * is created, and then they are filled from the session's current user. When that user is not a
 * UserProfile, control passes to the host activity through MyProfileInfoListener instead. A logout
 * confirmation clears the stored user data before making the same handoff. A separate button opens
 * the marketing code dialog as a child fragment.
 */
package app.community2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;

import app.export.UserProfile;
import app.model2.Entity;
import app.model2.SessionHelper;
import marketing.MarketingCodeDialog;
import ranking.RankInfo;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MyProfileFragment extends Fragment {
  public TextView usernameView;
  public TextView rankingView;
  public TextView pointsView;
  public TextView readingFluencyPointsView;
  public TextView kanaKanjiWritingPointsView;
  public TextView oralExpressionPointsView;
  public TextView writtenExpressionPointsView;
  public TextView auralComprehensionPointsView;
  public TextView readingComprehensionPointsView;
  public TextView culturePointsView;
  public TextView rankDescriptionView;
  public ImageView rankImageView;
  public MaterialButton activateCodeButton;
  public MaterialButton logoutButton;
  //Listener
  public MyProfileInfoListener listener;

  public MyProfileFragment() {
  }

  /**
   * This runs after onCreateView has inflated fragment_community_myprofile, so getView() returns
   * that layout and each findViewById below resolves against it.
   */
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    usernameView = getView().findViewById(R.id.text_community_myprofile_username);
    rankingView = getView().findViewById(R.id.text_community_myprofile_ranking);
    pointsView = getView().findViewById(R.id.text_community_myprofile_points);
    readingFluencyPointsView = getView().findViewById(R.id.text_community_myprofile_points_reading_fluency);
    kanaKanjiWritingPointsView = getView().findViewById(R.id.text_community_myprofile_points_kana_kanji_writing);
    oralExpressionPointsView = getView().findViewById(R.id.text_community_myprofile_points_oral_expression);
    writtenExpressionPointsView = getView().findViewById(R.id.text_community_myprofile_points_written_expression);
    auralComprehensionPointsView = getView().findViewById(R.id.text_community_myprofile_points_aural_comprehension);
    readingComprehensionPointsView = getView().findViewById(R.id.text_community_myprofile_points_reading_comprehension);
    culturePointsView = getView().findViewById(R.id.text_community_myprofile_points_culture);
    rankImageView = getView().findViewById(R.id.image_community_rank);
    rankDescriptionView = getView().findViewById(R.id.text_community_myprofile_rank_description);
    activateCodeButton = getView().findViewById(R.id.ButtonActivateCode);
    logoutButton = getView().findViewById(R.id.ButtonLogout);

    // The branch depends on the runtime type. Only a UserProfile entity has its properties shown;
    // any other result, including null, sends the user to the profile info screen.
    Entity userProfile = SessionHelper.findCurrentUser(getActivity());
    if (userProfile instanceof UserProfile) {
      // The points property is turned into text and parsed, so it must hold a plain decimal
      // integer such as "1200". A missing value becomes the text "null", and parseInt then throws
      // NumberFormatException. RankInfo maps that total to a rank whose map supplies resource
      // names under the keys description and icone.
      RankInfo rankInfo = new RankInfo(Integer.parseInt(String.valueOf(userProfile.getProperties().getProperty("points"))));
      HashMap<String, Object> rankInfoMap = rankInfo.toMap();

      // The description is stored as a resource name rather than an id, so it is resolved by name
      // in this app's package. getIdentifier returns 0 when no string has that name, and
      // getString(0) then throws Resources.NotFoundException.
      int stringResourceId = getResources().getIdentifier(String.valueOf(rankInfoMap.get("description")), "string", getActivity().getPackageName());
      rankDescriptionView.setText(getString(stringResourceId));
      usernameView.setText(userProfile.getCapitalizedTitle());
      // Property values are appended as they are, so a classement of 5 shows as "#5" and points of
      // 1200 show as "1200 pts". An absent property shows the word null.
      rankingView.setText("#"+userProfile.getProperties().getProperty("classement"));
      pointsView.setText(userProfile.getProperties().getProperty("points")+" pts");
      readingFluencyPointsView.setText(userProfile.getProperties().getProperty("pts_lecture")+" pts");
      kanaKanjiWritingPointsView.setText(userProfile.getProperties().getProperty("pts_ecriture")+" pts");
      oralExpressionPointsView.setText(userProfile.getProperties().getProperty("pts_expr_orale")+" pts");
      writtenExpressionPointsView.setText(userProfile.getProperties().getProperty("pts_expr_ecrite")+" pts");
      auralComprehensionPointsView.setText(userProfile.getProperties().getProperty("pts_compr_orale")+" pts");
      readingComprehensionPointsView.setText(userProfile.getProperties().getProperty("pts_compr_ecrite")+" pts");
      culturePointsView.setText(userProfile.getProperties().getProperty("pts_culture")+" pts");
      // This is the same lookup by name for the rank icon, but among drawables; the drawable is
      // then fetched with no theme.
      int imageId = getResources().getIdentifier(String.valueOf(rankInfoMap.get("icone")), "drawable", getActivity().getPackageName());
      rankImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), imageId, null));
    } else {
      // Execution continues after this call, so both button listeners below are set in either
      // branch.
      moveToProfileInfo();
    }

    logoutButton.setOnClickListener(view -> showLogoutDialog());
    activateCodeButton.setOnClickListener(view -> showActivateCodeDialog());
  }

  /**
   * Only the positive button acts. It clears the stored session data through the application
   * context, then hands off to the profile info screen just as the non-profile branch does. The
   * negative button only closes the dialog.
   */
  public final void showLogoutDialog() {
    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
    alertDialogBuilder.setTitle(getResources().getText(R.string.community_main_menu_log_out));
    alertDialogBuilder.setMessage(getResources().getText(R.string.community_main_menu_log_out_confirm));
    alertDialogBuilder.setNegativeButton(getResources().getText(R.string.no_label), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // action do nothing
      }
    });
    alertDialogBuilder.setPositiveButton(getResources().getText(R.string.yes_label), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        SessionHelper.clearUserData(getActivity().getApplicationContext());
        moveToProfileInfo();
      }
    });
    alertDialogBuilder.show();
  }

  /**
   * This relies on listener having been set in onAttach, so the host activity must implement
   * MyProfileInfoListener.
   */
  public final void moveToProfileInfo() {
    listener.onMoveToMyProfileInfo();
  }

  public final void showActivateCodeDialog() {
    MarketingCodeDialog dialog = MarketingCodeDialog.newInstance();
    // The dialog is added through this fragment's child fragment manager under the tag
    // MarketingCodeActivationDialog, which ties it to this fragment rather than to the activity.
    dialog.show(getChildFragmentManager(), "MarketingCodeActivationDialog");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_community_myprofile, container, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Activity) {
      // The cast throws ClassCastException if the hosting activity does not implement
      // MyProfileInfoListener. A non-Activity context leaves listener unset.
      listener = (MyProfileInfoListener) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public interface MyProfileInfoListener {
    void onMoveToMyProfileInfo();
  }
}
