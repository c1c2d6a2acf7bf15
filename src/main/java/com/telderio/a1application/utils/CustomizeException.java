/*
 * An unchecked exception that carries a message together with the exception that caused it.
 */
package com.telderio.a1application.utils;

/**
 * Description: 包装提示信息与原始异常的RuntimeException
 */

public class CustomizeException extends RuntimeException {
    public CustomizeException(String message, Throwable cause) {
        super(message,cause);
    }
}
