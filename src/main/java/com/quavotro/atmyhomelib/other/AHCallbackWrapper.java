package com.quavotro.atmyhomelib.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * The wrapper of callback to handle responses in the outer's activity by using asynchronous sender.
 */
public class AHCallbackWrapper implements Runnable{
	
	private HttpResponse response;
	
	//The response's image
	private Bitmap bitmap = null;  
	
	
	//The exception caught
	private Exception exception;
	
	//The outer's activity callback to handle responses
	private AHResponseListener callbackActivity;
	
	/**
	 * Instantiates a new call back wrapper.
	 *
	 * @param callbackActivity the outer activity call back
	 */
	public AHCallbackWrapper(AHResponseListener callbackActivity) {
		this.callbackActivity = callbackActivity;
	}
	
	@Override
	public void run() {
		// A response wins over an error. setResponse and setError each clear the other. If neither
		// was set, no callback is made.
		if(response != null){
			callbackActivity.onResponseReceived(response, bitmap);
		}else if(exception != null){
			callbackActivity.onErrorReceived(exception);
		}
	}

	/**
	 * Sets the response from creator.
	 *
	 * @param response the response received
	 */
	public void setResponse(HttpResponse response) {
		this.response = response;
		this.exception = null;
	
		int statusCode = response.getStatusLine().getStatusCode();
		boolean correct = true;
	
		if(statusCode == HttpStatus.SC_UNAUTHORIZED){
			correct = false;
		}
	
		if(statusCode != HttpStatus.SC_OK){
			correct = false;
		}
	
		HttpEntity entity = response.getEntity();
	
	
		if (entity != null) {
			InputStream inputStream;
			try {

				// Only a 200 body is decoded, so for other statuses bitmap keeps its earlier
				// value. decodeStream gives null when the body is not an image.
				if(correct){

					inputStream = entity.getContent();

					bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));

					if(inputStream != null){
						inputStream.close();
					}

				}

				// An IOException is swallowed here, so onResponseReceived may still get a null
				// bitmap.
				entity.consumeContent();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Sets the error from creator.
	 *
	 * @param exception the exception caught
	 */
	public void setError(Exception exception){
		this.exception = exception;
		this.response = null;
	}
	
	
	/**
	 * Adds nothing to FilterInputStream; reads pass straight through.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}
		
	}
}
