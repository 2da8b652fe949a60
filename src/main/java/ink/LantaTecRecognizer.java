package ink;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;

import tasks.RecognitionTask;

public interface LantaTecRecognizer extends Closeable, LifecycleObserver {
    RecognitionTask recognize(Ink ink);

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
