/*
 * process takes a VisionImage and returns a Task that completes with a RecognizedText. close
 * overrides Closeable without a checked exception, and a lifecycle it observes also calls it on
 * ON_DESTROY.
 */
package textrecognition;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.OptionalModuleApi;

import com.google.android.gms.tasks.Task;

import vision.VisionImage;

import java.io.Closeable;

public interface TextRecognizer extends Closeable, LifecycleObserver, OptionalModuleApi {
	@Override
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	void close();


	Task<RecognizedText> process(VisionImage image);
}
