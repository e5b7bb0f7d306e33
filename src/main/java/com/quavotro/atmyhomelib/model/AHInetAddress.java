/*
 * Mutable pair of a host name and a port, with neither value validated.
 */
package com.quavotro.atmyhomelib.model;

public class AHInetAddress {
    public String hostName;
    public int port;
}
