package com.quavotro.atmyhomelib.other;

import android.graphics.Bitmap;

import org.apache.http.HttpResponse;

/**
 * The callback allows to handle the HTTP GET asynchronous response.
 */
public interface AHResponseListener {

	/**
	 * Called on Response received.
	 *
	 * @param response the sending result
	 * @param bitmap the response's image
	 */
	public void onResponseReceived(HttpResponse response, Bitmap bitmap);

	/**
	 * Called on Error received.
	 *
	 * @param exception the exception caught
	 */
	public void onErrorReceived(Exception exception);
}
