package com.quavotro.atmyhomelib.model;

/**
 * Auxiliary class modeling a range
 */
public class AHRange {

	/**
	 * Together, length and position describe one span.
	 */
	public int length;
	public int position;
}
