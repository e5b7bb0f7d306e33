/*
 * Checked exception with no fields and only the default no-argument constructor.
 */
package com.quavotro.atmyhomelib.exception;

public class AHException extends Exception 
{
}
