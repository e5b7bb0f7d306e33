package com.quavotro.atmyhomelib.other;

/**
 * Callback from the web server to the screen that started it. It is called on the main thread.
 */
public interface AHWebServerDelegate {
	/**
	 * The server stopped serving because of an error, for example the port is already in use.
	 *
	 * @param text the error message
	 */
	public void caughtException(String text);
}
