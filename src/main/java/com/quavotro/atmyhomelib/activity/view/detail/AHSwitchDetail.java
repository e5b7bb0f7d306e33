/*
 * Shows a detail screen for one stored light switch and drives it through an OpenWebNet switch
 * connection. onActivityCreated loads the switch by id, picks and adds a layout by switch mode and
 * skin, binds the buttons that mode has, and paints an unknown status. onResume builds the
 * connection once from the first stored plant and registers this fragment as its observer. onPause
 * unregisters and disconnects but keeps the instance, so the next resume reuses it. Observer
 * callbacks send a light status to updateStatus, which swaps button backgrounds, or a connection
 * status to enabling, disabling or a retry dialog.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.view.AHGeneralObjectActivity;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHObserverMessage;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSwitch;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHSwitch;

import java.sql.SQLException;
import java.util.Observable;

/**
 * The base class is parameterised with AHSwitch. object, skin, mActivity, mInflater, mContent,
 * detailLayout, mProgressBar, mImageDetail and play() are used below but not declared here, so
 * they come from a supertype. update() overrides the observer callback, which lets connect()
 * register this fragment with the connection.
 */
public class AHSwitchDetail extends AHBaseDetail<AHSwitch> {
	
	/**
	 * Stays null until connect() first succeeds, and onActivityCreated sets it to null again. Once
	 * created it is kept across pause and resume, so later connect() calls reattach to the same
	 * instance. Every action method checks it for null before sending, so clicks made before a
	 * connection exists do nothing.
	 */
	private	AHOpenWebNetConnectionSwitch	connection;

	/**
	 * Bound from R.id.titleView. Its text comes from the launch arguments or from the switch's own
	 * title.
	 */
	private TextView				titleView;
	/**
	 * Which buttons get bound depends on the switch mode. Normal binds on, off and state; dimmer
	 * binds on, off, decrement and increment; only-off binds off and state. Buttons that are not
	 * bound stay null, so every method below that touches a button first repeats the same mode
	 * checks.
	 */
	private ImageButton				offButton; 
	private ImageButton				onButton; 
	private ImageButton				stateButton; 
	private ImageButton				decrementButton; 
	private	ImageButton				incrementButton ; 
	/**
	 * The layout inflated for this mode and skin and added to mContent. It is enabled and disabled
	 * together with the buttons whenever the connection status changes.
	 */
	private	FrameLayout				section;
	/**
	 * Overlay found by R.id.disableView. It is hidden while the connection is ready and shown
	 * while busy or after a failure.
	 */
	private View					disabledView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass builds the view and its header widgets first. Only after that call are
		// the detail icon and title replaced with the lighting ones.
		View	v = super.onCreateView(inflater, container, savedInstanceState);
		mIconDetail.setImageResource(R.drawable.appillum_small);
		mTitle.setText(R.string.Light);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// When the arguments carry the " environment_device" key, the header shows where the
		// screen was opened from. The type argument defaults to Unknown's ordinal, so a missing
		// type matches neither zones nor favourites and leaves the header as the superclass set
		// it. Without the key the lighting header is used.
		if (getArguments() != null && getArguments().getString(" environment_device") != null) {
			if (getArguments() != null) {
				// Compares ordinals because the type travels through the Bundle as an int.
				if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Zones.ordinal()) {
					setTitle(R.string.Zones);
					setLittleIcon(R.drawable.appamb_small);
				} else if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Favorites.ordinal()) {
					setTitle(R.string.Favorites);
					setLittleIcon(R.drawable.apppref_small);
				}
			}
		} else {
			setTitle(R.string.Lighting);
			setLittleIcon(R.drawable.appillum_small);
		}
		
		try {
			// Loads the switch by the id from getObjectId(). A missing row or any exception leaves
			// object null and ends setup here. In that case no layout is added and no button is
			// bound, and connect() checks for this null and returns.
			object = mActivity.getHelper().getSwitchDao().queryForId(getObjectId());
			if (object == null) {
				return;
			}
		} catch (Exception e) {
			object = null;
			return;
		}
		
		// Mode selects the layout family and skin selects the variant. An unlisted skin falls back
		// to the default layout of that mode. For example, a dimmer with skin Polyx inflates
		// polyx_switch_dimmer_detail. Inflation passes attachToRoot false, so the section is only
		// attached by the addView call after the three mode branches.
		if (object.getMode() == AHEntity.SwitchMode.LightModeNormal){
			switch (skin) {
			case Default:
				section = (FrameLayout) mInflater.inflate(R.layout.default_switch_detail, mContent, false);
				break;
			case Arteor:
				section = (FrameLayout) mInflater.inflate(R.layout.arteor_switch_detail, mContent, false);
				break;
			case Polyx:
				section = (FrameLayout) mInflater.inflate(R.layout.polyx_switch_detail, mContent, false);
				break;
			case Glass:
				section = (FrameLayout) mInflater.inflate(R.layout.glass_switch_detail, mContent, false);
				break;
			case Rainbow:
				section = (FrameLayout) mInflater.inflate(R.layout.rainbow_switch_detail, mContent, false);
				break;
			case Axolute_Light:
				section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_switch_detail, mContent, false);
				break;
			case Axolute_Dark:
				section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_switch_detail, mContent, false);
				break;
			default:
				section = (FrameLayout) mInflater.inflate(R.layout.default_switch_detail, mContent, false);
				break;
			}
		}else if (object.getMode() == AHEntity.SwitchMode.LightModeDimmer){
			switch (skin) {
			case Default:
				section = (FrameLayout) mInflater.inflate(R.layout.default_switch_dimmer_detail, mContent, false);
				break;
			case Arteor:
				section = (FrameLayout) mInflater.inflate(R.layout.arteor_switch_dimmer_detail, mContent, false);
				break;
			case Polyx:
				section = (FrameLayout) mInflater.inflate(R.layout.polyx_switch_dimmer_detail, mContent, false);
				break;
			case Glass:
				section = (FrameLayout) mInflater.inflate(R.layout.glass_switch_dimmer_detail, mContent, false);
				break;
			case Rainbow:
				section = (FrameLayout) mInflater.inflate(R.layout.rainbow_switch_dimmer_detail, mContent, false);
				break;
			case Axolute_Light:
				section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_switch_dimmer_detail, mContent, false);
				break;
			case Axolute_Dark:
				section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_switch_dimmer_detail, mContent, false);
				break;
			default:
				section = (FrameLayout) mInflater.inflate(R.layout.default_switch_dimmer_detail, mContent, false);
				break;
			}
		}else if (object.getMode() == AHEntity.SwitchMode.LightModeOnlyOff){
			switch (skin) {
			case Default:
				section = (FrameLayout) mInflater.inflate(R.layout.default_switch_only_off_detail, mContent, false);
				break;
			case Arteor:
				section = (FrameLayout) mInflater.inflate(R.layout.arteor_switch_only_off_detail, mContent, false);
				break;
			case Polyx:
				section = (FrameLayout) mInflater.inflate(R.layout.polyx_switch_only_off_detail, mContent, false);
				break;
			case Glass:
				section = (FrameLayout) mInflater.inflate(R.layout.glass_switch_only_off_detail, mContent, false);
				break;
			case Rainbow:
				section = (FrameLayout) mInflater.inflate(R.layout.rainbow_switch_only_off_detail, mContent, false);
				break;
			case Axolute_Light:
				section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_switch_only_off_detail, mContent, false);
				break;
			case Axolute_Dark:
				section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_switch_only_off_detail, mContent, false);
				break;
			default:
				section = (FrameLayout) mInflater.inflate(R.layout.default_switch_only_off_detail, mContent, false);
				break;
			}
		}

		// The section is added before the view lookups below. Those lookups search detailLayout
		// rather than section.
		mContent.addView(section);
		titleView = (TextView)detailLayout.findViewById(R.id.titleView);
		// The title comes from the " environment_device" argument when it is present. Otherwise it
		// uses the switch's stored title.
		if (getArguments() != null && getArguments().getString(" environment_device") != null) {
			if (getArguments() != null) {
				titleView.setText(getArguments().getString(" environment_device"));
			}
		} else {
			titleView.setText(((AHSwitch)object).title);
		}
		// Fills the main picture from the switch's stored image; see setImageDetail.
		setImageDetail();
		// Only-off layouts have no on button, so onButton stays null in that mode. Every later use
		// of it is guarded by the same check.
		if (object.getMode() != AHEntity.SwitchMode.LightModeOnlyOff){
			onButton = (ImageButton)detailLayout.findViewById(R.id.btn_on);
		}
		// Every mode binds the off button. The id is bnt_off, spelled as the layouts declare it.
		offButton  = (ImageButton)detailLayout.findViewById(R.id.bnt_off);  
		// Non-dimmer modes (normal and only-off) use the single state button. The dimmer branch
		// binds the two level buttons instead.
		if (object.getMode() != AHEntity.SwitchMode.LightModeDimmer) {
			stateButton = (ImageButton)detailLayout.findViewById(R.id.btn_light); 
		}else if (object.getMode() == AHEntity.SwitchMode.LightModeDimmer) {
			decrementButton = (ImageButton)detailLayout.findViewById(R.id.btn_light_dimmer_sx);  
			incrementButton = (ImageButton)detailLayout.findViewById(R.id.btn_light_dimmer_dx);  
			
			// The listeners only call the action methods. Those send nothing until connect() has
			// created the connection.
			incrementButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					incrementAction();
				}
			});                               
			decrementButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					decrementAction();
				}
			});
		}
		// The overlay starts hidden. Only the Busy status or a connection failure shows it.
		disabledView = (LinearLayout)detailLayout.findViewById(R.id.disableView);
		disabledView.setVisibility(View.INVISIBLE);
		// Registered after the overlay lookup but under the same mode rule as the onButton lookup
		// above. A null onButton in only-off mode is therefore never dereferenced.
		if (object.getMode() != AHEntity.SwitchMode.LightModeOnlyOff){
			onButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onAction();
				}
			});                               
		}
		offButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				offAction();
			}
		});                               
		// Paints the unknown state before any status arrives. For a single address this shows the
		// unlit state button in normal and only-off mode, and the level-0 pair in dimmer mode. For
		// a group address the fixed group artwork is shown.
		updateStatus(AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusUnknow);				
		// Reset here. In the fragment lifecycle onResume runs after onActivityCreated, and its
		// connect() call then creates the connection.
		connection = null;		
	}

	/**
	 * Creates the connection on first use, then registers as observer and connects. It returns
	 * without connecting when no switch was loaded or no plant is stored. In both cases no error
	 * dialog appears, and the controls keep whatever state they already had.
	 */
	private void connect() {
		if (object == null) {
			return;
		}
		if (connection == null) {
			AHPlant			plant = null;		
			try {
				// The first stored plant supplies host name and password. A query error, or an
				// empty table where get(0) throws IndexOutOfBoundsException, leaves plant null.
				// connect() then returns before creating anything.
				plant = (AHPlant) mActivity.getHelper().getPlantDao().queryForAll().get(0);
			} catch (SQLException e) {
			} catch (IndexOutOfBoundsException e) {
			}
			if (plant == null) {
				return;
			}
			// Built from the plant's hostname and password, the fixed argument 15000, and the
			// switch's inter, address, mode and timing. Because it is built only when the field is
			// null, later changes to the stored switch or plant are not picked up by an existing
			// instance.
			connection = new AHOpenWebNetConnectionSwitch(plant.hostname, plant.password, 15000, ((AHSwitch)object).inter, ((AHSwitch)object).address, object.getMode(), object.getTiming());
		}
		
		// Runs on every call, including the Retry button, against the existing instance: the
		// fragment registers again as observer, since disconnect() removed it.
		connection.addObserver(this);
		connection.connect();
	}
	
	/**
	 * Removes this fragment as observer before disconnecting, so no notification reaches a paused
	 * fragment. The field keeps the instance for the next connect(). When no connection was ever
	 * created this does nothing.
	 */
	private void disconnect() {
		if (connection!= null) {
			connection.deleteObserver(this);
			connection.disconnect();
		}
	}
	
	@Override
	protected void setImageDetail() {
		byte						dataImage[] = null;
		dataImage =((AHSwitch)object).image;
		if (dataImage != null) {
			Bitmap photo = BitmapFactory.decodeByteArray(dataImage, 0, dataImage.length);
			mImageDetail.setImageBitmap(photo);
		} else {
			mImageDetail.setImageResource(R.drawable.appillum);
		}
		mImageDetail.setEnabled(true);
	}

	// Events
	
	@Override
	public void onResume() {
		// Connecting on every resume pairs with disconnect() in onPause, so the fragment is
		// registered only between those two calls.
		super.onResume();
		connect();
	}
	
	@Override
	public void onPause() {
		// Undoes the onResume registration first, then lets the superclass pause.
		disconnect();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Adds nothing to the superclass. The connection was already disconnected in onPause.
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Dispatches by message.what. 0 carries a switch connection whose light status has
		// changed, and 1 a connection whose link status has changed; any other code is ignored. A
		// payload of an unexpected type throws ClassCastException, which drops the message without
		// any change to the screen.
		try {
			AHObserverMessage	message = (AHObserverMessage)data;
			switch (message.what) {
			case 0:
				AHOpenWebNetConnectionSwitch		sw;
				// Case 0 needs the switch subclass, because deviceStatus is read from it.
				sw = (AHOpenWebNetConnectionSwitch)message.connection;
				connectionChangeLightStatus(sw);
				break;
			case 1:
				AHOpenWebNetBaseConnection		connection;
				connection = (AHOpenWebNetBaseConnection)message.connection;
				connectionChangeStatus(connection);
				break;
			}
		}
		catch (ClassCastException classCastException) {
			return;
		}
	}

	/**
	 * Maps the link status to control state. Busy shows the progress bar and the overlay and
	 * disables every bound control. Ready hides both and enables them again. Error closes the
	 * connection and shows the retry dialog. Any other status leaves the screen as it is.
	 */
	private void connectionChangeStatus(AHOpenWebNetBaseConnection connection) {
		switch (connection.getStatus()) {
		case OpenWebNetConnectionStatusBusy:
			mProgressBar.setVisibility(View.VISIBLE);
			// The same mode guards as in onActivityCreated skip the buttons that were never bound
			// for this mode.
			if (object.getMode() != AHEntity.SwitchMode.LightModeOnlyOff){
				onButton.setEnabled(false);
			}
			offButton.setEnabled(false);
			if (object.getMode() != AHEntity.SwitchMode.LightModeDimmer) {
				stateButton.setEnabled(false);
			}else if (object.getMode() == AHEntity.SwitchMode.LightModeDimmer) {
				decrementButton.setEnabled(false);
				incrementButton.setEnabled(false);
			}
			// The section and the overlay change with the buttons, so the whole control area is
			// blocked while busy.
			section.setEnabled(false);
			disabledView.setVisibility(View.VISIBLE);
			break;
		case OpenWebNetConnectionStatusReady:
			mProgressBar.setVisibility(View.INVISIBLE);
			if (object.getMode() != AHEntity.SwitchMode.LightModeOnlyOff){
				onButton.setEnabled(true);
			}
			offButton.setEnabled(true);
			if (object.getMode() != AHEntity.SwitchMode.LightModeDimmer) {
				stateButton.setEnabled(true);
			}else if (object.getMode() == AHEntity.SwitchMode.LightModeDimmer) {
				decrementButton.setEnabled(true);
				incrementButton.setEnabled(true);
			}
			section.setEnabled(true);
			disabledView.setVisibility(View.INVISIBLE);
			break;
		case OpenWebNetConnectionStatusError:
			// Disconnects the instance that sent the notification but keeps this fragment
			// registered on it. The fragment also keeps its connection field, so Retry reconnects
			// that same object.
			connection.disconnect();
			connectionNotAvailable();
			break;
		}		
	}
	
	/**
	 * Disables the controls as Busy does but hides the progress bar, then shows a modal dialog
	 * that back or an outside touch cannot dismiss. Cancel only closes it, so the controls stay
	 * disabled until a later Ready status or the next resume.
	 */
	private void connectionNotAvailable() {
		mProgressBar.setVisibility(View.INVISIBLE);
		if (object.getMode() != AHEntity.SwitchMode.LightModeOnlyOff){
			onButton.setEnabled(false);
		}
		offButton.setEnabled(false);
		if (object.getMode() != AHEntity.SwitchMode.LightModeDimmer) {
			stateButton.setEnabled(false);
		}else if (object.getMode() == AHEntity.SwitchMode.LightModeDimmer) {
			decrementButton.setEnabled(false);
			incrementButton.setEnabled(false);
		}
		section.setEnabled(false);
		disabledView.setVisibility(View.VISIBLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(getString(R.string.UnableToConnectToServer))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// connect() calls addObserver again. java.util.Observable does not add an
					// observer that is already registered, so a repeated Retry does not duplicate
					// callbacks.
					connect();
					dialog.cancel();
				}
			})
			.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
	}		
	
	/**
	 * Sets button backgrounds for a light status. Group addresses, as decided by
	 * addressIsGroupForLightAutomation, get fixed group artwork. Single addresses get artwork that
	 * follows the status. Each drawable is chosen per skin, and unlisted skins use the default
	 * set.
	 */
	private void updateStatus(AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus status) {
		// For group addresses the status parameter is not read, because the same artwork is shown
		// whatever is reported.
		if (AHOpenWebNetBaseConnection.addressIsGroupForLightAutomation(((AHSwitch)object).address)) {
			switch (object.getMode()){
			// Normal mode shows on, group state and off, which is all three buttons bound in this
			// mode.
			case LightModeNormal:
				switch (skin) {
				case Default:
					onButton.setBackgroundResource(R.drawable.default_bt_on);
					stateButton.setBackgroundResource(R.drawable.default_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.default_bt_off);
					break;
				case Arteor:
					onButton.setBackgroundResource(R.drawable.arteor_bt_on);
					stateButton.setBackgroundResource(R.drawable.arteor_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.arteor_bt_off);
					break;
				case Polyx:
					onButton.setBackgroundResource(R.drawable.polyx_bt_on);
					stateButton.setBackgroundResource(R.drawable.polyx_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.polyx_bt_off);
					break;
				case Glass:
					onButton.setBackgroundResource(R.drawable.glass_bt_on);
					stateButton.setBackgroundResource(R.drawable.glass_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.glass_bt_off);
					break;	
				case Rainbow:
					onButton.setBackgroundResource(R.drawable.rainbow_bt_on);
					stateButton.setBackgroundResource(R.drawable.rainbow_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.rainbow_bt_off);
					break;
				case Axolute_Light:
					onButton.setBackgroundResource(R.drawable.axolute_light_bt_on);
					stateButton.setBackgroundResource(R.drawable.axolute_light_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.axolute_light_bt_off);
					break;
				case Axolute_Dark:
					onButton.setBackgroundResource(R.drawable.axolute_dark_bt_on);
					stateButton.setBackgroundResource(R.drawable.axolute_dark_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.axolute_dark_bt_off);
					break;
				default:
					onButton.setBackgroundResource(R.drawable.default_bt_on);
					stateButton.setBackgroundResource(R.drawable.default_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.default_bt_off);
					break;
				}
				break;
			// Dimmer mode shows on, the group decrement/increment pair and off. The dimmer level
			// is not displayed for groups.
			case LightModeDimmer:
				switch (skin) {
				case Default:
					onButton.setBackgroundResource(R.drawable.default_bt_on);
					decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_group_sx_on);
					incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_group_dx_on);
					offButton.setBackgroundResource(R.drawable.default_bt_off);
					break;
				case Arteor:
					onButton.setBackgroundResource(R.drawable.arteor_bt_on);
					decrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_group_sx_on);
					incrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_group_dx_on);
					offButton.setBackgroundResource(R.drawable.arteor_bt_off);
					break;
				case Polyx:
					onButton.setBackgroundResource(R.drawable.polyx_bt_on);
					decrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_group_sx_on);
					incrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_group_dx_on);
					offButton.setBackgroundResource(R.drawable.polyx_bt_off);
					break;
				case Glass:
					onButton.setBackgroundResource(R.drawable.glass_bt_on);
					decrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_group_sx_on);
					incrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_group_dx_on);
					offButton.setBackgroundResource(R.drawable.glass_bt_off);
					break;	
				case Rainbow:
					onButton.setBackgroundResource(R.drawable.rainbow_bt_on);
					decrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_group_sx_on);
					incrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_group_dx_on);
					offButton.setBackgroundResource(R.drawable.rainbow_bt_off);
					break;
				case Axolute_Light:
					onButton.setBackgroundResource(R.drawable.axolute_light_bt_on);
					decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_group_sx_on);
					incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_group_dx_on);
					offButton.setBackgroundResource(R.drawable.axolute_light_bt_off);
					break;
				case Axolute_Dark:
					onButton.setBackgroundResource(R.drawable.axolute_dark_bt_on);
					decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_group_sx_on);
					incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_group_dx_on);
					offButton.setBackgroundResource(R.drawable.axolute_dark_bt_off);
					break;
				default:
					onButton.setBackgroundResource(R.drawable.default_bt_on);
					decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_group_sx_on);
					incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_group_dx_on);
					offButton.setBackgroundResource(R.drawable.default_bt_off);
					break;
				}
				break;
			// Only-off mode touches only the state and off buttons, since onButton is null here.
			case LightModeOnlyOff:
				switch (skin) {
				case Default:
					stateButton.setBackgroundResource(R.drawable.default_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.default_bt_off);
					break;
				case Arteor:
					stateButton.setBackgroundResource(R.drawable.arteor_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.arteor_bt_off);
					break;
				case Polyx:
					stateButton.setBackgroundResource(R.drawable.polyx_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.polyx_bt_off);
					break;
				case Glass:
					stateButton.setBackgroundResource(R.drawable.glass_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.glass_bt_off);
					break;	
				case Rainbow:
					stateButton.setBackgroundResource(R.drawable.rainbow_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.rainbow_bt_off);
					break;
				case Axolute_Light:
					stateButton.setBackgroundResource(R.drawable.axolute_light_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.axolute_light_bt_off);
					break;
				case Axolute_Dark:
					stateButton.setBackgroundResource(R.drawable.axolute_dark_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.axolute_dark_bt_off);
					break;	
				default:
					stateButton.setBackgroundResource(R.drawable.default_bt_light_group_on);
					offButton.setBackgroundResource(R.drawable.default_bt_off);
					break;
				}
				break;
		}
	} else {
			// Single address: normal and only-off show a lit state button only for plain On. Every
			// other value, including Unknown and the dimmer levels, shows it unlit.
			switch (object.getMode()){
			case LightModeNormal:
				// In normal mode only the state button changes. The on and off buttons keep the
				// backgrounds from their layout.
				if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOn){
					switch (skin) {
					case Default:
						stateButton.setBackgroundResource(R.drawable.default_bt_light);
						break;
					case Arteor:
						stateButton.setBackgroundResource(R.drawable.arteor_bt_light);
						break;
					case Polyx:
						stateButton.setBackgroundResource(R.drawable.polyx_bt_light);
						break;
					case Glass:
						stateButton.setBackgroundResource(R.drawable.glass_bt_light);
						break;	
					case Rainbow:
						stateButton.setBackgroundResource(R.drawable.rainbow_bt_light);
						break;
					case Axolute_Light:
						stateButton.setBackgroundResource(R.drawable.axolute_light_bt_light);
						break;
					case Axolute_Dark:
						stateButton.setBackgroundResource(R.drawable.axolute_dark_bt_light);
						break;
					default:
						stateButton.setBackgroundResource(R.drawable.default_bt_light);
						break;
					}
				}				
				else {
					switch (skin) {
					case Default:
						stateButton.setBackgroundResource(R.drawable.default_bt_light_off);
						break;
					case Arteor:
						stateButton.setBackgroundResource(R.drawable.arteor_bt_light_off);
						break;
					case Polyx:
						stateButton.setBackgroundResource(R.drawable.polyx_bt_light_off);
						break;
					case Glass:
						stateButton.setBackgroundResource(R.drawable.glass_bt_light_off);
						break;	
					case Rainbow:
						stateButton.setBackgroundResource(R.drawable.rainbow_bt_light_off);
						break;
					case Axolute_Light:
						stateButton.setBackgroundResource(R.drawable.axolute_light_bt_light_off);
						break;
					case Axolute_Dark:
						stateButton.setBackgroundResource(R.drawable.axolute_dark_bt_light_off);
						break;
					default:
						stateButton.setBackgroundResource(R.drawable.default_bt_light_off);
						break;
					}
				}
				break;
			// Dimmer artwork follows the reported level. Off, each of On20 through On90 in steps
			// of ten, and plain On have their own left/right pair. Any other value, such as the
			// initial Unknown, gets the level-0 pair. For example, On70 with skin Arteor picks
			// arteor_bt_dimmer_light_sx_70 and arteor_bt_dimmer_light_dx_70.
			case LightModeDimmer:
				if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOff) {
					switch (skin) {
					case Default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_off);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_off);
						break;
					case Arteor:
						decrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_sx_off);
						incrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_dx_off);
						break;
					case Polyx:
						decrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_sx_off);
						incrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_dx_off);
						break;
					case Glass:
						decrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_sx_off);
						incrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_dx_off);
						break;	
					case Rainbow:
						decrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_sx_off);
						incrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_dx_off);
						break;
					case Axolute_Light:
						decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_sx_off);
						incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_dx_off);
						break;
					case Axolute_Dark:
						decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_sx_off);
						incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_dx_off);
						break;
					default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_off);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_off);
						break;
					}
				}else if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOn20) {
					switch (skin) {
					case Default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_20);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_20);
						break;
					case Arteor:
						decrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_sx_20);
						incrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_dx_20);
						break;
					case Polyx:
						decrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_sx_20);
						incrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_dx_20);
						break;
					case Glass:
						decrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_sx_20);
						incrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_dx_20);
						break;	
					case Rainbow:
						decrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_sx_20);
						incrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_dx_20);
						break;
					case Axolute_Light:
						decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_sx_20);
						incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_dx_20);
						break;
					case Axolute_Dark:
						decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_sx_20);
						incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_dx_20);
						break;
					default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_20);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_20);
						break;
					}
				}else if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOn30) {
					switch (skin) {
					case Default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_30);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_30);
						break;
					case Arteor:
						decrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_sx_30);
						incrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_dx_30);
						break;
					case Polyx:
						decrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_sx_30);
						incrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_dx_30);
						break;
					case Glass:
						decrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_sx_30);
						incrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_dx_30);
						break;	
					case Rainbow:
						decrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_sx_30);
						incrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_dx_30);
						break;
					case Axolute_Light:
						decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_sx_30);
						incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_dx_30);
						break;
					case Axolute_Dark:
						decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_sx_30);
						incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_dx_30);
						break;
					default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_30);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_30);
						break;
					}
				}else if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOn40) {
					switch (skin) {
					case Default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_40);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_40);
						break;
					case Arteor:
						decrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_sx_40);
						incrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_dx_40);
						break;
					case Polyx:
						decrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_sx_40);
						incrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_dx_40);
						break;
					case Glass:
						decrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_sx_40);
						incrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_dx_40);
						break;	
					case Rainbow:
						decrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_sx_40);
						incrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_dx_40);
						break;
					case Axolute_Light:
						decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_sx_40);
						incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_dx_40);
						break;
					case Axolute_Dark:
						decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_sx_40);
						incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_dx_40);
						break;
					default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_40);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_40);
						break;
					}
				}else if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOn50) {
					switch (skin) {
					case Default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_50);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_50);
						break;
					case Arteor:
						decrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_sx_50);
						incrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_dx_50);
						break;
					case Polyx:
						decrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_sx_50);
						incrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_dx_50);
						break;
					case Glass:
						decrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_sx_50);
						incrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_dx_50);
						break;	
					case Rainbow:
						decrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_sx_50);
						incrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_dx_50);
						break;
					case Axolute_Light:
						decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_sx_50);
						incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_dx_50);
						break;
					case Axolute_Dark:
						decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_sx_50);
						incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_dx_50);
						break;
					default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_50);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_50);
						break;
					}
				}else if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOn60) {
					switch (skin) {
					case Default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_60);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_60);
						break;
					case Arteor:
						decrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_sx_60);
						incrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_dx_60);
						break;
					case Polyx:
						decrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_sx_60);
						incrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_dx_60);
						break;
					case Glass:
						decrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_sx_60);
						incrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_dx_60);
						break;	
					case Rainbow:
						decrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_sx_60);
						incrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_dx_60);
						break;
					case Axolute_Light:
						decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_sx_60);
						incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_dx_60);
						break;
					case Axolute_Dark:
						decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_sx_60);
						incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_dx_60);
						break;
					default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_60);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_60);
						break;
					}
				}else if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOn70) {
					switch (skin) {
					case Default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_70);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_70);
						break;
					case Arteor:
						decrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_sx_70);
						incrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_dx_70);
						break;
					case Polyx:
						decrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_sx_70);
						incrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_dx_70);
						break;
					case Glass:
						decrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_sx_70);
						incrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_dx_70);
						break;	
					case Rainbow:
						decrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_sx_70);
						incrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_dx_70);
						break;
					case Axolute_Light:
						decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_sx_70);
						incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_dx_70);
						break;
					case Axolute_Dark:
						decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_sx_70);
						incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_dx_70);
						break;
					default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_70);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_70);
						break;
					}
				}else if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOn80) {
					switch (skin) {
					case Default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_80);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_80);
						break;
					case Arteor:
						decrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_sx_80);
						incrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_dx_80);
						break;
					case Polyx:
						decrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_sx_80);
						incrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_dx_80);
						break;
					case Glass:
						decrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_sx_80);
						incrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_dx_80);
						break;	
					case Rainbow:
						decrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_sx_80);
						incrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_dx_80);
						break;
					case Axolute_Light:
						decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_sx_80);
						incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_dx_80);
						break;
					case Axolute_Dark:
						decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_sx_80);
						incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_dx_80);
						break;
					default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_80);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_80);
						break;
					}
				}else if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOn90) {
					switch (skin) {
					case Default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_90);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_90);
						break;
					case Arteor:
						decrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_sx_90);
						incrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_dx_90);
						break;
					case Polyx:
						decrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_sx_90);
						incrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_dx_90);
						break;
					case Glass:
						decrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_sx_90);
						incrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_dx_90);
						break;	
					case Rainbow:
						decrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_sx_90);
						incrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_dx_90);
						break;
					case Axolute_Light:
						decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_sx_90);
						incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_dx_90);
						break;
					case Axolute_Dark:
						decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_sx_90);
						incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_dx_90);
						break;
					default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx_90);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx_90);
						break;
					}
				}else if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOn) {
					switch (skin) {
					case Default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx);
						break;
					case Arteor:
						decrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_sx);
						incrementButton.setBackgroundResource(R.drawable.arteor_bt_dimmer_light_dx);
						break;
					case Polyx:
						decrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_sx);
						incrementButton.setBackgroundResource(R.drawable.polyx_bt_dimmer_light_dx);
						break;
					case Glass:
						decrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_sx);
						incrementButton.setBackgroundResource(R.drawable.glass_bt_dimmer_light_dx);
						break;	
					case Rainbow:
						decrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_sx);
						incrementButton.setBackgroundResource(R.drawable.rainbow_bt_dimmer_light_dx);
						break;
					case Axolute_Light:
						decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_sx);
						incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_dimmer_light_dx);
						break;
					case Axolute_Dark:
						decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_sx);
						incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_dimmer_light_dx);
						break;
					default:
						decrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_sx);
						incrementButton.setBackgroundResource(R.drawable.default_bt_dimmer_light_dx);
						break;
					}
				}
				else {
					// The fallback for statuses with no level artwork, such as Unknown;
					// onActivityCreated paints this pair first in dimmer mode.
					switch (skin) {
					case Default:
						decrementButton.setBackgroundResource(R.drawable.default_ondimmersxl0);
						incrementButton.setBackgroundResource(R.drawable.default_ondimmerdxl0);
						break;
					case Arteor:
						decrementButton.setBackgroundResource(R.drawable.arteor_ondimmersxl0);
						incrementButton.setBackgroundResource(R.drawable.arteor_ondimmerdxl0);
						break;
					case Polyx:
						decrementButton.setBackgroundResource(R.drawable.polyx_ondimmersxl0);
						incrementButton.setBackgroundResource(R.drawable.polyx_ondimmerdxl0);
						break;
					case Glass:
						decrementButton.setBackgroundResource(R.drawable.glass_ondimmersxl0);
						incrementButton.setBackgroundResource(R.drawable.glass_ondimmerdxl0);
						break;
					case Rainbow:
						decrementButton.setBackgroundResource(R.drawable.rainbow_ondimmersxl0);
						incrementButton.setBackgroundResource(R.drawable.rainbow_ondimmerdxl0);
						break;
					case Axolute_Light:
						decrementButton.setBackgroundResource(R.drawable.axolute_light_ondimmersxl0);
						incrementButton.setBackgroundResource(R.drawable.axolute_light_ondimmerdxl0);
						break;
					case Axolute_Dark:
						decrementButton.setBackgroundResource(R.drawable.axolute_dark_ondimmersxl0);
						incrementButton.setBackgroundResource(R.drawable.axolute_dark_ondimmerdxl0);
						break;
					default:
						decrementButton.setBackgroundResource(R.drawable.default_ondimmersxl0);
						incrementButton.setBackgroundResource(R.drawable.default_ondimmerdxl0);
						break;
					}
				}
				// Only the dimmer branch resets the off button here, whatever the level. In the
				// other single-address modes the off button keeps its layout background.
				switch (skin) {
				case Default:
					offButton.setBackgroundResource(R.drawable.default_bt_off);
					break;
				case Arteor:
					offButton.setBackgroundResource(R.drawable.arteor_bt_off);
					break;
				case Polyx:
					offButton.setBackgroundResource(R.drawable.polyx_bt_off);
					break;
				case Glass:
					offButton.setBackgroundResource(R.drawable.glass_bt_off);
					break;
				case Rainbow:
					offButton.setBackgroundResource(R.drawable.rainbow_bt_off);
					break;
				case Axolute_Light:
					offButton.setBackgroundResource(R.drawable.axolute_light_bt_off);
					break;
				case Axolute_Dark:
					offButton.setBackgroundResource(R.drawable.axolute_dark_bt_off);
					break;
				default:
					offButton.setBackgroundResource(R.drawable.default_bt_off);
					break;
				}
				break;
			case LightModeOnlyOff:
				// Same lit/unlit rule as normal mode, because only-off layouts also carry a state
				// button.
				if (status == AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.OpenWebNetLightStatusOn){
					switch (skin) {
					case Default:
						stateButton.setBackgroundResource(R.drawable.default_bt_light);
						break;
					case Arteor:
						stateButton.setBackgroundResource(R.drawable.arteor_bt_light);
						break;
					case Polyx:
						stateButton.setBackgroundResource(R.drawable.polyx_bt_light);
						break;
					case Glass:
						stateButton.setBackgroundResource(R.drawable.glass_bt_light);
						break;		
					case Rainbow:
						stateButton.setBackgroundResource(R.drawable.rainbow_bt_light);
						break;		
					case Axolute_Light:
						stateButton.setBackgroundResource(R.drawable.axolute_light_bt_light);
						break;		
					case Axolute_Dark:
						stateButton.setBackgroundResource(R.drawable.axolute_dark_bt_light);
						break;		
					default:
						stateButton.setBackgroundResource(R.drawable.default_bt_light);
						break;
					}
				}				
				else {
					switch (skin) {
					case Default:
						stateButton.setBackgroundResource(R.drawable.default_bt_light_off);
						break;
					case Arteor:
						stateButton.setBackgroundResource(R.drawable.arteor_bt_light_off);
						break;
					case Polyx:
						stateButton.setBackgroundResource(R.drawable.polyx_bt_light_off);
						break;
					case Glass:
						stateButton.setBackgroundResource(R.drawable.glass_bt_light_off);
						break;		
					case Rainbow:
						stateButton.setBackgroundResource(R.drawable.rainbow_bt_light_off);
						break;		
					case Axolute_Light:
						stateButton.setBackgroundResource(R.drawable.axolute_light_bt_light_off);
						break;		
					case Axolute_Dark:
						stateButton.setBackgroundResource(R.drawable.axolute_dark_bt_light_off);
						break;
					default:
						stateButton.setBackgroundResource(R.drawable.default_bt_light_off);
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Reads the status the switch connection holds in deviceStatus when it notifies.
	 */
	private void connectionChangeLightStatus(AHOpenWebNetConnectionSwitch connection) {
		updateStatus(connection.deviceStatus);
	}
	
	/**
	 * Calls play() and then sends one command when a connection exists, and does nothing
	 * otherwise. Nothing is repainted here. New backgrounds appear only when a status notification
	 * reaches update().
	 */
	private void onAction() {
		if (connection != null) {
			play();
			connection.sendDeviceCommand(AHOpenWebNetConnectionSwitch.OpenWebNetLightCommand.OpenWebNetLightCommandOn);
		}
	}

	/**
	 * Bound in every mode, so it is the one command available to only-off switches.
	 */
	private void offAction() {
		if (connection != null) {
			play();
			connection.sendDeviceCommand(AHOpenWebNetConnectionSwitch.OpenWebNetLightCommand.OpenWebNetLightCommandOff);
		}
	}

	/**
	 * Sends the More command. The increment button is bound only in dimmer mode, so only dimmer
	 * screens reach this.
	 */
	private void incrementAction() {
		if (connection != null) {
			play();
			connection.sendDeviceCommand(AHOpenWebNetConnectionSwitch.OpenWebNetLightCommand.OpenWebNetLightCommandMore);
		}
	}

	/**
	 * Sends the Less command, reachable only from the dimmer decrement button. As with the other
	 * actions, the resulting level is shown only after a status notification.
	 */
	private void decrementAction() {
		if (connection != null) {
			play();
			connection.sendDeviceCommand(AHOpenWebNetConnectionSwitch.OpenWebNetLightCommand.OpenWebNetLightCommandLess);
		}
	}
}
