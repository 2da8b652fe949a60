/*
 * Shows the beta information screen. The raw resource beta_info is read byte by byte into memory,
 * turned into a String and rendered as HTML in the content view. Any key press sends the user back
 * to MainMenu.
 */
package com.dorrevio.android.jasensei.modules.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BetaInfo extends Activity {
    private TextView titleView;
    private TextView contentView;

    private String readBetaInfo() {
        InputStream betaInfoStream = getResources().openRawResource(R.raw.beta_info);
        ByteArrayOutputStream betaInfoByte = new ByteArrayOutputStream();
        int i;
        try {
            i = betaInfoStream.read();
            // read() returns -1 at end of stream; every other value is one byte, copied into the
            // buffer.
            while (i != -1)
            {
                betaInfoByte.write(i);
                i = betaInfoStream.read();
            }
            betaInfoStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decodes the bytes with the platform default charset. If reading failed, whatever was
        // read before the failure is returned.
        return betaInfoByte.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_beta_info);

        titleView = (TextView) findViewById(R.id.text_main_beta_info_title);
        contentView = (TextView) findViewById(R.id.text_main_beta_info_content);

        String content = readBetaInfo();
        contentView.setText(Html.fromHtml(content));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles every key, including the volume keys, the same way: it jumps to MainMenu and
        // consumes the event.
        Intent fullCirle = new Intent();
        fullCirle.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fullCirle.setClass(this, MainMenu.class);
        startActivity(fullCirle);

        return true;
    }
}
