package com.quavotro.atmyhomelib.activity.upnp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHBaseListFragment;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.service.upnp.AHBrowserUpnpService;
import com.quavotro.atmyhomelib.util.AHConstants;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

/**
 * Lists the gateways that the UPnP service finds on the LAN. A pick writes the gateway's host into
 * the plant handed over by AHPlantConfig (the activity's entity) and goes back to it.
 */
public class AHBrowseUpnpActivity extends AHBaseListFragment {
	private ArrayAdapter<AndroidUpnpServiceImpl.Device> adapter;
	private AndroidUpnpServiceImpl.UpnpBinder upnpBinder;
	private boolean bound = false;
	private Handler handler = new Handler();

	// Devices may be added from any thread, so the list is changed on the UI thread.
	private AndroidUpnpServiceImpl.DeviceListener deviceListener = new AndroidUpnpServiceImpl.DeviceListener() {
		@Override
		public void deviceAdded(final AndroidUpnpServiceImpl.Device device) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					adapter.add(device);
				}
			});
		}
	};

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			upnpBinder = (AndroidUpnpServiceImpl.UpnpBinder) service;
			adapter.clear();
			adapter.addAll(upnpBinder.getDevices());
			upnpBinder.addListener(deviceListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			upnpBinder = null;
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The new-plant flow asks for no icon.
		if ((getArguments() == null) || !getArguments().getBoolean(AHConstants.DISABLE_ICON, false)) {
			setLittleIcon(R.drawable.icon_imp);
		}
		setTitle(R.string.Plants);

		adapter = new ArrayAdapter<AndroidUpnpServiceImpl.Device>(getContext(), android.R.layout.simple_list_item_1);
		setListAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		bound = getActivity().bindService(new Intent(getActivity(), AHBrowserUpnpService.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (upnpBinder != null) {
			upnpBinder.removeListener(deviceListener);
			upnpBinder = null;
		}
		if (bound) {
			getActivity().unbindService(connection);
			bound = false;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		AHPlant plant = (AHPlant) mActivity.getEntity();
		if (plant == null) {
			plant = new AHPlant();
		}
		plant.hostname = adapter.getItem(position).getHost();
		// AHPlantConfig takes the plant back from the entity when it shows again.
		mActivity.setEntity(plant);
		getActivity().getSupportFragmentManager().popBackStack();
	}
}
