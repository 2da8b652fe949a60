/*
 * Picks the activity to start: the one named by the activity property, or else the app's launcher
 * entry. It builds an intent with the typed extras parsed from the extras property and drives that
 * activity through Robolectric until it is resumed and its main looper is idle. It then walks the
 * decor view to print its visible texts, draws the same view into a bitmap and saves it as PNG, so
 * the printed texts and the picture show one state.
 */
package com.dorrevio.android.jasensei;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (README: the start command), prints the texts that the screen shows
 * and writes a PNG of it to target/screen.png. Not part of the test run.
 * -Dactivity=full.class.Name starts that activity instead of the manifest's launcher;
 * -Dextras=key=value,key:int=3,key:bool=true,key:long=5 gives it extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        // Runs before any intent is built or activity created, so whatever host state it sets is
        // in place when the activity starts.
        Screens.hostWithoutCredentialService();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            // If several launcher activities match, the loop keeps the last one's name; with none,
            // the name stays empty and Class.forName fails on it.
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                ActivityInfo a = info.activityInfo;
                name = a.name;
            }
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // Splitting an empty property yields one empty string, which is skipped, so no property
        // means no extras. Each entry splits at its first '=', so a value may itself hold '='. An
        // entry with no '=' makes substring throw.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.isEmpty()) continue;
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            // Suffixes are cut by their length: 4 for ":int", 5 for ":long" and ":bool". For
            // example, "n:int=3" puts the int 3 under "n". An untyped key keeps its whole name and
            // gets a String value.
            if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else if (key.endsWith(":long")) intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            else if (key.endsWith(":bool")) intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() runs create, start, post-create, resume and visible, so the views are attached
        // and laid out before they are read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs main-looper work the activity posted while starting, so texts set late are printed
        // too.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        printTexts(root);
        // createBitmap rejects zero sizes, so an unmeasured root gives a 1×1 image instead of an
        // exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the target directory must already exist, or
        // FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, so texts inside a hidden
        // container never print.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews print nothing; buttons extend TextView, so their labels print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
