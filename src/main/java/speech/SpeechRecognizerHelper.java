/*
 * Keeps one platform SpeechRecognizer, created on demand, with this object as its
 * RecognitionListener, and forwards its events to the SpeechResultListener given at construction.
 * startListening builds the request from the language and partial-results flag. The listening flag
 * is set there and cleared by stopListening, destroy, onError and onResults. On an error or final
 * results the listener hears onSpeechStopped first, then the message or the result list. destroy
 * drops the recognizer, and a later startListening creates a fresh one.
 */
package speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Wraps the platform SpeechRecognizer for one language and passes its events to a
 * SpeechResultListener. Must be used from the main thread.
 */
public class SpeechRecognizerHelper implements RecognitionListener {

    /**
     * Receives the recognition events. Error codes are the SpeechRecognizer.ERROR_* values.
     */
    public interface SpeechResultListener {
        /**
         * Receives the platform's params bundle unchanged.
         */
        void onReadyForSpeech(Bundle params);

        /**
         * Fed from onRmsChanged with the platform's level value as is.
         */
        void onDecibelChanged(float decibel);

        void onEndOfSpeech();

        /**
         * Sent just before onSpeechError or onResults; stopListening and destroy do not send it.
         */
        void onSpeechStopped();

        /**
         * Carries the text from errorMessage along with the raw code.
         */
        void onSpeechError(String errorMessage, int errorCode);

        /**
         * Receives the platform bundle unchanged; the request asks for partial results only when
         * partialResults was true.
         */
        void onPartialResults(Bundle partialResults);

        /**
         * Never null: an empty list arrives when the bundle or its result list is missing.
         */
        void onResults(ArrayList<String> results);
    }

    /**
     * Used to check availability, to create the recognizer and to supply the calling package name.
     */
    private final Context context;
    private final SpeechResultListener listener;
    /**
     * The same tag goes into both the language and the language-preference extras.
     */
    private final String language;
    private final boolean partialResults;
    /**
     * Null until the first startListening and again after destroy or a recreate.
     */
    private SpeechRecognizer recognizer;
    /**
     * True from startListening until stopListening, destroy, onError or onResults.
     */
    private boolean listening = false;

    public SpeechRecognizerHelper(Context context, SpeechResultListener listener, String language, boolean partialResults) {
        this.context = context;
        this.listener = listener;
        this.language = language;
        this.partialResults = partialResults;
    }

    public boolean isAvailable() {
        // Delegates to SpeechSupport, which answers false for a null context.
        return SpeechSupport.isRecognitionAvailable(context);
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Starts listening. With recreate, the platform recognizer is destroyed and built again
     * first, which also cancels a session still running.
     */
    public void startListening(boolean recreate) {
        // recreate has an effect only when a recognizer already exists.
        if (recreate && recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            // The listener is attached right after creation, so every event of the session reaches
            // this object.
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model is requested instead of web-search phrasing.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, partialResults);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        // Set before the start call, so a later onError or onResults leaves it false.
        listening = true;
        recognizer.startListening(intent);
    }

    public void stopListening() {
        // The platform is asked to stop only while a session is thought active; the flag is
        // cleared in either case.
        if (recognizer != null && listening) {
            recognizer.stopListening();
        }
        listening = false;
    }

    /**
     * Releases the platform recognizer; startListening builds a new one.
     */
    public void destroy() {
        // Cleared first, so isListening is false even when no recognizer exists.
        listening = false;
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        listener.onReadyForSpeech(params);
    }

    @Override
    public void onBeginningOfSpeech() {
        // The listener is told when the speech is over, not when it begins.
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        listener.onDecibelChanged(rmsdB);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        // The audio buffer is not used.
    }

    @Override
    public void onEndOfSpeech() {
        listener.onEndOfSpeech();
    }

    @Override
    public void onError(int error) {
        // The session is over after an error, so the flag drops before the listener hears of it.
        listening = false;
        listener.onSpeechStopped();
        listener.onSpeechError(errorMessage(error), error);
    }

    @Override
    public void onResults(Bundle results) {
        listening = false;
        listener.onSpeechStopped();
        // Either a missing bundle or a missing result list leads to the empty list below.
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        listener.onResults(texts == null ? new ArrayList<String>() : texts);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // Passed through as the raw bundle; no strings are taken out here.
        listener.onPartialResults(partialResults);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        // No vendor events are used.
    }

    /**
     * Name of a SpeechRecognizer error code.
     */
    public static String errorMessage(int error) {
        // Maps each known code to fixed English text; ERROR_NO_MATCH gives "No match", and any
        // code not listed gives "Unknown error".
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                return "Audio recording error";
            case SpeechRecognizer.ERROR_CLIENT:
                return "Client side error";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "Insufficient permissions";
            case SpeechRecognizer.ERROR_NETWORK:
                return "Network error";
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Network timeout";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "No match";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "Recognition service busy";
            case SpeechRecognizer.ERROR_SERVER:
                return "Error from server";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "No speech input";
            case SpeechRecognizer.ERROR_TOO_MANY_REQUESTS:
                return "Too many requests";
            case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED:
                return "Language not supported";
            case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE:
                return "Language unavailable";
            default:
                return "Unknown error";
        }
    }
}
