/*
 * Builds scenario frames starting with *15* and either sends them through the base connection or
 * returns them for an AHScenario without sending. Interface "00" gives *15*key*address##, and any
 * other interface appends #4#interface. The address and keys are cut to their first two characters
 * and padded back to two digits.
 */
package com.quavotro.atmyhomelib.model;

import android.util.Pair;

import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand;

public class AHOpenWebNetConnectionImprovedScenario extends AHOpenWebNetBaseConnection
{
	private String keyEnable, keyStart, keyStop, keyDisable, interf, address;

	public AHOpenWebNetConnectionImprovedScenario(String deviceIP, String address,
			String interf, String keyEnable, String keyStart, String keyStop,
			String keyDisable, String password, int socketTimeout) 
	{
		super(deviceIP, password, socketTimeout);
		this.interf = interf;
		this.address = address;
		this.keyEnable = keyEnable;
		this.keyStart = keyStart;
		this.keyStop = keyStop;
		this.keyDisable = keyDisable;
	}

	public boolean sendDeviceCommand(OpenWebNetScenarioCommand comando){

		String general_format = "";
		boolean success = false;

		// compareTo returns 0 only for the exact string "00", so "0" or " 00" take the extended
		// form with #4#.
		if(interf.compareTo("00") == 0 )
			general_format = "*15*%s*%s##";
		else
			general_format = "*15*%s*%s#4#%s##";

		// %02d keeps two digits, so address "0712" becomes "07". With keyStart "03" and interface
		// "05", Start sends "*15*03*07#4#05##"; with interface "00" it sends "*15*03*07##".
		String addressS = String.format("%02d", Integer.parseInt(address.substring(0,2)));
		// Every key is parsed up front, so one malformed key (shorter than two characters or not
		// numeric) makes every command throw.
		String keyEnableS = String.format("%02d", Integer.parseInt(keyEnable.substring(0,2)));
		String keyStartS = String.format("%02d", Integer.parseInt(keyStart.substring(0,2)));
		String keyStopS = String.format("%02d", Integer.parseInt(keyStop.substring(0,2)));
		String keyDisableS = String.format("%02d", Integer.parseInt(keyDisable.substring(0,2)));
		switch (comando){
		case OpenWebNetScenarioCommandEnable:
			// In the "00" format the third argument has no placeholder, and String.format ignores
			// it.
			String buff = String.format(general_format, keyEnableS, addressS, interf);
			success = sendCommand(buff);
			break;

		case OpenWebNetScenarioCommandStart:
			String buff1 = String.format(general_format, keyStartS, addressS,interf);
			success = sendCommand(buff1);
			break;

		case OpenWebNetScenarioCommandStop:
			String buff2 = String.format(general_format, keyStopS, addressS,interf);
			success = sendCommand(buff2);    			
			break;

		case OpenWebNetScenarioCommandDisable:
			String buff3 = String.format(general_format, keyDisableS, addressS,interf);
			success = sendCommand(buff3);    			
			break;	

		default:
			break;
		}

		// The result is false when no case sends; otherwise it is whatever sendCommand reports.
		return success;
	}

	/**
	 * Mirrors sendDeviceCommand for a stored AHScenario. The returned pair repeats the frame as
	 * message and acknowledgement, and the default branch returns null.
	 */
	public static Pair<String,String> getMessageAndAck(AHScenario s,Pair<OpenWebNetScenarioCommand,String> command)
	{
		String general_format = "";

		if(s.inter.compareTo("00") == 0 )
			general_format = "*15*%s*%s##";
		else
			general_format = "*15*%s*%s#4#%s##";

		String addressS = String.format("%02d", Integer.parseInt(s.address.substring(0,2)));
		String keyEnableS = String.format("%02d", Integer.parseInt(s.keyEnable.substring(0,2)));
		String keyStartS = String.format("%02d", Integer.parseInt(s.keyStart.substring(0,2)));
		String keyStopS = String.format("%02d", Integer.parseInt(s.keyStop.substring(0,2)));
		String keyDisableS = String.format("%02d", Integer.parseInt(s.keyDisable.substring(0,2)));
		

		switch (command.first){
		case OpenWebNetScenarioCommandEnable:
			String mess = String.format(general_format, keyEnableS, addressS, s.inter);
			return new Pair<String,String> (mess,mess);
		case OpenWebNetScenarioCommandStart:
			String mess2 = String.format(general_format, keyStartS, addressS,s.inter);
			return new Pair<String,String> (mess2,mess2);

		case OpenWebNetScenarioCommandStop:
			String mess3 = String.format(general_format, keyStopS, addressS,s.inter);
			return new Pair<String,String> (mess3,mess3);  			

		case OpenWebNetScenarioCommandDisable:
			String mess4 = String.format(general_format, keyDisableS, addressS,s.inter);
			return new Pair<String,String> (mess4,mess4); 
		default:
			return null;
		}
	}
}
