package drawing;

/**
 * Free drawing: strokes are kept as drawn, none is checked on its own; the whole character is
 * recognised when the user validates it.
 */
public class FreeRecognizer implements Recognizer {

    public StrokeListener listener;
    public boolean running = false;

    @Override public DrawingMode getDrawingMode() { return DrawingMode.FREE; }
    @Override public void setStrokeListener(StrokeListener listener) { this.listener = listener; }
    @Override public void start() { running = true; }
    @Override public void stop() { running = false; }
    @Override public void release() { stop(); listener = null; }
    @Override public void onTouchDown(float x, float y, long timeMs) { }
    @Override public void onTouchMove(float x, float y, long timeMs) { }

    @Override
    public void onTouchUp(float x, float y, long timeMs) {
        if (running && listener != null) listener.refreshView();
    }
}
