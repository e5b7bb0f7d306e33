/*
 * Controls and tracks one OpenWebNet automation device that has up, down and stop or timed-on
 * states. The constructor converts the configured address once into its wire form. The base
 * connection then drives the methods below: it builds the status request, parses echoed commands
 * and status replies for this device, and gets notified through setDeviceStatus whenever the state
 * changes. When addressIsGroupForLightAutomation is true for the address, the status request,
 * monitoring and parsing are all skipped. The static getMessageAndAck builds the same command
 * frames from an AHAutomation without needing a connection.
 */
package com.quavotro.atmyhomelib.model;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class AHOpenWebNetConnectionAutomation extends AHOpenWebNetBaseConnection {
	
	public enum OpenWebNetAutomationCommand {
		OpenWebNetAutomationCommandStopOff,
		OpenWebNetAutomationCommandUpOn,
		OpenWebNetAutomationCommandDown
	}
	
	public enum OpenWebNetAutomationStatus {
		OpenWebNetAutomationStatusUnknow,
		OpenWebNetAutomationStatusUp,
		OpenWebNetAutomationStatusDown,
		OpenWebNetAutomationStatusStop
	}
	
	public AHEntity.AutomationMode	mode;
	public AHEntity.SwitchTiming	timing;
	public OpenWebNetAutomationStatus deviceStatus;
	public String address;
	public String interf;
	/**
	 * Wire form of address, computed in the constructor; it is used both in outgoing frames and to
	 * match the address field of incoming ones.
	 */
	private String realAddress;
	
	public AHOpenWebNetConnectionAutomation(String host, String password, int timeout, String interf, String address, AHEntity.AutomationMode mode, AHEntity.SwitchTiming timing) {
		super(host, password, timeout);
		this.mode = mode;
		this.address = address;
		this.interf = interf;
		this.timing = timing;
		deviceStatus = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUnknow;
		
		// Conversion examples: "0000" gives "0" and "#005" gives "#5". For two-digit values from
		// 00 to 10, "10" gives "100", "00" stays "00" and "07" gives "7". For four digits, ambient
		// 10 keeps a padded point ("1005"), a point below 10 drops padding ("0305" gives "35"),
		// and any other point stays padded ("0312"). Anything else gives "". A two-character
		// address that is not a number throws NumberFormatException in the length-2 test.
		realAddress = new String();
		if (address.compareTo("0000") == 0)
			realAddress = realAddress + "0";
		else if (address.startsWith("#") && address.length() == 4) {
			realAddress = String.format("#%d", Integer.parseInt(address.substring(1)));
		}
			
		else if (address.length() == 2 && Integer.parseInt(address)>=0 && Integer.parseInt(address)<=10) {
			if (address.substring(0, 2).compareTo("10") == 0)
				realAddress = realAddress + "100";
			else if (address.substring(0, 2).compareTo("00") == 0)
				realAddress = realAddress + "00";
			else
				realAddress = String.format("%d", Integer.parseInt(address.substring(0, 2)));
		}
		else if (address.length() == 4) {
			int ambient = Integer.parseInt(address.substring(0, 2));
			int point = Integer.parseInt(address.substring(2));
			if (ambient == 10)
				realAddress = String.format("10%02d", point);
			else {
				if (point < 10)
					realAddress = String.format("%d%d", ambient, point);
				else
					realAddress = String.format("%02d%02d", ambient, point);
			}
		}
		else realAddress = "";
	}
	
	@Override
	protected void prepareMessagesToSend() {
		if (!addressIsGroupForLightAutomation(address)) {
			// Status request "*#type*where##", extended with "#4#interface" when interf is not
			// "00". For example, type "2", realAddress "35" and interf "01" give "*#2*35#4#01##".
			// For "00", String.format ignores the unused interf argument.
			String command = "*#%s*%s##";
			if (interf.compareTo("00") != 0)
				command = "*#%s*%s#4#%s##";
			addRequestToMessages(String.format(command, getTypeForMode(mode), realAddress, interf));
		}
	}

	@Override
	protected boolean needMonitor() {
		return !addressIsGroupForLightAutomation(address);
	}
	
	/**
	 * Observers are notified only when the value actually differs, so repeated identical reports
	 * raise no notification.
	 */
	private void setDeviceStatus(AHOpenWebNetConnectionAutomation.OpenWebNetAutomationStatus newDeviceStatus) {
		if (deviceStatus != newDeviceStatus) {
			deviceStatus = newDeviceStatus;
			setChanged();
			notifyObservers(new AHObserverMessage(2, this));
		}
	}
	
	@Override
	protected void analyzeSentCommand(String sentCommand) {
		// Starting from the current state means an unparsable or unrelated command leaves the
		// status unchanged, and setDeviceStatus then does nothing.
		OpenWebNetAutomationStatus newState = deviceStatus;
		if (!addressIsGroupForLightAutomation(address)) {
			if (sentCommand != null) {
				Map<String, String> dictionary = new HashMap<String, String>();
				if (decomposeCommandMessage(sentCommand, dictionary)) {
					String type = dictionary.get("type");
					String value = dictionary.get("value");
					String intf = dictionary.get("interface");
					String addr = dictionary.get("address");
					// Only frames for this device count: the type must match the mode and the
					// address must match the wire form. The interface is compared numerically, so
					// "1" and "01" are equal.
					if (type.compareTo(getTypeForMode(mode)) == 0 && addr.compareTo(realAddress) == 0 && Integer.parseInt(intf) == Integer.parseInt(interf)) {
						// Value 0 means stop and 2 means down. Both 1 and the timed-on values 11
						// to 18 (the ones sendDeviceCommand emits) mean up. Any other value keeps
						// the previous state.
						if (value.compareTo("0") == 0)
							newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusStop;
						else if (value.compareTo("1") == 0)
							newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUp;
						else if (value.compareTo("11") == 0)
							newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUp;
						else if (value.compareTo("12") == 0)
							newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUp;
						else if (value.compareTo("13") == 0)
							newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUp;
						else if (value.compareTo("14") == 0)
							newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUp;
						else if (value.compareTo("15") == 0)
							newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUp;
						else if (value.compareTo("16") == 0)
							newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUp;
						else if (value.compareTo("17") == 0)
							newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUp;
						else if (value.compareTo("18") == 0)
							newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUp;
						else if (value.compareTo("2") == 0)
							newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusDown;
					}
				}
			}
			setDeviceStatus(newState);
		}
	}
	
	/**
	 * Mode-to-type rule: fan, irrigation, controlled and lock use type "1", and every other mode
	 * uses "2". Requests, commands and frame matching all rely on this mapping.
	 */
	private static String getTypeForMode(AHEntity.AutomationMode mode) {
		String type = "2";
		if (mode == AHEntity.AutomationMode.AutomationModeFan || 
				mode == AHEntity.AutomationMode.AutomationModeIrrigation || 
				mode == AHEntity.AutomationMode.AutomationModeControlled || 
				mode == AHEntity.AutomationMode.AutomationModeLock)
			type = "1";
		return type;
	}
	
	@Override
	protected void analyzeReceivedStatus(String message) {
		OpenWebNetAutomationStatus newState = deviceStatus;
		if (!addressIsGroupForLightAutomation(address)) {
			Map<String, String> dictionary = new HashMap<String, String>();
			if (decomposeStatusMessage(message, dictionary)) {
				String type = dictionary.get("type");
				String value = dictionary.get("value");
				String intf = dictionary.get("interface");
				String addr = dictionary.get("address");
				if (type.compareTo(getTypeForMode(mode)) == 0 && addr.compareTo(realAddress) == 0 && Integer.parseInt(intf) == Integer.parseInt(interf)) {
					// Status replies recognise only 1, 2 and 0. A timed value such as 12 arriving
					// here leaves the state unchanged.
					if (value.compareTo("1") == 0)
						newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUp;
					else if (value.compareTo("2") == 0)
						newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusDown;
					else if (value.compareTo("0") == 0)
						newState = OpenWebNetAutomationStatus.OpenWebNetAutomationStatusStop;
				}
			}
			setDeviceStatus(newState);
		}
	}

	/**
	 * Builds "*type*value*where##", or the "#4#interface" variant, and returns the result of
	 * sendCommand. For example, Down with type "2", realAddress "35" and interf "00" sends
	 * "*2*2*35##".
	 */
	public boolean sendDeviceCommand(OpenWebNetAutomationCommand command) {
		String string = "*%s*%s*%s##";
		boolean result = false;
		if (interf.compareTo("00") != 0)
			string = "*%s*%s*%s#4#%s##";
		switch (command) {
		case OpenWebNetAutomationCommandDown:
			result = sendCommand(String.format(string, getTypeForMode(mode), "2", realAddress, interf));
			break;
		case OpenWebNetAutomationCommandStopOff:
			result = sendCommand(String.format(string, getTypeForMode(mode), "0", realAddress, interf));
			break;
		// For the four type-1 modes, "on" carries the timing code: 30s→17, 1m→11, 2m→12, 3m→13,
		// 4m→14, 5m→15, 15m→16, 500ms→18. Any other timing keeps plain "1". For example, fan mode
		// with LightTiming2m, realAddress "7" and interf "00" sends "*1*12*7##". Other modes
		// always send value "1".
		case OpenWebNetAutomationCommandUpOn:
			if (mode == AHEntity.AutomationMode.AutomationModeFan || 
					mode == AHEntity.AutomationMode.AutomationModeIrrigation || 
					mode == AHEntity.AutomationMode.AutomationModeControlled || 
					mode == AHEntity.AutomationMode.AutomationModeLock) {
				String wt = "1";
				switch (timing) {
				case LightTiming30s:
					wt = "17";
					break;
				case LightTiming1m:
					wt = "11";
					break;
				case LightTiming2m:
					wt = "12";
					break;
				case LightTiming3m:
					wt = "13";
					break;
				case LightTiming4m:
					wt = "14";
					break;
				case LightTiming5m:
					wt = "15";
					break;
				case LightTiming15m:
					wt = "16";
					break;
				case LightTiming500ms:
					wt = "18";
					break;
				default:
					break;
				}
				result = sendCommand(String.format(string, getTypeForMode(mode), wt, realAddress, interf));
			}
			else result = sendCommand(String.format(string, getTypeForMode(mode), "1", realAddress, interf));
		// The UpOn case runs into this default, which only breaks, so the result already set by
		// sendCommand is kept.
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Static counterpart of the constructor and sendDeviceCommand, working from the AHAutomation's
	 * address, inter, mode and timing. The returned pair holds the frame to send and the frame
	 * expected back, and here they are the same string.
	 */
	public static Pair<String, String> getMessageAndAck(AHAutomation aut, Pair<OpenWebNetAutomationCommand, String> command) {
		String realAddr = new String();
		if (aut.address.compareTo("0000") == 0)
			realAddr = realAddr + "0";
		else if (aut.address.startsWith("#") && aut.address.length() == 4) {
			realAddr = String.format("#%d", Integer.parseInt(aut.address.substring(1)));
		}
			
		else if (aut.address.length() == 2 && Integer.parseInt(aut.address)>=0 && Integer.parseInt(aut.address)<=10) {
			if (aut.address.substring(0, 2).compareTo("10") == 0)
				realAddr = realAddr + "100";
			else if (aut.address.substring(0, 2).compareTo("00") == 0)
				realAddr = realAddr + "00";
			else
				realAddr = String.format("%d", Integer.parseInt(aut.address.substring(0, 2)));
		}
		else if (aut.address.length() == 4) {
			int ambient = Integer.parseInt(aut.address.substring(0, 2));
			int point = Integer.parseInt(aut.address.substring(2));
			if (ambient == 10)
				realAddr = String.format("10%02d", point);
			else {
				if (point < 10)
					realAddr = String.format("%d%d", ambient, point);
				else
					realAddr = String.format("%02d%02d", ambient, point);
			}
		}
		else realAddr = "";

		// Same frame templates and value codes as sendDeviceCommand, so the message built here
		// matches what a live connection would send.
		String string = "*%s*%s*%s##";
		Pair<String, String> retValue = null;
		if (aut.inter.compareTo("00") != 0)
			string = "*%s*%s*%s#4#%s##";
		switch (command.first) {
		case OpenWebNetAutomationCommandDown:
			String message = String.format(string, getTypeForMode(aut.getMode()), "2", realAddr, aut.inter);
			retValue = new Pair<String, String>(message, message);
			break;
		case OpenWebNetAutomationCommandStopOff:
			String sm = String.format(string, getTypeForMode(aut.getMode()), "0", realAddr, aut.inter);
			retValue = new Pair<String, String>(sm, sm);
			break;
		case OpenWebNetAutomationCommandUpOn:
			if (aut.getMode() == AHEntity.AutomationMode.AutomationModeFan || 
					aut.getMode() == AHEntity.AutomationMode.AutomationModeIrrigation || 
					aut.getMode() == AHEntity.AutomationMode.AutomationModeControlled || 
					aut.getMode() == AHEntity.AutomationMode.AutomationModeLock) {
				String wt = "1";
				switch (aut.getTiming()) {
				case LightTiming30s:
					wt = "17";
					break;
				case LightTiming1m:
					wt = "11";
					break;
				case LightTiming2m:
					wt = "12";
					break;
				case LightTiming3m:
					wt = "13";
					break;
				case LightTiming4m:
					wt = "14";
					break;
				case LightTiming5m:
					wt = "15";
					break;
				case LightTiming15m:
					wt = "16";
					break;
				case LightTiming500ms:
					wt = "18";
					break;
				default:
					break;
				}
				String s = String.format(string, getTypeForMode(aut.getMode()), wt, realAddr, aut.inter);
				retValue = new Pair<String, String>(s, s);
			}
			else {
				String m = String.format(string, getTypeForMode(aut.getMode()), "1", realAddr, aut.inter);
				retValue = new Pair<String, String>(m, m);
			}
		default:
			break;
		}
		return retValue;
	}
	
}
