/*
 * Reads the temperature of one slave thermoregulation probe. Requests use the template
 * "*#4*<slave><zone>*0##". The zone is probe.address zero-padded to two digits, and the slave part
 * is probe.slave_address with leading zeros removed. For example, slave "1" with address "3" gives
 * "*#4*103*0##". analyzeReceivedStatus decodes a matching reply into a signed one-decimal value.
 * setAcquiredTemperature stores it and notifies observers with code 8 on change. getMessageAndAck
 * returns the request together with the reply prefix.
 */
package com.quavotro.atmyhomelib.model;

import android.util.Pair;

import java.util.Arrays;

public class AHOpenWebNetConnectionThermoSlaveProbe extends AHOpenWebNetBaseConnection {
	
	private AHThermoregulationSlaveProbe probe = null;
	private Double acquiredTemperature = null;
	
	// COSTRUCTOR
	public AHOpenWebNetConnectionThermoSlaveProbe(String in_hostAddress, String in_password, int in_port, AHThermoregulationSlaveProbe in_probe) {
        super(in_hostAddress, in_password, in_port);
		this.probe = in_probe;
    }
	
	public Double getAcquiredTemperature() {
		return acquiredTemperature;
	}
	
	@Override
	protected void prepareMessagesToSend() {
		
		// Both fields must parse as integers, or Integer.parseInt throws; address "3" becomes
		// "03", and slave "01" becomes "1".
		String realAddress = String.format("%02d", Integer.parseInt(probe.address));
		String realSlaveAddress =   String.format("%01d", Integer.parseInt(probe.slave_address));

		String openWebNetTransmitProbeTemp = "*#4*%s%s*0##";
		String requestFrame = String.format(openWebNetTransmitProbeTemp, realSlaveAddress, realAddress);
		addRequestToMessages(requestFrame);

	}
	
	public void requestTemperature()
	{
		String realAddress = String.format("%02d", Integer.parseInt(probe.address));
		String realSlaveAddress =  String.format("%01d", Integer.parseInt(probe.slave_address));

		String openWebNetTransmitProbeTemp = "*#4*%s%s*0##";
		String requestFrame = String.format(openWebNetTransmitProbeTemp, realSlaveAddress, realAddress);
		sendCommand(requestFrame);
	}

	public void setAcquiredTemperature (Double in_acquiredTemperature) {
		// A null input never replaces or clears the stored value. The first non-null value always
		// notifies, and later values notify only when Double.compareTo finds them different.
		if (acquiredTemperature != null) {
			if (in_acquiredTemperature != null && acquiredTemperature.compareTo(in_acquiredTemperature) != 0) {
				acquiredTemperature = in_acquiredTemperature;
		    	this.setChanged();
		        this.notifyObservers(new AHObserverMessage(8, this));		
			}
		} else {
			if (in_acquiredTemperature != null) {
				acquiredTemperature = in_acquiredTemperature;
		    	this.setChanged();
		        this.notifyObservers(new AHObserverMessage(8, this));		
			}
		}
		
	}
	
	/**
	 * Pads with in_padding to n characters, on the left or the right. Null or already long enough
	 * strings are returned as they are.
	 */
	public static String paddingString(String in_string, int n, char in_padding, boolean left) {
		String returnString = in_string;
		if (in_string != null) {
			int diff = n - in_string.length();
			if (diff > 0) {
				StringBuffer stringBuffer = new StringBuffer(in_string);
				char[] padding = new char[diff];
				Arrays.fill(padding, in_padding);
				if (left) 
					// add the padding to the left of the string
					stringBuffer.insert(0, padding);
				else 
					// add the padding to the right of the string
					stringBuffer.append(padding);
				returnString = stringBuffer.toString();
			}
		}
		return returnString;
	}

	@Override
	protected void analyzeReceivedStatus(String statusFrame) {
		String frameToBeAnalized = null;
		
		//Get the expected frame from the sent command
		String realAddress = String.format("%02d", Integer.parseInt(probe.address));
		String realSlaveAddress =  String.format("%01d", Integer.parseInt(probe.slave_address));
		
		// For slave "1" and address "3", the prefix is "*#4*103*0*", and the frame must also end
		// in "##".
		frameToBeAnalized = String.format("*#4*%s%s*0*", realSlaveAddress, realAddress);

		
		if (statusFrame.startsWith(frameToBeAnalized) && statusFrame.endsWith("##")) {
			String temperatureString = null;
			String dimWithValue = statusFrame.substring(frameToBeAnalized.length(), statusFrame.indexOf("##"));
			String[] dimwiths = dimWithValue.split("\\*");
			Double tmpAcquiredTemperature = null;

			// Unlike the external probe's reply, exactly one field is expected here. "0215" gives
			// 21.5 and "1052" gives -5.2; any other shape yields null and keeps the previous
			// reading.
			if (dimwiths.length == 1) {
				temperatureString = dimwiths[0];
				if (temperatureString.length() == 4) {
					Double mantyssa = Double.parseDouble(temperatureString.substring(1, 3));
					Double decimal = Double.parseDouble(temperatureString.substring(3, 4));
					Double fullTemperature = mantyssa + (decimal/10);
					if (temperatureString.charAt(0) == '0') {
						tmpAcquiredTemperature = fullTemperature.doubleValue();
					} else if (temperatureString.charAt(0) == '1')
					{
						tmpAcquiredTemperature = -fullTemperature.doubleValue();
					}
				}
			}
			setAcquiredTemperature(tmpAcquiredTemperature);
		}
		
	}

	@Override
	protected boolean needMonitor() {
		return true;
	}
	
	public static Pair<String, String> getMessageAndAck(AHThermoregulationSlaveProbe prob) {
		String openWebNetTransmitProbeTemp = "*#4*%s%s*0##";
		String realAddress = String.format("%02d", Integer.parseInt(prob.address));
		String realSlaveAddress =  String.format("%01d", Integer.parseInt(prob.slave_address));
		// The second element must stay equal to the prefix built in analyzeReceivedStatus, since
		// that is how the reply is recognised.
		return new Pair<String, String> (String.format(openWebNetTransmitProbeTemp, realSlaveAddress, realAddress), String.format("*#4*%s%s*0*", realSlaveAddress, realAddress)); 
	}

}
