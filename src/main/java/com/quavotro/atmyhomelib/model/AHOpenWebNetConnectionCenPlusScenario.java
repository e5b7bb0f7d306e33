/*
 * Builds scenario frames of the form *25*21#key*2address## and either sends them over the base
 * connection or returns them for an AHScenario without sending. Both paths turn the address and
 * the first two characters of the chosen key into plain decimal numbers.
 */
package com.quavotro.atmyhomelib.model;

import android.util.Pair;

import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand;

public class AHOpenWebNetConnectionCenPlusScenario extends AHOpenWebNetBaseConnection
{
	private String keyEnable, keyStart,  keyStop,  keyDisable, interf, address;
	
	
	
	public AHOpenWebNetConnectionCenPlusScenario(String deviceIP, String address, String interf,
			String keyEnable, String keyStart, String keyStop, String keyDisable, String password, 
			int socketTimeout)
	{
		
		super(deviceIP, password,socketTimeout);
		this.interf = interf;
		this.address = address;
		this.keyEnable = keyEnable;
		this.keyStart = keyStart;
		this.keyStop = keyStop;
		this.keyDisable = keyDisable;
		
	}


	/**
	 * All four keys are parsed before the switch, so a key shorter than two characters or not
	 * numeric throws for every command, not just the one being sent. The result stays false unless
	 * a case runs sendCommand.
	 */
	public boolean sendDeviceCommand(OpenWebNetScenarioCommand comando){

		boolean success = false;
		String general_format = "*25*21#%s*2%s##";

		// %d drops leading zeros. For example, address "07" becomes "7" and a keyStart beginning
		// "05" becomes "5", so Start sends "*25*21#5*27##".
		String addressS = String.format("%d", Integer.parseInt(address));
	
		String keyEnableS = String.format("%d", Integer.parseInt(keyEnable.substring(0,2)));
		String keyStartS = String.format("%d", Integer.parseInt(keyStart.substring(0,2)));
		String keyStopS = String.format("%d", Integer.parseInt(keyStop.substring(0,2)));
		String keyDisableS = String.format("%d", Integer.parseInt(keyDisable.substring(0,2)));
		switch (comando){
		case OpenWebNetScenarioCommandEnable:
			String buff = String.format(general_format, keyEnableS, addressS, interf);
			success = sendCommand(buff);
			break;
			
		case OpenWebNetScenarioCommandStart:
			String buff1 = String.format(general_format, keyStartS, addressS, interf);
			success = sendCommand(buff1);
			break;
			
		case OpenWebNetScenarioCommandStop:
			String buff2 = String.format(general_format, keyStopS, addressS, interf);
			success = sendCommand(buff2);
			break;
			
		case OpenWebNetScenarioCommandDisable:
			String buff3 = String.format(general_format, keyDisableS, addressS, interf);
			success = sendCommand(buff3);
			break;	
			
		default:
			break;
		}
		
		return success;
	}
	
	/**
	 * Builds the same frame as sendDeviceCommand, but from an AHScenario. The returned pair holds
	 * the frame as both the message and the expected acknowledgement. The command's second element
	 * is never read, and the default branch returns null.
	 */
	public static Pair<String,String> getMessageAndAck(AHScenario s,Pair<OpenWebNetScenarioCommand,String> command)
	{
		String general_format = "*25*21#%s*2%s##";
		String addressS = String.format("%d",Integer.parseInt(s.address));
		
		String keyEnableS = String.format("%d", Integer.parseInt(s.keyEnable.substring(0,2)));
		String keyStartS = String.format("%d", Integer.parseInt(s.keyStart.substring(0,2)));
		String keyStopS = String.format("%d", Integer.parseInt(s.keyStop.substring(0,2)));
		String keyDisableS = String.format("%d", Integer.parseInt(s.keyDisable.substring(0,2)));

		switch (command.first){
		case OpenWebNetScenarioCommandEnable:
			String mess = String.format(general_format, keyEnableS, addressS, s.inter);
			return new Pair<String,String> (mess,mess);
		case OpenWebNetScenarioCommandStart:
			String mess2 = String.format(general_format, keyStartS, addressS, s.inter);
			return new Pair<String,String> (mess2,mess2);
		case OpenWebNetScenarioCommandStop:
			String mess3 = String.format(general_format, keyStopS, addressS, s.inter);
			return new Pair<String,String> (mess3,mess3);
		case OpenWebNetScenarioCommandDisable:
			String mess4 = String.format(general_format, keyDisableS, addressS, s.inter);
			return new Pair<String,String> (mess4,mess4);	
		default:
			return null;
		}
	}
	
}
