package drawing;

/**
 * Follows the touches on a drawing surface and checks what is drawn, in the way its DrawingMode
 * says.
 */
public interface Recognizer {
    DrawingMode getDrawingMode();
    void setStrokeListener(StrokeListener listener);
    void start();
    void stop();
    void release();
    void onTouchDown(float x, float y, long timeMs);
    void onTouchMove(float x, float y, long timeMs);
    void onTouchUp(float x, float y, long timeMs);
}
