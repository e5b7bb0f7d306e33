/*
 * Reads the temperature of one external thermoregulation probe. Requests use the template
 * "*#4*<addr>*15#1##". The address comes from probe.address with leading zeros removed, then
 * right-padded with '0' to three characters, so "5" becomes "500". analyzeReceivedStatus decodes a
 * matching reply into a signed value with one decimal. setAcquiredTemperature stores the value and
 * notifies observers with code 7. getMessageAndAck gives the same request together with the reply
 * prefix it should be matched against.
 */
package com.quavotro.atmyhomelib.model;

import android.util.Pair;

import java.util.Arrays;

public class AHOpenWebNetConnectionThermoExternalProbe extends AHOpenWebNetBaseConnection {
	
	private AHThermoregulationExternalProbe probe = null;
	private Double acquiredTemperature = null;
	
	// COSTRUCTOR
	public AHOpenWebNetConnectionThermoExternalProbe(String in_hostAddress, String in_password, int in_port, AHThermoregulationExternalProbe in_probe) {
        super(in_hostAddress, in_password, in_port);
		this.probe = in_probe;
    }
	
	public Double getAcquiredTemperature() {
		return acquiredTemperature;
	}
	
	@Override
	protected void prepareMessagesToSend() {
		
		// Right padding, not left: probe.address "12" becomes "120", and "007" becomes "700".
		String realAddress = paddingString(String.format("%d", Integer.parseInt(probe.address)), 3, '0', false);

		String openWebNetTransmitProbeTemp = "*#4*%s*15#1##";
		String requestFrame = String.format(openWebNetTransmitProbeTemp, realAddress);
		addRequestToMessages(requestFrame);

	}
	
	public void requestTemperature()
	{
		String realAddress = paddingString(String.format("%d", Integer.parseInt(probe.address)), 3, '0', false);

		String openWebNetTransmitProbeTemp = "*#4*%s*15#1##";
		String requestFrame = String.format(openWebNetTransmitProbeTemp, realAddress);
		sendCommand(requestFrame);
	}

	public void setAcquiredTemperature (Double in_acquiredTemperature) {
		// A null input is always ignored. The first non-null value always notifies; after that,
		// only a value that differs by Double.compareTo does.
		if (acquiredTemperature != null) {
			if (in_acquiredTemperature != null && acquiredTemperature.compareTo(in_acquiredTemperature) != 0) {
				acquiredTemperature = in_acquiredTemperature;
		    	this.setChanged();
		        this.notifyObservers(new AHObserverMessage(7, this));		
			}
		} else {
			if (in_acquiredTemperature != null) {
				acquiredTemperature = in_acquiredTemperature;
		    	this.setChanged();
		        this.notifyObservers(new AHObserverMessage(7, this));		
			}
		}
		
	}
	
	/**
	 * Returns the input unchanged when it is null or already at least n characters long.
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
		String realAddress = paddingString(String.format("%d", Integer.parseInt(probe.address)), 3, '0', false);
		// With address "500", only frames starting with "*#4*500*15*1*" and ending in "##" are
		// decoded.
		frameToBeAnalized = String.format("*#4*%s*15*1*", realAddress);
		
		if (statusFrame.startsWith(frameToBeAnalized) && statusFrame.endsWith("##")) {
			String temperatureString = null;
			// The text between the prefix and the first "##" must split on "*" into exactly two
			// fields. The first field must be four characters: a sign digit, two integer digits
			// and a tenths digit.
			String dimWithValue = statusFrame.substring(frameToBeAnalized.length(), statusFrame.indexOf("##"));
			String[] dimwiths = dimWithValue.split("\\*");
			Double tmpAcquiredTemperature = null;

			if (dimwiths.length == 2) {
				temperatureString = dimwiths[0];
				if (temperatureString.length() == 4) {
					Double mantyssa = Double.parseDouble(temperatureString.substring(1, 3));
					Double decimal = Double.parseDouble(temperatureString.substring(3, 4));
					// "0215" decodes to 21.5 and "1052" to -5.2. A sign digit other than 0 or 1,
					// or any other shape, yields null, which keeps the previous reading; non-digit
					// characters make parseDouble throw.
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
	
	public static Pair<String, String> getMessageAndAck(AHThermoregulationExternalProbe prob) {
		String openWebNetTransmitProbeTemp = "*#4*%s*15#1##";
		String realAddress = paddingString(String.format("%d", Integer.parseInt(prob.address)), 3, '0', false);
		// The second element equals the prefix analyzeReceivedStatus looks for, so both must stay
		// in step.
		return new Pair<String, String> (String.format(openWebNetTransmitProbeTemp, realAddress), String.format("*#4*%s*15*1*", realAddress)); 
	}

}
