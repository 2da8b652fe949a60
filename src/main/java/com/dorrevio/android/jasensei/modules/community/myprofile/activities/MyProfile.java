/*
 * Displays the logged-in user's profile: onCreate binds ten text views, asks SessionHelper for the
 * current user and, when one exists, fills the views with the username and the statistic values
 * taken from that user's properties. With no current user it opens the community menu and
 * finishes, so this screen never stays open without a session.
 */
package com.dorrevio.android.jasensei.modules.community.myprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import app.export.UserProfile;
import app.model2.SessionHelper;
import com.dorrevio.android.jasensei.modules.community.CommunityMenu;

/**
 * My profile display view (community module)
 */
public class MyProfile extends Activity {
	private TextView usernameView;
	private TextView rankingView;
	private TextView pointsView;
	private TextView readingFluencyView;
	private TextView kanaKanjiWritingView;
	private TextView oralExpressionView;
	private TextView writtenExpressionView;
	private TextView auralComprehensionView;
	private TextView readingComprehensionView;
	private TextView cultureView;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_myprofile);
		
		// Views
		usernameView = (TextView) findViewById(R.id.text_community_myprofile_username);
		rankingView = (TextView) findViewById(R.id.text_community_myprofile_ranking);
		pointsView = (TextView) findViewById(R.id.text_community_myprofile_points);
		readingFluencyView = (TextView) findViewById(R.id.text_community_myprofile_points_reading_fluency);
		kanaKanjiWritingView = (TextView) findViewById(R.id.text_community_myprofile_points_kana_kanji_writing);
		oralExpressionView = (TextView) findViewById(R.id.text_community_myprofile_points_oral_expression);
		writtenExpressionView = (TextView) findViewById(R.id.text_community_myprofile_points_written_expression);
		auralComprehensionView = (TextView) findViewById(R.id.text_community_myprofile_points_aural_comprehension);
		readingComprehensionView = (TextView) findViewById(R.id.text_community_myprofile_points_reading_comprehension);
		cultureView = (TextView) findViewById(R.id.text_community_myprofile_points_culture);
		
		// User's session
		UserProfile session = SessionHelper.findCurrentUser(MyProfile.this);
		
		// instanceof is false for null, so this test also serves as the null check on the result
		// of findCurrentUser.
		if (session instanceof UserProfile) { // User is logged in
			usernameView.setText(session.getUsername());
			// The statistic keys must match the names the user properties were stored
			// under. Each value is turned into text with String.valueOf before display.
			rankingView.setText(String.valueOf(session.getProperties().getProperty("classement")));
			// If a key is absent and getProperty returns a null reference, String.valueOf turns it
			// into the text "null" instead of throwing, so a missing statistic shows up as that
			// word.
			pointsView.setText(String.valueOf(session.getProperties().getProperty("points")));
			readingFluencyView.setText(String.valueOf(session.getProperties().getProperty("pts_lecture")));
			kanaKanjiWritingView.setText(String.valueOf(session.getProperties().getProperty("pts_ecriture")));
			oralExpressionView.setText(String.valueOf(session.getProperties().getProperty("pts_expr_orale")));
			writtenExpressionView.setText(String.valueOf(session.getProperties().getProperty("pts_expr_ecrite")));
			auralComprehensionView.setText(String.valueOf(session.getProperties().getProperty("pts_compr_orale")));
			readingComprehensionView.setText(String.valueOf(session.getProperties().getProperty("pts_compr_ecrite")));
			cultureView.setText(String.valueOf(session.getProperties().getProperty("pts_culture")));
		} else { // User is not logged in
			// Return to the community module's main menu
			Intent intent = new Intent();
			// No flags are added here; when the CommunityMenu's onCreate runs, it re-reads the
			// session and shows the login button, since no user is current.
			intent.setClass(MyProfile.this, CommunityMenu.class);
			startActivity(intent);
			// finish removes this empty profile screen from the back stack, so pressing back from
			// the menu does not return to it.
			finish();
		}
	}
	
}
