package com.quavotro.atmyhomelib.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

/**
 * The asynchronous full-duplex socket. 
 */
public class AHAsyncSocket {
	//Messages
	private static int READ = 0;
	private static int WRITE = 1;
	private static int DISCONNECT = 3;
	private static int ERROR = 4;
	private static int CHANNEL_CONNECTED = 5;
	private static int CHANNEL_DISCONNECTED = 6;
	
	
	private ChildThread childThread = null;
	
	private Handler mChildHandler;
	
	private Handler mMainHandler;
	private AHAsyncSocketDelegate delegate;
	
	private int timeout;
	
	private String hostName;
	private int port;

	/**
	 * Gets the socket timeout.
	 *
	 * @return the timeout
	 */
	public int getTimeout() {
		return timeout;
	}
	
	/**
	  * Instantiates a new AHAsyncSocket.
	  *
	  * @param hostName the hostname
	  * @param port the port
	  * @param timeout the timeout
	  * @param delegate AHAsyncSocketDelegate
	  */
	public AHAsyncSocket(String hostName, int port, int timeout, AHAsyncSocketDelegate delegate){
		this.hostName = hostName;
		this.port = port;
		this.timeout = timeout;
		this.delegate = delegate;
		
		// A Handler built with no Looper argument binds to the Looper of the thread running this
		// constructor, so every delegate callback runs on that thread. That thread must already
		// have a Looper.
		mMainHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == READ){
					String mes = (String) msg.obj;
					AHAsyncSocket.this.delegate.messageReceived(AHAsyncSocket.this, mes);
				}else if(msg.what == CHANNEL_CONNECTED){
					AHAsyncSocket.this.delegate.channelConnected(AHAsyncSocket.this);
				}else if(msg.what == CHANNEL_DISCONNECTED){
					AHAsyncSocket.this.delegate.channelDisconnected(AHAsyncSocket.this);
				}else if(msg.what == DISCONNECT){
					// The read thread reports end of stream here, and disconnect() sends it back
					// to the child thread. Teardown of the channel therefore always happens on the
					// child thread.
					disconnect();
				}else if(msg.what == ERROR){
					String mes = (String) msg.obj;
					AHAsyncSocket.this.delegate.caughtException(AHAsyncSocket.this, mes);
				}
			}
		};
		
		 childThread = null;
	}
	
	/**
	 * Gets the host name.
	 *
	 * @return the host name
	 */
	public String getHostname() {
		return hostName;
	}

	/**
	 * Gets the port.
	 *
	 * @return the port
	 */
	public int getPort(){
		return port;
	}
	
	
	
	
	/**
	 * Connects to the host asynchronously.
	 * */
	public void connect(){
		// The previous child thread is told to disconnect, interrupted and dropped. mChildHandler
		// is set again only once the new thread's run() creates its handler.
		if(childThread != null){
			disconnect();
			if(childThread.isAlive()){
				childThread.interrupt();
			}
			childThread = null;
		}
		
		childThread = new ChildThread(hostName, port, timeout);
		childThread.start();
	}
	
	/**
	 * Sends the request to the host.
	 *
	 * @param msg the string
	 * @return true, if successful
	 */
	public boolean write(String msg){ 
		return sendMessage(WRITE, msg);
	}
	
	/**
	 * Sends the group of requests to the host.
	 *
	 * @param msg the array list's string
	 * @return true, if successful
	 */
	public boolean write(ArrayList<String> msg){
		return sendMessage(WRITE, msg);
	}
	
	/**
	 * Disconnects from the host.
	 *
	 * @return true, if successful
	 */
	public boolean disconnect(){
		// The empty payload is ignored by the child handler.
		return sendMessage(DISCONNECT, "");
	}
	
	/**
	 * Sends the message to the child thread.
	 *
	 * @param key the key
	 * @param msg the msg
	 * @return true, if successful
	 */
	private boolean sendMessage(int key, String msg){
		// Returns false until the child thread has created its handler, and again after a
		// disconnect sets it to null.
		Handler handler = mChildHandler;
		if(handler == null){
			return false;
		}
		
		Message mes = handler.obtainMessage();
		mes.what = key;
		mes.obj = msg;
		
		handler.sendMessage(mes);
		return true;
	}
	
	/**
	 * Sends the group of messages to the child thread.
	 *
	 * @param key the key
	 * @param msg the array list's string
	 * @return true, if successful
	 */
	private boolean sendMessage(int key, ArrayList<String> msg){
		Handler handler = mChildHandler;
		if(handler == null){
			return false;
		}
		
		Message mes = handler.obtainMessage();
		mes.what = key;
		mes.obj = msg;
		
		handler.sendMessage(mes);
		return true;
	}
	
	
	
	@Override
	protected void finalize() throws Throwable {
		if(mChildHandler != null){
			// Quitting the child Looper lets Looper.loop() return, so the child thread can end
			// even if disconnect() was never called.
			mChildHandler.getLooper().quit();
		}
		
		super.finalize();
	}
	
	
	/**
	 * The Class ChildThread. Encapsulates the whole work with host.
	 */
	class ChildThread extends Thread{
		private String host;
		private int port;
		private int timeout;
		
		private SocketChannel socketChannel;
		
		private Thread readThread;
		
		/**
		 * Instantiates a new child thread.
		 *
		 * @param hostName the host name
		 * @param port the port
		 * @param timeout the timeout
		 */
		public ChildThread(String hostName, int port, int timeout){
			this.host = hostName;
			this.port = port;
			this.timeout = timeout;
		}
		
		/**
		 * Prepares the thread for receiving requests and starts the listening them.
		 */
		public void run(){
			setName("child");
			// Looper.prepare() must run before the Handler below is created on this thread.
			Looper.prepare();
			
			mChildHandler = new Handler(){
				
				@Override
				public void handleMessage(Message msg) {
					try{
						
						if(msg.what == WRITE){
							if(msg.obj instanceof ArrayList){
								for(Object part : (ArrayList<?>) msg.obj){
									// Each part is sent as its own write, in list order. Strings
									// are encoded with the platform default charset.
									socketChannel.write(ByteBuffer.wrap(((String) part).getBytes()));
								}
							}else{
								String mes = (String)msg.obj;
								
								socketChannel.write(ByteBuffer.wrap(mes.getBytes()));
							}
						}else if(msg.what == DISCONNECT){
							// CHANNEL_DISCONNECTED is posted whether or not the channel was
							// connected. After that, mChildHandler is null (unless connect() already
							// installed a newer thread's handler), so write() and disconnect() return
							// false. Shutting down input first makes the read thread's blocking read
							// return.
							if (socketChannel.isConnected()){
								try {
									socketChannel.socket().shutdownInput();
									socketChannel.socket().shutdownOutput();
								} catch (IOException ignore) {}
								try {
									readThread.interrupt();
									socketChannel.close();
								} catch (IOException ignore) {}
							}
							ChildThread.this.sendMessage(CHANNEL_DISCONNECTED, "");
							if(mChildHandler == this){
								mChildHandler = null;
							}
							Looper.myLooper().quit();
						}
					}catch(Exception e){
						e.printStackTrace();
						ChildThread.this.sendMessage(ERROR, e.getMessage());
					}
				}
			};
			
			// The handler already exists, but messages sent during the connect attempt are only
			// handled once Looper.loop() starts. Writes queued before the connection completes are
			// therefore sent after it.
			connectToHost(host, port, timeout);
			Looper.loop();
		}
		
		/**
		 * Sends the message to the parent thread (not child).
		 *
		 * @param key the key
		 * @param value the value
		 * @return true, if successful
		 */
		private boolean sendMessage(int key, String value){
			if(mMainHandler == null){
				return false;
			}else{
				Message msg = mMainHandler.obtainMessage();	
				msg.what = key;
				msg.obj = value;
				
				mMainHandler.sendMessage(msg);
				return true;
			}
		}
		
		/**
		 * Connects to the host.
		 *
		 * @param hostName the host name
		 * @param port the port
		 * @param timeout the timeout
		 * @return true, if successful
		 */
		private boolean connectToHost(String hostName, int port, int timeout) {
			InetSocketAddress addr;
			try {
				addr = new InetSocketAddress(hostName, port);
				socketChannel = SocketChannel.open();
				
				
				// Socket.connect on a channel's socket needs blocking mode. The read thread below
				// also relies on read() blocking.
				socketChannel.configureBlocking(true);
				
				Socket s = socketChannel.socket();
				// The timeout is in milliseconds, and 0 means wait without limit.
				s.connect(addr, timeout);
								
				sendMessage(CHANNEL_CONNECTED, "");
				
				readThread = new Thread(){
					
					public void run(){
						// Incoming data is split into frames ending in "##", and each frame is
						// delivered with the delimiter included. For example, reads of "a##b" then
						// "c##" deliver "a##" and then "bc##". Text after the last delimiter waits
						// for more data.
						ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
						String delimiter = "##";
						String message = new String();
						
						
						int count;
						while(!currentThread().isInterrupted()){
							try {
								while( (count = socketChannel.read(buffer)) > 0){
									buffer.flip();
									byte[] bytearray = new byte[buffer.remaining()];
									buffer.get(bytearray);
									
									message += new String(bytearray);
									while(message.contains(delimiter)){
										String[] temp = message.split(delimiter, 2);
										sendMessageToMain(READ, temp[0] + delimiter);
										
										
										if(temp.length > 1){
											message = temp[1];
										}else{
											 message = "";
										}
									}
									buffer.clear();
									sleep(10);
								}
								// -1 means the peer closed the stream. A read of 0 bytes falls
								// through to the short sleep and the loop tries again.
								if(count == -1){
									throw new DisconnectException();
								}
								
							
							} catch (AsynchronousCloseException e) {
								currentThread().interrupt();
								sendMessageToMain(DISCONNECT, "");
								return;
							} catch (NotYetConnectedException e){
								currentThread().interrupt();
								return;
							} catch (ClosedChannelException e) {
								currentThread().interrupt();
								sendMessageToMain(DISCONNECT, "");
								return;
							} catch (IOException e) {
								sendMessageToMain(ERROR, e.getMessage());
								currentThread().interrupt();
								return;
							} catch (DisconnectException e){
								sendMessageToMain(DISCONNECT, "");
								e.printStackTrace();
								currentThread().interrupt();
								return;
							} catch (InterruptedException e) {
								currentThread().interrupt();
								e.printStackTrace();
							}
							try {
								sleep(10, 10);
							} catch (InterruptedException e) {
								currentThread().interrupt();
								e.printStackTrace();
							}
						}
						
					
						
					}
					
					private boolean sendMessageToMain(int key, String value){
						if(mMainHandler != null){
							Message msg = mMainHandler.obtainMessage();	
							msg.what = key;
							msg.obj = value;
							
							mMainHandler.sendMessage(msg);
							return true;
						}else{
							return false;
						}
					}
				};
				readThread.start();
			} catch (NoConnectionPendingException ce) {
				// Every connect failure is sent as DISCONNECT. The main handler turns that into
				// disconnect(), which posts CHANNEL_DISCONNECTED and quits this thread's Looper.
				Log.d("MONITOR", "DISCONNECT NoConnectionPendingException");
				ce.printStackTrace();
				sendMessage(DISCONNECT, "");
				return false;
			} catch (ClosedChannelException ce) {
				Log.d("MONITOR", "DISCONNECT ClosedChannelException");
				ce.printStackTrace();
				sendMessage(DISCONNECT, "");
				return false;
				
			} catch (IOException e1) {
				Log.d("MONITOR", "DISCONNECT IOException");
				e1.printStackTrace();
				sendMessage(DISCONNECT, "");
				return false;
			}
			return true;
		}

		/**
		 * The Class DisconnectException.
		 */
		private class DisconnectException extends Exception{
			/**
			 * Thrown only inside the read loop to signal end of stream.
			 */
			String mistake = "disconnect from server";
			
			public DisconnectException(){};
			public String getError(){return mistake;}
		}
		
	}


	
	
}
