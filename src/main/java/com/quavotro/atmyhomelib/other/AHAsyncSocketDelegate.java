package com.quavotro.atmyhomelib.other;

/**
 * The methods to give notifications of asynchronous socket's events. 
 */
public interface AHAsyncSocketDelegate {
	
	/**
	 * Called when the channel is connected.
	 *
	 * @param socket the asynchronous socket
	 */
	public void channelConnected(AHAsyncSocket socket);
	
	/**
	 *  Called when the channel is disconnected.
	 *
	 * @param socket the asynchronous socket
	 */
	public void channelDisconnected(AHAsyncSocket socket);
	
	/**
	 *  Called when the message is received to handle it.
	 *
	 * @param socket the asynchronous socket
	 * @param msg the message
	 */
	public void messageReceived(AHAsyncSocket socket, String msg);
	
	/**
	 *  Called when the error/exception is thrown in socket's thread/handler's listening loop.
	 *
	 * @param socket the asynchronous socket
	 * @param msg the msg
	 */
	public void caughtException(AHAsyncSocket socket, String msg);
}
