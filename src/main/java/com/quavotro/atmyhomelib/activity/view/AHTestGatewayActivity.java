/*
 * Runs a step-by-step connection test against a home gateway and shows each step's outcome as a
 * row of text and icons. On resume, the host string (with an optional ":port") is resolved off the
 * main thread by an AsyncTask. start() then opens an AHAsyncSocket whose delegate walks a state
 * machine held in sessionTag: connect, open a session (answering a numeric challenge with the
 * stored password if one arrives), then query four gateway details in turn. Pause cancels
 * resolution and closes the socket, and the update menu item runs pause, init and resume to repeat
 * the test.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bticino.openwebnet.OpenWebNetUtils;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHBaseFragment;
import com.quavotro.atmyhomelib.model.AHInetAddress;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHRange;
import com.quavotro.atmyhomelib.other.AHAsyncSocket;
import com.quavotro.atmyhomelib.other.AHAsyncSocketDelegate;
import com.quavotro.atmyhomelib.util.AHConstants.Session_Tag;

import java.net.InetSocketAddress;

/**
 * State here is shared between lifecycle callbacks, the resolver task and the socket delegate; all
 * of them run their UI work through contentView, and each UI helper skips its work while
 * contentView is null.
 */
public class AHTestGatewayActivity extends AHBaseFragment {
	/**
	 * May carry a ":port" suffix, which resume splits off before resolving.
	 */
	private String hostName;
	/**
	 * Parsed as an int only when the gateway answers the session request with a challenge frame;
	 * null or empty then fails the session.
	 */
	private String m_password;
	
	/**
	 * Replaced on every start(); pause disconnects whichever socket is current.
	 */
	private AHAsyncSocket socket;
	/**
	 * Current step of the exchange; every delegate callback reads it to decide what the next frame
	 * means, and channelDisconnected reads it to decide whether a close counts as a failure.
	 */
	private Session_Tag sessionTag  = Session_Tag.TAG_CONNECTION;
	/**
	 * Kept so pause can cancel a lookup still in flight.
	 */
	private ResolveIP resolveIpTask;
	/**
	 * Cached lookup result: while non-null, resume reconnects straight away instead of resolving
	 * again, and only onCreate clears it.
	 */
	private InetSocketAddress address = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			hostName = getArguments().getString("hostname");
			m_password = getArguments().getString("password");
		}
		
		// Resetting here means a re-created fragment starts the exchange from its first step.
		sessionTag = Session_Tag.TAG_CONNECTION;
		address = null;
		sessionTag = Session_Tag.TAG_CONNECTION;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setLittleIcon(R.drawable.icon_imp);
		setTitle(R.string.Plants);
		
		// In the "newplantfromscratch" flow the options menu is switched off, so the update item
		// cannot be used there.
		if ( getArguments() != null && getArguments().getBoolean("newplantfromscratch", false) ){
			setHasOptionsMenu(false);
		}
	}
	
	private LinearLayout contentView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The empty layout is only a container; init swaps in the real test layout, and
		// contentView then gates every UI helper below.
		contentView = (LinearLayout) inflater.inflate(R.layout.test_plant_connection_empty, container, false);
		init();
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    // Lifts StrictMode thread checks for this thread; start(), which creates and connects the
	    // socket, is called from onResume and onPostExecute, both on the main thread.
	    if (Build.VERSION.SDK_INT > 8) 
	    {
	        StrictMode.ThreadPolicy policy = 
	                new StrictMode.ThreadPolicy.Builder()
	                .permitAll().build();
	        StrictMode.setThreadPolicy(policy); 
	    }
	}
	
	/**
	 * Re-inflating wipes all rows back to their layout state, which is why update calls this
	 * before a new run.
	 */
	private void init(){
		if (contentView != null) {
			contentView.removeAllViews();
			LayoutInflater.from(getContext()).inflate(R.layout.test_plant_connection, contentView, true);
			TextView plant_host = (TextView) contentView.findViewById(R.id.test_host);
			plant_host.setText(hostName);
		}
	}
	
	/**
	 * Host and port come from hostName, with port 20000 by default. For example, "host:20001"
	 * gives host "host", port 20001; "host" alone keeps 20000; "a:b:c" splits into three parts, so
	 * the whole string stays the host name with port 20000.
	 */
	private void resume(){
		if (address == null) {
			AHInetAddress inet = new AHInetAddress();
			inet.hostName = hostName;
			inet.port = 20000;
			if (hostName != null) {
				String[] portComponents = hostName.split(":");
				if (portComponents != null && portComponents.length == 2) {
					inet.hostName = portComponents[0];
					// A port of zero or below, or one that is not a number, keeps the default 20000.
					try {
						if (Integer.valueOf(portComponents[1]) > 0) {
							inet.port = Integer.valueOf(portComponents[1]);
						}
					} catch (NumberFormatException e) {
						inet.port = 20000;
					}
				}
			}
			// Lookup runs in the background; start() is reached later from onPostExecute.
			resolveIpTask = new ResolveIP();
			resolveIpTask.execute( inet );
		}
		else {
			// Address already known from an earlier run, so only the socket is rebuilt.
			start();
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();
		resume();
    }
	
	/**
	 * Cancelling the task stops onPostExecute from starting a socket after the fragment has
	 * paused. The tag is set to TAG_DISCONNECT_EXIT before disconnecting, so channelDisconnected
	 * does not report this deliberate close as a failure.
	 */
	private void pause(){
		if (resolveIpTask != null) {
			resolveIpTask.cancel(true);
		}
		resolveIpTask = null;
		
		sessionTag = Session_Tag.TAG_DISCONNECT_EXIT;
		if (socket != null) {
			socket.disconnect();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		pause();
	}
	
	/**
	 * Builds the socket address directly; the InetSocketAddress constructor attempts the host-name
	 * lookup itself.
	 */
	private InetSocketAddress resolve(AHInetAddress inet) {
		InetSocketAddress socketAddress = new InetSocketAddress(inet.hostName, inet.port);
		return socketAddress;
	}
	
	/**
	 * The InetSocketAddress constructor performs the host-name lookup, so it runs in
	 * doInBackground. onPostExecute runs on the main thread, caches the result and starts the
	 * socket. With no parameters the result is null, and start() then returns false without
	 * touching the UI.
	 */
	private class ResolveIP extends AsyncTask<AHInetAddress, Void, InetSocketAddress> {
		@Override
		protected void onPostExecute(InetSocketAddress resolved) {
			address = resolved;
			start();
		}
		
		@Override
		protected InetSocketAddress doInBackground(AHInetAddress... params) {
			InetSocketAddress socketAddress = null;
			if (params != null && params.length > 0) {
				socketAddress = new InetSocketAddress(params[0].hostName, params[0].port);
			}
			return socketAddress;
		}
	}
	
	/**
	 * Every unexpected close ends in connectionFail, which also hides all later rows.
	 */
	public void handleClose(){
		connectionFail();
	}
	
	/**
	 * Returns false only when no address is cached. Otherwise it builds a new socket with the
	 * delegate below and calls connect, so true means the connect was issued, not that it
	 * succeeded.
	 */
	public boolean start(){
		boolean started = false;
		if (address == null) {
			return started;
		}
		
		socket = new AHAsyncSocket(address.getHostName(), address.getPort(), 4000, new AHAsyncSocketDelegate(){

			@Override
			public void messageReceived(AHAsyncSocket socket, String frame) {
				// The first frame after connecting must be an ACK; the reply is the session
				// request, and the session row appears while it is pending.
				if(sessionTag == Session_Tag.TAG_CONNECTION) {
					if( frame.compareTo(AHOpenWebNetBaseConnection.Ack()) == 0 ){
						socket.write("*99*0##");
						sessionTag = Session_Tag.TAG_GATEWAY;
						sessionStart();
					} else {
						// Any other first frame is a connection failure, shown directly because
						// TAG_DISCONNECT makes channelDisconnected ignore the close.
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						socket.disconnect();
						handleClose();
					}
				} else if( sessionTag == Session_Tag.TAG_GATEWAY ){
					if( frame.compareTo(AHOpenWebNetBaseConnection.Ack()) == 0 ){
						socket.write("*#13**15##");
						sessionTag  = Session_Tag.TAG_GATEWAY_ACK;
						sessionSuccess();
						gatewayStart();
					} else if( frame.compareTo(AHOpenWebNetBaseConnection.Nack()) == 0 ){
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						sessionFail();
						socket.disconnect();
					} else if (m_password != null && m_password.length() != 0) {
						int password = 0;
						try {
							password = Integer.parseInt(m_password);
						}
						catch (NumberFormatException e) {
							sessionTag  = Session_Tag.TAG_DISCONNECT;
							sessionFail();
							socket.disconnect();
							return;
						}
						// Worked example: for frame "*#12345##", startRange.position is 0 and
						// endRange.position is 7, so range.position is 2 and range.length is
						// 7-0-2=5, giving seedString "12345".
						long seed = 0;
						// the seed sits between '*#' and '##'
			            AHRange startRange = new AHRange();
			            AHRange endRange = new AHRange();
			            startRange.position = frame.indexOf("*#");
			            startRange.length = 2;
			            endRange.position = frame.indexOf("##");
			            endRange.length = 2;
			            if ( startRange.position != -1 && endRange.position != -1 ) {
			            	AHRange range = new AHRange();
			            	range.position = startRange.position + startRange.length;
			            	range.length = endRange.position - startRange.position - startRange.length;
			            	String seedString = frame.substring(range.position, range.position + range.length);
			            	if ( seedString != null ) {
			            		seed = Long.parseLong(seedString);
			            	}
			            }
			            // After the answer is sent, the tag stays TAG_GATEWAY so the gateway's
			            // next ACK or NACK decides the session. A seed of zero, or a frame missing
			            // either marker, fails it.
			            if ( seed > 0 ) {
							Long seq = OpenWebNetUtils.passwordFromSeed(seed, password);
							socket.write(String.format("*#%s##", seq.toString()));
							sessionTag = Session_Tag.TAG_GATEWAY;
			            } else {
							sessionTag  = Session_Tag.TAG_DISCONNECT;
							sessionFail();
							socket.disconnect();
			            }
					} else {
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						sessionFail();
						socket.disconnect();
					}
				} else if( sessionTag == Session_Tag.TAG_GATEWAY_ACK ){
					if( frame.compareTo(AHOpenWebNetBaseConnection.Ack()) == 0 ){
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						gatewayFail();
						socket.disconnect();
					} else if( frame.compareTo(AHOpenWebNetBaseConnection.Nack()) == 0 ){
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						gatewayFail();
						socket.disconnect();
					} else {
						// The data frame is the model reply; the next state waits for the ACK that
						// closes it.
						sessionTag = Session_Tag.TAG_KERNEL;
						setModelText(frame);
					}
				} else if ( sessionTag == Session_Tag.TAG_KERNEL ){
					if( frame.compareTo(AHOpenWebNetBaseConnection.Ack()) == 0 ){
						socket.write("*#13**23##");
						sessionTag  = Session_Tag.TAG_KERNEL_ACK;
					} else {
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						gatewayFail();
						socket.disconnect();
					}
				} else if ( sessionTag == Session_Tag.TAG_KERNEL_ACK ){
					if( frame.compareTo(AHOpenWebNetBaseConnection.Ack()) == 0 ){
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						gatewayFail();
						socket.disconnect();
					} else if( frame.compareTo(AHOpenWebNetBaseConnection.Nack()) == 0 ){
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						socket.disconnect();
						gatewayFail();
					} else {
						sessionTag = Session_Tag.TAG_RELEASE;
						setKernelText(frame);
					}
				} else if ( sessionTag == Session_Tag.TAG_RELEASE ){
					if( frame.compareTo(AHOpenWebNetBaseConnection.Ack()) == 0 ){
						socket.write("*#13**24##");
						sessionTag  = Session_Tag.TAG_RELEASE_ACK;
					} else {
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						socket.disconnect();
						gatewayFail();
					}
				} else if ( sessionTag == Session_Tag.TAG_RELEASE_ACK ){
					if( frame.compareTo(AHOpenWebNetBaseConnection.Ack()) == 0 ){
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						gatewayFail();
						socket.disconnect();
					} else if( frame.compareTo(AHOpenWebNetBaseConnection.Nack()) == 0 ){
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						socket.disconnect();
						gatewayFail();
					}  else {
						sessionTag = Session_Tag.TAG_FIRMWARE;
						setReleaseText(frame);
					}
				} else if ( sessionTag == Session_Tag.TAG_FIRMWARE ){
					if( frame.compareTo(AHOpenWebNetBaseConnection.Ack()) == 0 ){
						socket.write("*#13**16##");
						sessionTag  = Session_Tag.TAG_FIRMWARE_ACK;
					} else {
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						socket.disconnect();
						gatewayFail();
					}
				} else if ( sessionTag == Session_Tag.TAG_FIRMWARE_ACK ){
					if( frame.compareTo(AHOpenWebNetBaseConnection.Ack()) == 0 ){
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						socket.disconnect();
						gatewayFail();
					} else if( frame.compareTo(AHOpenWebNetBaseConnection.Nack()) == 0 ){
						sessionTag  = Session_Tag.TAG_DISCONNECT;
						socket.disconnect();
						gatewayFail();
					} else {
						sessionTag = Session_Tag.TAG_ACK;						
						setFirmwareLabel(frame);
						gatewaySuccess();
					}
				} else if(sessionTag == Session_Tag.TAG_RELEASE) {
					if( frame.compareTo(AHOpenWebNetBaseConnection.Ack()) == 0 ){
						sessionTag = Session_Tag.TAG_DISCONNECT;
						socket.disconnect();
					} else {
						sessionTag = Session_Tag.TAG_DISCONNECT;
						socket.disconnect();
					}
				}
			}

			@Override
			public void channelDisconnected(AHAsyncSocket socket) {
				// A close reported while the test is still running is shown as a connection failure.
				// Closes after a reported step outcome or a completed test keep that outcome.
				if (sessionTag != Session_Tag.TAG_DISCONNECT_EXIT && sessionTag != Session_Tag.TAG_DISCONNECT
						&& sessionTag != Session_Tag.TAG_ACK){
					handleClose();
				}
			}

			@Override
			public void channelConnected(AHAsyncSocket socket) {
				// Resetting the tag ensures the first frame on this socket is handled as the
				// connection step.
				sessionTag = Session_Tag.TAG_CONNECTION;
				connectionSuccess();
			}

			@Override
			public void caughtException(AHAsyncSocket socket, String e) {
				sessionTag = Session_Tag.TAG_DISCONNECT;
				if (socket != null) {
					socket.disconnect();	
				}
				handleClose();
			}
		});
		// The delegate is fully built before connect, so no callback can arrive without it.
		socket.connect();
		started = true;
		
		return started;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.option_menu_update, menu);
	}
	
	/**
	 * Returns true for every item, so the fragment consumes all menu selections, not only update.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.update) {
			update();
		}
		
		return true;
	}

	
	/**
	 * Order matters: pause tags the old socket's close as a deliberate exit, init resets the rows,
	 * and resume reconnects, reusing the cached address when there is one.
	 */
	protected void update(){
		pause();
		init();
		resume();
	}

	
	/**
	 * One field shared by the connection, session and gateway helpers; it simply holds whichever
	 * label was set last.
	 */
	private TextView connection_label;
	/**
	 * The icon container is emptied before the new icon is added, so repeated runs never stack
	 * icons.
	 */
	private void connectionSuccess(){
		if (contentView != null) {
			connection_label = (TextView) contentView.findViewById(R.id.connection_label);
			connection_label.setText(R.string.ConnectionEstablished);
	
			LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.linearLayout1);
			ll.removeAllViews();
	
			ImageView connectionImage = new ImageView(getContext());
			connectionImage.setImageResource(R.drawable.checked);
			ll.addView(connectionImage);
		}
	}
	/**
	 * Later steps cannot run without a connection, so every following row is hidden.
	 */
	private void connectionFail(){
		if (contentView != null) {
			connection_label = (TextView) contentView.findViewById(R.id.connection_label);
			connection_label.setText(R.string.UnableToOpenTheConnection);
	
			LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.linearLayout1);
			ll.removeAllViews();
	
			ImageView connectionImage = new ImageView(getContext());
			connectionImage.setImageResource(R.drawable.stop);
			ll.addView(connectionImage);
	
			contentView.findViewById(R.id.session_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_model_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_kernel_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_firmware_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_distro_row).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shown when the session request is sent; sessionSuccess or sessionFail fills it in later.
	 */
	private void sessionStart(){
		if (contentView != null) {
			contentView.findViewById(R.id.session_row).setVisibility(View.VISIBLE);
		}
	}
	private void sessionSuccess(){
		if (contentView != null) {
			connection_label = (TextView) contentView.findViewById(R.id.session_label);
			connection_label.setText(R.string.SessionOpened);
	
			LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.linearLayout2);
			ll.removeAllViews();
	
			ImageView connectionImage = new ImageView(getContext());
			connectionImage.setImageResource(R.drawable.checked);
			ll.addView(connectionImage);
		}
	}
	/**
	 * The session row itself stays visible to show the failure; only the rows for gateway queries
	 * are hidden.
	 */
	private void sessionFail(){
		if (contentView != null) {
			connection_label = (TextView) contentView.findViewById(R.id.session_label);
			connection_label.setText(R.string.UnableToOpenTheSession);
			
			LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.linearLayout2);
			ll.removeAllViews();
			
			ImageView connectionImage = new ImageView(getContext());
			connectionImage.setImageResource(R.drawable.stop);
			ll.addView(connectionImage);
	
			contentView.findViewById(R.id.gateway_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_model_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_kernel_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_firmware_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_distro_row).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Revealed when the first detail query is sent.
	 */
	private void gatewayStart(){
		if (contentView != null) {
			contentView.findViewById(R.id.gateway_row).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Called only after the firmware reply, the last of the four detail frames.
	 */
	private void gatewaySuccess(){
		if (contentView != null) {
			connection_label = (TextView) contentView.findViewById(R.id.gateway_label);
			connection_label.setText(R.string.GatewayQueried);
	
			LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.linearLayout3);
			ll.removeAllViews();
	
			ImageView connectionImage = new ImageView(getContext());
			connectionImage.setImageResource(R.drawable.checked);
			ll.addView(connectionImage);
		}
	}
	
	/**
	 * Detail rows are hidden even if some were already filled, so a partial result is not left on
	 * screen.
	 */
	private void gatewayFail(){
		if (contentView != null) {
			connection_label = (TextView) contentView.findViewById(R.id.gateway_label);
			connection_label.setText(R.string.UnableToQueryTheGateway);
	
			LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.linearLayout3);
			ll.removeAllViews();
	
			ImageView connectionImage = new ImageView(getContext());
			connectionImage.setImageResource(R.drawable.stop);
			ll.addView(connectionImage);
	
			contentView.findViewById(R.id.gateway_model_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_kernel_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_firmware_row).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.gateway_distro_row).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Needs an exact whole-frame match against a fixed list of replies; any other frame, even with
	 * extra characters, shows the Unknown string.
	 */
	private void setModelText(String frame) {
		if (contentView != null) {
			String model = getString(R.string.Unknown);
	
			if (frame.compareTo("*#13**15*7##") == 0) {
				model = "F452V";
			}
			else if (frame.compareTo("*#13**15*2##") == 0) {
				model = "MHServer";
			}
			else if (frame.compareTo("*#13**15*13##") == 0) {
				model = "H4684";
			}
			else if (frame.compareTo("*#13**15*23##") == 0) {
				model = "H/L4684";
			}
			else if (frame.compareTo("*#13**15*11##") == 0) {
				model = "MHServer2";
			}
			else if (frame.compareTo("*#13**15*4##") == 0) {
				model = "MH200";
			}
			else if (frame.compareTo("*#13**15*44##") == 0) {
				model = "MH200N";
			}
			else if (frame.compareTo("*#13**15*6##") == 0) {
				model = "F452";
			}
			else if (frame.compareTo("*#13**15*12##") == 0) {
				model = "F453V";
			}
			
			TextView modelLabel = (TextView) contentView.findViewById(R.id.gateway_model_text);
			modelLabel.setText(model);
	
			contentView.findViewById(R.id.gateway_model_row).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Worked example: for "*#13**16*1*2*3##", the prefix length is 9 and the first "##" sits at
	 * 14, so the substring is "1*2*3", which splits into three parts and shows "1.2.3". Any other
	 * part count shows Unknown; for instance, "1*2*" loses its trailing empty part in split and
	 * gives two.
	 */
	private void setFirmwareLabel(String frame) {
		if (contentView != null) {
			String firmware = getString(R.string.Unknown);
			String startMessage = "*#13**16*";
			if (frame.startsWith(startMessage) && frame.endsWith("##")) {
				AHRange startRange = new AHRange();
				startRange.position = frame.indexOf(startMessage);
				startRange.length = startMessage.length();
	
				AHRange endRange = new AHRange();
				endRange.position = frame.indexOf("##");
				endRange.length = startMessage.length();
	
				AHRange ran = new AHRange();
				ran.position = startRange.length;
				ran.length = endRange.position - startRange.length;
	
				String[] values = frame.substring(ran.position, ran.position + ran.length).split("\\*");
				if (values.length == 3) {
					firmware = values[0] + "." + values[1] + "." + values[2];
				}
			}
			TextView firmware_text = (TextView) contentView.findViewById(R.id.gateway_firmware_text);
			firmware_text.setText(firmware);
	
			contentView.findViewById(R.id.gateway_firmware_row).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same parsing as setFirmwareLabel, using this prefix; the result goes to the kernel row.
	 */
	void setKernelText(String frame) {
		if (contentView != null) {
			String kernel = getString(R.string.Unknown);
			String startMessage = "*#13**23*";
			if (frame.startsWith(startMessage) && frame.endsWith("##")) {
				AHRange startRange = new AHRange();
				startRange.position = frame.indexOf(startMessage);
				startRange.length = startMessage.length();
	
				AHRange endRange = new AHRange();
				endRange.position = frame.indexOf("##");
				endRange.length = startMessage.length();
	
				AHRange ran = new AHRange();
				ran.position = startRange.length;
				ran.length = endRange.position - startRange.length;
	
				String[] values = frame.substring(ran.position, ran.position + ran.length).split("\\*");
				if (values.length == 3) {
					kernel = values[0] + "." + values[1] + "." + values[2];
				}
			}
			TextView kernel_text = (TextView) contentView.findViewById(R.id.gateway_kernel_text);
			kernel_text.setText(kernel);
			
			contentView.findViewById(R.id.gateway_kernel_row).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same parsing as setFirmwareLabel, using this prefix; the result is written to the distro
	 * row.
	 */
	private void setReleaseText(String frame) {
		if (contentView != null) {
			String release = getString(R.string.Unknown);
			String startMessage = "*#13**24*";
			if (frame.startsWith(startMessage) && frame.endsWith("##")) {
				AHRange startRange = new AHRange();
				startRange.position = frame.indexOf(startMessage);
				startRange.length = startMessage.length();
	
				AHRange endRange = new AHRange();
				endRange.position = frame.indexOf("##");
				endRange.length = startMessage.length();
	
				AHRange ran = new AHRange();
				ran.position = startRange.length;
				ran.length = endRange.position - startRange.length;
	
				String[] values = frame.substring(ran.position, ran.position + ran.length).split("\\*");
				if (values.length == 3) {
					release = values[0] + "." + values[1] + "." + values[2];
				}
			}
			TextView kernel_text = (TextView) contentView.findViewById(R.id.gateway_distro_text);
			kernel_text.setText(release);
			
			contentView.findViewById(R.id.gateway_distro_row).setVisibility(View.VISIBLE);
		}
	}

}
