/*
 * Recognizes an Ink asynchronously, returning a Task, and as a lifecycle observer is closed when
 * the observed lifecycle reaches ON_DESTROY.
 */
package ink;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;

import com.google.android.gms.tasks.Task;

public interface DigitalInkRecognizer extends Closeable, LifecycleObserver {
    Task recognize(Ink ink);

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
