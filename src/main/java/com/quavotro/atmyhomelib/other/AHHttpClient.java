package com.quavotro.atmyhomelib.other;

import android.os.Handler;

import org.apache.http.client.methods.HttpGet;

/**
 * The Wrapper of Asynchronous sender class, helps to work with response in the outer's activity.
 */
public class AHHttpClient {

	/**
	 * Bound to the Looper of the thread that creates this client, so callbacks run there. It must
	 * be built on a thread with a Looper.
	 */
	private Handler handler = new Handler();
	private HttpGet request;
	private AHAsynchronousSender sender;
	private AHResponseListener callback;
	
	private String username = null;
	private String password = null;
	

	/**
	 * Instantiates a new service HTTP client.
	 *
	 * @param request the HTTP GET request
	 * @param callback the outer's activity callback
	 */
	public AHHttpClient(HttpGet request, AHResponseListener callback){
		super();
		this.request = request;
		this.callback = callback;
		init();
	}
	
	/**
	 * Instantiates a new authentication supports service HTTP client.
	 *
	 * @param request the HTTP GET request
	 * @param callback the outer's activity callback
	 * @param user the user's username
	 * @param pass the user's password
	 */
	public AHHttpClient(HttpGet request, String user, String pass, AHResponseListener callback){
		super();
		this.request = request;
		this.callback = callback;
		username = user;
		password = pass;
		init();
	}
	
	//Create asynchronous sender
	private void init() {
		// Credentials are used only when both are non-null.
		if(username != null && password != null){
			// Creating a sender also replaces the HTTP client shared by all senders.
			sender = new AHAsynchronousSender(request, handler, new AHCallbackWrapper(callback), username, password);
		}else{
			sender = new AHAsynchronousSender(request, handler, new AHCallbackWrapper(callback));
		}	
	}

	/**
	 *  Sends Request on separate thread.
	 *
	 * @return true, if successful
	 */
	public boolean sendRequest(){
		try{
			// A Thread can start only once, so a second call returns false. Use a new AHHttpClient
			// for each request.
			sender.start();
		}catch(IllegalThreadStateException e){return false;}	
		return true;
	}
	
	
	/**
	* Checks if is alive.
	*
	* @return true, if is alive
	*/
	public boolean isAlive(){
		if(sender != null){
			return sender.isAlive();	
		}else{
			return false;
		}
		
	}
	
	/**
	 * Close.
	 */
	public void close(){
		// Only interrupts the worker. run() never checks the interrupt, so a response or error may
		// still reach the callback.
		if(sender.isAlive()){
			sender.interrupt();
		}
	}
	
}
