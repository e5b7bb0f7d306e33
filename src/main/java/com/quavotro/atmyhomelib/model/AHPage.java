package com.quavotro.atmyhomelib.model;

/**
 * Abstract base page
 */
public abstract class AHPage extends AHObjectEntity {
	
	
}
