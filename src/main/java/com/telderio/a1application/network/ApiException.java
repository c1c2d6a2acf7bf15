/*
 * Unchecked exception carrying the server's numeric result code beside its optional message, read
 * back through getCode.
 */
package com.telderio.a1application.network;

import android.support.annotation.Nullable;

public class ApiException extends RuntimeException {

    private int code;

    public int getCode() {
        return code;
    }

    public ApiException(int resultCode, @Nullable String message) {
        super(message);
        this.code = resultCode;
    }
}
