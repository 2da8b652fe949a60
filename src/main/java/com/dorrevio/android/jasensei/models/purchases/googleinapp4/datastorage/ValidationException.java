package com.dorrevio.android.jasensei.models.purchases.googleinapp4.datastorage;

/**
 * Thrown when a stored value cannot be read back: it was not written by this cipher, with this
 * key, or it was changed since.
 */
public class ValidationException extends Exception {

    public ValidationException() {
        super();
    }

    public ValidationException(String message) {
        super(message);
    }
}
