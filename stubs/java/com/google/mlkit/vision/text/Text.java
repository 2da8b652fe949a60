// Stand-in for ML Kit's Text (com.google.mlkit:text-recognition), which no registry here serves.
// The text a recognizer read from an image.
package com.google.mlkit.vision.text;

public class Text {

    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
