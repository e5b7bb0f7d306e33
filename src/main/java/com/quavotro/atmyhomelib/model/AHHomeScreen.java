/*
 * Plain holder pairing a drawable id and its text with a checked flag.
 */
package com.quavotro.atmyhomelib.model;

public class AHHomeScreen {
    public String drawableTxt;
    public int drawable;
    public boolean isChecked;

    public AHHomeScreen() {
    }
}
