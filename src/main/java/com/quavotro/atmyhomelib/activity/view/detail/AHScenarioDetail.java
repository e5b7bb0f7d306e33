/*
 * Shows one stored scenario and lets the user send start, stop, enable or disable commands to it
 * over an OpenWebNet connection. When the activity is created, the scenario is loaded by id. Its
 * mode and four command keys then pick the skin-specific layout, decide which buttons are hidden,
 * greyed or tagged as usable, and get click listeners attached. onResume opens the connection that
 * matches the scenario mode, using the first plant's host and password, and onPause detaches and
 * closes every connection held. Connection status arrives through update and drives the progress
 * bar, the button states and a retry dialog. A tag on a button is what later lets setEnabled
 * toggle it.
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
import com.quavotro.atmyhomelib.model.AHObserverMessage;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionCenPlusScenario;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionImprovedScenario;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionScenario;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHScenario;

import java.sql.SQLException;
import java.util.List;
import java.util.Observable;

public class AHScenarioDetail extends AHBaseDetail<AHScenario> {

	/**
	 * One field per scenario mode; connect creates only the one matching the loaded scenario and
	 * reuses it on later resumes because it checks for null first.
	 */
	private AHOpenWebNetConnectionScenario connection;
	private AHOpenWebNetConnectionImprovedScenario connectionImproved;
	private AHOpenWebNetConnectionCenPlusScenario connectionCenPlus;

	/**
	 * The buttons stay null when the chosen layout lacks them; each listener below and each branch
	 * of setEnabled checks for null before use.
	 */
	private ImageButton startButton = null;
	private ImageButton stopButton = null;
	private ImageButton enableButton = null;
	private ImageButton disableButton = null;
	/**
	 * These overlays are shown over a usable button while it is disabled and hidden while it is
	 * enabled; see setEnabled.
	 */
	private LinearLayout disStartView = null;
	private LinearLayout disStopView = null;
	private LinearLayout disaEnableView = null;
	private LinearLayout disDisableView = null;

	private TextView titleView;
	private FrameLayout section;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class builds the view holding the header icon and title, so they must be set
		// after this call.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mIconDetail.setImageResource(R.drawable.appscen_small);
		mTitle.setText(R.string.Scenario);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With no " environment_device" string argument the header shows the scenarios title. With
		// one, the "type" argument chooses the zones or favourites heading, and any other type
		// sets neither title nor icon here.
		if (getArguments() == null || getArguments().getString(" environment_device") == null) {
			this.setTitle(R.string.Scenarios);
			this.setLittleIcon(R.drawable.appscen_small);
		} else if (getArguments() != null){
			if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Zones.ordinal()){
				this.setTitle(R.string.Zones);
				this.setLittleIcon(R.drawable.appamb_small);
			} else if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Favorites.ordinal()){
				this.setTitle(R.string.Favorites);
				this.setLittleIcon(R.drawable.apppref_small);
			}
		}

		// A missing row or any exception ends setup here, so no section is inflated and no
		// listeners are attached. connect still checks object for null before using it.
		try {
			object = mActivity.getHelper().getScenarioDao()
					.queryForId(getObjectId());
			if (object == null)
				return;

		} catch (Exception e) {
			return;
		}
		// Each flag records whether that command can be sent; the four together pick one of the
		// layout branches below.
		boolean start = false;
		boolean stop = false;
		boolean enable = false;
		boolean disable = false;

		// a key of -1 means the command is not configured
		if (object.getMode() != AHEntity.ScenarioMode.ScenarioModeImproved
				&& object.getMode() != AHEntity.ScenarioMode.ScenarioModeCenPlus) {
			// Modes other than improved and CenPlus offer only a start command, whatever their
			// keys hold.
			start = true;
		} else {
			// Keys are stored as strings and must parse as integers; parseInt throws
			// NumberFormatException on an empty or non-numeric key, and the try block above does
			// not cover it.
			if (Integer.parseInt(((AHScenario) object).keyEnable) != -1) {
				enable = true;
			}
			if (Integer.parseInt(((AHScenario) object).keyStart) != -1) {
				start = true;
			}
			if (Integer.parseInt(((AHScenario) object).keyStop) != -1) {
				stop = true;
			}
			if (Integer.parseInt(((AHScenario) object).keyDisable) != -1) {
				disable = true;
			}
		}

		// Only start is available, so the simple layout with a single start button is used. For
		// example, a normal-mode scenario, or an improved one whose keyStart is "5" and other keys
		// are "-1", ends up here.
		if (start && !enable && !disable && !stop) {
			switch (skin) {
			case Default:
				section = (FrameLayout) mInflater.inflate(
						R.layout.default_scenario_detail, mContent, false);
				break;
				
			case Arteor:
				section = (FrameLayout) mInflater.inflate(
						R.layout.arteor_scenario_detail, mContent, false);
				break;
				
			case Polyx:
				section = (FrameLayout) mInflater.inflate(
						R.layout.polyx_scenario_detail, mContent, false);
				break;
				
			case Glass:
				section = (FrameLayout) mInflater.inflate(
						R.layout.glass_scenario_detail, mContent, false);
				break;
				
			case Rainbow:
				section = (FrameLayout) mInflater.inflate(
						R.layout.rainbow_scenario_detail, mContent, false);
				break;
			case Axolute_Light:
				section = (FrameLayout) mInflater.inflate(
						R.layout.axolute_light_scenario_detail, mContent, false);
				break;
			case Axolute_Dark:
				section = (FrameLayout) mInflater.inflate(
						R.layout.axolute_dark_scenario_detail, mContent, false);
				break;
			default:
				section = (FrameLayout) mInflater.inflate(
						R.layout.default_scenario_detail, mContent, false);
				break;
			}
			mContent.addView(section);
			startButton = (ImageButton) detailLayout
					.findViewById(R.id.btn_start);
			// The tag marks the button as usable, which is the condition setEnabled tests before
			// toggling it.
			startButton.setTag(new Integer(1)); // this option is enabled
			// The simple layout names its overlay disableView, unlike the disStartView id used by
			// the improved layouts.
			disStartView = (LinearLayout) detailLayout.findViewById(R.id.disableView);

		} else if (!start && enable && disable && !stop) {

			switch (skin) {
			case Default:
				section = (FrameLayout) mInflater.inflate(
						R.layout.default_scenario_improved_detail, mContent,
						false);
				break;
				
			case Arteor:
				section = (FrameLayout) mInflater.inflate(
						R.layout.arteor_scenario_improved_detail, mContent,
						false);
				break;
				
			case Polyx:
				section = (FrameLayout) mInflater.inflate(
						R.layout.polyx_scenario_improved_detail, mContent, false);
				break;
				
			case Glass:
				section = (FrameLayout) mInflater.inflate(
						R.layout.glass_scenario_improved_detail, mContent, false);
				break;
				
			case Rainbow:
				section = (FrameLayout) mInflater.inflate(
						R.layout.rainbow_scenario_improved_detail, mContent, false);
				break;
			case Axolute_Light:
				section = (FrameLayout) mInflater.inflate(
						R.layout.axolute_light_scenario_improved_detail, mContent, false);
				break;
			case Axolute_Dark:
				section = (FrameLayout) mInflater.inflate(
						R.layout.axolute_dark_scenario_improved_detail, mContent, false);
				break;
			default:
				section = (FrameLayout) mInflater.inflate(
						R.layout.default_scenario_improved_detail, mContent,
						false);
				break;
			}

			mContent.addView(section);
			startButton = (ImageButton) detailLayout
					.findViewById(R.id.btn_start);
			stopButton = (ImageButton) detailLayout.findViewById(R.id.btn_stop);
			enableButton = (ImageButton) detailLayout
					.findViewById(R.id.btn_enable);
			disableButton = (ImageButton) detailLayout
					.findViewById(R.id.btn_disable);
			disaEnableView = (LinearLayout) detailLayout
					.findViewById(R.id.disEnableView);
			disStartView = (LinearLayout) detailLayout
					.findViewById(R.id.disStartView);
			disStopView = (LinearLayout) detailLayout
					.findViewById(R.id.disStopView);
			disDisableView = (LinearLayout) detailLayout
					.findViewById(R.id.disDisableView);

			// GONE rather than INVISIBLE, so the hidden pair takes no space in the layout.
			startButton.setVisibility(View.GONE);
			disStartView.setVisibility(View.GONE);

			enableButton.setTag(new Integer(1)); // this option is enabled

			stopButton.setVisibility(View.GONE);
			disStopView.setVisibility(View.GONE);

			disableButton.setTag(new Integer(1)); // this option is enabled

		} else if (start && !enable && !disable && stop) {

			switch (skin) {
			case Default:
				section = (FrameLayout) mInflater.inflate(
						R.layout.default_scenario_improved_detail, mContent,
						false);
				break;
				
			case Arteor:
				section = (FrameLayout) mInflater.inflate(
						R.layout.arteor_scenario_improved_detail, mContent,
						false);
				break;
				
			case Polyx:
				section = (FrameLayout) mInflater.inflate(
						R.layout.polyx_scenario_improved_detail, mContent, false);
				break;
				
			case Glass:
				section = (FrameLayout) mInflater.inflate(
						R.layout.glass_scenario_improved_detail, mContent, false);
				break;
				
			case Rainbow:
				section = (FrameLayout) mInflater.inflate(
						R.layout.rainbow_scenario_improved_detail, mContent, false);
				break;
			case Axolute_Light:
				section = (FrameLayout) mInflater.inflate(
						R.layout.axolute_light_scenario_improved_detail, mContent, false);
				break;
			case Axolute_Dark:
				section = (FrameLayout) mInflater.inflate(
						R.layout.axolute_dark_scenario_improved_detail, mContent, false);
				break;
			default:
				section = (FrameLayout) mInflater.inflate(
						R.layout.default_scenario_improved_detail, mContent,
						false);
				break;
			}
			mContent.addView(section);
			startButton = (ImageButton) detailLayout
					.findViewById(R.id.btn_start);
			stopButton = (ImageButton) detailLayout.findViewById(R.id.btn_stop);
			enableButton = (ImageButton) detailLayout
					.findViewById(R.id.btn_enable);
			disableButton = (ImageButton) detailLayout
					.findViewById(R.id.btn_disable);
			disaEnableView = (LinearLayout) detailLayout
					.findViewById(R.id.disEnableView);
			disStartView = (LinearLayout) detailLayout
					.findViewById(R.id.disStartView);
			disStopView = (LinearLayout) detailLayout
					.findViewById(R.id.disStopView);
			disDisableView = (LinearLayout) detailLayout
					.findViewById(R.id.disDisableView);

			enableButton.setVisibility(View.GONE);
			disaEnableView.setVisibility(View.GONE);

			disableButton.setVisibility(View.GONE);
			disDisableView.setVisibility(View.GONE);

			startButton.setTag(new Integer(1)); // this option is enabled
			stopButton.setTag(new Integer(1)); // this option is enabled

		} else {
			switch (skin) {
			case Default:
				section = (FrameLayout) mInflater.inflate(
						R.layout.default_scenario_improved_detail, mContent,
						false);
				break;
				
			case Arteor:
				section = (FrameLayout) mInflater.inflate(
						R.layout.arteor_scenario_improved_detail, mContent,
						false);
				break;
				
			case Polyx:
				section = (FrameLayout) mInflater.inflate(
						R.layout.polyx_scenario_improved_detail, mContent, false);
				break;
				
			case Glass:
				section = (FrameLayout) mInflater.inflate(
						R.layout.glass_scenario_improved_detail, mContent, false);
				break;
				
			case Rainbow:
				section = (FrameLayout) mInflater.inflate(
						R.layout.rainbow_scenario_improved_detail, mContent, false);
				break;
			case Axolute_Light:
				section = (FrameLayout) mInflater.inflate(
						R.layout.axolute_light_scenario_improved_detail, mContent, false);
				break;
			case Axolute_Dark:
				section = (FrameLayout) mInflater.inflate(
						R.layout.axolute_dark_scenario_improved_detail, mContent, false);
				break;
			default:
				section = (FrameLayout) mInflater.inflate(
						R.layout.default_scenario_improved_detail, mContent,
						false);
				break;
			}
			mContent.addView(section);
			startButton = (ImageButton) detailLayout
					.findViewById(R.id.btn_start);
			stopButton = (ImageButton) detailLayout.findViewById(R.id.btn_stop);
			enableButton = (ImageButton) detailLayout
					.findViewById(R.id.btn_enable);
			disableButton = (ImageButton) detailLayout
					.findViewById(R.id.btn_disable);
			disaEnableView = (LinearLayout) detailLayout
					.findViewById(R.id.disEnableView);
			disStartView = (LinearLayout) detailLayout
					.findViewById(R.id.disStartView);
			disStopView = (LinearLayout) detailLayout
					.findViewById(R.id.disStopView);
			disDisableView = (LinearLayout) detailLayout
					.findViewById(R.id.disDisableView);

			if (!enable) {
				enableButton.setEnabled(false);
			} else {
				enableButton.setTag(new Integer(1));
			}
			if (!start) {
				startButton.setEnabled(false);
			} else {
				startButton.setTag(new Integer(1));
			}

			if (!stop) {
				stopButton.setEnabled(false);
			} else {
				stopButton.setTag(new Integer(1));
			}

			if (!disable) {
				disableButton.setEnabled(false);
			} else {
				disableButton.setTag(new Integer(1));
			}
		}

		// The header text comes from the argument string when present, otherwise from the scenario
		// title.
		titleView = (TextView) detailLayout.findViewById(R.id.titleView);
		if (getArguments() != null && getArguments().getString(" environment_device") != null){
			if (getArguments() != null){
				titleView.setText(getArguments().getString(" environment_device"));

			}
		}	
		else {
			titleView.setText(((AHScenario) object).title);
		}

		setImageDetail();
		// In the simple layout only startButton was looked up, so the other three stay null and
		// get no listener.
		if (startButton != null)
			startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startAction();
				}
			});

		if (enableButton != null)
			enableButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enableAction();
				}
			});

		if (stopButton != null)
			stopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stopAction();
				}
			});

		if (disableButton != null)
			disableButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					disableAction();
				}
			});
		// Only the normal-mode connection is cleared, so the next connect builds a new one for it;
		// the improved and CenPlus fields keep their objects.
		connection = null;
	}

	/**
	 * Uses the first plant row. With no scenario loaded or an empty plant table nothing is
	 * connected.
	 */
	private void connect() {
		if (object == null)
			return;
		try {
			// Only the first plant in the table supplies the hostname and password for every mode.
			List<AHPlant> plants = mActivity.getHelper().getPlantDao().queryForAll();
			if (plants.isEmpty())
				return;
			AHPlant plant = plants.get(0);

			if (object.getMode() == AHEntity.ScenarioMode.ScenarioModeNormal) {
				if (connection == null) {
					connection = new AHOpenWebNetConnectionScenario(
							plant.hostname, ((AHScenario) object).inter,
							((AHScenario) object).address, plant.password,
							15000,
							((AHScenario) object).key);
				}
				// java.util.Observable ignores an observer that is already registered, so
				// re-adding on every resume does not cause double notifications.
				connection.addObserver(this);
				connection.connect();
			}

			else if (object.getMode() == AHEntity.ScenarioMode.ScenarioModeImproved) {
				if (connectionImproved == null) {
					// Improved and CenPlus connections take all four keys, while the normal
					// connection takes the single key field.
					connectionImproved = new AHOpenWebNetConnectionImprovedScenario(
							plant.hostname, ((AHScenario) object).address,
							((AHScenario) object).inter,
							((AHScenario) object).keyEnable,
							((AHScenario) object).keyStart,
							((AHScenario) object).keyStop,
							((AHScenario) object).keyDisable, plant.password,
							15000);
				}
				connectionImproved.addObserver(this);
				connectionImproved.connect();
			} else if (object.getMode() == AHEntity.ScenarioMode.ScenarioModeCenPlus) {
				if (connectionCenPlus == null) {
					connectionCenPlus = new AHOpenWebNetConnectionCenPlusScenario(
							plant.hostname, ((AHScenario) object).address,
							((AHScenario) object).inter,
							((AHScenario) object).keyEnable,
							((AHScenario) object).keyStart,
							((AHScenario) object).keyStop,
							((AHScenario) object).keyDisable, plant.password,
							15000);
				}
				connectionCenPlus.addObserver(this);
				connectionCenPlus.connect();
			}
		} catch (SQLException e) {

		}
	}

	/**
	 * Each connection drops this observer before closing, so no status callbacks reach the
	 * fragment after it pauses. The objects are kept for reuse on resume.
	 */
	private void disconnect() {
		if (connection != null) {
			connection.deleteObserver(this);
			connection.disconnect();
		}
		if (connectionCenPlus != null) {
			connectionCenPlus.deleteObserver(this);
			connectionCenPlus.disconnect();
		}
		if (connectionImproved != null) {
			connectionImproved.deleteObserver(this);
			connectionImproved.disconnect();
		}
	}

	@Override
	protected void setImageDetail() {
		byte[] photoBytes = ((AHScenario) object).image;
		if (photoBytes != null) {
			Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0,
					photoBytes.length);
			mImageDetail.setImageBitmap(photo);
		} else {
			mImageDetail.setImageResource(R.drawable.appscen);
		}
		mImageDetail.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Connecting here pairs with disconnect in onPause, so a connection is open only while the
		// screen is in the foreground.
		connect();
	}

	@Override
	public void onPause() {
		// Disconnecting before super.onPause stops status callbacks before the base class pauses.
		disconnect();
		super.onPause();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	// notified by the connections when their status changes
	@Override
	public void update(Observable observable, Object data) {

		// Only messages whose what is 1 are handled, as status changes. Data that is not an
		// AHObserverMessage raises ClassCastException, which is swallowed, so the message is
		// ignored.
		try {
			AHObserverMessage message = (AHObserverMessage) data;
			switch (message.what) {
			case 1:

				// Casting to the base connection type lets one handler serve all three scenario
				// connection classes.
				AHOpenWebNetBaseConnection connection = (AHOpenWebNetBaseConnection) message.connection;

				connectionChangeStatus(connection);

				break;
			default:
				break;
			}
		} catch (ClassCastException e) {

		}
	}

	/**
	 * Only buttons tagged during setup are toggled, so commands that are not configured stay
	 * greyed. INVISIBLE keeps the overlay's space in the layout when it is hidden. For example,
	 * after the start-and-stop branch, setEnabled(false) disables those two buttons and shows
	 * their overlays, while enable and disable, already GONE, stay untouched.
	 */
	private void setEnabled(boolean enabled) {
		if (startButton != null && startButton.getTag() != null) {
			startButton.setEnabled(enabled);
			if(enabled)
				disStartView.setVisibility(View.INVISIBLE);
			else
				disStartView.setVisibility(View.VISIBLE);
		}
		if (enableButton != null && enableButton.getTag() != null) {
			enableButton.setEnabled(enabled);
			if(enabled)
				disaEnableView.setVisibility(View.INVISIBLE);
			else
				disaEnableView.setVisibility(View.VISIBLE);
		}
		if (stopButton != null && stopButton.getTag() != null) {
			stopButton.setEnabled(enabled);
			if(enabled)
				disStopView.setVisibility(View.INVISIBLE);
			else
				disStopView.setVisibility(View.VISIBLE);
		}
		if (disableButton != null && disableButton.getTag() != null) {
			disableButton.setEnabled(enabled);
			if(enabled)
				disDisableView.setVisibility(View.INVISIBLE);
			else
				disDisableView.setVisibility(View.VISIBLE);
		}
	}

	private void connectionChangeStatus(
			AHOpenWebNetBaseConnection connection) {
		// Ready hides the progress bar and enables the section and tagged buttons. Busy shows the
		// progress bar and disables them. Statuses other than ready, busy and error are ignored.
		switch (connection.getStatus()) {
		case OpenWebNetConnectionStatusReady:
			mProgressBar.setVisibility(View.INVISIBLE);
			section.setEnabled(true);
			setEnabled(true);
			break;
		case OpenWebNetConnectionStatusBusy:
			mProgressBar.setVisibility(View.VISIBLE);
			section.setEnabled(false);
			setEnabled(false);
			break;
		case OpenWebNetConnectionStatusError:
			// On error the failing connection is closed and the buttons are disabled before the
			// dialog appears. The dialog cannot be dismissed except through one of its two
			// buttons.
			connection.disconnect();
			setEnabled(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(getString(R.string.UnableToConnectToServer))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.Retry),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Retry calls connect, which finds the existing connection
									// object, registers again and calls connect on it; Cancel
									// leaves the buttons disabled until another status arrives.
									connect();
									dialog.cancel();
								}
							})
					.setNegativeButton(getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run normal, then improved, then CenPlus, and the first non-null connection
	 * receives the start command. The improved and CenPlus classes are sent the command enum
	 * defined on the normal scenario connection.
	 */
	private void startAction() {
		if (connection != null) {
			play();
			connection.sendDeviceCommand(AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStart);


		} else if (connectionImproved != null) {
			play();
			connectionImproved
					.sendDeviceCommand(AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStart);

		} else if (connectionCenPlus != null) {
			play();
			connectionCenPlus
					.sendDeviceCommand(AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStart);

		}
	}

	/**
	 * Stop goes only to the improved or CenPlus connection; a normal-mode scenario has no stop
	 * button to trigger this.
	 */
	private void stopAction() {
		if (connectionImproved != null) {
			play();
			connectionImproved
					.sendDeviceCommand(AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStop);

		} else if (connectionCenPlus != null) {
			play();
			connectionCenPlus
					.sendDeviceCommand(AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStop);

		}
	}

	/**
	 * Enable follows the same improved-then-CenPlus order as stop, and does nothing when neither
	 * connection exists.
	 */
	private void enableAction() {
		if (connectionImproved != null) {
			play();
			connectionImproved
					.sendDeviceCommand(AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandEnable);

		} else if (connectionCenPlus != null) {
			play();
			connectionCenPlus
					.sendDeviceCommand(AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandEnable);

		}
	}

	/**
	 * Disable uses the same order, and nothing is sent when only the normal connection exists.
	 */
	private void disableAction() {
		if (connectionImproved != null) {
			play();
			connectionImproved
					.sendDeviceCommand(AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandDisable);

		} else if (connectionCenPlus != null) {
			play();
			connectionCenPlus
					.sendDeviceCommand(AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandDisable);

		}
	}
}
