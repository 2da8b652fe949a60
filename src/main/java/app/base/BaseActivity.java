/*
 * Base for activities: it wraps the base context using the stored language preference before
 * attachment, then sets the layout direction and navigation bar colour once the window is
 * attached.
 */
package app.base;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevio.android.jasensei.R;

import androidx.core.content.ContextCompat;
import app.prefs.AppPreferences;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public void attachBaseContext(Context base) {
        // The preference is read from the raw base context because the activity's own context is
        // not yet available at this point.
        super.attachBaseContext(LocaleWrapper.wrapLocale(base, AppPreferences.getLanguage(base)));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Right-to-left only when the stored language is exactly "ar"; any other value gives
        // left-to-right.
        getWindow().getDecorView().setLayoutDirection("ar".equals(AppPreferences.getLanguage(this)) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
    }
}
