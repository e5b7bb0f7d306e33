/*
 * Holds the same two public int fields as AHRange, length and position, both starting at zero.
 */
package com.quavotro.atmyhomelib.model;

public class Range {
    public int length;
    public int position;
}
