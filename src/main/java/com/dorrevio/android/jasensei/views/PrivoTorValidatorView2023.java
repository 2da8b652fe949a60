/*
 * Provides a square drawing surface for tracing kanji, recording each finger stroke three ways in
 * parallel lists indexed by stroke: a smoothed view-space Path baked into an off-screen bitmap, a
 * sampled GestureStroke, and a timestamped ML Kit Ink stroke. After each stroke the Japanese
 * digital ink model is checked or downloaded, and recognition runs asynchronously, storing its
 * result and passing it to the DrawingListener. Reference stroke paths live in a 109-unit box and
 * are mapped to view space through zoom matrices, and buildKanjiValidator combines reference and
 * drawn data into a StrokeScorer. Touch events also go to a swappable Recognizer, whose
 * StrokeListener callbacks are forwarded to a StrokeEventsListener on the main thread. Undo and
 * replace edit all three stroke lists together so their indices stay aligned.
 */
package com.dorrevio.android.jasensei.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.vision.digitalink.common.Ink;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognition;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModel;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModelIdentifier;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognizer;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognizerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.animation.PulseAnimator;

import drawing.AssistedRecognizer;
import drawing.DrawingMode;
import drawing.FreeRecognizer;
import drawing.Recognizer;
import drawing.StrokeListener;

import app.handwriting.CandidateScore;
import app.handwriting.ScoreResult;
import app.handwriting.StrokeScorer;

import app.paths.PathSampler;

import app.prefs.AppPreferences;

import app.stroke.GestureScorer;

import java.util.ArrayList;
import androidx.core.content.ContextCompat;

public class PrivoTorValidatorView2023 extends View implements StrokeListener {

    /**
     * Each event first updates this view's own path and ink and only then reaches the current
     * recognizer, so the recognizer sees a stroke that is already recorded. The method returns
     * true on every path so the view keeps receiving the rest of the gesture. ACTION_CANCEL only
     * releases the parent's interception; it neither ends nor discards the open ink stroke, which
     * the next ACTION_DOWN replaces.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean ACTION_DOWN = action == MotionEvent.ACTION_DOWN;
        boolean ACTION_MOVE = action == MotionEvent.ACTION_MOVE;
        boolean ACTION_UP = action == MotionEvent.ACTION_UP;
        boolean ACTION_CANCEL = action == MotionEvent.ACTION_CANCEL;

        // Keep the parent from intercepting touches while drawing
        if (ACTION_DOWN) {
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ACTION_UP || ACTION_CANCEL) {
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
        }
        // The parent interception requests above run before this check, so a locked view still
        // holds the gesture; events are then swallowed without drawing. The lock is cleared when
        // the pulse animation ends.
        if (touchLocked) {
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        // The same wall-clock millisecond value is given to this view's ink point and to the
        // recognizer, so both see identical timing for the point.
        long nowMs = System.currentTimeMillis();
        if (ACTION_DOWN) {
            startStroke(x, y, nowMs);

            Recognizer implementation = recognizer;
            if (implementation != null) {
                implementation.onTouchDown(x, y, nowMs);
            }
            invalidate();
        } else if (ACTION_MOVE) {
            addStrokePoint(x, y, nowMs);

            Recognizer implementation = recognizer;
            if (implementation != null) {
                implementation.onTouchMove(x, y, nowMs);
            }
        } else if (ACTION_UP) {
            endStroke(x, y, nowMs);

            Recognizer implementation = recognizer;
            if (implementation != null) {
                implementation.onTouchUp(x, y, nowMs);
            }
        }
        return true;
    }

    /**
     * Clearing digitalInkResult here means a scorer built during or right after this stroke gets a
     * null recognition result until the asynchronous recognition started in endStroke completes.
     * lastX and lastY seed the smoothing done in addStrokePoint.
     */
    public final void startStroke(float x, float y, long nowMs) {
        this.digitalInkResult = null;

        strokeBuilder = Ink.Stroke.builder();
        strokeBuilder.addPoint(Ink.Point.create(x, y, nowMs));

        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;

        // DrawingListener callback
        if (listener != null) listener.onDrawingStrokeStart();
    }

    /**
     * The order matters: the ink stroke is closed into inkBuilder before recognition starts, so
     * the recognized ink includes this stroke. Then the path is stored, the matching reference is
     * drawn if enabled, and the stroke is baked into the bitmap. currentPath is reset last so
     * onDraw does not paint the same stroke twice.
     */
    public final void endStroke(float x, float y, long nowMs) {
        // LantaTec
        if (strokeBuilder != null) {
            strokeBuilder.addPoint(Ink.Point.create(x, y, nowMs));
            inkBuilder.addStroke(strokeBuilder.build());
            strokeBuilder = null;
        }

        // Init the ink recognizer and model identifier
        if (!this.initDigitalInkRecognizer()) {
            modelIdentifier = DigitalInkRecognitionModel.builder(digitalInkRecognizer).build();
        }

        // Model check/download and digital ink handling
        if (!digitalInkInstalled) {
            checkModelDownloaded();
        } else {
            recognizeWithInstalledModel();
        }

        // Drawing finalization
        currentPath.lineTo(lastX, lastY);
        // A copy is stored because currentPath is reset and reused for the next stroke.
        Path strokeToDraw = new Path(currentPath);
        drawnPaths.add(strokeToDraw);
        PathSampler sampler = new PathSampler();
        drawnStrokes.add(sampler.toGestureStroke(strokeToDraw));

        // If the reference is shown, draw the matching reference stroke
        if (showingReference && currentStrokeIndex < countKanjiStrokes()) {
            Matrix referenceScaleMatrix = new Matrix();
            referenceScaleMatrix.setScale(referenceScale, referenceScale);
            Path transformedPath = new Path();
            transformedPath.set(kanjiStrokePaths.get(currentStrokeIndex));
            transformedPath.transform(referenceScaleMatrix);
            drawingCanvas.drawPath(transformedPath, referencePaint);
            invalidate();
        }

        // currentStrokeIndex counts strokes finished since the last clear, resize or undo; undo
        // sets it back to the number of remaining paths.
        currentStrokeIndex++;
        updateStrokeCounterText();

        // The user's stroke is drawn after the reference so it appears on top.
        drawingCanvas.drawPath(strokeToDraw, strokePaint);
        currentPath.reset();
        invalidate();
    }

    /**
     * Every move point goes into the ink, but the visible path only grows once the finger has
     * moved at least 4 px on either axis. For example, with last (10,10) and new (20,14), dx=10,
     * so a quad is added with control (10,10) ending at the midpoint (15,12), and last becomes
     * (20,14). A next point (22,11) has dx=2 and dy=3, so it reaches the ink only.
     */
    public final void addStrokePoint(float x, float y, long nowMs) {
        // LantaTec
        if (strokeBuilder != null) {
            strokeBuilder.addPoint(Ink.Point.create(x, y, nowMs));
        }

        // Drawing
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx >= 4 || dy >= 4) {
            currentPath.quadTo(lastX,
                    lastY,
                    (x + lastX) / 2,
                    (y + lastY) / 2);
            lastX = x;
            lastY = y;
            invalidate();
        }
    }

    /**
     * drawnPaths (view coordinates) and drawnStrokes stay index-aligned with the ink strokes.
     * kanjiStrokePaths holds the reference in its own coordinates, and kanjiStrokes holds gestures
     * sampled from it. All four lists are created in initPaintsAndBuffers.
     */
    public ArrayList<Path> drawnPaths = null;
    public ArrayList<Path> kanjiStrokePaths = null;
    public ArrayList<GestureStroke> drawnStrokes = null;
    public ArrayList<GestureStroke> kanjiStrokes = null;

    /**
     * The copies are built before the old lists are cleared, so passing this view's own list from
     * getKanjiStrokesPaths still works. Later changes to the caller's Path objects do not reach
     * the stored references.
     */
    public void setKanjiStrokesPaths(ArrayList<Path> kanjiStrokesPaths) {
        ArrayList<Path> pathRefs = new ArrayList<>();
        for (Path p : kanjiStrokesPaths) pathRefs.add(new Path(p));

        kanjiStrokePaths.clear();
        kanjiStrokes.clear();
        kanjiStrokePaths = pathRefs;

        rebuildKanjiStrokeGestures();

        invalidate();
    }

    /**
     * This replaces the list object rather than filling it. buildKanjiValidator calls it when the
     * gesture count no longer matches the path count.
     */
    public final void rebuildDrawnStrokeGestures() {
        ArrayList<GestureStroke> out = new ArrayList<>();
        PathSampler sampler = new PathSampler();
        for (Path p : drawnPaths) out.add(sampler.toGestureStroke(p));
        drawnStrokes = out;
    }

    public final void rebuildKanjiStrokeGestures() {
        ArrayList<GestureStroke> out = new ArrayList<>();
        PathSampler sampler = new PathSampler();
        for (Path p : kanjiStrokePaths) out.add(sampler.toGestureStroke(p));
        kanjiStrokes = out;
    }

    /**
     * A null list counts as zero strokes.
     */
    public int countDrawnStrokes() {
        return drawnStrokes != null ? drawnStrokes.size() : 0;
    }

    public int countKanjiStrokes() {
        return kanjiStrokes != null ? kanjiStrokes.size() : 0;
    }

    /**
     * The field named digitalInkRecognizer holds the ja-JP model identifier, and modelIdentifier
     * holds the model built from it; endStroke fills both lazily.
     */
    public DigitalInkRecognitionModelIdentifier digitalInkRecognizer;
    public DigitalInkRecognitionModel modelIdentifier;

    /**
     * Model manager for managing LantaTec models.
     */
    public RemoteModelManager digitalInkModelManager;

    /**
     * Whether the digital ink model has been installed.
     */
    public boolean digitalInkInstalled = false;

    /**
     * Whether there is an ongoing model download/installation process.
     */
    public boolean digitalInkInstallingModel = false;

    /**
     * Downloads and installs the digital ink model.
     */
    public final void digitalInkHandleModelDownload() {
        // Without a network, the optional dialog is the only effect; the installed flag stays
        // false, so the next stroke tries again. With a network, digitalInkInstallingModel is set
        // before the download starts so checkModelDownloaded skips further checks until the
        // success or failure callback clears it. The DownloadConditions builder is used with no
        // conditions set.
        if (context == null) return;

        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            if (this.isShowingNotInstalledNotifications())
                this.showNoInternetDialog();
        } else {
            Log.d("KanjiDrawingValidator2023", "lantaTecHandleModelDownload: start installing LantaTec");
            digitalInkInstallingModel = true;

            // Show notification that DrawingValidator model is being downloaded
            if (this.isShowingNotInstalledNotifications()) {
                this.showDownloadNotification();
            }

            final DigitalInkRecognitionModel finalModelIdentifier = modelIdentifier;
            if (digitalInkModelManager == null)
                digitalInkModelManager = RemoteModelManager.getInstance();
            digitalInkModelManager.download(finalModelIdentifier, new DownloadConditions.Builder().build())
                    .addOnSuccessListener(aVoid -> onDigitalInkInstalled(aVoid))
                    .addOnFailureListener(e -> onModelDownloadFailed(e));
        }
    }

    /**
     * Checks if the digital ink model is downloaded, and downloads it if not.
     */
    public final void checkModelDownloaded() {
        // Nothing happens while a download is in progress, so strokes drawn meanwhile get no
        // recognition. A failed check task is treated like a missing model and starts a download.
        // A model found here does not set digitalInkInstalled, so this check repeats on each
        // stroke until a download through this view succeeds.
        if (!digitalInkInstallingModel) {
            if (digitalInkModelManager == null)
                digitalInkModelManager = RemoteModelManager.getInstance();
            digitalInkModelManager.isModelDownloaded(modelIdentifier).addOnCompleteListener(result -> {
                if (result.isSuccessful() && result.getResult()) {
                    this.recognizeWithInstalledModel();
                } else {
                    // Model not installed, download it
                    digitalInkHandleModelDownload();
                }
            });
        }
    }

    /**
     * Recognizes handwriting ink using the installed digital ink model.
     */
    public final void recognizeWithInstalledModel() {
        // A new client is created for every call and closed in the completion listener, which runs
        // after either success or failure. inkBuilder.build() takes every stroke since the last
        // clear. Exceptions thrown while setting up are logged and sent to Crashlytics;
        // asynchronous failures go to onDigitalInkRecognitionFailed. A null model skips
        // recognition.
        try {
            if (modelIdentifier != null) {
                DigitalInkRecognizer client =
                        DigitalInkRecognition.getClient(DigitalInkRecognizerOptions.builder(modelIdentifier).build());
                client.recognize(inkBuilder.build())
                        .addOnSuccessListener(r -> this.handleDigitalInkResult(r))
                        .addOnFailureListener(e -> onDigitalInkRecognitionFailed(e))
                        .addOnCompleteListener(t -> client.close());
            }
        } catch (Exception e) {
            Log.e("KanjiDrawingValidator2023", "Failed in lantaTecRecognizeWithInstalledModel()", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Called when the digital ink model is successfully installed.
     * Hides the notification and updates the installation status.
     *
     * @param aVoid The result of the model download (unused)
     */
    public final void onDigitalInkInstalled(Void aVoid) {
        // The flag is saved so that views created later, which read it in initPaintsAndBuffers, go
        // straight to recognition.
        if (context != null) {
            this.hideDownloadNotification();
        }
        digitalInkInstallingModel = false;
        // Save in settings that the model was downloaded successfully
        SharedPreferences preferences =
                AppPreferences.getPreferences(context, "application_prefs");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("digital_ink_ja_installed", true);
        editor.apply();
        digitalInkInstalled = true;
        Log.d("KanjiDrawingValidator2023", "LantaTec recognition installed successfully");
    }

    /**
     * Called when the digital ink model download fails.
     * Shows an error dialog and updates the installation status.
     *
     * @param e The exception that occurred during model download
     */
    public final void onModelDownloadFailed(Exception e) {
        // Clearing the in-progress flag lets the next stroke check and download again;
        // digitalInkInstalled is not changed here.
        Log.e("KanjiDrawingValidator2023", "Error while downloading a LantaTec model: " + e);
        if (context != null) {
            hideDownloadNotification();
            showInitDataErrorDialog();
        }
        digitalInkInstallingModel = false;
    }

    /**
     * Handles the result of digital ink recognition.
     * Updates the latest result, notifies the listener, and hides download notification.
     *
     * @param result The result of digital ink recognition
     */
    public final void handleDigitalInkResult(RecognitionResult result) {
        // The stored result feeds buildKanjiValidator through getDigitalInkResult.
        // hideDownloadNotification does nothing when no notification view is present, so calling
        // it after every result is harmless.
        if (context != null) {
            this.digitalInkResult = result;
            if (listener != null) listener.onDrawingStrokeEnd(result);
            hideDownloadNotification();
        }
    }

    /**
     * Called when digital ink recognition fails.
     * Logs the error and resets the installed status in preferences.
     *
     * @param e The exception that occurred during recognition
     */
    public final void onDigitalInkRecognitionFailed(Exception e) {
        // Resetting the saved flag and the field sends the next stroke through
        // checkModelDownloaded again instead of straight to recognition.
        Log.e("KanjiDrawingValidator2023", "Error during LantaTec recognition...", e);
        // Reset the installed status
        SharedPreferences preferences =
                AppPreferences.getPreferences(context, "application_prefs");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("digital_ink_ja_installed", false);
        editor.apply();
        digitalInkInstalled = false;
    }

    /**
     * stop and release are wrapped separately so a failure in stop does not skip release. The
     * assisted scorer is sized from drawingCanvas, which is the 400x400 placeholder before the
     * first size change and the view size afterwards. The stroke listener is registered before
     * start so no callback is lost.
     */
    public final void _setDrawingMode(DrawingMode drawingMode_) {
        if (this.recognizer != null) {
            try {
                this.recognizer.stop();
            } catch (Exception ignored) {}
            try {
                this.recognizer.release();
            } catch (Exception ignored) {}
        }
        if (drawingMode_ == DrawingMode.ASSISTED) {
            GestureScorer gestureScorer = new GestureScorer(GestureScorer.Difficulty.BEGINNER, this.drawingCanvas.getWidth(),
                    this.drawingCanvas.getHeight());
            this.recognizer = new AssistedRecognizer(gestureScorer);
        } else {
            this.recognizer = new FreeRecognizer();
        }
        // Register this view as the recognizer's stroke listener
        this.recognizer.setStrokeListener(this);
        this.recognizer.start();
        drawingMode = drawingMode_;
    }

    /**
     * Returns true only when the language tag cannot be parsed. False means the identifier is
     * available, either cached from an earlier call or just parsed.
     */
    public final boolean initDigitalInkRecognizer() {
        if (digitalInkRecognizer == null) {
            try {
                digitalInkRecognizer = DigitalInkRecognitionModelIdentifier.fromLanguageTag("ja-JP");
            } catch (MlKitException e) {
                Log.e("KanjiDrawingValidator2023", "Error parsing Digital Ink language tag: ", e);
                return true;
            }
        }
        return false;
    }

    /**
     * Both widths are turned into pixels by scaleToDensity. zoomRatio below 1 shrinks and centers
     * the reference box. referenceScale is applied to references drawn in endStroke and
     * drawKanjiReference.
     */
    public final float strokeWidthDp = 3.7f;
    public final float referenceStrokeWidth = 0.85f;
    public Bitmap drawingBitmap;
    public Canvas drawingCanvas;
    public Path currentPath;
    public Paint strokePaint;
    public Paint referencePaint;
    public Paint bitmapPaint;
    public float lastX, lastY;
    public int currentStrokeIndex = 0;
    public boolean touchLocked = false;
    public RecognitionResult digitalInkResult = null;
    public float zoomRatio = 1.f;
    public boolean showingReference = false;
    public float referenceScale = 1.4f;
    /**
     * inkBuilder gets one ink stroke per finished stroke, aligned with drawnPaths. Clear, resize,
     * undo and replace swap in a new builder.
     */
    public Ink.Builder inkBuilder = Ink.builder();
    public Ink.Stroke.Builder strokeBuilder;
    public DrawingMode drawingMode = DrawingMode.FREE;
    public Recognizer recognizer;
    public Context context;
    public DrawingListener listener;
    public PulseAnimator pulseAnimator;

    /**
     * context is stored before initPaintsAndBuffers because the preferences and paint colours read
     * it.
     */
    public PrivoTorValidatorView2023(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initPaintsAndBuffers();
    }

    public PrivoTorValidatorView2023(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initPaintsAndBuffers();
    }

    /**
     * Display or hide notifications about the LantaTec model download
     */
    public boolean showNotInstalledNotifications = false;
    public View notificationView;

    /**
     * Shows a notification informing the user that DrawingValidator model is downloading
     */
    public final void showDownloadNotification() {
        if (context == null) return;
        ViewGroup rootView = (ViewGroup) this.getRootView();
        if (rootView != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            notificationView = inflater.inflate(R.layout.include_lantatec_downloading_notification, rootView, false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            notificationView.setLayoutParams(layoutParams);
            notificationView.setId(View.generateViewId());
            rootView.addView(notificationView);
            YoYo.with(Techniques.FadeIn).duration(200).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    notificationView.setVisibility(View.VISIBLE);
                }
            }).playOn(notificationView);
        }
    }

    public boolean isShowingNotInstalledNotifications() {
        return showNotInstalledNotifications;
    }

    /**
     * Enable or disable display of notifications telling the user the model is not installed yet.
     *
     * @param showNotInstalledNotifications whether these notifications are shown
     */
    public void setShowDigitalInkNotInstalledNotificaltions(boolean showNotInstalledNotifications) {
        this.showNotInstalledNotifications = showNotInstalledNotifications;
    }

    /**
     * The notification is left up for 2 s, then fades out over 200 ms and is removed in the end
     * callback. Nothing happens if it was already removed from the root.
     */
    public final void hideDownloadNotification() {
        if (context != null && notificationView != null) {
            ViewGroup rootView = (ViewGroup) this.getRootView();
            if (rootView != null && rootView.findViewById(notificationView.getId()) != null) {
                YoYo.with(Techniques.FadeOut)
                        .duration(200)
                        .delay(2000) // Show for 2 seconds
                        .onEnd(animator -> removeDownloadNotification(rootView, animator))
                        .playOn(notificationView);
            }
        }
    }

    /**
     * Clearing the reference makes a later hide call a no-op.
     */
    public final void removeDownloadNotification(ViewGroup rootView, Animator animator) {
        if (notificationView != null) {
            notificationView.setVisibility(View.GONE);
            rootView.removeView(notificationView);
            notificationView = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(drawingBitmap, 0, 0, bitmapPaint);
        canvas.drawPath(currentPath, strokePaint);
    }

    /**
     * EXACTLY and AT_MOST use the offered size, and UNSPECIFIED falls back to 200 px.
     */
    public final int _measureSizeSpec(int specMode, int specSize) {
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            return specSize;
        }
        return 200;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minMeasuredSize = Math.min(
                _measureSizeSpec(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec)),
                _measureSizeSpec(MeasureSpec.getMode(heightMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        );
        setMeasuredDimension(minMeasuredSize, minMeasuredSize);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pulseAnimator != null) pulseAnimator.cancel();
        if (w > 0 && h > 0) {
            drawingBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawingCanvas = new Canvas(drawingBitmap);
            currentPath = new Path();
            currentStrokeIndex = 0;
            drawnPaths.clear();
            drawnStrokes.clear();
            inkBuilder = Ink.builder();
        }
    }

    @Override public void onDetachedFromWindow() {
        if (pulseAnimator != null) pulseAnimator.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * A new scorer is built from the current state on each call and then evaluated against the
     * given glyph.
     */
    public ScoreResult getKanjiData(String kanjiglyph) {
        StrokeScorer validator = buildKanjiValidator();

        return validator.evaluate(kanjiglyph);
    }

    /**
     * Gesture lists are created if missing and resampled when their counts differ from the path
     * counts. The six toggles are copied from the validatorBuilder template into a new builder, so
     * the template itself is never built. Input paths are mapped into reference coordinates, while
     * input gestures stay in view coordinates. The recognition result is null while a stroke is in
     * progress or recognition is pending.
     */
    public final StrokeScorer buildKanjiValidator() {
        if (drawnStrokes == null) drawnStrokes = new ArrayList<>();
        if (kanjiStrokes == null) kanjiStrokes = new ArrayList<>();

        if (drawnStrokes.size() != drawnPaths.size()) rebuildDrawnStrokeGestures();
        if (kanjiStrokes.size() != kanjiStrokePaths.size()) rebuildKanjiStrokeGestures();

        float density = 1f;
        if (getResources() != null) density = getResources().getDisplayMetrics().density;

        return new StrokeScorer.Builder()
                .setDirectionEnabled(this.validatorBuilder.isDirectionEnabled())
                .setBoundingBoxEnabled(this.validatorBuilder.isBoundingBoxEnabled())
                .setRecognitionEnabled(this.validatorBuilder.isRecognitionEnabled())
                .setLengthEnabled(this.validatorBuilder.isLengthEnabled())
                .setCharacterEnabled(this.validatorBuilder.isCharacterEnabled())
                .setAreaEnabled(this.validatorBuilder.isAreaEnabled())
                .setContext(context)
                .setReferencePaths(kanjiStrokePaths)
                .setInputPaths(getDrawnStrokesPathsResizedToKanjiVGSize())
                .setReferenceStrokes(kanjiStrokes)
                .setInputStrokes(drawnStrokes)
                .setSize(getWidth(), getHeight())
                .setScale(density)
                .setRecognitionResult(getDigitalInkResult())
                .build();
    }

    /**
     * The density factors cancel, so the result is densityUnit times max(1, shorter side) divided
     * by 200. For example, 3.7 on a 1080 px shorter side gives 3.7*1080/200 = 19.98 px. Width and
     * height come from the first source that has both positive: canvas clip bounds, bitmap, view,
     * then screen.
     */
    public float scaleToDensity(float densityUnit) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dpi = dm.density;

        // Reference size: canvas clip bounds, then bitmap, then view, then screen
        int width = 0;
        int height = 0;
        if (drawingCanvas != null) {
            Rect rect = new Rect();
            if (drawingCanvas.getClipBounds(rect) && rect.width() > 0 && rect.height() > 0) {
                width = rect.width();
                height = rect.height();
            }
        }
        if ((width <= 0 || height <= 0) && drawingBitmap != null) {
            width = drawingBitmap.getWidth();
            height = drawingBitmap.getHeight();
        }
        if ((width <= 0 || height <= 0) && getWidth() > 0 && getHeight() > 0) {
            width = getWidth();
            height = getHeight();
        }
        if (width <= 0 || height <= 0) {
            width = dm.widthPixels;
            height = dm.heightPixels;
        }

        float runtimeMin = Math.max(1f, Math.min(width, height)) / dpi;
        return densityUnit * dpi * (runtimeMin / 200.0f);
    }

    @Override
    public Matrix getReferenceToViewMatrix() {
        Matrix matrix = new Matrix();

        float viewSize = getWidth() > getHeight() ? getHeight() : getWidth();

        // Zoom based on ratio
        float zoomWhenActive = viewSize / 109f;
        float zoom = zoomWhenActive;

        if (zoomRatio < 1f) {
            zoom *= zoomRatio;
        }
        matrix.postScale(zoom, zoom);

        if (zoomRatio < 1f) {
            // Center the scaled 109x109 KanjiVG box in the view
            float svgBox = 109f * zoom;
            float halfDiffX = (getWidth() - svgBox) / 2f;
            float halfDiffY = (getHeight() - svgBox) / 2f;
            matrix.postTranslate(halfDiffX, halfDiffY);
        }

        return matrix;
    }

    /**
     * Returns the union of the exact bounds of the non-null reference paths, or an empty RectF
     * when there are none.
     */
    public final RectF computeKanjiBounds() {
        RectF result = new RectF();
        boolean first = true;

        for (Path path : kanjiStrokePaths) {
            if (path == null) continue;

            RectF pathBounds = new RectF();
            path.computeBounds(pathBounds, true);

            if (first) {
                result.set(pathBounds);
                first = false;
            } else {
                result.union(pathBounds);
            }
        }

        return result;
    }

    /**
     * Unlike getReferenceToViewMatrix, zoomRatio is always applied, and the glyph's actual bounds
     * are centered rather than the 109 box. Example with a 1090 px view and ratio 0.5: zoom 5,
     * bounds (20,10)-(80,100) scale to (100,50)-(400,500), so dx = (1090-300)/2-100 = 295 and dy =
     * (1090-450)/2-50 = 270. Empty bounds give a scale with no translation.
     */
    public final Matrix buildFitMatrix(RectF sourceBounds) {
        float viewSize = getWidth() > getHeight() ? getHeight() : getWidth();
        float zoomWhenActive = viewSize / 109f;
        float zoom = zoomWhenActive * zoomRatio;

        Matrix matrix = new Matrix();
        matrix.postScale(zoom, zoom);

        if (!sourceBounds.isEmpty()) {
            RectF scaledBounds = new RectF(sourceBounds);
            matrix.mapRect(scaledBounds);

            float dx = (getWidth() - scaledBounds.width()) / 2f - scaledBounds.left;
            float dy = (getHeight() - scaledBounds.height()) / 2f - scaledBounds.top;
            matrix.postTranslate(dx, dy);
        }

        return matrix;
    }

    /**
     * Writes into a new path, so the source reference is not modified.
     */
    public final Path transformPathToView(Path source) {
        Matrix matrix = getReferenceToViewMatrix();
        Path transformedPath = new Path();
        source.transform(matrix, transformedPath);
        return transformedPath;
    }

    /**
     * GestureStroke.points is a flat x,y array, so pointCount is half its length. The timestamps
     * are synthetic and 1 ms apart from now, which gives increasing times but not the real drawing
     * speed.
     */
    public final Ink.Stroke buildInkFromStroke(GestureStroke stroke) {
        Ink.Stroke.Builder strokeBuilder = Ink.Stroke.builder();
        long baseTime = System.currentTimeMillis();

        int pointCount = stroke.points.length / 2;
        for (int i = 0; i < pointCount; i++) {
            float x = stroke.points[i * 2];
            float y = stroke.points[i * 2 + 1];
            strokeBuilder.addPoint(Ink.Point.create(x, y, baseTime + i));
        }

        return strokeBuilder.build();
    }

    /**
     * Round joins and caps keep the quad-smoothed strokes free of sharp corners. The width depends
     * on the size that scaleToDensity sees at call time.
     */
    private Paint initStrokePaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(ContextCompat.getColor(context, R.color.ja_drawing_strokes_black));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(scaleToDensity(strokeWidthDp));
        return p;
    }

    private Paint initReferencePaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(ContextCompat.getColor(context, R.color.ja_drawing_strokes_black));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(scaleToDensity(referenceStrokeWidth));
        return p;
    }

    /**
     * Order matters here. The lists are created before anything reads them. The paints are built
     * while drawingCanvas and drawingBitmap are still null and the view is unmeasured, so
     * scaleToDensity uses the screen size. The 400x400 placeholder bitmap gives onDraw and
     * _setDrawingMode a canvas before layout. When the pulse ends, its callback unlocks touch and
     * restores the stroke colour and width, recomputing the width against the current canvas.
     */
    public final void initPaintsAndBuffers() {
        SharedPreferences dataSharedPreferences = AppPreferences.getPreferences(
                this.context, "application_prefs");
        digitalInkInstalled = dataSharedPreferences.getBoolean("digital_ink_ja_installed", false);
        kanjiStrokePaths = new ArrayList<>();
        drawnPaths = new ArrayList<>();
        kanjiStrokes = new ArrayList<>();
        drawnStrokes = new ArrayList<>();
        strokePaint = initStrokePaint();
        referencePaint = initReferencePaint();
        drawingBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        drawingCanvas = new Canvas(drawingBitmap);
        currentPath = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        this._setDrawingMode(DrawingMode.FREE);
        this.pulseAnimator = new PulseAnimator(new PulseAnimator.AnimationListener() {
            @Override public void onAnimationEnd(boolean wasCancelled) {
                touchLocked = false;
                strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.ja_drawing_strokes_black));
                strokePaint.setStrokeWidth(scaleToDensity(strokeWidthDp));
                invalidate();
            }
        });
    }

    /**
     * The counter shows the number of stored drawn strokes, not currentStrokeIndex.
     */
    public final void updateStrokeCounterText() {
        if (this.strokeCounterDisplay != null)
            this.strokeCounterDisplay.setText(String.valueOf(this.countDrawnStrokes()));
    }

    /**
     * Does nothing before the view has a size. The drawn lists, stroke index and ink are reset,
     * and the old bitmap is recycled and replaced by a new one at the view size. The reference
     * lists and showingReference are left as they are.
     */
    public void clearDrawing() {
        if (pulseAnimator != null) pulseAnimator.cancel();

        int w = getWidth();
        int h = getHeight();

        if (w > 0 && h > 0) {
            currentStrokeIndex = 0;
            drawnPaths.clear();
            drawnStrokes.clear();
            updateStrokeCounterText();

            inkBuilder = Ink.builder();

            if (drawingBitmap != null) {
                drawingBitmap.recycle();
                drawingBitmap = null;
            }

            drawingBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Paint clearPaint = new Paint();
            clearPaint.setColor(Color.TRANSPARENT);

            drawingCanvas = new Canvas(drawingBitmap);
            drawingCanvas.drawPaint(clearPaint);
            drawingCanvas.drawPath(new Path(), clearPaint);

            invalidate();
        }
    }

    /**
     * Draws references only up to the number of drawn strokes and without referenceScale; with 3
     * drawn and 5 reference strokes, only the first 3 are drawn. Setting showingReference makes
     * rebuildDrawingBitmap call this again.
     */
    public void drawReferenceStrokes() {
        showingReference = true;
        for (int i=0; i<drawnPaths.size(); i++) {
            if (i < kanjiStrokePaths.size()) {
                drawingCanvas.drawPath(kanjiStrokePaths.get(i), referencePaint);
                invalidate();
            }
        }
    }

    /**
     * Two passes. With errorsOnly, the first pass decides whether any stroke is an error: a score
     * at level 1 or 2, or a missing score when references outnumber scores. The second pass
     * colours every stroke (level 1 orange, 2 red, missing red, else black) and draws the whole
     * glyph when errorsOnly is off or any error was found. Example: 4 references with levels 0,1,0
     * and no fourth score give stroke 2 orange and stroke 4 red. With null kanjiData and
     * errorsOnly, nothing is drawn.
     */
    public void drawKanjiReference(ScoreResult kanjiData, boolean errorsOnly) {
        showingReference = true;

        Matrix matrix = new Matrix();
        matrix.setScale(referenceScale, referenceScale);

        boolean hasErrors = false;

        if (errorsOnly)
            for (int i = 0; i < kanjiStrokePaths.size(); i++) {
                boolean isMatch = false;

                if (kanjiData != null && kanjiData.getCharacterScores().size() > i && kanjiData.getCharacterScores().get(i) != null) {
                    int score = kanjiData.getCharacterScores().get(i).getLevel();
                    // Levels 1 and 2 count as errors
                    isMatch = score == 2 ||
                            score == 1;
                } else
                    if (kanjiData != null && kanjiStrokePaths.size() > kanjiData.getCharacterScores().size())
                        isMatch = true;

                if (isMatch)
                    hasErrors = true;
            }

        for (int i = 0; i < kanjiStrokePaths.size(); i++) {
            if (kanjiData != null && kanjiData.getCharacterScores().size() > i && kanjiData.getCharacterScores().get(i) != null) {
                switch (kanjiData.getCharacterScores().get(i).getLevel()) {
                    default:
                        referencePaint.setColor(ContextCompat.getColor(context, R.color.ja_drawing_strokes_black));
                        break;
                    case 1:
                        referencePaint.setColor(ContextCompat.getColor(context, R.color.ja_orange_vivid));
                        break;
                    case 2:
                        referencePaint.setColor(Color.RED);
                        break;
                }
            } else if (kanjiData != null && kanjiStrokePaths.size() > kanjiData.getCharacterScores().size())
                referencePaint.setColor(Color.RED);
            else referencePaint.setColor(ContextCompat.getColor(context, R.color.ja_drawing_strokes_black));

            if (
                !errorsOnly ||
                errorsOnly && hasErrors ) {
                Path transformedPath = new Path();
                transformedPath.set(kanjiStrokePaths.get(i));
                transformedPath.transform(matrix);
                drawingCanvas.drawPath(transformedPath, referencePaint);
                invalidate();
            }

            // Resetting to black after each stroke leaves referencePaint black for endStroke and
            // drawReferenceStrokes.
            referencePaint.setColor(ContextCompat.getColor(context, R.color.ja_drawing_strokes_black));
        }
    }

    // Listener notified when a stroke starts and when its recognition result is available
    public interface DrawingListener {
        void onDrawingStrokeStart();
        void onDrawingStrokeEnd(RecognitionResult digitalInkResult);
    }

    public DrawingListener getListener() {
        return listener;
    }

    public void setListener(DrawingListener listener) {
        this.listener = listener;
    }

    public Activity activity = null;

    public void setActivity(Activity activity_) {
        activity = activity_;
    }

    /**
     * Shown only when an activity is set and not finishing. The dialog cannot be cancelled by
     * tapping outside, so the Back button is the way to dismiss it.
     */
    public final void showInitDataErrorDialog() {
        if (activity != null && !activity.isFinishing()) {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this.context);
            alertDialogBuilder.setTitle(R.string.warning);
            alertDialogBuilder.setMessage(R.string.lantatec_init_kanji_data_error);
            alertDialogBuilder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setCancelable(false);
            if (activity != null && !activity.isFinishing())
                alertDialogBuilder.show();
        }
    }

    /**
     * Unlike the error dialog, no activity check is made; the view's own context is used.
     */
    public final void showNoInternetDialog() {
        if (this.context != null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.context);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.no_internet_kanji_drawing_data_download);
            builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    public DrawingMode getDrawingMode() {
        return drawingMode;
    }

    public TextView getStrokeCounterDisplay() {
        return strokeCounterDisplay;
    }

    /**
     * Returns an immutable copy with the same config, or null if there is no bitmap.
     */
    public Bitmap getBitmapCopy() {
        return this.drawingBitmap != null ? this.drawingBitmap.copy(
                this.drawingBitmap.getConfig(), false) : null;
    }

    /**
     * Returns the stored Path itself, so changes to it alter the kept stroke but not the bitmap
     * until it is rebuilt.
     */
    public Path getLastDrawnStrokePath() {
        Path path = null;
        if (drawnPaths.size() > 0)
            path = drawnPaths.get(drawnPaths.size() - 1);
        return path;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    /**
     * Only later matrix computations use the new ratio; no redraw is triggered.
     */
    public void setZoomRatio(float ratio) {
        this.zoomRatio = ratio;
    }

    public int getCurrentStrokeIndex() {
        return currentStrokeIndex;
    }

    /**
     * Inverts the reference-to-view matrix so view-space strokes land in the 109-unit box. With a
     * 1090 px view (zoom 10), the point (545,545) maps to (54.5,54.5). If the matrix cannot be
     * inverted, a plain scale of 109/shorter side is used, without zoomRatio or centering.
     */
    public ArrayList<Path> getDrawnStrokesPathsResizedToKanjiVGSize() {
        ArrayList<Path> out = new ArrayList<>();
        if (this.drawnPaths == null || this.drawnPaths.isEmpty()) return out;

        Matrix viewToReferenceMatrix = getReferenceToViewMatrix();
        Matrix inverseMatrix = new Matrix();

        if (!viewToReferenceMatrix.invert(inverseMatrix)) {
            float fallbackSize = getWidth() > getHeight() ? getHeight() : getWidth();
            float zoom = 1f / (fallbackSize / 109f);
            inverseMatrix.setScale(zoom, zoom);
        }

        for (Path drawnPath : this.drawnPaths) {
            Path converted = new Path();
            drawnPath.transform(inverseMatrix, converted);
            out.add(converted);
        }
        return out;
    }

    public ArrayList<Path> getKanjiStrokesPaths() {
        return kanjiStrokePaths;
    }

    public StrokeScorer.Builder getValidatorBuilder() {
        return this.validatorBuilder;
    }

    public void setValidatorBuilder(StrokeScorer.Builder validatorBuilder_) {
        validatorBuilder = validatorBuilder_;
    }

    public RecognitionResult getDigitalInkResult() {
        return this.digitalInkResult;
    }

    public void setDigitalInkResult(RecognitionResult digitalInkResult_) {
        this.digitalInkResult = digitalInkResult_;
    }

    /**
     * Null becomes FREE. The recognizer is kept only when both the stored mode and the
     * recognizer's own mode already match; otherwise it is stopped, released and recreated.
     */
    public void setDrawingMode(DrawingMode targetMode) {
        if (targetMode == null) targetMode = DrawingMode.FREE;

        if (this.drawingMode == targetMode) {
            Recognizer current = this.recognizer;
            if (current != null && current.getDrawingMode() == targetMode) return;
        }
        this._setDrawingMode(targetMode);
    }

    public TextView strokeCounterDisplay = null;
    public StrokeEventsListener strokeEventsListener = null;
    /**
     * This template holds the toggles that buildKanjiValidator copies into each new scorer.
     */
    public StrokeScorer.Builder validatorBuilder = new StrokeScorer.Builder();

    public RecognitionResult getDigitalInkresult() {
        return this.digitalInkResult;
    }

    public void setDigitalInkresult(RecognitionResult digitalInkResult_) {
        this.digitalInkResult = digitalInkResult_;
    }

    public StrokeEventsListener getStrokeEventsListener() {
        return strokeEventsListener;
    }

    public void setStrokeEventsListener(StrokeEventsListener eventsListener) {
        this.strokeEventsListener = eventsListener;
    }

    /**
     * Updates immediately so a newly attached counter shows the current count.
     */
    public void setStrokeCounterDisplay(TextView counterDisplay) {
        strokeCounterDisplay = counterDisplay;
        this.updateStrokeCounterText();
    }

    /**
     * showingReference is cleared first, so the rebuilt bitmap holds only the user's strokes,
     * redrawn at their stored view coordinates.
     */
    public void onLayoutChanged() {
        showingReference = false;
        if (getHeight() > 0 && getWidth() > 0) {
            rebuildDrawingBitmap();
            updateStrokeCounterText();
        }
    }

    /**
     * Stored paths are redrawn as they are, not rescaled to the new size. References, if shown,
     * are redrawn through drawReferenceStrokes, which draws them unscaled and only up to the drawn
     * count.
     */
    public final void rebuildDrawingBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) return;
        drawingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawingCanvas = new Canvas(drawingBitmap);
        for (Path path : drawnPaths) drawingCanvas.drawPath(path, strokePaint);
        if (showingReference) drawReferenceStrokes();
        invalidate();
    }

    @Override public boolean canValidate2() {
        // Validation needs a laid-out view, at least one reference stroke and a canvas.
        return (getWidth() > 0 && getHeight() > 0 && countKanjiStrokes()>=1 && drawingCanvas != null);
    }

    @Override public int getExpectedStrokeCount() {
        return this.countKanjiStrokes();
    }

    @Override public GestureStroke getLastDrawnGestureStroke() {
        return this.drawnStrokes.size() > 0 ? this.drawnStrokes.get(drawnStrokes.size() - 1) : null;
    }

    @Override public int getDrawnStrokeCount() {
        return this.countDrawnStrokes();
    }

    @Override public void undoStroke() {
        this.undoLastStroke();
    }

    @Override public GestureStroke getGestureStroke(int index) {
        // Returns the reference gesture, not the drawn one, and null for an index out of range.
        return index >= 0 && index < kanjiStrokes.size() ? kanjiStrokes.get(index) : null;
    }

    /**
     * The index must be valid in both reference lists, or an exception is thrown; with no drawn
     * strokes the call does nothing. Below zoomRatio 1, the reference is centered on its own
     * bounds through buildFitMatrix; otherwise it is mapped through getReferenceToViewMatrix. The
     * last path, gesture and ink stroke are then replaced together so the three lists stay
     * aligned.
     */
    @Override public void replaceStrokeWithReference(int kanjiStrokeIndex) {
        if (kanjiStrokeIndex < 0 || kanjiStrokeIndex >= kanjiStrokePaths.size() || kanjiStrokeIndex >= kanjiStrokes.size())
            throw new IllegalArgumentException("Invalid strokeIndex for replaceLastDrawnStrokeWithReference: " + kanjiStrokeIndex);

        int lastIndex = drawnPaths.size() - 1;
        if (lastIndex < 0) return;

        Path referencePath = kanjiStrokePaths.get(kanjiStrokeIndex);
        Path mappedPath;
        if (zoomRatio < 1f) {
            RectF sourceBounds = computeKanjiBounds();
            Matrix fitMatrix = buildFitMatrix(sourceBounds);
            mappedPath = new Path();
            referencePath.transform(fitMatrix, mappedPath);
        } else {
            mappedPath = transformPathToView(referencePath);
        }

        drawnPaths.set(lastIndex, mappedPath);

        PathSampler sampler = new PathSampler();
        GestureStroke replacementStroke = sampler.toGestureStroke(mappedPath);
        drawnStrokes.set(lastIndex, replacementStroke);

        Ink.Stroke replacementInkStroke = buildInkFromStroke(replacementStroke);

        // Ink is rebuilt from every stroke but the last, then the replacement, so the replaced
        // stroke keeps its position.
        Ink currentInk = inkBuilder.build();
        Ink.Builder rebuiltInkBuilder = Ink.builder();

        int strokeCount = currentInk.getStrokes().size();
        for (int i = 0; i < strokeCount - 1; i++) rebuiltInkBuilder.addStroke(currentInk.getStrokes().get(i));
        rebuiltInkBuilder.addStroke(replacementInkStroke);
        inkBuilder = rebuiltInkBuilder;

        rebuildDrawingBitmap();
        updateStrokeCounterText();
    }

    /**
     * Removes the last entry from the ink, paths and gestures together and resets
     * currentStrokeIndex to the remaining count. The bitmap is rebuilt from the remaining paths.
     * digitalInkResult keeps the value from the removed stroke until the next stroke starts.
     */
    public void undoLastStroke() {
        int drawnCount = this.drawnPaths.size();
        if (drawnCount == 0) {
            updateStrokeCounterText();
            return;
        }

        // LantaTec: If there's a previous drawn stroke then remove the last drawn stroke
        Ink currInk = inkBuilder.build();
        if (currInk.getStrokes().size() > 0) {
            Ink.Builder inkBuilder2 = Ink.builder();
            int i = 0;
            for (int s = currInk.getStrokes().size(); i < s-1; i++) {
                inkBuilder2.addStroke(currInk.getStrokes().get(i));
            }
            inkBuilder = inkBuilder2;
        }

        drawnPaths.remove(drawnCount - 1);
        drawnStrokes.remove(drawnCount - 1);

        currentStrokeIndex = drawnPaths.size();
        rebuildDrawingBitmap();
        updateStrokeCounterText();
    }

    @Override public boolean isTouchLocked() {
        return this.touchLocked;
    }

    public static void dispatchStrokeValidated(StrokeEventsListener listener, int index, int score, boolean ok, boolean finished) {
        // Static so the posted lambda calls only the captured listener.
        listener.onStrokeValidated(index, score, ok, finished);
    }

    /**
     * The listener is captured in a local so a call already posted is not redirected by a later
     * setStrokeEventsListener. On the main thread it is called directly; otherwise it is posted to
     * this view's message queue. It does nothing when no listener is set.
     */
    public final void notifyStrokeValidated(int index, int score, boolean ok, boolean finished) {
        final StrokeEventsListener listener = this.strokeEventsListener;
        if (listener == null) return;

        if (Looper.myLooper() == Looper.getMainLooper())
            listener.onStrokeValidated(index, score, ok, finished);
        else this.post(() -> dispatchStrokeValidated(listener, index, score, ok, finished));
    }

    /**
     * The recognizer reports a validated stroke here, and it is passed on to the
     * StrokeEventsListener on the main thread.
     */
    @Override public void onStrokeValidated2(int index, int score, boolean ok, boolean finished) {
        this.notifyStrokeValidated(index, score, ok, finished);
    }

    @Override public void refreshView() {
        invalidate();
    }

    // Listener notified when a stroke has been validated
    public interface StrokeEventsListener {
        void onStrokeValidated(int index, int score, boolean ok, boolean finished);
    }
}
