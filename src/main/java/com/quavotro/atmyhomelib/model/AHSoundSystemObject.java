package com.quavotro.atmyhomelib.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base sound system model object
 */
public abstract class AHSoundSystemObject extends AHPlantObject {

	/**
	 * Address column shared by the ambient and amplifier tables.
	 */
	@DatabaseField 	public String address = new String();
}
