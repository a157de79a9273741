package com.belrinor.bluetoothmesh.adk_low;

import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;

/**
 * Failure of a mesh stack call. Native code throws it through the int constructor, so the stack's
 * error code reaches ErrorType. The String and DatabaseException forms carry code 0.
 */
public class ApiException extends Exception {

    private final int errorCode;

    public ApiException(int errorCode) {
        super("errorCode=" + errorCode);
        this.errorCode = errorCode;
    }

    public ApiException(String message) {
        super(message);
        this.errorCode = 0;
    }

    public ApiException(DatabaseException exception) {
        super(exception);
        this.errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
