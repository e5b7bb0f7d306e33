/*
 * Discovers services on the local network over multicast DNS and lists them so the user can pick
 * one to load a configuration from. On resume with Wi-Fi connected, a delayed Runnable starts a
 * background thread that registers a listener through the base class. Listener callbacks move
 * their adapter changes to the UI thread. While the adapter is empty, a progress layout replaces
 * the list. Tapping a service pushes AHConfigurationListActivity with a host:port string built
 * from the service's first address and its port.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.adapter.AHServiceAdapter;

import java.io.IOException;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class AHFindConfigurationActivity extends AHMulticastDNSActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds the delayed start of discovery so that onPause can cancel it.
     */
    Handler handler = new Handler();
    WifiManager.MulticastLock lock;
    private LinearLayout progressBarLayout;
    private ListView listView;
	/**
	 * The adapter is null until onActivityCreated, which is why updateLayout checks for null.
	 */
	private AHServiceAdapter arrayAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.import_configuration, container, false);

		listView = (ListView)v.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		progressBarLayout=(LinearLayout)v.findViewById(R.id.progress_bar_layout);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.Options);
		setLittleIcon(R.drawable.icon_down);
		
		arrayAdapter = new AHServiceAdapter(getContext(), R.layout.simple_list_item_1);
		listView.setAdapter(arrayAdapter);
		// The adapter starts empty, so the progress layout is shown until a service arrives.
		updateLayout();
	}
	
	private void setUp() {
		// The callbacks run off the UI thread, so every adapter change is posted through
		// runOnUiThread.
		ServiceListener serviceListener = new ServiceListener() {
			@Override
			public void serviceResolved(final ServiceEvent ev) {
			}

			@Override
			public void serviceRemoved(final ServiceEvent event) {
				final ServiceInfo info=event.getInfo();
				
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// When this exact info is not in the adapter, matching entries are found
						// by name and type instead.
						if (arrayAdapter.getPosition(info)<0) {
							for(int i=0; i<arrayAdapter.getCount(); i++) {
								final ServiceInfo e=(ServiceInfo)arrayAdapter.getItem(i);
								
								if(e.getName().compareTo(event.getName())==0 && e.getType().compareTo(event.getType())==0) {
									arrayAdapter.remove(e);
									arrayAdapter.notifyDataSetChanged();
								}
							}
						}else {
							arrayAdapter.remove(info);
							arrayAdapter.notifyDataSetChanged();
						}
						
						updateLayout();
					}
				});
			}

			@Override
			public void serviceAdded(ServiceEvent event) {
				// A service is listed only when its info resolves and has at least one host
				// address. onItemClick relies on that address.
				final ServiceInfo info = event.getDNS().getServiceInfo(event.getType(), event.getName());
				if (info == null || info.getHostAddresses().length == 0)
					return;
				
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Once the base class is closing, late additions are ignored.
						if(!isClosing) {
							setLittleIcon(R.drawable.icon_down);
							if(arrayAdapter.getPosition(info)<0) {
								arrayAdapter.add(info);
								arrayAdapter.notifyDataSetChanged();
							}
							
							updateLayout();
						}
					}
				});
			}
		};
		
	    try {
			createAndAddListener(serviceListener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty adapter shows the progress layout and hides the list. Any entries show the list
	 * instead.
	 */
	private void updateLayout() {
		if (arrayAdapter != null) {
			if (arrayAdapter.getCount() == 0) {
				progressBarLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				progressBarLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removes any pending delayed start, so discovery does not begin after the fragment has
		// paused.
		if(handler!=null)
			handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Discovery is scheduled only on Wi-Fi: one second after resume, on a new thread, so the
		// listener is registered off the UI thread.
		if(isConnected(getContext(), ConnectivityManager.TYPE_WIFI)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Thread t = new Thread() {
						public void run() {
							setUp();
						}
					};
					t.start();
				}
			}, 1000);
			
			setLittleIcon(R.drawable.icon_down);
		}else {
			setLittleIcon(R.drawable.icon_down);
		}
	}
	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    	ServiceInfo info=(ServiceInfo)listView.getItemAtPosition(position);
		// A service with host h and port 8080 gives HOST "h:8080".
		String host=info.getHostAddresses()[0] + ":" + info.getPort();
		
    	Bundle args = new Bundle();
        args.putString("HOST", host);
        
        mActivity.pushFragment(new AHConfigurationListActivity(), args);
    }
	
	@Override
	protected synchronized void close() {
        // If the base close leaves isClosing false, onResume runs again, which reschedules
        // discovery when Wi-Fi is connected.
        super.close();
        
        if(!isClosing)
        	onResume();
	}
}
