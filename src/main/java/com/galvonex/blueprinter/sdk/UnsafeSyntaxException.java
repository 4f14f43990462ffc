package com.galvonex.blueprinter.sdk;

/**
 * Thrown when the print markup has tags that are not closed.
 */
public class UnsafeSyntaxException extends Exception {
    public UnsafeSyntaxException(String message) {
        super(message);
    }
}
