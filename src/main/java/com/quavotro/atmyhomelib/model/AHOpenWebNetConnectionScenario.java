/*
 * Builds and sends scenario frames starting with *0*, handling only the Start command; the other
 * commands send nothing and give false or null. The interface chooses between the short form and
 * the #4#interface form, with the same "00" test as the *15* builder.
 */
package com.quavotro.atmyhomelib.model;

import android.util.Pair;

public class AHOpenWebNetConnectionScenario extends AHOpenWebNetBaseConnection {

	public String address;
	public AHEntity.ScenarioMode mode;
	private String key;
	public String interf;
	
	public AHOpenWebNetConnectionScenario(String deviceIP, String interf, String address, 
			String password, 
			int socketTimeout, String scenarioKey) {
		super(deviceIP, password,socketTimeout);
		this.address = address;
		this.interf = interf;
		this.key = scenarioKey;
	}

	public boolean sendDeviceCommand(OpenWebNetScenarioCommand comando){

		String general_format = "";
		boolean success = false;
		
		if(interf.compareTo("00") == 0 )
			general_format = "*0*%s*%s##";
		else
			general_format = "*0*%s*%s#4#%s##";
		
		// Only the first two characters of the address count, padded to two digits, while the key
		// is inserted as is. For example, key "3", address "15" and interface "00" give
		// "*0*3*15##".
		String addressS = String.format("%02d", Integer.parseInt(address.substring(0,2)));
		
		switch(comando)
		{
		case OpenWebNetScenarioCommandStart:
			String buff = String.format(general_format, key, addressS, interf);
			success = sendCommand(buff);
			break;
			
		default:
			break;
		}
		return success;
	}
	
	public static Pair<String,String> getMessageAndAck(AHScenario s,Pair<OpenWebNetScenarioCommand,String> command)
	{
		String general_format = "";
		if(s.inter.compareTo("00") == 0 )
			general_format = "*0*%s*%s##";
		else
			general_format = "*0*%s*%s#4#%s##";
		
		String addressS = String.format("%02d", Integer.parseInt(s.address.substring(0,2)));
		
		String mess = "";
		switch (command.first){
		case OpenWebNetScenarioCommandStart:
			mess = String.format(general_format, s.key, addressS,s.inter);
			return new Pair<String,String> (mess,mess);

		default:
			return null;
		}
	}
	
	/**
	 * The commands shared by the three scenario connection classes, whose sendDeviceCommand and
	 * getMessageAndAck switch on this value.
	 */
	public enum OpenWebNetScenarioCommand {
		OpenWebNetScenarioCommandStart,
		OpenWebNetScenarioCommandStop,
		OpenWebNetScenarioCommandEnable,
		OpenWebNetScenarioCommandDisable
	}
}
