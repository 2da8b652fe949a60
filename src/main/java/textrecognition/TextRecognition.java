/*
 * Static entry point that fetches the TextRecognizerProvider registered in MlKitContext and asks
 * it to create a recognizer for the given options.
 */
package textrecognition;

import app.ocr.TextRecognizerProvider;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public abstract class TextRecognition {

	public static TextRecognizer getTextRecognizer(TextRecognizerOptionsInterface options) {
		return MlKitContext.getInstance().get(TextRecognizerProvider.class).createRecognizer(options);
	}
}
