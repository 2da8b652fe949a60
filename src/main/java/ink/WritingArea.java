/*
 * Holds a width and height fixed at construction, with plain getters and Object's identity
 * equality.
 */
package ink;

public class WritingArea {
    public final float width;
    public final float height;

    public WritingArea(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getHeight() {
        return this.height;
    }

    public float getWidth() {
        return this.width;
    }
}
