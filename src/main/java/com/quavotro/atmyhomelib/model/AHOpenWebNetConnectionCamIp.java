/*
 * Fetches camera images over HTTP and reports progress to observers. fetchImage starts a GET
 * through AHHttpClient, using credentials only when both username and password are set. The client
 * then calls back onResponseReceived or onErrorReceived, which close the connection and settle the
 * status. A successful response appends its image to a rolling buffer of the ten newest frames,
 * read back with getImageAtIndex and getImagesCount. Observers get message 1 on each status change
 * and message 6 on each stored image.
 */
package com.quavotro.atmyhomelib.model;

import android.graphics.Bitmap;

import com.quavotro.atmyhomelib.exception.AHFaultHttpException;
import com.quavotro.atmyhomelib.exception.AHUserCancelledAuthenticationException;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection.OpenWebNetConnectionStatus;
import com.quavotro.atmyhomelib.other.AHAuthenticationDelegate;
import com.quavotro.atmyhomelib.other.AHHttpClient;
import com.quavotro.atmyhomelib.other.AHResponseListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class AHOpenWebNetConnectionCamIp extends Observable implements AHResponseListener, AHOpenWebNetConnectionCam
{
	private String mURL;
	private AHAuthenticationDelegate delegate;
	protected OpenWebNetConnectionStatus status;
	private AHHttpClient connection = null;
	private List<Bitmap> imagesArray;

	private String mUsername = null;
	private String mPassword = null;

	/**
	 * The client is built per request, so stored credentials take effect on the next fetchImage.
	 */
	public void setUsernamePassowrd(String username, String password) {
		mUsername = username;
		mPassword = password;
	}

	public AHOpenWebNetConnectionCamIp(String url, AHAuthenticationDelegate delegate)
	{
		super();
		mURL = url;
		this.delegate = delegate;
		init();
	}

	public AHOpenWebNetConnectionCamIp(String url, String username, String password,
			AHAuthenticationDelegate delegate)
	{
		super();
		mURL = url;
		this.delegate = delegate;

		mUsername = username;
		mPassword = password;

		init();
	}
	private void init()
	{
		imagesArray = new ArrayList<Bitmap>();
		setStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
	}

	/**
	 * Observers are notified only when the status actually changes, so setting Busy or Ready twice
	 * in a row sends one message.
	 */
	private void setStatus(OpenWebNetConnectionStatus newStatus)
	{
		if (status != newStatus) {
			status = newStatus;
			this.setChanged();
			// 1: status changed
			this.notifyObservers(new AHObserverMessage(1, this));
		}
	}

	/**
	 * Index 0 is the oldest kept image; an index at or past the count yields null instead of an
	 * exception.
	 */
	public Bitmap getImageAtIndex(int i)
	{
		return imagesArray.size() > i ? imagesArray.get(i) : null;
	}

	public int getImagesCount()
	{
		return imagesArray.size();
	}

	@Override
	public void disconnect() {
		if (connection != null)
			connection.close();
	}

	public void fetchImage()
	{
		// While a request is still alive the call does nothing, so only one fetch runs at a time.
		if (connection == null || !connection.isAlive())
		{
			setStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy);
			try
			{
				// Built only so that a malformed URL raises MalformedURLException and sets Error
				// before any client is created.
				new URL(mURL);
				HttpGet get = new HttpGet(mURL);
				if (mUsername != null && mPassword != null)
					connection = new AHHttpClient(get, mUsername, mPassword, this);
				else
					connection = new AHHttpClient(get, this);
				connection.sendRequest();
			}
			catch (IllegalArgumentException e)
			{
				setStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusError);
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				setStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusError);
			}
		}
	}

	@Override
	public void onResponseReceived(HttpResponse response, Bitmap image)
	{
		connection.close();
		int code = response.getStatusLine().getStatusCode();
		// On a 401 the delegate handles the challenge, and the status goes back to Ready instead
		// of Error.
		if (code == HttpStatus.SC_UNAUTHORIZED) { // auth
			this.delegate.onAuthenticationChallenge(response);
			setStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
		} else {
			if (code != HttpStatus.SC_OK)
			{
				setStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusError);
			}
			else
			{
				if (image != null)
				{
					imagesArray.add(image);
					// At most ten images are kept: adding an eleventh drops the one at index 0, so
					// every remaining index shifts down by one.
					if (imagesArray.size() > 10) {
						imagesArray.remove(0);
					}
					this.setChanged();
					// 6: image received
					this.notifyObservers(new AHObserverMessage(6, this));
				}
				// Ready is set even when a 200 response carried no image, and in that case no
				// image notification is sent.
				setStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
			}
		}
	}

	@Override
	public void onErrorReceived(Exception e)
	{
		connection.close();
		if (e instanceof AHFaultHttpException)
		{
			setStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusError);
		}
		else if (e instanceof AHUserCancelledAuthenticationException)
		{
			setStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnectedWithError);
		}
		else
		{
			setStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusError);
		}
	}

	@Override
	public OpenWebNetConnectionStatus getStatus()
	{
		return status;
	}
}
