/*
 * Base for thermoregulation objects with an address string, decoding it digit by digit. ambient()
 * and point() both read the same address, and lengths other than 1 or 2 give null.
 */
package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Abstract class for addressed thermoregulation objects
 */
public abstract class AHThermoregulationObject extends AHThermoregulationObjectEntity {

	@DatabaseField	public String address = new String();
	
	/**
	 * Only a two-character address yields an ambient, its first digit, e.g. "35" gives 3.
	 */
	public Integer ambient() {
		
		Integer ambient = null;
		if (address.length() == 2) {
			String addressString = address.substring(0, 1);
			ambient = Integer.valueOf(addressString);
		}
		return ambient;
	}
	
	/**
	 * A single character gives the point directly, e.g. "7" gives 7, and two characters give the
	 * second digit, e.g. "35" gives 5. Non-digits throw NumberFormatException.
	 */
	public Integer point() {
		
		Integer point = null;
		
		if (address.length() == 1) {
			String pointString = address;
			point = Integer.valueOf(pointString);
		}
		else if (address.length() == 2) {
			String pointString = address.substring(1, 2);
			point = Integer.valueOf(pointString);
		}
		return point;
	}
}
