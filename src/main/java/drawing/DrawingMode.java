package drawing;

/**
 * How the drawing surface checks a character: ASSISTED checks each stroke as it is drawn against
 * the model's stroke; FREE lets the whole character be drawn before it is recognised.
 */
public enum DrawingMode {
    ASSISTED,
    FREE
}
