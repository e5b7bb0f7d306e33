/*
 * Shared persisted base for switch-type devices. It stores the address string, interface, image,
 * radio, pul and page link, and keeps timing as an enum ordinal. ambient(), point(), group() and
 * general() each decode the same address string on demand; ambient() calls group() and general()
 * to rule out group and general addresses first.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * Base class for objects which model plant switch light, automation or command devices
 */
public class AHPlantObjectSwitchDevice extends AHPlantObject {
	
	@DatabaseField (columnName = "address", dataType = DataType.STRING)	public String address = new String();
	@DatabaseField							public String speechname;
	/**
	 * Saved as an ordinal; it must be set before getTiming is called, because a null value fails
	 * when unboxed.
	 */
	@DatabaseField 		private Integer timing;
	@DatabaseField (columnName = "interface")	public String inter = new String();
	@DatabaseField (columnName ="image", dataType = DataType.BYTE_ARRAY) public byte[] image;
    @DatabaseField             public Integer radio;
    @DatabaseField              public Integer pul;
    @DatabaseField             public Integer page_oid = null;

	
	public AHEntity.SwitchTiming getTiming() {		
		return AHEntity.SwitchTiming.values()[this.timing];
	}
	
	public void setTiming(AHEntity.SwitchTiming aTiming) {
		this.timing = aTiming.ordinal();
	}
	
	/**
	 * Example traces: "05" gives 5 (two digits in 0..10), "0312" gives 3, "11" gives null, and
	 * "#123" or "0000" give null because they are group or general addresses.
	 */
	public Integer ambient() {
		
		Integer ambient = null;
		
		if (group() == null && general() == false) {
			
			if (address.length() == 2 && Integer.parseInt(address) >= 0 && Integer.parseInt(address) <= 10) {
				
				String addressString = address.substring(0, 2);
				ambient = Integer.valueOf(addressString);
			}
			else if (address.length() == 4) {

				String addressString = address.substring(0, 2);
				ambient = Integer.valueOf(addressString);
			}
		}
		
		return ambient;
	}
	
	/**
	 * Takes the last two characters of any four-character address, e.g. "0312" gives 12; "#123"
	 * gives 23, since group addresses are not excluded.
	 */
	public Integer point() {
		
		Integer point = null;
		
		if (address.length() == 4) {
			String pointString = address.substring(2);
			point = Integer.valueOf(pointString);
		}
		return point;
	}
	
	/**
	 * Reads a group only from "#" followed by three characters, e.g. "#123" gives 123.
	 */
	public Integer group() {
		
		Integer group = null;
		
		if (address.startsWith("#") && address.length() == 4) {
			String groupString = address.substring(1);
			group = Integer.valueOf(groupString);
		}
		
		return group;
	}
	
	public Boolean general() {
		
		// Only the exact string "0000" counts as general.
		if (address.compareTo("0000") == 0) {
			return true;
		} 
		return false;
	}

}
