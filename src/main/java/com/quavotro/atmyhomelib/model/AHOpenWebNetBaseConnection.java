/*
 * Runs an OpenWebNet session with a gateway over two sockets: a command socket that writes queued
 * frames and waits for their replies, and an optional monitor socket that receives status frames.
 * The public connect opens the command socket, and once it is up channelConnected opens the
 * monitor if needMonitor returns true. messageReceived drives a state machine for each socket,
 * keyed on its session tag: handshake ACK, session frame, an optional numeric-password challenge
 * answered with OpenWebNetUtils.passwordFromSeed, an optional gateway-type query, then a
 * request/ACK exchange. The monitor, command and custom statuses are folded by updateStatus into
 * one overall status, and observers get message code 1 each time that status changes. Subclasses
 * override the protected hooks to queue start-up frames, analyze received status frames and supply
 * a final frame sent before disconnect.
 */
package com.quavotro.atmyhomelib.model;

import android.util.Log;

import com.bticino.openwebnet.OpenWebNetUtils;
import com.quavotro.atmyhomelib.other.AHAsyncSocket;
import com.quavotro.atmyhomelib.other.AHAsyncSocketDelegate;
import com.quavotro.atmyhomelib.util.AHConstants;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;

/**
 * Extends Observable so updateStatus can notify observers, and acts as the delegate of both
 * sockets, so connects, drops and incoming frames all arrive here and are told apart by socket
 * identity.
 */
public class AHOpenWebNetBaseConnection extends Observable implements AHAsyncSocketDelegate {

	
	
	/**
	 * Must be a numeric string for a challenge reply to be computed (see isValidPassword);
	 * otherwise the socket is closed as soon as a challenge arrives.
	 */
	private String password;
	
	
	
	/**
	 * Holds only the host part after the constructor strips a ':port' suffix; protected so
	 * subclasses can read it.
	 */
	protected String host;
	
	
	
	/**
	 * Defaults to kOpenWebNetPort (20000) unless the host string carried a positive numeric port.
	 */
	private int port;
	
	
	
	
	/**
	 * Passed unchanged to both sockets in initSocket.
	 */
	private int timeout;
	
	
	
	/**
	 * Receives status frames; opened only when needMonitor returns true.
	 */
	private AHAsyncSocket monitor;
	
	
	
	/**
	 * Carries every outgoing frame; its commandStatus decides whether sendCommand, sendCommands
	 * and sendRequest accept work.
	 */
	private AHAsyncSocket command;
	
	
	
	/**
	 * Overall status. After construction only updateStatus assigns it, and observers are told of
	 * each change.
	 */
	protected OpenWebNetConnectionStatus status;
	
	
	
	
	/**
	 * Status of the monitor socket alone; change it through setMonitorStatus so the overall status
	 * is recomputed.
	 */
	protected OpenWebNetConnectionStatus monitorStatus;
	
	
	
	/**
	 * Status of the command socket alone; written through setCommandStatus for the same reason.
	 */
	protected OpenWebNetConnectionStatus commandStatus;
	
	
	
	/**
	 * Extra status for subclasses; it only decides the overall status when both sockets resolve to
	 * Ready.
	 */
	protected  OpenWebNetConnectionStatus customStatus;

	 
	/*
	 gateway type, detected from the gateway answer
	 */
	protected OpenWebNetConnectionGateway gateway;
	
	
	/*
	 monitor session tag
	 */
	private AHConstants.Session_Tag monitorTag;
	
	
	
	/**
	 * Current stage of the command socket; messageReceived switches on it to decide what an
	 * incoming frame means.
	 */
	private AHConstants.Session_Tag commandTag;
	
	
	
	/**
	 * Set once disconnect takes up the last frame, so a further disconnect call does not queue it
	 * again; connect() resets it.
	 */
	private boolean isSendingLastCommand = false;
	
	
	
	
	/**
	 * Cached ACK frame that messageReceived compares incoming frames against.
	 */
	private static String ack = Ack();
	
	
	
	/**
	 * Cached NACK frame, used in the same comparisons as ack.
	 */
	private static String nack = Nack(); 
	
	
	/**
	 * FIFO of frames for the command socket. The head is the frame waiting for its ACK or NACK;
	 * the TAG_REQUEST_ACK branch removes it before writing the next one.
	 */
	ArrayList<AHOpenWebNetMessage> messagesToSend = new ArrayList<AHOpenWebNetMessage>();



	/*
	 provide last command to send before disconnect
	 */
	protected String getLastMessageBeforeDisconnect(){

		// Null makes disconnect close the command socket at once; a subclass that returns a frame
		// has it sent first, and the socket closes after its reply.
		return null;
	}

	/*
	 analyze a single received status message
	 */
	protected void analyzeReceivedStatus(String message) {


	}

	/**
	 * Returning true puts the gateway-type query (TAG_GATEWAY, then TAG_GATEWAY_ACK) into the
	 * command handshake.
	 */
	protected boolean needGatewayType(){
		return false;
	}

	/**
	 * Returning true makes channelConnected open the monitor socket once the command socket has
	 * connected.
	 */
	protected boolean needMonitor(){
		return false;
	}

	/**
	 * Exact whole-string match on the gateway-type reply; any other frame, even one with extra
	 * characters, sets the type to Unknow.
	 */
	protected void analyzeGateway(String message) {


		if (message.compareTo("*#13**15*7##") == 0) {
			gateway = OpenWebNetConnectionGateway.OpenWebNetConnectionGatewayF452V;
		}
		else if (message.compareTo("*#13**15*12##") == 0) {
			gateway = OpenWebNetConnectionGateway.OpenWebNetConnectionGatewayF453V;
		}
		else {
			gateway = OpenWebNetConnectionGateway.OpenWebNetConnectionGatewayUnknow;
		}

	}

	/*
	 analyze a single message just sent
	 * @param message message sent and started with "*" and "##" (SENDED to the system)

	 */
	protected void analyzeSentCommand(String message){

	}

	//-------------------------------------------------- PRIMITIVE
	/*
	 start the connections
	 */
	private boolean start(AHAsyncSocket socket){


		// Tagging the socket TAG_CONNECTION before connecting makes messageReceived read its first
		// frame as the handshake reply. A socket that is neither of the two returns false.
		boolean result = true;
		if (socket == command) {
			commandTag = AHConstants.Session_Tag.TAG_CONNECTION;
			command.connect();
		}
		else if (socket == monitor) {
			monitorTag = AHConstants.Session_Tag.TAG_CONNECTION;
			monitor.connect();
		}
		else {
			result = false;
		}

		return result;
	}

	/*
	 split a message into single frames, each ending with the terminator
	 */
	protected ArrayList<String> divideMessage(String message){

		// With the terminator '##', '*1*1*22##*1*0*23##' gives '*1*1*22##' and '*1*0*23##'. Text
		// after the last terminator is dropped, and a string with no terminator gives an empty
		// list.
		ArrayList<String> msg = new ArrayList<String>();



		while (message.contains(terminator())) {

			// The limit of 2 splits only at the first terminator; the remainder is examined again
			// on the next pass.
			String [] temp = message.split(terminator(), 2);

			msg.add(temp[0] + terminator());

			if (temp.length > 1) {
				message = temp[1];
			}
			else {

				message = "";
			}

		}

		return msg;
	}

	public OpenWebNetConnectionStatus getStatus() {
		return status;
	}



	/**
	 * Stores the settings, sets both sockets to Disconnected and the overall status to Ready, then
	 * builds the two sockets. Nothing connects until connect() is called.
	 */
	public AHOpenWebNetBaseConnection(String host, String pass, int connectionTimeout) {



        this.host = host;
        port = kOpenWebNetPort;
        // "gw:20001" gives host "gw" and port 20001; a port of 0 or below, or one that is not a
        // number, keeps 20000, and a host with more than one colon is kept whole on the default port.
        String[] portComponents = host.split(":");
        if (portComponents != null && portComponents.length == 2) {
            this.host = portComponents[0];
            try {
                if (Integer.valueOf(portComponents[1]) > 0) {
                    this.port = Integer.valueOf(portComponents[1]);
                }
            } catch (NumberFormatException e) {
                this.port = kOpenWebNetPort;
            }
        }


		timeout = connectionTimeout;


		password = pass;


		// Assigned directly rather than through the setters, so no observer is notified during
		// construction.
		status = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady;
		gateway = OpenWebNetConnectionGateway.OpenWebNetConnectionGatewayUnknow;


		customStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady;

		monitorStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnected;

		commandStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnected;


		// Must run after host and port are settled, because both sockets are created with those
		// values.
		this.initSocket();


	}

	/**
	 * Monitor connection status setter
	 * @param status
	 */

	public void setMonitorStatus(OpenWebNetConnectionStatus status){

		// Only a real change calls updateStatus, so setting the same status twice sends no
		// notification.
		if (monitorStatus != status) {
			monitorStatus = status;
			this.updateStatus();

		}


	}

	/**
	 * command connection status setter
	 * @param status
	 */
	public void setCommandStatus(OpenWebNetConnectionStatus status){

		if (commandStatus != status) {
			commandStatus = status;
			this.updateStatus();

		}
	}

	/**
	 * connection status setter
	 * @param status
	 */
	public void setCustomStatus(OpenWebNetConnectionStatus status){

		// Takes effect only when both socket statuses resolve to Ready. For example, setting Busy
		// while both sockets are Ready makes the overall status Busy.
		if (customStatus != status) {
			customStatus = status;
			this.updateStatus();
		}
	}

	/**
	 * set the connection status
	 */
	public void updateStatus(){

		// Starts from the current value, so a command status with no case here (Reconnecting,
		// Error) keeps the previous overall status. Example: command Ready and monitor Connecting
		// gives Busy; command Ready, monitor Disconnected and custom Ready gives Ready.
		OpenWebNetConnectionStatus newStatus = status;

		//status computed from the command connection first
		switch (commandStatus) {
			case OpenWebNetConnectionStatusDisconnected:
				newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady;
				break;
			case OpenWebNetConnectionStatusDisconnectedWithError:
				newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusError;
				break;
			case OpenWebNetConnectionStatusDisconnecting:
				newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy;
				break;
			case OpenWebNetConnectionStatusConnecting:
				newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy;
				break;
			case OpenWebNetConnectionStatusBusy:
				newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy;
				break;
			case OpenWebNetConnectionStatusReady:
				newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady;
				break;
			default:
				break;
		}

		//refine
		if (newStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady) {

			switch (monitorStatus) {
				case OpenWebNetConnectionStatusDisconnected:
					newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady;
					break;
				case OpenWebNetConnectionStatusDisconnectedWithError:
					newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusError;
					break;
				case OpenWebNetConnectionStatusDisconnecting:
					newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy;
					break;
				case OpenWebNetConnectionStatusConnecting:
					newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy;
					break;
				case OpenWebNetConnectionStatusBusy:
					newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy;
					break;
				case OpenWebNetConnectionStatusReady:
					newStatus = OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady;
					break;
				default:
					break;
			}

			//refine 2
			if (newStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady) {
				// Replacing Ready with customStatus lets a subclass report Busy or Error while
				// both sockets are idle or connected.
				newStatus = customStatus;
			}
		}

		// Observers receive AHObserverMessage code 1 with this object, and only when the computed
		// value differs from the stored one.
		if (status != newStatus) {
			status = newStatus;
			setChanged();
			//1: gateway connection status did change
			notifyObservers(new AHObserverMessage(1, this));

		}
	}

	//-------------------------------------------------- SOCKET



	/**
	 * initialize sockets
	 */
	private void initSocket(){


		// Both sockets use the same host, port and timeout; every callback tells them apart by
		// identity.
		monitor = new AHAsyncSocket(host, port, timeout, this);
		command = new AHAsyncSocket(host, port, timeout, this);
	}

	/**
	 * connect to a specified socket
	 * @param socket

	 */
	private void connect(AHAsyncSocket socket) {


		// A socket that was Ready goes to Reconnecting and any other to Connecting; if the socket
		// drops in either state, channelDisconnected marks it DisconnectedWithError.
		if (socket == monitor) {
			if (monitorStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady) {
				this.setMonitorStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReconnecting);
			}

			else {
				this.setMonitorStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusConnecting);
			}
		}

		else if (socket == command) {
			if (commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady) {
				this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReconnecting);
			}
			else {
				this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusConnecting);
			}
		}

		this.start(socket);

	}


	public void sslIdentityAndCertificates() {

	}


	/**
	 * connect to the gateway
	 * @return
	 */
	public boolean connect() {

		// Starts only from Disconnected or DisconnectedWithError; in any other command state it
		// returns false and leaves the queue alone.
		boolean result = false;


		if (commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnected || commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnectedWithError) {
			isSendingLastCommand = false;
			messagesToSend.clear();
			// The queue is cleared and refilled by the subclass hook before connecting, so those
			// start-up frames are written one per reply after the handshake's final ACK, before
			// the status turns Ready.
			prepareMessagesToSend();//will be overwrited

			this.connect(command);
			result = true;

		}


		return result;

	}

	/**
	 *
	 * Disconnect from the gateway
	 * will send one pending command if has any registered in <b>getLastMessageBeforeDisconnect()</b>
	 */
	public void disconnect(){

		// A monitor already in DisconnectedWithError keeps that status while its socket is closed.
		// Other states go to Disconnecting, so the drop callback then records Disconnected instead
		// of reconnecting.
		if (monitorStatus != OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnected) {


			if (monitorStatus != OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnectedWithError) {
				this.setMonitorStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
			}

			monitor.disconnect();
		}

		// The command socket is handled only while it is not already disconnected.
		if (commandStatus != OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnected && commandStatus != OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnectedWithError) {
			
			String messageToSend = this.getLastMessageBeforeDisconnect();


			//analize disconnect command

			if (messageToSend != null && !isSendingLastCommand) {
				isSendingLastCommand = true;

				if (commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady) {

					//the last command will be sent before disconnect

					AHOpenWebNetMessage newMessage = new AHOpenWebNetMessage();
					newMessage.mode = AHOpenWebNetMessageMode.OpenWebNetMessageModeLastCommand;
					newMessage.message = messageToSend;

					messagesToSend.add(newMessage);


					this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy);
					commandTag = AHConstants.Session_Tag.TAG_REQUEST_ACK;
					Log.d(String.format("COMMAND -> (%s)", commandTag.toString()), messageToSend);
					// The frame is written here; its queue entry is what the reply handler removes
					// before it closes the socket.
					command.write(messageToSend);


				}

			}

			else {

				// Disconnecting marks the close as deliberate, so channelDisconnected ends in
				// Disconnected rather than reconnecting.
				this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
				command.disconnect();

			}
		}


	}


	//--------------------------------------------------- OPENWEBNET SUPPORT
	/**
	 * add a request to messages
	 * the message must have a starting and ending valid tags
	 * i.e. "*1003*60#1#16*0*2##"

	 * @param request the request to send "*1*1*22##" ecc.
	 */
	protected void addRequestToMessages(String request) {


		// Request mode means non-ACK frames that arrive while this entry heads the queue are
		// passed to analyzeReceivedStatus.
		AHOpenWebNetMessage newMessage = new AHOpenWebNetMessage();
		newMessage.mode = AHOpenWebNetMessageMode.OpenWebNetMessageModeRequest;
		newMessage.message = request;
		messagesToSend.add(newMessage);

	}

	/**
	 * the message will be saved  in a queue and sent separately
	 * i.e. "*1003*60#1#16*0*2##"
	 * @param command  command to register.
	 */
	protected void addCommandToMessages(String command) {

		// Command mode means analyzeSentCommand runs for this frame once its ACK or NACK arrives.
		AHOpenWebNetMessage newMessage = new AHOpenWebNetMessage();
		newMessage.mode = AHOpenWebNetMessageMode.OpenWebNetMessageModeCommand;
		newMessage.message = command;
		messagesToSend.add(newMessage);

	}

	/**
	 * OVERRIDE IN SUBCLASSES
	 * prepare messages to send to the system that will contains particular initialization sequences
	 */
	protected void prepareMessagesToSend(){

	
	}
	
	
	
	
	//-------------------------------------------------------------<> OPEN WEB NET PRIMITIVES

	public static final int kOpenWebNetPort = 20000;


	/**
	 * updateStatus maps the socket states onto Busy, Ready and Error for the overall status,
	 * though customStatus can pass any value through.
	 */
	public enum OpenWebNetConnectionStatus {
		//GATEWAY COMPUTED STATUS

		OpenWebNetConnectionStatusBusy,

		OpenWebNetConnectionStatusReady,

		OpenWebNetConnectionStatusError,

		//MONITOR/COMMAND STATUS

		OpenWebNetConnectionStatusConnecting,

		OpenWebNetConnectionStatusReconnecting,

		OpenWebNetConnectionStatusDisconnected,

		OpenWebNetConnectionStatusDisconnecting,

		OpenWebNetConnectionStatusDisconnectedWithError
	}


	/**
	 * Set by analyzeGateway from the gateway-type reply; Unknow until then and after any reply
	 * that does not match.
	 */
	public enum OpenWebNetConnectionGateway{

		OpenWebNetConnectionGatewayUnknow,
		OpenWebNetConnectionGatewayF452V,
		OpenWebNetConnectionGatewayF453V

	}

	enum OpenWebNetCamStatus{
		OpenWebNetCamStatusUnknow,
		OpenWebNetCamStatusOff,
		OpenWebNetCamStatusOn

	}



	public String ack(){

		return "*#*1##";
	}


	public String nack(){

		return "*#*0##";
	}

    /**
     * divideMessage splits on this instance value.
     */
    public String terminator(){

    	return "##";
    }

    /**
     * The static forms initialise the cached ack and nack fields when the class loads.
     */
    public static String Ack(){

        return "*#*1##";
    }


    public static String Nack(){

        return "*#*0##";
    }

    public static String Terminator(){

        return "##";
    }


	
	//-------------------------------------------------------------------------------------------------------------------------------------------------------------<> UTILITIES GROUP
	
	

	public static boolean addressIsGroupForSound(String tag){
		// True only for a single digit from '0' to '9'; '10' and an empty string return false.
		return (tag.compareTo("0") == 0 || tag.compareTo("1") == 0 || tag.compareTo("2") == 0 || tag.compareTo("3") == 0 || tag.compareTo("4") == 0 || tag.compareTo("5") == 0 || tag.compareTo("6") == 0 || tag.compareTo("7") == 0 || tag.compareTo("8") == 0 || tag.compareTo("9") == 0);
	}

	public static boolean addressIsGroupForLightAutomation(String tag){
		// True for tags that start with '#', end in '0000', or have exactly two characters that
		// parse to 0..10. For example '#5', '010000', '05' and '10' pass, and '11' fails.
		return (tag.startsWith("#") || tag.endsWith("0000") || (tag.length() == 2 && Integer.parseInt(tag) >= 0 && Integer.parseInt(tag) <= 10));
	}
	

	/**
	 * Splits a status frame into type, value, address and interface
	 * using plain string matching.
	 * @param aResponse
	 * @param aResponseMap
	 * @return true if message string has the right structure in order to be parsed
	 */
	public boolean decomposeStatusMessage(String aResponse,Map<String,String> aResponseMap){
	
		// Example: '*1*1*22##' fills type 1, value 1, address 22 and interface 0; '*1*1*22#4#01##'
		// gives the same but interface 01.
		boolean lRet = false;

		if(!aResponse.startsWith("*") || !aResponse.endsWith("##")){
			return lRet;
		}
		
		String lType = null;
	    String lAddress = null;
	    String lWhere = null;
	    String lWhat = null;
	    
	    AHRange startTag   = new AHRange();
	    AHRange endTag     = new AHRange();
	    AHRange subMessage = new AHRange();
	    
	    AHRange who   = new AHRange();
	    AHRange where = new AHRange();
	    AHRange what  = new AHRange();
	    
		startTag.position = aResponse.indexOf("*");
		startTag.length = 1;
		
		endTag.position = aResponse.indexOf("##");
		endTag.length = 2;
		
		subMessage.position = startTag.position + startTag.length;
		subMessage.length = endTag.position - startTag.position - startTag.length;
		
        // Takes the text between the leading '*' and the first '##', so anything after the first
        // terminator is ignored.
        String lSubMessage=aResponse.substring(startTag.position + startTag.length, endTag.position);
        
        who.position = lSubMessage.indexOf("*");
        who.length = 1;
        
        // The first inner '*' ends the type; without it the frame is rejected.
        if(who.position!=-1){
        	lType=lSubMessage.substring(0, who.position);
        	lSubMessage=lSubMessage.substring(who.position + who.length);
            
            what.position = lSubMessage.indexOf("*");
            what.length = 1;
            
            if(what.position!=-1){
            	
            	lWhat=lSubMessage.substring(0, what.position);
            	lSubMessage=lSubMessage.substring(what.position + what.length);
                
                where.position = lSubMessage.indexOf("#4#");
                where.length = 3;
                
                // '#4#' separates the address from the interface. Without it the whole remainder
                // is the address and the interface is reported as '0'.
                if(where.position!=-1){
                
                	lAddress=lSubMessage.substring(0, where.position);
                	lWhere=lSubMessage.substring(where.position + where.length);
                }
                else{
                	lAddress=lSubMessage;
                	lWhere="0";
                }
            }
        }
        
        // If a piece is missing (fewer than two '*' inside the frame), the method returns false
        // without touching the map.
        if(lWhere==null||(lAddress==null||(lType==null||lWhat==null))){
        	return lRet;
        }
        
		// Keys are fixed strings that callers read back: interface, address, value and type.
		aResponseMap.put("interface", lWhere);
		aResponseMap.put("address" ,lAddress);
		aResponseMap.put("value", lWhat);
		aResponseMap.put("type", lType);
	    
	    return true;
	
	}
	/**
	 * Splits a command frame into type, value, address and interface
	 * using plain string matching.
	 * @param aCommand
	 * @param aResponseMap
	 * @return true if message string has the right structure in order to be parsed
	 */
	public boolean decomposeCommandMessage(String aCommand,Map<String,String> aResponseMap){
		
		// Splits the same way and gives the same keys as decomposeStatusMessage. For example,
		// '*1*0*12#4#02##' gives type 1, value 0, address 12 and interface 02.
		boolean lRet=false;
		
		if(!aCommand.startsWith("*") || !aCommand.endsWith("##")) return lRet;
		
		String lType = null;
	    String lAddress = null;
	    String lWhere = null;
	    String lWhat = null;
	    
	    AHRange startTag   = new AHRange();
	    AHRange endTag     = new AHRange();
	    AHRange subMessage = new AHRange();
	    
	    AHRange who   = new AHRange();
	    AHRange where = new AHRange();
	    AHRange what  = new AHRange();
	    
		startTag.position = aCommand.indexOf("*");
		startTag.length = 1;
		
		endTag.position = aCommand.indexOf("##");
		endTag.length = 2;
		
		subMessage.position = startTag.position + startTag.length;
		subMessage.length = endTag.position - startTag.position - startTag.length;
		
        String lSubMessage=aCommand.substring(startTag.position + startTag.length, endTag.position);
        
        who.position = lSubMessage.indexOf("*");
        who.length = 1;
        
        if(who.position!=-1){
        	lType=lSubMessage.substring(0, who.position);
        	lSubMessage=lSubMessage.substring(who.position + who.length);
            
            what.position = lSubMessage.indexOf("*");
            what.length = 1;
            
            if(what.position!=-1){
            	
            	lWhat=lSubMessage.substring(0, what.position);
            	lSubMessage=lSubMessage.substring(what.position + what.length);
                
                where.position = lSubMessage.indexOf("#4#");
                where.length = 3;
                
                if(where.position!=-1){
                
                	lAddress=lSubMessage.substring(0, where.position);
                	lWhere=lSubMessage.substring(where.position + where.length);
                }
                else{
                	lAddress=lSubMessage;
                	lWhere="0";
                }
            }
        }
        if(lWhere==null||(lAddress==null||(lType==null||lWhat==null))){
        	return lRet;
        }
		aResponseMap.put("interface", lWhere);
		aResponseMap.put("address" ,lAddress);
		aResponseMap.put("value", lWhat);
		aResponseMap.put("type", lType);
	    
	    return true;
	}
	
	/**
	 test the validity of the password
	 @param password password to validate
	 @return return true if the password is valid
	 */
	private boolean isValidPassword(String password) {
		
		// Accepts only a non-empty string that Integer.parseInt accepts, such as '12345' or '-7';
		// null, '', 'abc' or a value outside int range return false.
		boolean result = false;
		
		if (password != null && password.length() != 0) {
			
			try {
				Integer.parseInt(password);
				result = true;

			} catch (Exception e) {
				// not numeric
			}
		}
		return result;
	}
	//----------------------------------------------------<> OPENWEBNET SUPPORT

	/**
	 * send command on the open web net gateway
	 * the message must have a starting and ending valid tags
	 * i.e. "*1003*60#1#16*0*2##"
	 * @param message  message to send.
	 */
	public boolean sendCommand(String message) {
		// Works only when the command socket is Ready; otherwise it returns false and queues
		// nothing. A string with one frame is queued and written at once; a string with several
		// frames goes to sendCommands.
		boolean result = true;
		
		if (commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady) {

			ArrayList<String> ms = divideMessage(message);


			if (ms.size() == 1) {
				
				// Queued before writing, so the reply handler finds it at the head of the queue
				// when the ACK or NACK comes back.
				addCommandToMessages(message);

				this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy);
				// TAG_REQUEST_ACK makes the next ACK or NACK on this socket complete the head of
				// the queue.
				commandTag = AHConstants.Session_Tag.TAG_REQUEST_ACK;
				Log.d(String.format("COMMAND -> (%s)", commandTag.toString()), message);				
				command.write(message);				
			}
			else {
				
				sendCommands(ms);
				
			}
		}
		else {

			result = false;
		}
		
		return result;
	}


	/**
	 * send commands on the open web net gateway
	 * the message must have a starting and ending valid tags
	 * @param messages  messages to send.
	 */
	public boolean sendCommands(ArrayList<String> messages){
		
		// Queues every frame but writes only the first. Example ['*1*1*22##', '*1*0*23##']: the
		// first is written and the status goes Busy; its reply removes it and writes the second;
		// the second reply empties the queue and the status goes Ready.
		boolean result = true;
		
		if (commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady) {
			
			for (int i = 0; i < messages.size(); i++) {
				
				addCommandToMessages(messages.get(i));
			}
			
			String message =  messages.get(0);
			this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy);
			commandTag = AHConstants.Session_Tag.TAG_REQUEST_ACK;
			Log.d(String.format("COMMAND -> (%s)", commandTag.toString()), message);	
			command.write(message);			
			
		}
			
		else {
			
			result = false;
			
		}
		
		return result;
		
	}

	/**
	 * send request on the open web net.
	 * the message must have a starting and ending valid tags
	 * i.e. "*1*1*22##"
	 * @param message the request to send.
	 */

	public boolean sendRequest(String message){

		// Same gating as sendCommand, but queued in Request mode, so status frames that arrive
		// before the ACK go to analyzeReceivedStatus.
		if (commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady) {

			addRequestToMessages(message);
			this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy);
			commandTag = AHConstants.Session_Tag.TAG_REQUEST_ACK;
			Log.d(String.format("COMMAND -> (%s)", commandTag.toString()), message);	
			command.write(message);
			return true;
		}

		return false;
	}

	
	//--------------------------------------------------- DELEGATE COMPLIANT
	@Override
	public void messageReceived(AHAsyncSocket socket, String message) {

		if (socket == monitor) {

			
			Log.d(String.format("MONITOR <- (%s)", monitorTag.toString()), message);	

			// Monitor handshake. TAG_CONNECTION waits for the first ACK, writes the monitor
			// session frame and moves to TAG_ACK. TAG_ACK either accepts an ACK (Ready,
			// TAG_REQUEST_ACK) or answers a password challenge. TAG_REQUEST_ACK then passes each
			// frame that is neither ACK nor NACK to analyzeReceivedStatus.
			switch (monitorTag) {

			case TAG_CONNECTION:{

				if (message.compareTo(ack) == 0) {

					Log.d(String.format("MONITOR -> (%s)", monitorTag.toString()), "*99*1##");	

					socket.write("*99*1##");
					monitorTag = AHConstants.Session_Tag.TAG_ACK;


				}

				else if (message.compareTo(nack) == 0) {

					// A NACK closes through Disconnecting, so the drop callback ends in
					// Disconnected instead of reconnecting.
					this.setMonitorStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
					socket.disconnect();
				}


				break;
			}

			case TAG_ACK:{

				if (message.compareTo(ack) == 0) {

					monitorTag = AHConstants.Session_Tag.TAG_REQUEST_ACK;

					this.setMonitorStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
				}

				else if (message.compareTo(nack) == 0) {

					this.setMonitorStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
					socket.disconnect();
				}

				else {
                    
                    // A password that is not a valid int cannot answer the challenge, so the
                    // session is closed.
                    if(!isValidPassword(password)){
                        
                        this.setMonitorStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
                        socket.disconnect();
                        
                        break;
                        
                    }
					// response seq
                    int passwordInt =  Integer.parseInt(password);

					long seed=0; 

					AHRange startRange = new AHRange();
					AHRange endRange = new AHRange();


					// The seed is the text between the first '*#' and the first '##'; for example
					// '*#12345##' gives 12345.
					startRange.position = message.indexOf("*#");
					startRange.length = 2;


					endRange.position = message.indexOf("##");
					endRange.length = 2;


					if (startRange.position != -1 && endRange.position != -1) {

						AHRange frameRange = new AHRange();
						frameRange.position = startRange.position + startRange.length;
						frameRange.length = endRange.position - startRange.position - startRange.length;



						String seedString = message.substring(frameRange.position, frameRange.position + frameRange.length);

						if (seedString != null) {

							seed = Long.parseLong(seedString);
						}

					}

					// A seed of 0, or a frame without both markers, closes the session. A positive
					// seed is answered as '*#<reply>##' and the tag stays TAG_ACK to wait for the
					// gateway's final ACK.
					if (seed>0) {

						Long seq = OpenWebNetUtils.passwordFromSeed(seed, passwordInt);

						socket.write(String.format("*#%s##",seq.toString()) );

						monitorTag = AHConstants.Session_Tag.TAG_ACK;

					}

					else {

						this.setMonitorStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
						socket.disconnect();
					}


				}

				break;
			}

			case TAG_REQUEST_ACK:{

				// ACK and NACK are ignored at this stage; only status frames are analyzed.
				if (message.compareTo(ack) == 0) {

					//response from a custom request

				}

				else if (message.compareTo(nack) == 0) {

					//response from a wrong request
				}

				//message received, will be analyzed if required
				else {

					this.analyzeReceivedStatus(message);
					monitorTag = AHConstants.Session_Tag.TAG_REQUEST_ACK;
				}

				break;
			}

			default:
				break;
			}

		}

		else if (socket == command ) {
			Log.d(String.format("COMMAND <- (%s)", commandTag.toString()), message);	

			// Command handshake. TAG_CONNECTION writes the command session frame and moves to
			// TAG_GATEWAY or TAG_ACK. TAG_ACK completes login and writes the first queued frame.
			// TAG_REQUEST_ACK removes the queue head on each ACK or NACK and writes the next
			// frame.
			switch (commandTag) {

			case TAG_CONNECTION:{

				if (message.compareTo(ack) == 0) {

					Log.d(String.format("COMMAND -> (%s)", commandTag.toString()), "*99*0##");
					socket.write("*99*0##");

					// When the gateway type is needed, the password step runs under TAG_GATEWAY,
					// and the final ACK sends the type query instead of starting the queue.
					if (this.needGatewayType()) {
						commandTag = AHConstants.Session_Tag.TAG_GATEWAY;
					}

					else {
						commandTag = AHConstants.Session_Tag.TAG_ACK;
					}

				}

				else if (message.compareTo(nack) == 0) {

					this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
					socket.disconnect();
				}

				break;
			}

			case TAG_ACK:{

				if (message.compareTo(ack) == 0) {

                    // The head is written but not removed; it leaves the queue only when its own
                    // reply arrives.
                    if (messagesToSend.size() > 0) {
                        
                        AHOpenWebNetMessage message2 = messagesToSend.get(0);
                        
                        // During the first connect the status stays Connecting while start-up
                        // frames run, so observers see Busy until the queue empties and Ready is
                        // set.
                        if (commandStatus != OpenWebNetConnectionStatus.OpenWebNetConnectionStatusConnecting) {
                        this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy);
                        }
                        
                        Log.d(String.format("COMMAND -> (%s)", commandTag.toString()), message2.message);
                        socket.write(message2.message);
                        commandTag = AHConstants.Session_Tag.TAG_REQUEST_ACK;
                        
                        
                    }
                    
                    else {
                        
                        // An empty queue means login is complete and the command socket is Ready.
                        this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
                    }

				}

				else if (message.compareTo(nack) == 0) {

					this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
					socket.disconnect();
				}

				else {
                    
                    if(!isValidPassword(password)){
                        
                        this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
                        socket.disconnect();
                        
                        break;
                        
                    }
					// response seq
                    int passwordInt =  Integer.parseInt(password);

					long seed=0; 

					AHRange startRange = new AHRange();
					AHRange endRange = new AHRange();


					startRange.position = message.indexOf("*#");
					startRange.length = 2;


					endRange.position = message.indexOf("##");
					endRange.length = 2;


					if (startRange.position != -1 && endRange.position != -1) {

						AHRange frameRange = new AHRange();
						frameRange.position = startRange.position + startRange.length;
						frameRange.length = endRange.position - startRange.position - startRange.length;



						String seedString = message.substring(frameRange.position, frameRange.position + frameRange.length);

						if (seedString != null) {

							seed = Long.parseLong(seedString);
						}

					}

					if (seed>0) {

						Long seq = OpenWebNetUtils.passwordFromSeed(seed, passwordInt);

						socket.write(String.format("*#%s##",seq.toString()) );

						commandTag = AHConstants.Session_Tag.TAG_ACK;

					}

					else {

						this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
						socket.disconnect();
					}

				}

				break;
			}

			case TAG_REQUEST_ACK:{

				// Either reply completes the head frame, because some commands answer with NACK.
				if (message.compareTo(ack) == 0 || message.compareTo(nack) == 0) {

					//response to the pending message, some commands return ACK, some NACK

					if (messagesToSend.size() > 0) {

						AHOpenWebNetMessage message2 = messagesToSend.get(0);

						// analyzeSentCommand runs only for Command-mode frames, and it runs before
						// the frame is removed.
						if (message2.mode == AHOpenWebNetMessageMode.OpenWebNetMessageModeCommand) {

							this.analyzeSentCommand(message2.message);

						}

						// The mode is saved before removal because, once the queue is empty, it
						// decides between closing the socket (LastCommand) and going Ready.
						AHOpenWebNetMessageMode messageMode = message2.mode;
						
						messagesToSend.remove(0);

						
						if (messagesToSend.size() > 0) {

							message2 = messagesToSend.get(0);
							Log.d(String.format("COMMAND -> (%s)", commandTag.toString()), message2.message);
							socket.write(message2.message);
							commandTag = AHConstants.Session_Tag.TAG_REQUEST_ACK;


						}

						//send command finished
						else {

							if (messageMode == AHOpenWebNetMessageMode.OpenWebNetMessageModeLastCommand) {

								//disconnect
								this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
								socket.disconnect();
							}
							else {

								//keep connection

								this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
							}

						}

					}

				}

				//message received, will be analyzed if required
				else {



					// Other frames received while waiting are status replies. They reach
					// analyzeReceivedStatus only when a Request heads the queue, and the queue
					// stays as it is until the ACK follows; with an empty queue they are ignored.
					if (messagesToSend.size() > 0) {

						AHOpenWebNetMessage message2 = messagesToSend.get(0);

						//the command has not been sent, analyze the reponse
						if (message2.mode == AHOpenWebNetMessageMode.OpenWebNetMessageModeRequest) {

							this.analyzeReceivedStatus(message);

						}

						//we are waiting for an ACK, the ACK is not arrived befor the response messages are arrived!!
						commandTag = AHConstants.Session_Tag.TAG_REQUEST_ACK;
					}


				}

				break;
			}



			case TAG_GATEWAY:{

				// Reached after the session frame when needGatewayType is true. An ACK sends the
				// gateway-type query; a challenge is answered and the tag stays TAG_GATEWAY for
				// the following ACK.
				if (message.compareTo(ack) == 0) {

					Log.d(String.format("COMMAND -> (%s)", commandTag.toString()), "*#13**15##");
					socket.write("*#13**15##");
					commandTag = AHConstants.Session_Tag.TAG_GATEWAY_ACK;


				}

				else if (message.compareTo(nack) == 0) {

					this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
					socket.disconnect();
				}

				else {
                    if(!isValidPassword(password)){
                        
                        this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
                        socket.disconnect();
                        
                        break;
                        
                    }
					// response seq
                    
                    int passwordInt =  Integer.parseInt(password);

					long seed=0; 

					AHRange startRange = new AHRange();
					AHRange endRange = new AHRange();


					startRange.position = message.indexOf("*#");
					startRange.length = 2;


					endRange.position = message.indexOf("##");
					endRange.length = 2;


					if (startRange.position != -1 && endRange.position != -1) {

						AHRange frameRange = new AHRange();
						frameRange.position = startRange.position + startRange.length;
						frameRange.length = endRange.position - startRange.position - startRange.length;



						String seedString = message.substring(frameRange.position, frameRange.position + frameRange.length);

						if (seedString != null) {

							seed = Long.parseLong(seedString);
						}

					}

					if (seed>0) {

						Long seq = OpenWebNetUtils.passwordFromSeed(seed, passwordInt);

						socket.write(String.format("*#%s##",seq.toString()) );

						commandTag = AHConstants.Session_Tag.TAG_GATEWAY;

					}

					else {

						this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting);
						socket.disconnect();
					}

				}

				break;
			}




			case TAG_GATEWAY_ACK:{

				// ACK and NACK are ignored here. The first other frame is taken as the
				// gateway-type reply, and the tag then becomes TAG_ACK so the next ACK starts the
				// queue.
				if (message.compareTo(ack) == 0) {


				}

				else if (message.compareTo(nack) == 0) {


				}

				//message received, will be analyzed if required
				else {

					this.analyzeGateway(message);

					commandTag = AHConstants.Session_Tag.TAG_ACK;

				}


				break;
			}

			default:
				break;
			}  
		}





	}
	@Override
	public void channelDisconnected(AHAsyncSocket socket) {
		

		// A drop while Ready or Busy triggers a reconnect, and one while Connecting or
		// Reconnecting becomes DisconnectedWithError, so a failed reconnect is not retried.
		// Disconnecting, set before each deliberate close here, ends in Disconnected; other states
		// are left unchanged.
		if (socket == monitor) {

			if (monitorStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady) {

				connect(monitor);
			}

			else if (monitorStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy) {

				connect(monitor);

			}

			else if (monitorStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusConnecting) {

				this.setMonitorStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnectedWithError);

			}

			else if (monitorStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting) {

				this.setMonitorStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnected);

			}

			else if (monitorStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReconnecting) {

				this.setMonitorStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnectedWithError);

			}

		}

		else if (socket == command) {

			// Unlike the public connect(), reconnecting here neither clears nor refills
			// messagesToSend, and isSendingLastCommand is left as it is.
			if (commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady) {

				connect(command);
			}

			else if (commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy) {

				connect(command);

			}

			else if (commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusConnecting) {

				this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnectedWithError);

			}

			else if (commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnecting) {

				this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnected);

			}

			else if (commandStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReconnecting) {

				this.setCommandStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnectedWithError);

			}

		}
		
	}
	@Override
	public void channelConnected(AHAsyncSocket socket) {
		
		
		// The monitor opens only after the command socket connects, and only if it is Disconnected
		// or DisconnectedWithError, so a command reconnect does not reopen a working monitor.
		if (socket == command) {

			if (this.needMonitor()) {

				if (monitorStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnected || monitorStatus == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusDisconnectedWithError) {

					this.connect(monitor);
				}
			}


		}
		
	}
	/**
	 * Socket errors reported here change no status; only channelDisconnected moves the state
	 * machine.
	 */
	@Override
	public void caughtException(AHAsyncSocket socket, String error) {



	
	}



}
