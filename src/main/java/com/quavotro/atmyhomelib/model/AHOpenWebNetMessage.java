/*
 * Holds a message string together with its mode as two public, mutable fields.
 */
package com.quavotro.atmyhomelib.model;

public class AHOpenWebNetMessage {
	public String message;
	public AHOpenWebNetMessageMode mode;
}
