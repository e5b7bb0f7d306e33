/*
 * Tracks one lighting point through an OpenWebNet gateway connection and notifies observers when
 * its status changes. The constructor turns the configured address into realAddress. Every
 * outgoing frame carries realAddress, and incoming frames must match it exactly.
 * prepareMessagesToSend queues a status request. analyzeSentCommand forecasts status from a
 * command frame, and analyzeReceivedStatus reads status from a status frame; both end in
 * setDeviceStatus. When addressIsGroupForLightAutomation reports a group address, all four
 * overrides do nothing and monitoring is off. The static getStatusFrame and getMessageAndAck build
 * the same frames from an AHSwitch without needing a connection.
 */
package com.quavotro.atmyhomelib.model;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class AHOpenWebNetConnectionSwitch extends AHOpenWebNetBaseConnection {
	
	/**
	 * OpenWebNetLightCommandTo is only handled by getMessageAndAck, where the pair's second
	 * element supplies the raw value; sendDeviceCommand sends nothing for it and returns false.
	 */
	public static enum OpenWebNetLightCommand {
		OpenWebNetLightCommandOn,
		OpenWebNetLightCommandOff, 
		OpenWebNetLightCommandMore,
		OpenWebNetLightCommandLess,
		OpenWebNetLightCommandTo
	}
	/**
	 * For dimmers, received values 2 to 9 map onto the 10% steps On20 to On90, and both 1 and 10
	 * map to On.
	 */
	public static enum OpenWebNetLightStatus {
		OpenWebNetLightStatusUnknow,
		OpenWebNetLightStatusGroup,
		OpenWebNetLightStatusOff,
		OpenWebNetLightStatusOn10,
		OpenWebNetLightStatusOn20,
		OpenWebNetLightStatusOn30,
		OpenWebNetLightStatusOn40,
		OpenWebNetLightStatusOn50,
		OpenWebNetLightStatusOn60,
		OpenWebNetLightStatusOn70,
		OpenWebNetLightStatusOn80,
		OpenWebNetLightStatusOn90,
		OpenWebNetLightStatusOn
	}
	
	/**
	 * Set once by the constructor and compared as a plain string against the address of every
	 * decomposed frame; empty when the configured address fits none of the accepted shapes.
	 */
	private String realAddress;
	
	/**
	 * Starts as OpenWebNetLightStatusUnknow; changing it through setDeviceStatus is what triggers
	 * observer notification.
	 */
	public OpenWebNetLightStatus deviceStatus;
	public String address;
	/**
	 * An interface of "00" selects frames without an interface suffix; any other value is appended
	 * after "#4#". Incoming interfaces are compared as integers, so "01" and "1" match, and a
	 * non-numeric value makes Integer.parseInt throw.
	 */
	public String interf;
	public AHEntity.SwitchMode mode;
	public AHEntity.SwitchTiming timing;
	
	// COSTRUCTOR
	public AHOpenWebNetConnectionSwitch(String in_hostAddress, String in_password, int in_port, String in_interface, String in_address, AHEntity.SwitchMode in_mode, 
			AHEntity.SwitchTiming in_timing) {
        super(in_hostAddress, in_password, in_port);
        mode = in_mode;
		timing = in_timing;
        address = in_address;
        interf = in_interface;
        deviceStatus = OpenWebNetLightStatus.OpenWebNetLightStatusUnknow;
        
        //formating address
        realAddress = new String();
		
		// The branch order matters: "0000" would also pass the four-digit rule and give "00", so
		// it is caught first and becomes "0". A non-numeric two-character address makes
		// Integer.parseInt throw here.
		if (address.compareTo("0000") == 0) {
			realAddress = realAddress + "0";
		} else if (address.startsWith("#") && address.length() == 4) {
			// A "#" followed by three digits loses its leading zeros, so "#012" becomes "#12".
			realAddress = String.format("#%d", Integer.parseInt(address.substring(1)));
		} else if (address.length() == 2 && Integer.parseInt(address) >= 0 && Integer.parseInt(address) <= 10) {
			// Two-digit values from 00 to 10 are handled here, and substring(0, 2) is the whole
			// string. "10" becomes "100", "00" stays "00", and "05" becomes "5"; a value such as
			// "15" skips this branch and ends empty.
			if (address.substring(0, 2).compareTo("10") == 0) {
				realAddress = realAddress + "100";
			} else if (address.substring(0, 2).compareTo("00") == 0) {
				realAddress = realAddress + "00";
			} else {
				realAddress = String.format("%d", Integer.parseInt(address.substring(0, 2))); 
			}
		} else if (address.length() == 4) {
			// A four-digit address is split into two two-digit numbers, for example "0305" into 3
			// and 5.
			int amb = Integer.parseInt(address.substring(0, 2));
			int light = Integer.parseInt(address.substring(2));
			if (amb == 10) {
				// When the first field is 10, both fields keep full width, so "1003" stays "1003".
				realAddress = String.format("10%02d", light);
			} else if (light < 10) {
				// With a second field under 10, both fields lose their padding: "0305" becomes
				// "35" and "1203" becomes "123".
				realAddress = String.format("%d%d", amb, light);
			} else {
				// Otherwise both fields stay two digits wide, so "0312" stays "0312".
				realAddress = String.format("%02d%02d", amb, light); 
			}
		} else {
			// Anything else, such as a three-character address, leaves realAddress empty, and the
			// frames below are then built with an empty address.
			realAddress = "";
		}

    }
	
	@Override
	protected void prepareMessagesToSend() {

		String requestFrame;
		String openwebnetTransmit;

		// Queues one status request unless the address is a group. With realAddress "35",
		// interface "00" gives "*#1*35##" and interface "01" gives "*#1*35#4#01##". String.format
		// ignores the unused interf argument in the shorter template.
		if (!addressIsGroupForLightAutomation(address)) {

			if (interf.compareTo("00") == 0) {
				openwebnetTransmit = "*#%d*%s##";
			} else {
				openwebnetTransmit = "*#%d*%s#4#%s##";
			}

			requestFrame = String.format(openwebnetTransmit, 1, realAddress, interf);
			addRequestToMessages(requestFrame);
		}
	}

	@Override
	protected boolean needMonitor() {
		boolean returnValue = true;

		// Group addresses are not monitored, matching the fact that no status request is queued
		// for them.
		if (addressIsGroupForLightAutomation(address)) {
			returnValue = false;
		}
		return returnValue;
	}
	
	private void setDeviceStatus(OpenWebNetLightStatus in_status) {
        // Observers receive message code 0 only when the value really differs, so repeated
        // identical frames cause no notifications.
        if (deviceStatus != in_status) {
        	deviceStatus = in_status;
        	this.setChanged();
	        this.notifyObservers(new AHObserverMessage(0, this));
		}
	}

	//analyze sent command is used to forecast the status of the device
    @Override
    protected void analyzeSentCommand(String in_command) {
		boolean analyzedDecompositionSuccess;
		Map<String, String> translationMessageMap = new HashMap<String, String>();
		// Starting from the current status means any unmatched or failed frame leaves the status
		// unchanged, and the final setDeviceStatus call is then a no-op.
		OpenWebNetLightStatus foreCastStatus = deviceStatus;
    	String typeString;
		String valueString;
		String interfaceString;
    	String addressString;
    	
    	if (!addressIsGroupForLightAutomation(address)) {
        	if (in_command != null) {
        		// The map is expected to receive the keys type, value, interface and address that
        		// are read below.
        		analyzedDecompositionSuccess = decomposeCommandMessage(in_command, translationMessageMap);
        		if (analyzedDecompositionSuccess) {
        			typeString = translationMessageMap.get("type");
        			valueString = translationMessageMap.get("value");
        			interfaceString = translationMessageMap.get("interface");
        			addressString = translationMessageMap.get("address");
        			// A frame counts only if its type is "1", its address string equals
        			// realAddress exactly, and its interface is numerically equal to interf.
        			if ((typeString.compareTo("1") == 0) &&  (addressString.compareTo(realAddress) == 0) && (Integer.parseInt(interfaceString) == Integer.parseInt(interf))) {
            			// Dimmers forecast Off for 0 and On20 for 1, 30 or 31. Other switches
            			// forecast On for 1, On20 for 30 or 31, and Off for 0. A value such as 11,
            			// sent for a timed switch-on, matches no branch and leaves the status as
            			// it was.
            			if (mode == AHEntity.SwitchMode.LightModeDimmer) {
                			if (valueString.compareTo("0") == 0) {
                				foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOff;
						    }else if (valueString.compareTo("1") == 0) {
								foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn20;
						    }else if (valueString.compareTo("30") == 0) {
								foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn20;
						    }else if (valueString.compareTo("31") == 0) {
								foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn20;
						    }
            			} else {
                            if (valueString.compareTo("0") == 0) {
                            	foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOff;
                            }else if (valueString.compareTo("1") == 0) {
								foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
							}else if (valueString.compareTo("30") == 0) {
								foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn20;
							}else if (valueString.compareTo("31") == 0) {
								foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn20;
							}
            			}
        			}
        		}
        	}
        	// Also reached when in_command is null or cannot be decomposed; in that case the
        	// status is unchanged and nothing is notified.
        	setDeviceStatus(foreCastStatus);
    	}
    }
	
    @Override
    protected void analyzeReceivedStatus(String in_statusFrame) {
        boolean analyzedDecompositionSuccess;
        Map<String, String> translationMessageMap = new HashMap<String, String>();
		OpenWebNetLightStatus foreCastStatus = deviceStatus;
        String typeString;
        String valueString; 
        String interfaceString;
        String addressString; 
        
        
		if (!addressIsGroupForLightAutomation(address)) {
			analyzedDecompositionSuccess = decomposeStatusMessage(in_statusFrame, translationMessageMap);
			if (analyzedDecompositionSuccess) {
				typeString = translationMessageMap.get("type");
				valueString = translationMessageMap.get("value");
				interfaceString = translationMessageMap.get("interface");
				addressString = translationMessageMap.get("address");
				
				// The same type, address and interface filter as analyzeSentCommand, applied here
				// to a status frame.
				if ((typeString.compareTo("1") == 0) && (addressString.compareTo(realAddress) == 0) && (Integer.parseInt(interfaceString) == Integer.parseInt(interf))) {
					// For a dimmer, value "4" gives On40 and "10" gives On; values outside 0 to 10
					// keep the current status.
					if (mode == AHEntity.SwitchMode.LightModeDimmer) {
						if (valueString.compareTo("1") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("2") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn20;
						} else if (valueString.compareTo("3") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn30;
						} else if (valueString.compareTo("4") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn40;
						} else if (valueString.compareTo("5") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn50;
						} else if (valueString.compareTo("6") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn60;
						} else if (valueString.compareTo("7") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn70;
						} else if (valueString.compareTo("8") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn80;
						} else if (valueString.compareTo("9") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn90;
						} else if (valueString.compareTo("10") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("0") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOff;
						}
					} else {
						// A non-dimmer reports On for every value from 1 to 10 and Off for 0.
						if (valueString.compareTo("1") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("2") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("3") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("4") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("5") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("6") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("7") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("8") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("9") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("10") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOn;
						} else if (valueString.compareTo("0") == 0) {
							foreCastStatus = OpenWebNetLightStatus.OpenWebNetLightStatusOff;
						}
					}
				}
			}
			setDeviceStatus(foreCastStatus);
		}
    }

	/**
	 * Returns the result of sendCommand, or false when no frame is built. For example, On with
	 * LightTiming1m, interface "00" and realAddress "35" sends "*1*11*35##".
	 */
	public boolean sendDeviceCommand(OpenWebNetLightCommand in_command)
	{
		String realCommand;
		String openwebnetMessage;
		boolean returnValue = false;
		if (interf.compareTo("00") == 0) {
			openwebnetMessage = "*1*%s*%s##";
		} else {
			openwebnetMessage = "*1*%s*%s#4#%s##";
		}
		
		switch (in_command) {
	        case OpenWebNetLightCommandOn:
				// Each timing maps to a value from "11" to "18", and any other timing sends a
				// plain "1". Because this is a switch on an enum, a null timing throws
				// NullPointerException here.
				switch (timing) {
					case LightTiming1m:
						realCommand = "11";
						break;
					case LightTiming2m:
						realCommand = "12";
						break;
					case LightTiming3m:
						realCommand = "13";
						break;
					case LightTiming4m:
						realCommand = "14";
						break;
					case LightTiming5m:
						realCommand = "15";
						break;
					case LightTiming15m:
						realCommand = "16";
						break;
					case LightTiming30s:
						realCommand = "17";
						break;
					case LightTiming500ms:
						realCommand = "18";
						break;
					default:
						realCommand = "1";
						break;
				}
				openwebnetMessage = String.format(openwebnetMessage, realCommand, realAddress, interf);
		        returnValue = sendCommand(openwebnetMessage);
	            break;
	            
	        case OpenWebNetLightCommandOff:
	        	openwebnetMessage = String.format(openwebnetMessage, "0", realAddress, interf);
		        returnValue = sendCommand(openwebnetMessage);
	            break;
	            
	        case OpenWebNetLightCommandMore:
	        	// More and Less send the values 30 and 31, which analyzeSentCommand forecasts as
	        	// On20.
	        	openwebnetMessage = String.format(openwebnetMessage, "30", realAddress, interf);
		        returnValue = sendCommand(openwebnetMessage);
	            break;
	            
	        case OpenWebNetLightCommandLess:
	        	openwebnetMessage = String.format(openwebnetMessage, "31", realAddress, interf);
	        	returnValue = sendCommand(openwebnetMessage);
	            break;

	        default:
	            break;
	    }
	    
	    return returnValue;
	}
	
	/**
	 * Produces the same status request as prepareMessagesToSend, but from an AHSwitch; the address
	 * rules below must stay identical to the constructor's, or the frames would not match. Returns
	 * an empty string for group addresses.
	 */
	static public String getStatusFrame(AHSwitch sw) {
		
		String requestFrame = "";
		String openwebnetTransmit;
		if (!addressIsGroupForLightAutomation(sw.address)) {

			if (sw.inter.compareTo("00") == 0) {
				openwebnetTransmit = "*#%d*%s##";
			} else {
				openwebnetTransmit = "*#%d*%s#4#%s##";
			}
			// Mirrors the constructor's address normalization step for step, using sw.address.
			String realAddress = new String();
			if (sw.address.compareTo("0000") == 0) {
				realAddress = realAddress + "0";
			} else if (sw.address.startsWith("#") && sw.address.length() == 4) {
				realAddress = String.format("#%d", Integer.parseInt(sw.address.substring(1)));
			} else if (sw.address.length() == 2 && Integer.parseInt(sw.address) >= 0 && Integer.parseInt(sw.address) <= 10) {
				if (sw.address.substring(0, 2).compareTo("10") == 0) {
					realAddress = realAddress + "100";
				} else if (sw.address.substring(0, 2).compareTo("00") == 0) {
					realAddress = realAddress + "00";
				} else {
					realAddress = String.format("%d", Integer.parseInt(sw.address.substring(0, 2))); 
				}
			} else if (sw.address.length() == 4) {
				int amb = Integer.parseInt(sw.address.substring(0, 2));
				int light = Integer.parseInt(sw.address.substring(2));
				if (amb == 10) {
					realAddress = String.format("10%02d", light);
				} else if (light < 10) {
					realAddress = String.format("%d%d", amb, light);
				} else {
					realAddress = String.format("%02d%02d", amb, light); 
				}
			} else {
				realAddress = "";
			}

			requestFrame = String.format(openwebnetTransmit, 1, realAddress, sw.inter);
		}
		return requestFrame;

	}

	/**
	 * Returns the command frame together with the frame expected as acknowledgement; both strings
	 * are identical. Unlike getStatusFrame, there is no group-address check. A null command.first
	 * throws NullPointerException in the switch.
	 */
	public static Pair<String, String> getMessageAndAck(AHSwitch sw, Pair<OpenWebNetLightCommand, String> command) {
		String openwebnetMessage;
		Pair<String, String> returnValue = null;
		String realCommand;
		String realAddress = new String();
		if (sw.address.compareTo("0000") == 0) {
			realAddress = realAddress + "0";
		} else if (sw.address.startsWith("#") && sw.address.length() == 4) {
			realAddress = String.format("#%d", Integer.parseInt(sw.address.substring(1)));
		} else if (sw.address.length() == 2 && Integer.parseInt(sw.address) >= 0 && Integer.parseInt(sw.address) <= 10) {
			if (sw.address.substring(0, 2).compareTo("10") == 0) {
				realAddress = realAddress + "100";
			} else if (sw.address.substring(0, 2).compareTo("00") == 0) {
				realAddress = realAddress + "00";
			} else {
				realAddress = String.format("%d", Integer.parseInt(sw.address.substring(0, 2))); 
			}
		} else if (sw.address.length() == 4) {
			int amb = Integer.parseInt(sw.address.substring(0, 2));
			int light = Integer.parseInt(sw.address.substring(2));
			if (amb == 10) {
				realAddress = String.format("10%02d", light);
			} else if (light < 10) {
				realAddress = String.format("%d%d", amb, light);
			} else {
				realAddress = String.format("%02d%02d", amb, light); 
			}
		} else {
			realAddress = "";
		}
		if (sw.inter.compareTo("00") == 0) {
			openwebnetMessage = "*1*%s*%s##";
		} else {
			openwebnetMessage = "*1*%s*%s#4#%s##";
		}
		
		switch (command.first) {
	        case OpenWebNetLightCommandOn:
				// The timing comes from sw.getTiming() and maps to the same values as in
				// sendDeviceCommand.
				switch (sw.getTiming()) {
					case LightTiming1m:
						realCommand = "11";
						break;
					case LightTiming2m:
						realCommand = "12";
						break;
					case LightTiming3m:
						realCommand = "13";
						break;
					case LightTiming4m:
						realCommand = "14";
						break;
					case LightTiming5m:
						realCommand = "15";
						break;
					case LightTiming15m:
						realCommand = "16";
						break;
					case LightTiming30s:
						realCommand = "17";
						break;
					case LightTiming500ms:
						realCommand = "18";
						break;
					default:
						realCommand = "1";
						break;
				}
				returnValue = new Pair<String, String>(String.format(openwebnetMessage, realCommand, realAddress, sw.inter), String.format(openwebnetMessage, realCommand, realAddress, sw.inter));
	            break;
	            
	        case OpenWebNetLightCommandOff:
	        	returnValue = new Pair<String, String>(String.format(openwebnetMessage, "0", realAddress, sw.inter), String.format(openwebnetMessage, "0", realAddress, sw.inter));
	            break;
	            
	        case OpenWebNetLightCommandMore:
	        	returnValue = new Pair<String, String>(String.format(openwebnetMessage, "30", realAddress, sw.inter), String.format(openwebnetMessage, "30", realAddress, sw.inter));
	            break;
	            
	        case OpenWebNetLightCommandLess:
	        	returnValue = new Pair<String, String>(String.format(openwebnetMessage, "31", realAddress, sw.inter), String.format(openwebnetMessage, "31", realAddress, sw.inter));
	            break;

	        case OpenWebNetLightCommandTo:
	        	// command.second is inserted verbatim as the value field, so with realAddress "35"
	        	// and interface "00" a value of "5" gives "*1*5*35##".
	        	returnValue = new Pair<String, String>(String.format(openwebnetMessage, command.second, realAddress, sw.inter), String.format(openwebnetMessage, command.second, realAddress, sw.inter));
	            break;

	        default:
	            break;
	    }
	    
	    return returnValue;
	}

}
