/*
 * A Cling Android UPnP service whose configuration is an anonymous subclass with no overrides, so
 * every default setting applies.
 */
package com.quavotro.atmyhomelib.service.upnp;

import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;

public class AHBrowserUpnpService extends AndroidUpnpServiceImpl {

    @Override
    protected AndroidUpnpServiceConfiguration createConfiguration() {
        // Uses the default configuration
        return new AndroidUpnpServiceConfiguration() {
        };
    }
}
