package com.quavotro.atmyhomelib.model;

/**
 * Base class for all plant related model objects
 */
public abstract class AHPlantObject extends AHObjectEntity {

}
