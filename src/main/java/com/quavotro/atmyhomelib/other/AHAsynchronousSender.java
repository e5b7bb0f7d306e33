/*
 * Runs one HTTP GET on its own thread and hands the outcome to a Handler. The wrapper is given
 * either the response or an error, then posted to run on the handler's thread. Every constructor
 * rebuilds a shared static client whose thread-safe connection manager allows 30 connections in
 * total and per route, with 20-second connect and read timeouts. run() holds that client's monitor
 * while it sets credentials and executes the request, so senders that picked up the same client
 * run their requests one after another.
 */
package com.quavotro.atmyhomelib.other;

import android.os.Handler;

import com.quavotro.atmyhomelib.exception.AHFaultHttpException;
import com.quavotro.atmyhomelib.exception.AHUserCancelledAuthenticationException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sends HTTP GET asynchronously.
 */
public class AHAsynchronousSender extends Thread {

	/**
	 * Shared by all senders. Every constructor replaces it through initClient(), which shuts down
	 * the connections of the one replaced, and run() locks whichever instance the field holds at
	 * that moment.
	 */
	private static DefaultHttpClient httpClient = null;
	private Handler handler;
	private HttpGet request;
	/**
	 * run() sends credentials only when both of these are non-null; the two-argument constructor
	 * leaves them null.
	 */
	private String username = null;
	private String password = null;

	//The runnable facade
	private AHCallbackWrapper wrapper;

	/**
	 * Instantiates a new asynchronous sender.
	 *
	 * @param request the HTTP GET request
	 * @param handler of thread's handler
	 * @param wrapper the callback wrapper
	 */
	protected AHAsynchronousSender(HttpGet request, Handler handler,
								   AHCallbackWrapper wrapper){

		this.request = request;
		this.handler = handler;
		this.wrapper = wrapper;
		initClient();
	}

	/** Instantiates a new authentication supported asynchronous sender.
	 *
	 * @param request the HTTP GET request
	 * @param handler of thread's handler
	 * @param wrapper the callback wrapper
	 * @param user the user
	 * @param pass the pass
	 */
	protected AHAsynchronousSender(HttpGet request, Handler handler,
								   AHCallbackWrapper wrapper, String user, String pass){
		this.request = request;
		this.handler = handler;
		this.wrapper = wrapper;
		username = user;
		password = pass;
		initClient();
	}

	/**
	 * Registers plain http on port 80 and https on port 443, then shuts down the previous client's
	 * connection manager before the static field points at the new client.
	 */
	private void initClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		HttpParams httpParameters = new BasicHttpParams();

		httpParameters.setParameter("http.conn-manager.max-total", new Integer(30));
		httpParameters.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		httpParameters.setParameter("http.protocol.expect-continue", false);

		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);

		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
		if (httpClient != null)
			httpClient.getConnectionManager().shutdown();
		httpClient = new DefaultHttpClient(cm, httpParameters);
	}

	public void run() {
		HttpResponse response;
		try {
			// Reading the static field once means the lock and execute() use the same client, even
			// if another constructor replaces the field in the meantime.
			DefaultHttpClient client = httpClient;
			synchronized (client) {
				
				boolean auth = false;
				if (username != null && password != null) {
					UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
							username, password);
					
					// The credentials are scoped to the URL's host and port. A URL with no
					// explicit port gives -1, which AuthScope treats as any port.
					client.getCredentialsProvider().setCredentials(
														new AuthScope(request.getURI().toURL().getHost(),
																request.getURI().toURL().getPort()),
														creds);
					
					auth = true;
				}
				
				response = client.execute(request);

				int statusCode = response.getStatusLine().getStatusCode();
				// A 200 falls through to setResponse. A 401 sent with credentials becomes
				// AHUserCancelledAuthenticationException. A 401 sent without credentials also
				// falls through and is delivered as a normal response. Any other code becomes
				// AHFaultHttpException, after its entity is consumed.
				if (statusCode != HttpStatus.SC_OK) {
					if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
						if (auth) {
							if (response.getEntity() != null)
								response.getEntity().consumeContent();
							wrapper.setError(new AHUserCancelledAuthenticationException());
							handler.post(wrapper);
							return;
						}
					} else {
						if (response.getEntity() != null)
							response.getEntity().consumeContent();
						wrapper.setError(new AHFaultHttpException());
						handler.post(wrapper);
						return;
					}
				}
			}
			// This runs on the sender thread, outside the lock. For a 200, setResponse reads the
			// entity and decodes the bitmap before the wrapper is posted.
			wrapper.setResponse(response);
			handler.post(wrapper);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			wrapper.setError(e);
			handler.post(wrapper);
		} catch (IOException e) {
			e.printStackTrace();
			wrapper.setError(e);
			handler.post(wrapper);
		}
	}
}
