package com.quavotro.atmyhomelib.model;

/**
 * Entry of a choice list: a title shown to the user, an id, and optional icons (-1 means none).
 * Subclasses pair the title with the value that is stored when the entry is chosen.
 */
public class AHDictionary {
    public int id;
    public String title;
    public int resId = -1;
    public int selectResId = -1;

    public AHDictionary(String title) {
        this.title = title;
    }
}
