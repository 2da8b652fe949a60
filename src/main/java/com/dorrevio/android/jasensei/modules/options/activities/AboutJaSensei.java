/*
 * Shows the about screen: a raw HTML resource is read in full into a string, rendered as styled
 * text in the content view, and its links are made tappable.
 */
package com.dorrevio.android.jasensei.modules.options.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AboutJaSensei extends AppCompatActivity {

    private TextView titleView;
    private TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_options_about_jasensei);

        titleView = (TextView)findViewById(R.id.text_main_beta_info_title);
        contentView = (TextView)findViewById(R.id.text_main_beta_info_content);

        // The resource text is parsed as HTML, so its tags become styling and links instead of
        // visible markup.
        contentView.setText(Html.fromHtml(loadAboutText()));
        // Without this movement method, links from the HTML would show but not respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    private String loadAboutText() {
        InputStream inputStream = getResources().openRawResource(R.raw.about_jasensei);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try { 
            i = inputStream.read(); 
            // read() returns one byte as 0 to 255, and -1 only at end of stream, which ends the
            // loop.
            while (i != -1)   { 
                byteArrayOutputStream.write(i); 
                i = inputStream.read();
            }
            inputStream.close();
        } 
        catch (IOException e) { 
            e.printStackTrace();
        }

        // Bytes are decoded with the platform default charset; if a read failed, whatever was
        // copied so far is still returned.
        return byteArrayOutputStream.toString();
    }
}
