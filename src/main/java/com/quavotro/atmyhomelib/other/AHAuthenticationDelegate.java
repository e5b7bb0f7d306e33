package com.quavotro.atmyhomelib.other;

import org.apache.http.HttpResponse;

/**
 * The authentication challenge callback to perform authentication arises on responding required.
 */
public interface AHAuthenticationDelegate {
	
	/**
	 * On authentication challenge received and parsed to perform call back when authentication arises.
	 *
	 * @param response the response received from site authentication required
	 */
	public void onAuthenticationChallenge(HttpResponse response);
}
