/*
 * Stand-in for the outside library com.google.android.vending.licensing (ValidationException),
 * written for this project: an obfuscated value that cannot be read back.
 */
package com.google.android.vending.licensing;

public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
