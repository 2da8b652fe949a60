// Stand-in for ML Kit's MlKitException (com.google.mlkit:common), which no registry here serves.
// An exception that carries one of ML Kit's error codes.
package com.google.mlkit.common;

public class MlKitException extends Exception {

    public static final int INVALID_ARGUMENT = 3;
    public static final int INTERNAL = 13;
    public static final int UNAVAILABLE = 14;

    private final int errorCode;

    public MlKitException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
