/*
 * Lets callers close a camera connection and query its status.
 */
package com.quavotro.atmyhomelib.model;

public interface AHOpenWebNetConnectionCam {
	
	public void disconnect();
	
	public AHOpenWebNetBaseConnection.OpenWebNetConnectionStatus getStatus();
	
}
