package com.quavotro.atmyhomelib.model;

/**
 * Connection that sends one stored raw frame, e.g. "*1*1*22##", as it is. Several frames in one
 * string are sent one per answer. The gateway's ACK or NACK sets the command status back to
 * Ready, which the observers receive as a status change.
 */
public class AHOpenWebNetConnectionCommand extends AHOpenWebNetBaseConnection {

	private String frame;

	public AHOpenWebNetConnectionCommand(String host, String frame, String password, int timeout) {
		super(host, password, timeout);
		this.frame = frame;
	}

	/**
	 * Returns false when the command session is not Ready, and nothing is sent.
	 */
	public boolean sendDeviceCommand() {
		return sendCommand(frame);
	}
}
