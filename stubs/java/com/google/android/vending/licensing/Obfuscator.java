/*
 * Stand-in for the outside library com.google.android.vending.licensing (Obfuscator), written
 * for this project: turns a value kept under a key into text that hides it, and back.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {

    String obfuscate(String original, String key);

    String unobfuscate(String obfuscated, String key) throws ValidationException;
}
