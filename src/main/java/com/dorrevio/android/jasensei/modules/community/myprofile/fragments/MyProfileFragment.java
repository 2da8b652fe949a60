/*
 * Shows the logged-in user's community profile: username, ranking, total and per-skill points, and
 * a rank icon and description chosen from the total points. onAttach keeps the host activity as
 * the profile-info listener, and onCreateView inflates the layout. onActivityCreated then looks up
 * the views and reads the current user from SessionHelper; it fills the views, or asks the host to
 * move to the profile info screen when there is no user. The rank comes from a ladder of point
 * ranges, whose chosen names go into a map and are then resolved by name to string and drawable
 * resources. showLogoutConfirmDialog builds a yes/no dialog whose buttons each have a listener
 * built with this fragment.
 */
package com.dorrevio.android.jasensei.modules.community.myprofile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import app.export.UserProfile;
import app.model2.SessionHelper;
import ranking.RankInfo;

import java.util.HashMap;

/**
 * Displays the community profile of the logged-in user
 */
public class MyProfileFragment extends Fragment {

    /**
     * Set in onAttach. The host activity must implement MyProfileInfoListener or the cast there throws
     * ClassCastException.
     */
    private app.community2.MyProfileFragment.MyProfileInfoListener callbacks;
    /**
     * Member Fields
     */
    private TextView usernameText;
    private TextView rankingText;
    private TextView pointsText;
    private TextView readingFluencyText;
    private TextView kanaKanjiWritingText;
    private TextView oralExpressionText;
    private TextView writtenExpressionText;
    private TextView auralComprehensionText;
    private TextView readingComprehensionText;
    private TextView cultureText;
    private TextView rankDescriptionText;
    private Button logoutButton;
    private ImageView rankImage;

    /**
     * Moves the host activity to the profile info screen
     */
    final void openProfileInfo() {
        // callbacks is set only in onAttach, so this works only after attachment. The call from
        // onActivityCreated relies on onAttach having run first.
        callbacks.onMoveToMyProfileInfo();
    }

    /**
     * Asks the user to confirm the logout
     */
    static void showLogoutConfirmDialog(MyProfileFragment fragment) {
        // The dialog uses getActivity() as its context, so this must be called while the fragment
        // is attached. The title, message and button labels all come from string resources.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity());
        alertDialogBuilder.setTitle(fragment.getResources().getText(R.string.community_main_menu_log_out));
        alertDialogBuilder.setMessage(fragment.getResources().getText(R.string.community_main_menu_log_out_confirm));
        alertDialogBuilder.setNegativeButton(fragment.getResources().getText(R.string.no_label), new LogoutCancelListener(fragment));
        alertDialogBuilder.setPositiveButton(fragment.getResources().getText(R.string.yes_label), new LogoutConfirmListener(fragment));
        alertDialogBuilder.show();
    }

    /**
     * (non-Javadoc)
     *
     * @see Fragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up here because getView() returns the layout only after onCreateView
        // has returned it.
        super.onActivityCreated(savedInstanceState);
        // set up views
        usernameText = (TextView) getView().findViewById(R.id.text_community_myprofile_username);
        rankingText = (TextView) getView().findViewById(R.id.text_community_myprofile_ranking);
        pointsText = (TextView) getView().findViewById(R.id.text_community_myprofile_points);
        readingFluencyText = (TextView) getView().findViewById(R.id.text_community_myprofile_points_reading_fluency);
        kanaKanjiWritingText = (TextView) getView().findViewById(R.id.text_community_myprofile_points_kana_kanji_writing);
        oralExpressionText = (TextView) getView().findViewById(R.id.text_community_myprofile_points_oral_expression);
        writtenExpressionText = (TextView) getView().findViewById(R.id.text_community_myprofile_points_written_expression);
        auralComprehensionText = (TextView) getView().findViewById(R.id.text_community_myprofile_points_aural_comprehension);
        readingComprehensionText = (TextView) getView().findViewById(R.id.text_community_myprofile_points_reading_comprehension);
        cultureText = (TextView) getView().findViewById(R.id.text_community_myprofile_points_culture);
        rankImage = (ImageView) getView().findViewById(R.id.image_community_rank);
        rankDescriptionText = (TextView) getView().findViewById(R.id.text_community_myprofile_rank_description);
        logoutButton = (Button) getView().findViewById(R.id.ButtonLogout);
        // if the user is logged, display its info
        UserProfile userAccount = SessionHelper.findCurrentUser(getActivity());
        // instanceof is false for null, so a session without a current user takes the else branch.
        if (userAccount instanceof UserProfile) {
            // calculate rank and set the image
            RankInfo pointsRank = new RankInfo(Integer.parseInt(String.valueOf(userAccount.getProperties().getProperty("points"))));
            // The points property is turned into text with String.valueOf and parsed as a decimal
            // int on the line above. A missing property becomes the text "null", on which parseInt
            // throws NumberFormatException, as it does on any non-integer text. The map then
            // gathers the chosen rank names under fixed keys; its description and icon entries are
            // read back below to find resources.
            HashMap rankInfo = new HashMap();
            // These defaults are the lowest rank. Any total below 5000, negative totals included,
            // matches no branch and stays at order 1 with no stars and the white icon and
            // description.
            String rankColor = "blanc";
            String rankIcon = "rank_white";
            String rankDescriptionStr = "rank_description_white";
            int rankOrder = 1;
            int rankStars = 0;
            // The ranges are half-open, and each lower bound equals the previous upper bound, so
            // every total of 5000 or more falls in exactly one branch. For example, 12000 points
            // gives order 3, two stars and rank_yellow_2, while exactly 20000 gives order 5 and
            // rank_orange_1.
            if (pointsRank.points >= 5000 && pointsRank.points < 10000) {
                rankOrder = 2;
                rankStars = 1;
                rankColor = "jaune";
                rankIcon = "rank_yellow_1";
                rankDescriptionStr = "rank_description_yellow_1";
            } else if (pointsRank.points >= 10000 && pointsRank.points < 15000) {
                rankOrder = 3;
                rankStars = 2;
                rankColor = "jaune";
                rankIcon = "rank_yellow_2";
                rankDescriptionStr = "rank_description_yellow_2";
            } else if (pointsRank.points >= 15000 && pointsRank.points < 20000) {
                rankOrder = 4;
                rankStars = 3;
                rankColor = "jaune";
                rankIcon = "rank_yellow_3";
                rankDescriptionStr = "rank_description_yellow_3";
            } else if (pointsRank.points >= 20000 && pointsRank.points < 27000) {
                // The star count restarts at 1 with each new colour, while rankOrder keeps
                // counting up across colours; the yellow, orange, green, blue and brown tiers each
                // have three steps.
                rankOrder = 5;
                rankStars = 1;
                rankColor = "orange";
                rankIcon = "rank_orange_1";
                rankDescriptionStr = "rank_description_orange_1";
            } else if (pointsRank.points >= 27000 && pointsRank.points < 35000) {
                rankOrder = 6;
                rankStars = 2;
                rankColor = "orange";
                rankIcon = "rank_orange_2";
                rankDescriptionStr = "rank_description_orange_2";
            } else if (pointsRank.points >= 35000 && pointsRank.points < 45000) {
                rankOrder = 7;
                rankStars = 3;
                rankColor = "orange";
                rankIcon = "rank_orange_3";
                rankDescriptionStr = "rank_description_orange_3";
            } else if (pointsRank.points >= 45000 && pointsRank.points < 55000) {
                rankOrder = 8;
                rankStars = 1;
                rankColor = "vert";
                rankIcon = "rank_green_1";
                rankDescriptionStr = "rank_description_green_1";
            } else if (pointsRank.points >= 55000 && pointsRank.points < 65000) {
                rankOrder = 9;
                rankStars = 2;
                rankColor = "vert";
                rankIcon = "rank_green_2";
                rankDescriptionStr = "rank_description_green_2";
            } else if (pointsRank.points >= 65000 && pointsRank.points < 80000) {
                rankOrder = 10;
                rankStars = 3;
                rankColor = "vert";
                rankIcon = "rank_green_3";
                rankDescriptionStr = "rank_description_green_3";
            } else if (pointsRank.points >= 80000 && pointsRank.points < 95000) {
                rankOrder = 11;
                rankStars = 1;
                rankColor = "bleu";
                rankIcon = "rank_blue_1";
                rankDescriptionStr = "rank_description_blue_1";
            } else if (pointsRank.points >= 95000 && pointsRank.points < 110000) {
                rankOrder = 12;
                rankStars = 2;
                rankColor = "bleu";
                rankIcon = "rank_blue_2";
                rankDescriptionStr = "rank_description_blue_2";
            } else if (pointsRank.points >= 110000 && pointsRank.points < 130000) {
                rankOrder = 13;
                rankStars = 3;
                rankColor = "bleu";
                rankIcon = "rank_blue_3";
                rankDescriptionStr = "rank_description_blue_3";
            } else if (pointsRank.points >= 130000 && pointsRank.points < 150000) {
                rankOrder = 14;
                rankStars = 1;
                rankColor = "marron";
                rankIcon = "rank_brown_1";
                rankDescriptionStr = "rank_description_brown_1";
            } else if (pointsRank.points >= 150000 && pointsRank.points < 170000) {
                rankOrder = 15;
                rankStars = 2;
                rankColor = "marron";
                rankIcon = "rank_brown_2";
                rankDescriptionStr = "rank_description_brown_2";
            } else if (pointsRank.points >= 170000 && pointsRank.points < 200000) {
                rankOrder = 16;
                rankStars = 3;
                rankColor = "marron";
                rankIcon = "rank_brown_3";
                rankDescriptionStr = "rank_description_brown_3";
            } else if (pointsRank.points >= 200000 && pointsRank.points < 250000) {
                // The black tier has ten steps, its stars counting from 1 to 10 over orders 17 to
                // 26, with ranges widening from 50,000 to 200,000 points.
                rankOrder = 17;
                rankStars = 1;
                rankColor = "noir";
                rankIcon = "rank_black_1";
                rankDescriptionStr = "rank_description_black_1";
            } else if (pointsRank.points >= 250000 && pointsRank.points < 300000) {
                rankOrder = 18;
                rankStars = 2;
                rankColor = "noir";
                rankIcon = "rank_black_2";
                rankDescriptionStr = "rank_description_black_2";
            } else if (pointsRank.points >= 300000 && pointsRank.points < 350000) {
                rankOrder = 19;
                rankStars = 3;
                rankColor = "noir";
                rankIcon = "rank_black_3";
                rankDescriptionStr = "rank_description_black_3";
            } else if (pointsRank.points >= 350000 && pointsRank.points < 400000) {
                rankOrder = 20;
                rankStars = 4;
                rankColor = "noir";
                rankIcon = "rank_black_4";
                rankDescriptionStr = "rank_description_black_4";
            } else if (pointsRank.points >= 400000 && pointsRank.points < 450000) {
                rankOrder = 21;
                rankStars = 5;
                rankColor = "noir";
                rankIcon = "rank_black_5";
                rankDescriptionStr = "rank_description_black_5";
            } else if (pointsRank.points >= 450000 && pointsRank.points < 520000) {
                rankOrder = 22;
                rankStars = 6;
                rankColor = "noir";
                rankIcon = "rank_black_6";
                rankDescriptionStr = "rank_description_black_6";
            } else if (pointsRank.points >= 520000 && pointsRank.points < 600000) {
                rankOrder = 23;
                rankStars = 7;
                rankColor = "noir";
                rankIcon = "rank_black_7";
                rankDescriptionStr = "rank_description_black_7";
            } else if (pointsRank.points >= 600000 && pointsRank.points < 700000) {
                rankOrder = 24;
                rankStars = 8;
                rankColor = "noir";
                rankIcon = "rank_black_8";
                rankDescriptionStr = "rank_description_black_8";
            } else if (pointsRank.points >= 700000 && pointsRank.points < 800000) {
                rankOrder = 25;
                rankStars = 9;
                rankColor = "noir";
                rankIcon = "rank_black_9";
                rankDescriptionStr = "rank_description_black_9";
            } else if (pointsRank.points >= 800000 && pointsRank.points < 1000000) {
                rankOrder = 26;
                rankStars = 10;
                rankColor = "noir";
                rankIcon = "rank_black_10";
                rankDescriptionStr = "rank_description_black_10";
            } else if (pointsRank.points >= 1000000) {
                rankOrder = 27;
                rankStars = 0;
                rankColor = "rouge";
                rankIcon = "rank_sensei";
                rankDescriptionStr = "rank_description_sensei";
            }
            // The icon and description strings are used as resource names, so each name in the
            // ladder must match a drawable or string resource in this package.
            rankInfo.put(new String("icone"), rankIcon);
            rankInfo.put(new String("ordre"), rankOrder);
            rankInfo.put(new String("couleur"), rankColor);
            rankInfo.put(new String("kyu"), rankStars);
            rankInfo.put(new String("description"), rankDescriptionStr);
            // set up the text descriptions
            int rankDescriptionStrId = getResources().getIdentifier(String.valueOf(rankInfo.get("description")), "string", getActivity().getPackageName());
            // getIdentifier returns 0 when no string resource has the given name, and getString(0)
            // then throws Resources.NotFoundException.
            rankDescriptionText.setText(getString(rankDescriptionStrId));
            usernameText.setText(userAccount.getUsername());
            // Ranking and points are shown as raw property text with a # prefix or a pts suffix; a
            // missing property would show as the text null.
            rankingText.setText("#" + userAccount.getProperties().getProperty("classement"));
            pointsText.setText(String.valueOf(userAccount.getProperties().getProperty("points")) + " pts");
            // Each skill line reads its own property key and adds the same suffix; for example, a
            // value of 1200 shows as "1200 pts".
            readingFluencyText.setText(String.valueOf(userAccount.getProperties().getProperty("pts_lecture")) + " pts");
            kanaKanjiWritingText.setText(String.valueOf(userAccount.getProperties().getProperty("pts_ecriture")) + " pts");
            oralExpressionText.setText(String.valueOf(userAccount.getProperties().getProperty("pts_expr_orale")) + " pts");
            writtenExpressionText.setText(String.valueOf(userAccount.getProperties().getProperty("pts_expr_ecrite")) + " pts");
            auralComprehensionText.setText(String.valueOf(userAccount.getProperties().getProperty("pts_compr_orale")) + " pts");
            readingComprehensionText.setText(String.valueOf(userAccount.getProperties().getProperty("pts_compr_ecrite")) + " pts");
            cultureText.setText(String.valueOf(userAccount.getProperties().getProperty("pts_culture")) + " pts");
            int rankIconId = getResources().getIdentifier(String.valueOf(rankInfo.get("icone")), "drawable", getActivity().getPackageName());
            // The icon is resolved by name like the description, but looked up as a drawable.
            rankImage.setImageDrawable(getResources().getDrawable(rankIconId));
        } else {
            // no user account: move to the profile info screen
            openProfileInfo();
        }
        // logout button
        logoutButton.setOnClickListener(new LogoutClickListener(this));
    }

    /**
     * (non-Javadoc)
     *
     * @see Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast binds this fragment to hosts that implement the listener nested in
        // app.community2.MyProfileFragment, a different class with the same simple name.
        callbacks = (app.community2.MyProfileFragment.MyProfileInfoListener) activity;
    }

    /**
     * (non-Javadoc)
     *
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing is added beyond the superclass; no state is restored from savedInstanceState.
        super.onCreate(savedInstanceState);
    }

    /**
     * (non-Javadoc)
     *
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view a parent before that
        // happens.
        return inflater.inflate(R.layout.fragment_community_myprofile, container, false);
    }

}
