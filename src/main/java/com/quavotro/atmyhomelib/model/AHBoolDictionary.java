package com.quavotro.atmyhomelib.model;

/**
 * Dictionary entry that passes the title to AHDictionary and pairs it with a boolean.
 */
public class AHBoolDictionary extends AHDictionary {
    private boolean value;

    public AHBoolDictionary(String title, boolean value) {
        super(title);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
