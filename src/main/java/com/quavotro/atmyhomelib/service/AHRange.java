/*
 * A plain mutable holder for a start position and a length, with no checks on either.
 */
package com.quavotro.atmyhomelib.service;

public class AHRange {
	
	public int position;
	public int length;
}
