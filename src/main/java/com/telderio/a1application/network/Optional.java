/*
 * Wraps a value that may be null. ofNullable is the only way to build one, and get() throws
 * NoSuchElementException on null, so callers check isPresent() first. ResponseConvertFactory
 * recognises this class itself, not java.util.Optional.
 */
package com.telderio.a1application.network;

import java.util.NoSuchElementException;

/**
 * 可为空的响应体，body 为 null 时 isPresent() 为 false
 */
public class Optional<T> {

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
