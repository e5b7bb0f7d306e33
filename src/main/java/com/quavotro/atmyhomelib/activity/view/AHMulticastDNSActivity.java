/*
 * Base Options fragment that advertises or browses the "_imyhome._tcp" multicast DNS service using
 * JmDNS. Subclasses call createAndRegister to announce a service on port 5000, or
 * createAndAddListener to watch that service type; both first take a Wi-Fi multicast lock. onPause
 * sets isClosing and runs close on a new thread, and both create methods check the flag after
 * setting up, so a setup that finishes after pausing tears itself down again. Every method that
 * touches the lock, JmDNS or listener is synchronized on this fragment.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHBaseFragment;

import java.io.IOException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class AHMulticastDNSActivity extends AHBaseFragment {

    /**
     * Created and acquired by the first create call and released and cleared by close; it must
     * stay held while JmDNS runs so multicast packets get through.
     */
    WifiManager.MulticastLock lock;
    Handler handler = new Handler();
    private ServiceListener listener = null;
    protected boolean isClosing = false;
    /**
     * The registration type has no trailing dot, while the browse type below has one; both the add
     * and remove listener calls use typeSearch.
     */
    protected String type = "_imyhome._tcp.local";
    protected String typeSearch = "_imyhome._tcp.local.";

    protected synchronized void setListener(ServiceListener listener) {
	this.listener = listener;
    }

    protected synchronized ServiceListener getListener() {
	return this.listener;
    }

    private JmDNS jmdns = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	setTitle(R.string.Options);
	setLittleIcon(R.drawable.icon_opz);
	mActivity.subtitleView().setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
	isClosing = false;
	super.onResume();
    }

    @Override
    public void onPause() {
	isClosing = true;
	setLittleIcon(R.drawable.icon_opz);

	// Close JmDNS off the UI thread
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		close();
	    }
	}).start();
	super.onPause();
    }

    /**
     * Does nothing once the fragment has no context. The lock is acquired only when none exists,
     * so there is a single acquire for its single release in close.
     */
    protected synchronized void createAndRegister() throws IOException {
	if (getContext() != null) {
	    if (lock == null) {
		WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		lock = wifi.createMulticastLock("mylockthereturn");
		lock.setReferenceCounted(true);
		lock.acquire();
	    }
	    // Only one JmDNS instance exists at a time; a second call reuses it and does not register
	    // the service again.
	    if (jmdns == null) {
		jmdns = JmDNS.create();
		ServiceInfo serviceInfo = ServiceInfo.create(type, getString(R.string.app_name) + " " + Build.MODEL, 5000,
			"Configuration");
		jmdns.registerService(serviceInfo);
	    }
	    // If onPause ran while this call was setting up, everything just created is undone at
	    // once.
	    if (isClosing)
		close();
	}
    }

    protected synchronized void createAndAddListener(ServiceListener listener) throws IOException {
	if (getContext() != null) {
	    if (lock == null) {
		WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		lock = wifi.createMulticastLock("mylockthereturn2");
		lock.setReferenceCounted(true);
		lock.acquire();
	    }
	    // The listener is attached only when this call creates the instance. If JmDNS already
	    // exists, for example from createAndRegister, the given listener is neither added nor
	    // stored.
	    if (jmdns == null) {
		jmdns = JmDNS.create();
		jmdns.addServiceListener(typeSearch, listener);
		this.listener = listener;
	    }
	    if (isClosing)
		close();
	}
    }

    /**
     * Returns true only when an active network exists and its type equals networkType, for example
     * ConnectivityManager.TYPE_WIFI; with no active network it returns false.
     */
    public static boolean isConnected(Context context, int networkType) {
	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	return activeNetwork != null && activeNetwork.getType() == networkType;
    }

    /**
     * Nulling each field after use means repeated calls do nothing further. The listener is
     * removed before the services are unregistered and the instance is closed.
     */
    protected synchronized void close() {
	if (jmdns != null) {
	    if (listener != null) {
		jmdns.removeServiceListener(typeSearch, listener);
		listener = null;
	    }
	    jmdns.unregisterAllServices();
	    try {
		jmdns.close();
	    }
	    catch (IOException e) {
	    }
	    jmdns = null;
	}
	// Released only if held, because releasing a reference-counted lock more times than it was
	// acquired throws.
	if (lock != null && lock.isHeld())
	    lock.release();
	lock = null;

    }
}
