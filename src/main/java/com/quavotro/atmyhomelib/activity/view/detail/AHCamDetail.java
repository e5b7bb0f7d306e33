/*
 * Shows a camera detail screen that polls snapshots from either an IP camera or a bus-connected
 * entry camera, with start, stop, door and stairs light buttons. onActivityCreated loads the AHCam
 * by id, inflates the layout for the current skin and wires the buttons. onResume builds or reuses
 * the connection for the camera's mode and subscribes as its observer, and onPause stops playback
 * and unsubscribes. The connections report back through update: a new image refreshes the gallery
 * and, while playMode is set, schedules the next fetch, which makes a polling loop; a status
 * change drives the progress bar, the button states and error handling. An IP camera that asks for
 * authentication triggers a credentials dialog whose values can be saved in the Keychain
 * preferences under keys built from the camera URL.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.config.dialog.AHConfigDialog;
import com.quavotro.atmyhomelib.activity.view.AHGeneralObjectActivity;
import com.quavotro.atmyhomelib.activity.view.custom.AHImagesCircleList;
import com.quavotro.atmyhomelib.model.AHCam;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHObserverMessage;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionCam;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionCamBus;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionCamIp;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.other.AHAuthenticationDelegate;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.PreferenceObfuscator;

import java.sql.SQLException;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.apache.http.HttpResponse;

public class AHCamDetail extends AHBaseDetail<AHCam> implements AHAuthenticationDelegate{
	/**
	 * Created with the fragment; it carries the delayed fetch so that stopFetch can cancel it with
	 * removeCallbacks.
	 */
	private Handler mHandler = new Handler();
	private TextView titleView;
	private ImageAdapter adapter;
	private Gallery gallery;
	private AHImagesCircleList circleList;
	/**
	 * Only the connection matching the camera's mode is ever built; both start as null and are
	 * created lazily in connect.
	 */
	private AHOpenWebNetConnectionCamBus connectionCamBus;
	private AHOpenWebNetConnectionCamIp connectionCamIp;
	
	private ImageButton startButton = null;
	private ImageButton stopButton = null;
	private ImageButton doorButton = null; 
	private ImageButton lightButton = null; 
	
	private LinearLayout disStartView = null;
	private LinearLayout disStopView = null;
	private LinearLayout disDoorView = null; 
	private LinearLayout disLightView = null; 
	
	/**
	 * True while continuous fetching is on; connectionImageAvailable reschedules only when set,
	 * and updateToolbarItemsStatus uses it to enable either start or stop.
	 */
	private boolean playMode;
	private FrameLayout section;
	
	private String deviceId;
	/**
	 * Encrypts values with a key built from AHMainActivity.SALT, the package name and deviceId,
	 * and stores them in the same Keychain preferences that hold the plain user names.
	 */
	private PreferenceObfuscator obf;
	
	/**
	 * Posted by connectionImageAvailable; each run asks for one image, whose arrival posts it
	 * again, so the loop runs until stopFetch removes it. A mode that is neither IP nor bus does
	 * nothing.
	 */
	private Runnable doRepeatedFetchImage = new Runnable() {
		@Override
		public void run() {
			if (object.getMode() == AHEntity.CamMode.CamModeIp) {
				connectionCamIp.fetchImage();
			}
			else if (object.getMode() == AHEntity.CamMode.CamModeBus) {
				connectionCamBus.fetchImage();
			}
		}		
    };
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Missing arguments or type Unknown give the Cams title; Zones and Favorites get their own
		// title and icon; any other type leaves the title unchanged.
		if (getArguments() == null ||  getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Unknown.ordinal()) {
			setTitle(R.string.Cams);
			setLittleIcon(R.drawable.apptelec_small);
		}
		else {
			if (getArguments() != null) {
				if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Zones.ordinal()) {
					setTitle(R.string.Zones);
					setLittleIcon(R.drawable.appamb_small);
				} else {
					if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Favorites.ordinal()) {
						setTitle(R.string.Favorites);
						setLittleIcon(R.drawable.apppref_small);
					}
				}
			}
		}

		adapter = new ImageAdapter(getContext());
		
		// Read before obf is built, because its key depends on the device id.
		deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);  
		obf = new PreferenceObfuscator(getContext().getSharedPreferences(getString(R.string.Keychain), Context.MODE_PRIVATE), new AESObfuscator(AHMainActivity.SALT, getContext().getPackageName(), deviceId));
		
		mIconDetail.setImageResource(R.drawable.apptelec_small);						mTitle.setText(R.string.Cam);
		
		try {
			// On a failed lookup or a missing row the method returns before any layout is
			// inflated; onResume checks object for null, so nothing connects in that case.
			object = mActivity.getHelper().getCamDao().queryForId(getObjectId());	
			if (object == null) return;			
		}
		catch(Exception e) {		
			return;
		}
		
		// Any skin not listed falls back to the default layout.
		switch (skin) {
			case Default:
				section = (FrameLayout) mInflater.inflate(R.layout.default_cam_detail, mContent, false);
				break;
			case Arteor:
				section = (FrameLayout) mInflater.inflate(R.layout.arteor_cam_detail, mContent, false);
				break;
			case Polyx:
				section = (FrameLayout) mInflater.inflate(R.layout.polyx_cam_detail, mContent, false);
				break;
			case Glass:
				section = (FrameLayout) mInflater.inflate(R.layout.glass_cam_detail, mContent, false);
				break;
			case Rainbow:
				section = (FrameLayout) mInflater.inflate(R.layout.rainbow_cam_detail, mContent, false);
				break;	
			case Axolute_Light:
				section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_cam_detail, mContent, false);
				break;
			case Axolute_Dark:
				section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_cam_detail, mContent, false);
				break;		
			default:
				section = (FrameLayout) mInflater.inflate(R.layout.default_cam_detail, mContent, false);
				break; 
		}

		mContent.addView(section);
		
		// Each field is bound by id from the inflated layout; a layout without that id leaves the
		// field null, which the checks below and setEnabled allow for.
		startButton = ((ImageButton)detailLayout.findViewById(R.id.btn_refresh));
		stopButton = ((ImageButton)detailLayout.findViewById(R.id.btn_start));
		doorButton = ((ImageButton)detailLayout.findViewById(R.id.btn_stop));
		lightButton = ((ImageButton)detailLayout.findViewById(R.id.btn_save));
		
		disStopView = (LinearLayout)detailLayout.findViewById(R.id.disStartView);
		disDoorView = (LinearLayout)detailLayout.findViewById(R.id.disStopView);			
		disStartView = (LinearLayout)detailLayout.findViewById(R.id.disRefreshView);
		disLightView = (LinearLayout)detailLayout.findViewById(R.id.disSaveView);

		circleList = (AHImagesCircleList)detailLayout.findViewById(R.id.circleList);
		
		gallery = (Gallery)detailLayout.findViewById(R.id.gallery);
		gallery.setAdapter(adapter);
		// Keeps the circle indicator on the same position as the image shown in the gallery.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                circleList.setSelectedCircle(position);
            }
            public void onNothingSelected(AdapterView parent) {}
        });
        		
		titleView = (TextView)detailLayout.findViewById(R.id.titleView);

		// A device name passed in the arguments replaces the camera's own title.
		if (getArguments() == null || getArguments().getString(" environment_device") == null) {
			titleView.setText(object.title);
		}
		else {
			if (getArguments() != null) {
				titleView.setText(getArguments().getString(" environment_device"));
			}
		}
		
		setImageDetail();
		
		// start fetching images
		if (startButton != null) {
			// Every button handler calls play() before its action.
			startButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					play();
					startAction();					
				}			
			});			
		}
		
		if (doorButton != null) {
			doorButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					play();
					openDoorAction();					
				}			
			});			
		}
					
		// stop fetching images		
		if (stopButton != null) {
			stopButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					play();
					stopAction();				
				}			
			});
		}
		
		// turn on stairs light
		if (lightButton != null) {
			lightButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					play();
					turnOnStairsLight();				
				}			
			});
		}

		// IP cameras have no door or light action, so those buttons are hidden.
		if (object.getMode() == AHEntity.CamMode.CamModeIp) {
			doorButton.setVisibility(View.GONE);
			lightButton.setVisibility(View.GONE);
		}
		
		// Reset so that the first onResume builds connections for this object.
		connectionCamBus = null;
		connectionCamIp = null;
	}

	private void connect() {
		AHPlant plant;
		
		try {
			// Only the first plant is used. With no plant stored nothing is connected.
			plant = mActivity.getHelper().getPlantDao().queryForAll().get(0);
			
			if (object.getMode() == AHEntity.CamMode.CamModeBus) {
				
				// An existing connection is reused. A Retry or a resume registers the observer
				// again, which Observable keeps only once.
				if (connectionCamBus == null) {
					// The bus connection uses the plant's host name and password together with the
					// camera's level, address and password.
					connectionCamBus = new AHOpenWebNetConnectionCamBus(plant.hostname, plant.password, 15000, object.level, ((AHCam)object).address, ((AHCam)object).password);
				}
				
				connectionCamBus.addObserver(this);
				connectionCamBus.connect();				
			}
			else if (object.getMode() == AHEntity.CamMode.CamModeIp) {
				
				if (connectionCamIp == null) {
				
					// Credentials are looked up per camera URL, the user name as a plain
					// preference and the password through obf. Only when both exist is the
					// authenticated constructor used; otherwise a later challenge from the camera
					// opens the dialog.
					String username = getContext().getSharedPreferences(getString(R.string.Keychain), Context.MODE_PRIVATE).getString("CREDENTIALS_USER_"+((AHCam)object).url, null);
					String password = (String)(obf.getString("CREDENTIALS_PASS_"+((AHCam)object).url, null));
				
					if (username != null && password != null) {
						
						connectionCamIp = new AHOpenWebNetConnectionCamIp(((AHCam)object).url, username, password, this);
					}
					else {
						connectionCamIp = new AHOpenWebNetConnectionCamIp(((AHCam)object).url, this);
					}
				}
				
				connectionCamIp.addObserver(this);
				connectionCamIp.fetchImage();				
			}
			else {
				// A camera in neither mode is shown as unavailable with all buttons disabled.
				setEnabled(false, false, false, false);
				mImageDetail.setImageResource(R.drawable.appdivieto);
				mProgressBar.setVisibility(View.INVISIBLE);
				section.setEnabled(false);
			}			
		}
		catch (SQLException e) {
		}
		catch (IndexOutOfBoundsException e) {
		}
	}
	
	/**
	 * The observer is removed before disconnecting so no updates arrive after pause; the
	 * connection objects are kept and reused by the next connect.
	 */
	private void disconnect() {
		if (connectionCamIp != null) {
			connectionCamIp.deleteObserver(this);
			connectionCamIp.disconnect();
		}
		
		if (connectionCamBus != null) {
			connectionCamBus.deleteObserver(this);
			connectionCamBus.disconnect();
		}		
	}
	
	/**
	 * Any mode other than IP goes to the bus connection.
	 */
	protected void fetchImage() {
		if (object.getMode() == AHEntity.CamMode.CamModeIp) {
			connectionCamIp.fetchImage();
		}
		else {
			connectionCamBus.fetchImage();			
		}		
	}

	@Override
	protected void setImageDetail() {
		mImageDetail.setImageResource(R.drawable.apptelec);
		mImageDetail.setEnabled(true);		
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (object != null) {
			connect();
		}
	}

	@Override
	public void onPause() {
		// Stopping first removes the pending fetch Runnable before the connections are closed.
		stopAction();
		disconnect();

		super.onPause();
	}

	@Override
	public void update(Observable observable, Object data) {
		AHObserverMessage message;
		
		try {
			message = (AHObserverMessage)data;
			
			// Data that is not an AHObserverMessage, or a connection of an unexpected type, ends
			// in the outer catch and is ignored.
			switch (message.what) {
			// new image available
			case 6: {
				try {
					// Tries the bus type and then the IP type; both routes end in the same gallery
					// refresh.
					AHOpenWebNetConnectionCamBus cam = (AHOpenWebNetConnectionCamBus)message.connection;
					connectionImageAvailable(cam);
				}
				catch (ClassCastException e) {
					try {
						AHOpenWebNetConnectionCamIp cam = (AHOpenWebNetConnectionCamIp)message.connection;
						connectionImageAvailable(cam);
					}
					catch (ClassCastException e1) {

					}
				}
			}
			break;
			// connection status changed
			case 1: {
				AHOpenWebNetConnectionCam connection = (AHOpenWebNetConnectionCam)message.connection;
				connectionChangeStatus(connection);
			}
			break;
			default:
				break;
			}
		}
		catch (ClassCastException e) {
			return;
		}
	}

	private void connectionImageAvailable(AHOpenWebNetConnectionCamBus conn) {
		connectionImageAvailable();
	}

	private void connectionImageAvailable(AHOpenWebNetConnectionCamIp conn) {
		connectionImageAvailable();
	}

	/**
	 * The next fetch is scheduled only after an image has arrived, so fetches never overlap;
	 * updateCamSeconds is passed to postDelayed, which reads it as milliseconds.
	 */
	private void connectionImageAvailable() {
		updateScrollView();

		if (playMode) {
			mHandler.postDelayed(doRepeatedFetchImage, updateCamSeconds);
		}
	}

	/**
	 * Each flag enables its button and hides the matching overlay view; a disabled button shows
	 * its overlay. A button missing from the layout is skipped.
	 */
	private void setEnabled(boolean enableStart, boolean enableStop, boolean enableDoor, boolean enableLight) {

		if (startButton != null) {
			startButton.setEnabled(enableStart);	
			
			if (enableStart)
				disStartView.setVisibility(View.INVISIBLE);
			else
				disStartView.setVisibility(View.VISIBLE);
		}

		if (stopButton != null) {
			stopButton.setEnabled(enableStop);	
			
			if (enableStop)
				disStopView.setVisibility(View.INVISIBLE);
			else
				disStopView.setVisibility(View.VISIBLE);
		}

		if (doorButton != null) {
			doorButton.setEnabled(enableDoor);
			
			if (enableDoor)
				disDoorView.setVisibility(View.INVISIBLE);
			else
				disDoorView.setVisibility(View.VISIBLE);
		}
		
		if (lightButton != null) {
			lightButton.setEnabled(enableLight);	
			
			if (enableLight)
				disLightView.setVisibility(View.INVISIBLE);
			else
				disLightView.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * Maps a connection status to the progress bar, the section's enabled state and the buttons.
	 */
	private void connectionChangeStatus(AHOpenWebNetConnectionCam connection) {
		switch (connection.getStatus()) {

		case OpenWebNetConnectionStatusReady:
			updateToolbarItemsStatus();
			mProgressBar.setVisibility(View.INVISIBLE);
			section.setEnabled(true);
			break;
		case OpenWebNetConnectionStatusBusy:
			updateToolbarItemsStatus();
			mProgressBar.setVisibility(View.VISIBLE);
			section.setEnabled(false);
			break;
		case OpenWebNetConnectionStatusError:
			updateToolbarItemsStatus();
			mProgressBar.setVisibility(View.INVISIBLE);
			section.setEnabled(false);

			// Only the bus connection is closed on Error; Retry calls connect, which reuses the
			// existing connection and registers the observer again.
			if (object.getMode() == AHEntity.CamMode.CamModeBus) {
				connection.disconnect();
			}
			
			setEnabled(false, false, false, false);

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(getString(R.string.UnableToConnectToServer)).setCancelable(false).setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					connect();
					dialog.cancel();
				}
			}).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

			break;
		case OpenWebNetConnectionStatusDisconnectedWithError:
			updateToolbarItemsStatus();
			mImageDetail.setImageResource(R.drawable.appdivieto);
			mImageDetail.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.GONE);
			circleList.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.INVISIBLE);
			section.setEnabled(false);	
			
			stopFetch();
			
			// Removes the saved user name and password for this camera's URL so that connect no
			// longer finds them when it next builds a connection.
			SharedPreferences pref = getContext().getSharedPreferences(getString(R.string.Keychain), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			
			Map<String, ?> mp = pref.getAll();
			Set <String> keys = mp.keySet();
			
			for (String key: keys) {
				if (key.compareTo("CREDENTIALS_USER_"+((AHCam)object).url) == 0) {
					editor.remove(key);
					editor.commit();
				}				
				if (key.compareTo("CREDENTIALS_PASS_"+((AHCam)object).url) == 0) {
					editor.remove(key);
					editor.commit();
				}				
			}	
			break;
		default:
			break;
		}
	}

	/**
	 * Guarded by playMode so a repeated start does not begin a second loop; one image is requested
	 * now and the rest are chained from its arrival.
	 */
	private void playFetch() {
		if (!playMode) {
			playMode = true;

			updateToolbarItemsStatus();
		
			// Start to fetch a new image
			if (object.getMode() == AHEntity.CamMode.CamModeIp) {
				connectionCamIp.fetchImage();
			}
			else {
				connectionCamBus.fetchImage();
			}
		}
	}

	/**
	 * A fetch already in flight still delivers its image, but it is not rescheduled because
	 * playMode is now false.
	 */
	private void stopFetch() {
		if (playMode) {
			playMode = false;
			mHandler.removeCallbacks(doRepeatedFetchImage);
			updateToolbarItemsStatus();
		}
	}

	private void startAction() {
		playFetch();
	}

	private void stopAction() {
		stopFetch();
	}

	private void openDoorAction() {
		if (object.getMode() == AHEntity.CamMode.CamModeBus) {
			connectionCamBus.openDoor(object);
		}
	}

	private void turnOnStairsLight() {
		if (object.getMode() == AHEntity.CamMode.CamModeBus) {
			connectionCamBus.turnOnStairsLight(object);
		}
	}

	/**
	 * Ready enables start only when not playing and stop only when playing; Busy disables start;
	 * door and light follow the object's show flags. For example, Ready with playMode true gives
	 * (false, true, door flag, light flag). Error states disable all four.
	 */
	private void updateToolbarItemsStatus() {
		if (object.getMode() == AHEntity.CamMode.CamModeIp) {
			
			switch(connectionCamIp.getStatus()) {
			
			case OpenWebNetConnectionStatusReady:
				setEnabled(playMode ? false : true, playMode, object.showDoorLock(), object.showStairsLight());
				break;
				
			case OpenWebNetConnectionStatusBusy:
				setEnabled(false, playMode, object.showDoorLock(), object.showStairsLight());
				break;
				
			case OpenWebNetConnectionStatusError:
				setEnabled(false, false, false, false);
				break;
				
				case OpenWebNetConnectionStatusDisconnectedWithError:
				setEnabled(false, false, false, false);
				break;
				
			default:
				break;
			}	
		}
		else {
			
			switch(connectionCamBus.getStatus()) {
			
			case OpenWebNetConnectionStatusReady:				
				setEnabled(playMode ? false : true, playMode, object.showDoorLock(), object.showStairsLight());
				break;
				
			case OpenWebNetConnectionStatusBusy:
				setEnabled(false, playMode, object.showDoorLock(), object.showStairsLight());
				break;
				
			case OpenWebNetConnectionStatusError:
				setEnabled(false, false, false, false);
				break;
				
			case OpenWebNetConnectionStatusDisconnectedWithError:
				setEnabled(false, false, false, false);
				break;
				
			default:
				break;
			}	
		}
	}

	/**
	 * Selects the newest image: with 3 images the gallery selects index 2 and the circle list gets
	 * 3 circles. The still icon is then hidden in favour of the gallery.
	 */
	private void updateScrollView() {
		adapter.notifyDataSetChanged();

		if (object.getMode() == AHEntity.CamMode.CamModeIp) {
			gallery.setSelection(connectionCamIp.getImagesCount() - 1);
			circleList.setSize(connectionCamIp.getImagesCount());
		}
		else if (object.getMode() == AHEntity.CamMode.CamModeBus) {
			gallery.setSelection(connectionCamBus.getImagesCount() - 1);
			circleList.setSize(connectionCamBus.getImagesCount());
		}
		
		circleList.requestLayout();
		
		mImageDetail.setVisibility(View.GONE);
		circleList.setVisibility(View.VISIBLE);
		gallery.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads bitmaps directly from the current connection; the count stays 0 until a connection for
	 * the object's mode exists.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			if (object != null) {
				if (object.getMode() == AHEntity.CamMode.CamModeIp) {
					if (connectionCamIp != null)
						return connectionCamIp.getImagesCount();
				}
				else if (object.getMode() == AHEntity.CamMode.CamModeBus) {
					if (connectionCamBus != null)
						return connectionCamBus.getImagesCount();
				}
			}
			
			return 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on each call; convertView is not reused.
			ImageView imageView = new ImageView(mContext);
						
			if (object.getMode() == AHEntity.CamMode.CamModeIp) {
				imageView.setImageBitmap(connectionCamIp.getImageAtIndex(position));
			}
			else if (object.getMode() == AHEntity.CamMode.CamModeBus) {
				imageView.setImageBitmap(connectionCamBus.getImageAtIndex(position));	
			}

			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			return imageView;
		}
	} 
	
	/**
	 * Invoked by the IP connection, which received this fragment as its delegate, when the camera
	 * requires credentials.
	 */
	@Override
	public void onAuthenticationChallenge(HttpResponse response) {
        showConfigDialog();
	}
	
	private void showConfigDialog() {
		@SuppressWarnings("deprecation")
		final AHConfigDialog dlg = new AHConfigDialog(getContext(), R.string.Authentication) {
			
			@Override
			public boolean onSaveClicked(String username, String password, boolean saveinkeychain) {
        		
        		// When saving is chosen, the user name is stored plainly and the password through
        		// obf, under the same URL keys connect reads. In either case the credentials are
        		// applied to the current connection and a fetch is retried.
        		if (saveinkeychain) {
        			SharedPreferences.Editor editor = AHCamDetail.this.getContext().getSharedPreferences(AHCamDetail.this.getString(R.string.Keychain), Context.MODE_PRIVATE).edit();
               	 	editor.putString("CREDENTIALS_USER_"+((AHCam)object).url, username);
               	 	obf.putString("CREDENTIALS_PASS_"+((AHCam)object).url, password);
               	 	
               	 	obf.commit();
               	 	editor.commit();
        		}
        		
        		connectionCamIp.setUsernamePassowrd(username, password);
        		connectionCamIp.fetchImage();
				
				return true;
			}
			
			@Override
			protected void onDiscardClicked(DialogInterface dialog) {
				super.onDiscardClicked(dialog);
				
				// Discarding leaves the camera shown as unavailable and stops any running
				// playback.
				AHCamDetail.this.setEnabled(false, false, false, false);
				mImageDetail.setImageResource(R.drawable.appdivieto);
				mProgressBar.setVisibility(View.INVISIBLE);
				section.setEnabled(false);
				
				stopFetch();				
			}			
        };
        
        AlertDialog al = dlg.create();
        al.show();
        
        // Fetched after show because AlertDialog creates its buttons only when the dialog is
        // shown.
        final Button ps = al.getButton(AlertDialog.BUTTON_POSITIVE);
                
        // Save stays enabled only while both fields are non-empty; each watcher checks its own
        // text together with the other field.
        dlg.username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() <= 0) {
					ps.setEnabled(false);
				}
				else {
					if (dlg.password.length() > 0) {
						ps.setEnabled(true);
					}
					else {
						ps.setEnabled(false);
					}
				}				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        dlg.password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() <= 0) {
					ps.setEnabled(false);
				}
				else {
					if (dlg.username.length() > 0) {
						ps.setEnabled(true);
					}
					else {
						ps.setEnabled(false);
					}
				}				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        // Sets the starting state for fields that are already filled in when the dialog opens.
        if (dlg.username.length() > 0 && dlg.password.length() > 0) {
        	ps.setEnabled(true);
        }
        else {
        	ps.setEnabled(false);
        }
	}	

}
