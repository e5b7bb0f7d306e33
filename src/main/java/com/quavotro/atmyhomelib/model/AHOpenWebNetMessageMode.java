/*
 * Lists the possible message modes; without an access modifier the enum is visible only inside
 * this package.
 */
package com.quavotro.atmyhomelib.model;

enum AHOpenWebNetMessageMode {
	OpenWebNetMessageModeUnknow,
	OpenWebNetMessageModeCommand,
	OpenWebNetMessageModeRequest,
	OpenWebNetMessageModeLastCommand
}
