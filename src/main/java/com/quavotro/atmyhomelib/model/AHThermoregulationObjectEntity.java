package com.quavotro.atmyhomelib.model;

/**
 * Abstract class for Thermoregulation application objects
 */
public abstract class AHThermoregulationObjectEntity extends AHPlantObject {

	
	
}
