package com.quavotro.atmyhomelib.service;

/**
 * Receives the broadcasts of AHOpenWebNetPlantConnection through AHOpenWebNetReceiver. Frame and
 * component calls carry only monitor frames, never gateway information "#13" frames.
 */
public interface AHOpenWebNetReceiverDelegate {
	/**
	 * Broadcast received that a new OWN frame has been received.
	 * @param frame Frame that has been received
	 */
	abstract void analyzeFrame(String frame);

	/**
	 * Broadcast received that an OWN frame has been received, split into its components.
	 * @param components Array of the components that have been received
	 */
	abstract void analyzeComponents(String[] components);

	/**
	 * Broadcast received that the status of the service has changed and what
	 * the new status is.
	 * @param status New status of the service
	 */
	abstract void statusDidChange(AHOpenWebNetPlantConnection.MHPlantStatus status);
}
