/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package com.quavotro.atmyhomelib.exception;

public class AHFaultHttpException extends Exception 
{
}
