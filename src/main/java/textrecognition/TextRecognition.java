package textrecognition;

import app.ocr.TextRecognizerProvider;

import components.ComponentContainer;

public abstract class TextRecognition {

	/**
	 * Each call looks up the provider in the shared container again and returns whatever it
	 * creates for these options.
	 */
	public static TextRecognizer getTextRecognizer(RecognizerOptions options) {
		return ((TextRecognizerProvider) ComponentContainer.getInstance().get(TextRecognizerProvider.class)).createRecognizer(options);
	}
}
