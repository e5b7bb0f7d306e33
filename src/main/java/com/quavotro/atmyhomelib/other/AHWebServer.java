package com.quavotro.atmyhomelib.other;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.util.AHConstants;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * Shares the local databases over HTTP on AHConstants.WEB_SERVER_PORT, on every interface:
 * "/list" gives the list as XML, "/download/NAME" one database, anything else the not-found page.
 * Connections are accepted and served one at a time on this thread.
 */
public class AHWebServer extends Thread {
	private static final String SERVER_NAME = "AHWebServer";
	private static final String LIST_PATTERN = "/list";
	private static final String DOWNLOAD_PATTERN = "/download/*";
	private static final String ALL_PATTERN = "*";

	private volatile boolean isRunning = false;
	private Context context = null;
	private volatile AHWebServerDelegate delegate = null;
	//Kept for the caller; the server posts no notification.
	private NotificationManager notifyManager = null;
	private volatile ServerSocket serverSocket = null;
	private HttpService httpService = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Instantiates a new web server; startThread() starts it.
	 *
	 * @param context the outer's activity context
	 * @param delegate told on the main thread when the server stops on an error
	 * @param notifyManager the notification manager of the caller
	 */
	public AHWebServer(Context context, AHWebServerDelegate delegate, NotificationManager notifyManager) {
		super(SERVER_NAME);
		this.context = context;
		this.delegate = delegate;
		this.notifyManager = notifyManager;

		UriHttpRequestHandlerMapper registry = new UriHttpRequestHandlerMapper();
		registry.register(LIST_PATTERN, new AHDbListHandler(context, AHConstants.WEB_SERVER_PORT));
		registry.register(DOWNLOAD_PATTERN, new AHDownloadHandler(context, AHConstants.WEB_SERVER_PORT));
		registry.register(ALL_PATTERN, new HttpRequestHandler() {
			@Override
			public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext)
					throws HttpException, IOException {
				response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				response.setEntity(new StringEntity(Utility.openHTMLString(AHWebServer.this.context, R.raw.notfound),
						ContentType.TEXT_HTML));
			}
		});

		this.httpService = new HttpService(HttpProcessorBuilder.create()
				.add(new ResponseDate())
				.add(new ResponseServer(SERVER_NAME))
				.add(new ResponseContent())
				.add(new ResponseConnControl())
				.build(), registry);
	}

	@Override
	public void run() {
		try {
			serverSocket = new ServerSocket(AHConstants.WEB_SERVER_PORT);
			// stopThread() may have run before the socket existed.
			if (!isRunning) {
				serverSocket.close();
			}
			while (isRunning) {
				Socket socket = serverSocket.accept();
				DefaultBHttpServerConnection serverConnection = new DefaultBHttpServerConnection(8 * 1024);
				try {
					serverConnection.bind(socket);
					// One request per connection: the answer is sent, then the connection is closed.
					httpService.handleRequest(serverConnection, new BasicHttpContext());
				} catch (IOException e) {
					// A client that goes away only ends its own connection.
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} finally {
					// close() sends what is left first; shutdown() resets the socket and drops it.
					try {
						serverConnection.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (IOException e) {
			// Closing the socket in stopThread() ends accept() with an exception, which is no error.
			if (isRunning) {
				isRunning = false;
				notifyException(e.getMessage());
			}
		} finally {
			if (serverSocket != null && !serverSocket.isClosed()) {
				try {
					serverSocket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**Starts serving.*/
	public synchronized void startThread() {
		isRunning = true;
		super.start();
	}

	/**Stops serving: the listening socket is closed, which ends the thread.*/
	public synchronized void stopThread() {
		isRunning = false;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**Sets the delegate; null stops any further report.*/
	public void setDelegate(AHWebServerDelegate delegate) {
		this.delegate = delegate;
	}

	//Tells the delegate on the main thread, if it is still set then.
	private void notifyException(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AHWebServerDelegate current = AHWebServer.this.delegate;
				if (current != null) {
					current.caughtException(text);
				}
			}
		});
	}
}
