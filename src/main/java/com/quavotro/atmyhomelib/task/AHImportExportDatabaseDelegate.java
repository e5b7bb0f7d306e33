/*
 * Callbacks from AHExportDatabase: the boolean outcome after the task finishes, or a notice that
 * the user cancelled it.
 */
package com.quavotro.atmyhomelib.task;

public interface AHImportExportDatabaseDelegate {
	void onPostExecute(boolean done);
	void onCancelExecute();
}
