/*
 * Declares two abstract methods: b takes an Activity, an Executor and a Consumer; a takes a
 * Consumer.
 */
package androidx.window.layout;

import android.app.Activity;

import java.util.concurrent.Executor;

import androidx.core.util.Consumer;

public interface w_2 {

    public abstract void b(Activity activity, Executor executor, Consumer callback);

    public abstract void a(Consumer callback);

}
