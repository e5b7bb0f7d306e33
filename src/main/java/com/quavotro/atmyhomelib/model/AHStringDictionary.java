package com.quavotro.atmyhomelib.model;

/**
 * Dictionary entry that passes the title to AHDictionary and pairs it with a string, e.g. an
 * address.
 */
public class AHStringDictionary extends AHDictionary {
    private String value;

    public AHStringDictionary(String title, String value) {
        super(title);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
