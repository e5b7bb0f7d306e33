/*
 * Stand-in for the outside library org.fourthline.cling.android (AndroidUpnpServiceConfiguration),
 * written for this project: the settings of the UPnP service, which subclasses may change in
 * AndroidUpnpServiceImpl.createConfiguration. The stand-in has none of its own.
 */
package org.fourthline.cling.android;

public class AndroidUpnpServiceConfiguration {
}
