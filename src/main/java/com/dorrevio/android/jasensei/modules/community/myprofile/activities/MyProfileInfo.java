/*
 * Loads an HTML help text from a raw resource and shows it in the content view, rendered through
 * Html.fromHtml, when the activity is created.
 */
package com.dorrevio.android.jasensei.modules.community.myprofile.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * My profile info
 */
public class MyProfileInfo extends Activity {
	private TextView titleView;
	private TextView contentView;
	
	/**
	 * Loads the info text (as HTML) from a raw resource file
	 * 
	 * @return String html info
	 */
	private String loadInfoHtml() {
		InputStream stream = getResources().openRawResource(R.raw.my_profile_info);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		try {
			int ctrl = stream.read();
			// read returns one byte as 0 to 255, or -1 at the end of the stream, so the loop
			// copies the resource one byte at a time until it gets -1.
			while (ctrl!=-1) {
				outputStream.write(ctrl);
			    ctrl= stream.read();
			}
			stream.close();
		} catch(IOException e) {
			// On a read failure the stack trace is printed and the bytes gathered so far are still
			// returned, possibly none.
			e.printStackTrace();
		}
		
		// toString decodes the buffer with the platform's default charset.
		return outputStream.toString();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_myprofileinfo);
		
		// Views
		titleView = (TextView) findViewById(R.id.text_community_myprofileinfo_title);
		contentView = (TextView) findViewById(R.id.text_community_myprofileinfo_content);
		
		// Fills views with texts (as HTML)
		contentView.setText(Html.fromHtml(loadInfoHtml()));
	}
	
}
