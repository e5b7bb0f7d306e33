/*
 * AHDictionary entry that pairs its title with an int value.
 */
package com.quavotro.atmyhomelib.model;

public class AHIntDictionary extends AHDictionary {
    public int value;

    public AHIntDictionary(String title, int value) {
        super(title);
        this.value = value;
    }
}
