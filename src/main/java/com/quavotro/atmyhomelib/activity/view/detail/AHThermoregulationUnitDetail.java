/*
 * Shows one stored thermoregulation unit and lets the user drive it over an OpenWebNet connection.
 * onActivityCreated loads the unit and its plant's title and mode, inflates skin-specific layouts
 * and wires the buttons. onResume and onPause open and close the connection, and update() redraws
 * the status icon and texts on each change it reports. Editing is a wizard spread over five scroll
 * containers, one visible at a time. The left and right toolbar buttons hold page constants as
 * tags that decide where each press goes. The fields date, localTime and setTemperature hold the
 * values the final command sends.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.view.AHGeneralObjectActivity;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHObserverMessage;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoUnit;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationUnit;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;

/**
 * The shared views, formatters, skin and the object field used throughout are inherited from the
 * generic base, typed here to AHThermoregulationUnit.
 */
public class AHThermoregulationUnitDetail extends AHThermoregulationBaseDetail<AHThermoregulationUnit> {
	
	/**
	 * Page and action codes, stored as View tags on leftEditButton and rightEditButton and passed
	 * to nextAction, programsAction and okAction. They are compared with ==, which on Integer
	 * compares references; every tag and argument is set from these same constant objects, so the
	 * comparisons match, and any new tag must also come from one of these fields.
	 */
	private final static Integer HOME_PAGE = 1;
	private final static Integer EDIT_PAGE = 2;
	private final static Integer HOLIDAY_DATE_PAGE = 3;
	private final static Integer HOLIDAYS_DATE_PAGE = 4;
	private final static Integer HOLIDAY_HOUR_PAGE = 5;
	private final static Integer HOLIDAYS_HOUR_PAGE = 6;
	private final static Integer HOLIDAY_PROGRAMS_PAGE = 7;
	private final static Integer HOLIDAYS_PROGRAMS_PAGE = 8;
	private final static Integer MANUAL_TEMPERATURE_PAGE = 9;
	private final static Integer DONE_ACTION = 10;
	private final static Integer WEEKLY_PROGRAMS_PAGE = 11;
	private final static Integer MANUAL_TIMED_PAGE = 12;
	private final static Integer DONE_MANUAL_TIMED_ACTION = 13;
	private final static Integer SCENARIO_PROGRAMS_PAGE = 14;

	/**
	 * Day chosen on the date page: nextAction sets it to tomorrow, the plus and minus buttons move
	 * it, and both holiday commands send it.
	 */
	private Date date;
	/**
	 * Time chosen on the holiday time page or the timed-manual page; when a command is sent, only
	 * its hours and minutes are read.
	 */
	private Date localTime;
	
    /**
     * Toolbar holding the left, right and status buttons; while editing, it is shown in place of
     * section.
     */
    private LinearLayout editLayout;
    private ImageButton leftEditButton;
    private ImageButton rightEditButton;
    private ImageButton statusEditButton;
    /**
     * Formats the end date in the holiday status lines, while dateFormatter formats the date page.
     */
    private SimpleDateFormat dateFormatter2;
    private TextView editUnitTitle;
    /**
     * These two mode-menu rows are hidden or kept according to the plant mode in
     * onActivityCreated.
     */
    private LinearLayout scenariLayout;
    private LinearLayout manualeTemporizzatoLayout;
    
    private ImageButton plusButton;
    private ImageButton minusButton;
	private ImageButton disabledRightButton;
	private ImageButton editButton;
	private ImageButton offButton;
	private ImageButton antigeloButton;    
	/**
	 * Shows the cooling or heating icon, which is set by connectionChangeUnitStatus.
	 */
	private ImageButton modeImageView;
	/**
	 * Mode menu, inflated into scrollContent2; every menu button is looked up inside it.
	 */
	private LinearLayout editDetailLayout;
    
	/**
	 * Every command goes to this connection, and it is also the Observable whose notifications
	 * reach update().
	 */
	private AHOpenWebNetConnectionThermoUnit connection;

	/**
	 * Adapts the base header for a unit: unit icon and title, mode and date description texts made
	 * visible, knob hidden.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mImageDetail = (ImageView) v.findViewById(R.id.imageDetail);
		mIconDetail.setImageResource(R.drawable.apptemp_small);
		mTitle.setText(R.string.Unit);
		modeDescriptionText.setVisibility(View.VISIBLE);
		dateDescriptionText.setVisibility(View.VISIBLE);
		knobLayout.setVisibility(View.GONE);
		return v;		
	}

	/**
	 * The unit must be loaded before any layout is built, because its plant mode decides which
	 * menu rows stay and plantTitle fills the header. If the load fails, the method returns before
	 * inflating anything and leaves object null, so connect() later does nothing.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without the environment_device argument, the header shows the plant; with it, the type
		// argument picks Zones or Favorites, and any other type keeps the base header. The key is
		// read exactly as written, leading space included, so callers must use the same string.
		if( getArguments()==null || getArguments().getString(" environment_device")==null) {
			setTitle(R.string.Plant);
			setLittleIcon(R.drawable.icon_impt);
		} else { 
			if( getArguments()!=null ) {
				if (getArguments().getInt("type",  AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Zones.ordinal()  ) {
					setTitle(R.string.Zones);
					setLittleIcon(R.drawable.appamb_small);
				} else 
					if (getArguments().getInt("type",  AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Favorites.ordinal()  ) {
						setTitle(R.string.Favorites);
						setLittleIcon(R.drawable.apppref_small);
					}
			}
		}	

		// Both formatters are created here rather than at field level, so they exist only once the
		// fragment reaches this step.
		dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
		dateFormatter2 = new SimpleDateFormat("dd MMMM yyyy");

    	try {
			// Looks up the unit by the id given to this fragment, then popolateObject fills
			// plantTitle and plantMode from the unit's plant.
			object = (AHThermoregulationUnit) mActivity.getHelper().getThermoregulationUnitDao().queryForId(getObjectId());
			if(object==null) {
				return;
			}
			popolateObject();
		} catch (Exception e1) {
			object = null;
			return;
		}
		
		// default is listed before Default, so a skin value without its own case falls through to
		// the Default layouts; every later skin switch that begins with default works the same
		// way.
		switch(skin) {
		default:
		case Default:
			section = (FrameLayout) mInflater.inflate(R.layout.default_thermo_unit_detail, mContent, false);
			editLayout = (LinearLayout) mInflater.inflate(R.layout.default_thermo_unit_detail_edit, mContent, false);
			editDetailLayout = (LinearLayout) mInflater.inflate(R.layout.default_thermo_unit_detail2, mContent, false);
			break;
		case Arteor:
			section = (FrameLayout) mInflater.inflate(R.layout.arteor_thermo_unit_detail, mContent, false);
			editLayout = (LinearLayout) mInflater.inflate(R.layout.arteor_thermo_unit_detail_edit, mContent, false);
			editDetailLayout = (LinearLayout) mInflater.inflate(R.layout.arteor_thermo_unit_detail2, mContent, false);
			break;
		case Polyx:
			section = (FrameLayout) mInflater.inflate(R.layout.polyx_thermo_unit_detail, mContent, false);
			editLayout = (LinearLayout) mInflater.inflate(R.layout.polyx_thermo_unit_detail_edit, mContent, false);
			editDetailLayout = (LinearLayout) mInflater.inflate(R.layout.polyx_thermo_unit_detail2, mContent, false);
			break;
		case Glass:
			section = (FrameLayout) mInflater.inflate(R.layout.glass_thermo_unit_detail, mContent, false);
			editLayout = (LinearLayout) mInflater.inflate(R.layout.glass_thermo_unit_detail_edit, mContent, false);
			editDetailLayout = (LinearLayout) mInflater.inflate(R.layout.glass_thermo_unit_detail2, mContent, false);
			break;
		case Rainbow:
			section = (FrameLayout) mInflater.inflate(R.layout.rainbow_thermo_unit_detail, mContent, false);
			editLayout = (LinearLayout) mInflater.inflate(R.layout.rainbow_thermo_unit_detail_edit, mContent, false);
			editDetailLayout = (LinearLayout) mInflater.inflate(R.layout.rainbow_thermo_unit_detail2, mContent, false);
			break;
		case Axolute_Light:
			section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_thermo_unit_detail, mContent, false);
			editLayout = (LinearLayout) mInflater.inflate(R.layout.axolute_light_thermo_unit_detail_edit, mContent, false);
			editDetailLayout = (LinearLayout) mInflater.inflate(R.layout.axolute_light_thermo_unit_detail2, mContent, false);
			break;
		case Axolute_Dark:
			section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_thermo_unit_detail, mContent, false);
			editLayout = (LinearLayout) mInflater.inflate(R.layout.axolute_dark_thermo_unit_detail_edit, mContent, false);
			editDetailLayout = (LinearLayout) mInflater.inflate(R.layout.axolute_dark_thermo_unit_detail2, mContent, false);
			break;
		}    		
		

		// The edit toolbar starts hidden; editAction swaps it in for section.
		editLayout.setVisibility(View.GONE);
		
		// The mode menu lives in scrollContent2, so every menu button below is found there.
		scrollContent2.addView(editDetailLayout);
   		
				
		// The heating and cooling buttons send their command at once and return home; the date,
		// manual, scenario, weekly and timed buttons open a wizard page through nextAction.
		ImageButton tempButton = (ImageButton) scrollContent2.findViewById(R.id.btn_unit_inverno);
		tempButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				invernoAction();
			}
		});
		tempButton = (ImageButton) scrollContent2.findViewById(R.id.btn_unit_estate);
		tempButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				estateAction();
			}
		});
		tempButton = (ImageButton) scrollContent2.findViewById(R.id.btn_unit_rgferiale);
		tempButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				nextAction(HOLIDAYS_DATE_PAGE);
			}
		});
		tempButton = (ImageButton) scrollContent2.findViewById(R.id.btn_unit_rgfestivo);
		tempButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				nextAction(HOLIDAY_DATE_PAGE);
			}
		});
		tempButton = (ImageButton) scrollContent2.findViewById(R.id.btn_unit_rgmanuale);
		tempButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				nextAction(MANUAL_TEMPERATURE_PAGE);
			}
		});
		tempButton = (ImageButton) scrollContent2.findViewById(R.id.btn_unit_rgscenario);
		tempButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				nextAction(SCENARIO_PROGRAMS_PAGE);
			}
		});
		tempButton = (ImageButton) scrollContent2.findViewById(R.id.btn_unit_rgsettimanale);
		tempButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				nextAction(WEEKLY_PROGRAMS_PAGE);
			}
		});
		tempButton = (ImageButton) scrollContent2.findViewById(R.id.btn_unit_rgmanuale_temporizzato);
		tempButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				nextAction(MANUAL_TIMED_PAGE);
			}
		});
		// Plants in 99-zone mode lose the timed-manual row and 4-zone plants lose the scenario
		// row; any other plantMode keeps both rows.
		manualeTemporizzatoLayout = (LinearLayout) scrollContent2.findViewById(R.id.manualetemporizzatoLayout);		
		scenariLayout = (LinearLayout) scrollContent2.findViewById(R.id.scenariLayout);
		if( object.plantMode==AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode99Zones ) {
			manualeTemporizzatoLayout.setVisibility(View.GONE);
		} else if( object.plantMode==AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones ) {
			scenariLayout.setVisibility(View.GONE);
		}		
		
		// Left and right toolbar presses are routed by the tag each button holds at that moment;
		// the status button only shows an icon and gets no listener.
		leftEditButton = (ImageButton) editLayout.findViewById(R.id.leftEditButton);
		leftEditButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				leftEditButtonAction();
			}
		});
		rightEditButton = (ImageButton) editLayout.findViewById(R.id.rightEditButton);
		rightEditButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				rightEditButtonAction();
			}
		});
		statusEditButton = (ImageButton) editLayout.findViewById(R.id.stateEditButton);
		
		
		// section and editLayout are siblings in mContent, and the edit and home actions keep just
		// one of them visible.
		mContent.addView(section);    		
		mContent.addView(editLayout);
		
		// The header views are looked up in detailLayout, which comes from the base class.
		modeImageView = (ImageButton) detailLayout.findViewById(R.id.modeImageView);
		titleLabel = (TextView) detailLayout.findViewById(R.id.titleLabel);
		editUnitTitle = (TextView) detailLayout.findViewById(R.id.editUnitTitle);
		
		statusImage = (ImageView) detailLayout.findViewById(R.id.statusImage);
		
		// Start on the home page: scrollContent is the only visible container.
		scrollContent.setVisibility(View.VISIBLE);
		scrollContent2.setVisibility(View.GONE);
		scrollContent3.setVisibility(View.GONE);
		scrollContent4.setVisibility(View.GONE);
		scrollContent5.setVisibility(View.GONE);
		
		setPointTemperatureText.setVisibility(View.VISIBLE);
		
		// Opens the mode menu through editAction.
		editButton = (ImageButton) mContent.findViewById(R.id.btn_unit_edit);
		editButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				editAction();
			}
		});
		
		// Off and protection, like heating and cooling, act immediately with no wizard page.
		offButton = (ImageButton) scrollContent2.findViewById(R.id.btn_unit_off);
		offButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				offAction();
			}
		});
		
		antigeloButton = (ImageButton) scrollContent2.findViewById(R.id.btn_unit_antigelo);
		antigeloButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				antigeloAction();
			}
		});
		
		
		// The header title shows the plant title loaded by popolateObject; the unit has no
		// temperature reading, so that view is hidden.
		titleView.setText(object.plantTitle);
		temperatureView.setVisibility(View.GONE);
		
		
		// The unit picture fills the row height and wraps its width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
		mImageDetail.setLayoutParams(params);

		// The label shows the unit's own title unless a room name came in the same argument that
		// picked the header.
		if( getArguments()==null || getArguments().getString(" environment_device")==null) {
			titleLabel.setText(object.title);
		} else {
			if( getArguments()!=null ) {
				String roomTitle=getArguments().getString(" environment_device");
				titleLabel.setText(roomTitle);
			}
		}

		setImageDetail();
		
		// The overlay and its button stay invisible until the connection reports busy or an error.
		disabledView = (LinearLayout) detailLayout.findViewById(R.id.disableView);
		disabledView.setBackgroundColor(getResources().getColor(R.color.disabled));
		disabledView.setVisibility(View.INVISIBLE);
		disabledRightButton = (ImageButton) detailLayout.findViewById(R.id.disableRightButton);
		disabledRightButton.setVisibility(View.INVISIBLE);
		// The connection starts out null and is created by connect() in onResume. Commands are
		// dropped until it has run; the mode checks in nextAction depend on it having run.
		connection = null;
	}

	
	
    /**
     * Reads only the title and mode columns of the plant whose oid equals the unit's plant_oid.
     * The values are copied only when exactly one plant matches; with zero or several matches,
     * both fields keep their previous values. An SQL error is printed and otherwise ignored, so
     * the screen still builds.
     */
    private void popolateObject() {
        try {
    		QueryBuilder<AHThermoregulationPlant, Integer> builder = mActivity.getHelper().getThermoregulationPlantDao().queryBuilder();
    		List<AHThermoregulationPlant> plants = builder.selectColumns("title","mode").where().eq("oid",object.plant_oid).query();
    		if(plants.size()==1) {
    			object.plantTitle = plants.get(0).title;
    			object.plantMode = plants.get(0).getMode();
    		}
		} catch (SQLException e) {
			e.printStackTrace();
		}	
    }

	@Override
	protected void setImageDetail() {
		// The same unit picture is shown every time, enabled.
		mImageDetail.setImageResource(R.drawable.apptempunit);
		mImageDetail.setEnabled(true);
	}

	/**
	 * The connection follows resume and pause: it is opened each time the fragment resumes and
	 * closed, with this fragment unregistered, when it pauses.
	 */
	@Override
	public void onResume() {
		super.onResume();
		connect();
	}

	@Override
	public void onPause() {
		disconnect();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    /**
     * Host and password come from the first row of the plant table only. An empty table or a query
     * error returns without building a connection, which leaves every command wrapper a no-op. The
     * unit object is handed to the connection together with the other constructor arguments.
     */
    private void connect() {
        if(object==null) return;
        // The connection is built only once, from the first stored plant. Later calls only
        // reconnect the existing connection; this fragment registers as its observer on every call.
        if(connection==null) {
            try {
                AHPlant plant = mActivity.getHelper().getPlantDao().queryForAll().get(0);
                connection = new AHOpenWebNetConnectionThermoUnit(plant.hostname, plant.password,15000,(AHThermoregulationUnit)object);
            } catch (SQLException e) {
                return;
            } catch (IndexOutOfBoundsException e) {
                return;
            }
        }
        connection.addObserver(this);
        connection.connect();
    }
    

    /**
     * Does nothing before connect() has built a connection. Unregistering comes first, so status
     * changes raised while disconnecting are not delivered to this fragment.
     */
    private void disconnect() {
        if(connection!=null) {
        	connection.deleteObserver(this);
        	connection.disconnect();
        }
    }
   
	/**
	 * Dispatches on message.what: code 1 goes to busy, ready and error handling, and code 9
	 * redraws the unit status. Both casts, of data and of message.connection, sit inside the try,
	 * so a wrong type at either point ends the call quietly. The local named connection in case 1
	 * shadows the field, so the status read there is that of the sending connection.
	 */
	@Override
	public void update(Observable observable, Object data) {
		try {
			AHObserverMessage message = (AHObserverMessage)data;
			switch(message.what) {
			case 1: // connection status changed
				AHOpenWebNetBaseConnection connection = (AHOpenWebNetBaseConnection)message.connection;
				connectionChangeStatus(connection);
				break;
			case 9: // unit status changed
				AHOpenWebNetConnectionThermoUnit unit = (AHOpenWebNetConnectionThermoUnit)message.connection;
				connectionChangeUnitStatus(unit);
				break;
			default:
				break;
			}	
		} catch (ClassCastException e) {
			// messages of unexpected types are ignored
		}
	}
	
	/**
	 * Busy shows the progress bar, disables section and raises the grey overlay with its button;
	 * Ready undoes each of those steps. Any other status not listed leaves the screen as it is.
	 */
	private void connectionChangeStatus( AHOpenWebNetBaseConnection connection) {
		switch( connection.getStatus() ) {
		case OpenWebNetConnectionStatusBusy:
			mProgressBar.setVisibility(View.VISIBLE);
			disabledRightButton.setVisibility(View.VISIBLE);
			section.setEnabled(false);
			disabledView.setVisibility(View.VISIBLE);			
			break;
		case OpenWebNetConnectionStatusReady:
			mProgressBar.setVisibility(View.INVISIBLE);
			section.setEnabled(true);
			disabledRightButton.setVisibility(View.INVISIBLE);
			disabledView.setVisibility(View.INVISIBLE);
			break;
		case OpenWebNetConnectionStatusError:
			// An error closes the connection, hides the progress bar and offers to retry.
			connection.disconnect();
			connectionNotAvailable();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a dialog that cannot be dismissed by back, over a disabled section. Retry reuses the
	 * existing connection through connect().
	 */
	private void connectionNotAvailable() {

		// Blocks the screen like Busy but without the progress bar; after Cancel, the overlay
		// stays until a later Ready status clears it.
		mProgressBar.setVisibility(View.INVISIBLE);
		section.setEnabled(false);
		disabledView.setVisibility(View.VISIBLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(getString(R.string.UnableToConnectToServer))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// connect() reuses the existing connection object, registers this fragment
						// again and reconnects before the dialog closes.
						connect();
						dialog.cancel();
					}
				})
				.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Back navigation: the tag names the page to return to. From a date page it goes to EDIT_PAGE
	 * (the mode menu), from a time page back to its date page, and from a program list back to its
	 * time page. Each branch retags both buttons, so the next press steps back once more along the
	 * same chain.
	 */
	private void leftEditButtonAction() {
		play();
		if( leftEditButton.getTag()!= null && leftEditButton.getTag() instanceof Integer) {
			if((Integer)leftEditButton.getTag()==HOME_PAGE)  {
				homeAction();
			} else
				if((Integer)leftEditButton.getTag()==EDIT_PAGE)  {
					editAction();
				} else
					if((Integer)leftEditButton.getTag()==HOLIDAY_DATE_PAGE)  {
						// Returning to the date page keeps the chosen date, because dateAction
						// only redisplays the date field.
						dateAction();
						leftEditButton.setTag(EDIT_PAGE);
						rightEditButton.setTag(HOLIDAY_HOUR_PAGE);
					} else
						if((Integer)leftEditButton.getTag()==HOLIDAYS_DATE_PAGE)  {
							dateAction();
							leftEditButton.setTag(EDIT_PAGE);
							rightEditButton.setTag(HOLIDAYS_HOUR_PAGE);
						} else
							if((Integer)leftEditButton.getTag()==HOLIDAY_HOUR_PAGE)  {
								// Returning to the time page keeps localTime and shows the right
								// button again, which was hidden while the program list was up.
								timeAction();
								rightEditButton.setTag(HOLIDAY_PROGRAMS_PAGE);
								rightEditButton.setVisibility(View.VISIBLE);
								leftEditButton.setTag(HOLIDAY_DATE_PAGE);
							} else
								if((Integer)leftEditButton.getTag()==HOLIDAYS_HOUR_PAGE)  {
									timeAction();
									rightEditButton.setVisibility(View.VISIBLE);
									rightEditButton.setTag(HOLIDAYS_PROGRAMS_PAGE);
									leftEditButton.setTag(HOLIDAYS_DATE_PAGE);
								} 
								
		}
	}		

	/**
	 * Forward navigation and commit. From a date page, the time page opens only if date is today
	 * or later; a past date leaves the user on the date page with no change. From a time page, the
	 * program list opens unless date is today and the time is not after now. The two DONE tags
	 * commit through okAction, and any other tag does nothing.
	 */
	private void rightEditButtonAction() {
		play();
		if( rightEditButton.getTag()!= null && rightEditButton.getTag() instanceof Integer) {
			if((Integer)rightEditButton.getTag()==HOLIDAY_HOUR_PAGE)  {
				Calendar cal = Calendar.getInstance();
				// If date is today, localTime starts at the current time; for a later day it
				// starts at 00:00 of today, with seconds left as they are. For example, with date
				// tomorrow and now 14:37, the time page shows 00:00. Only the hours and minutes
				// matter later.
				if (compareDate(date,cal.getTime())>=0 ) {
					if (compareDate(date,cal.getTime())==0) {
						;
					} else {
						cal.set(Calendar.HOUR_OF_DAY,0);
						cal.set(Calendar.MINUTE, 0);
					}
					localTime = cal.getTime();
					timeAction();
					rightEditButton.setTag(HOLIDAY_PROGRAMS_PAGE);
					leftEditButton.setTag(HOLIDAY_DATE_PAGE);
				}
			} else
				if((Integer)rightEditButton.getTag()==HOLIDAYS_HOUR_PAGE)  {
					Calendar cal = Calendar.getInstance();
					if (compareDate(date,cal.getTime())>=0 ) {
						if (compareDate(date,cal.getTime())==0) {
							;
						} else {
							cal.set(Calendar.HOUR_OF_DAY,0);
							cal.set(Calendar.MINUTE, 0);
						}
						localTime = cal.getTime();
						timeAction();
						rightEditButton.setTag(HOLIDAYS_PROGRAMS_PAGE);
						leftEditButton.setTag(HOLIDAYS_DATE_PAGE);
					}
				} else
					if((Integer)rightEditButton.getTag()==HOLIDAY_PROGRAMS_PAGE)  {
						Calendar cal = Calendar.getInstance();
						// Example: date today and now 09:30. A chosen 09:30 gives compareTime 0,
						// so the press is ignored; a chosen 09:31 gives 1, so the list opens. For
						// any later date, every time passes this check.
						if ((compareDate(date,cal.getTime())==0) && (compareTime(localTime, cal.getTime())<=0) ){
							;
						} else {
							programsAction(HOLIDAY_PROGRAMS_PAGE);
							rightEditButton.setVisibility(View.INVISIBLE);
							leftEditButton.setTag(HOLIDAY_HOUR_PAGE);
						}
					} else
						if((Integer)rightEditButton.getTag()==HOLIDAYS_PROGRAMS_PAGE)  {
							Calendar cal = Calendar.getInstance();
							if ((compareDate(date,cal.getTime())==0) && (compareTime(localTime, cal.getTime())<=0) ){
								;
							} else {
								programsAction(HOLIDAYS_PROGRAMS_PAGE);
								rightEditButton.setVisibility(View.INVISIBLE);
								leftEditButton.setTag(HOLIDAYS_HOUR_PAGE);
							}
						} else
							if((Integer)rightEditButton.getTag()==DONE_ACTION)  {
								okAction(DONE_ACTION);
							} else
								if((Integer)rightEditButton.getTag()==DONE_MANUAL_TIMED_ACTION)  {
									okAction(DONE_MANUAL_TIMED_ACTION);
								}
								
		}
	}		
	

	/**
	 * Return to the overview: toolbar hidden, section shown, and only scrollContent visible. Every
	 * command path here calls it, either before sending or after a row is picked.
	 */
	private void homeAction() {
		play();
        editLayout.setVisibility(View.GONE);
        section.setVisibility(View.VISIBLE);
        scrollContent.setVisibility(View.VISIBLE);
        scrollContent2.setVisibility(View.GONE);
        scrollContent3.setVisibility(View.GONE);
        scrollContent4.setVisibility(View.GONE);	
        scrollContent5.setVisibility(View.GONE);	
	}
	
	/**
	 * Opens the mode menu. It swaps section for the toolbar and sets the skin's generic status
	 * icon and right-button background. The right button is hidden because the menu sets no
	 * forward tag, and the left tag is HOME_PAGE so back returns to the overview.
	 */
	private void editAction() {
		play();
		section.setVisibility(View.GONE);
		editLayout.setVisibility(View.VISIBLE);
		editUnitTitle.setText(R.string.Edit);
		switch(skin) {
		default:
		case Default:
			statusEditButton.setBackgroundResource(R.drawable.default_centrale);
			rightEditButton.setBackgroundResource(R.drawable.default_bt_rg);		
			break;
		case Arteor:
			statusEditButton.setBackgroundResource(R.drawable.arteor_centrale);
			rightEditButton.setBackgroundResource(R.drawable.arteor_bt_rg);		
			break;
		case Polyx:
			statusEditButton.setBackgroundResource(R.drawable.polyx_centrale);
			rightEditButton.setBackgroundResource(R.drawable.polyx_bt_rg);		
			break;
		case Glass:
			statusEditButton.setBackgroundResource(R.drawable.glass_centrale);
			rightEditButton.setBackgroundResource(R.drawable.glass_bt_rg);		
			break;
		case Rainbow:
			statusEditButton.setBackgroundResource(R.drawable.rainbow_centrale);
			rightEditButton.setBackgroundResource(R.drawable.rainbow_bt_rg);		
			break;
		case Axolute_Light:
			statusEditButton.setBackgroundResource(R.drawable.axolute_light_centrale);
			rightEditButton.setBackgroundResource(R.drawable.axolute_light_bt_rg);		
			break;
		case Axolute_Dark:
			statusEditButton.setBackgroundResource(R.drawable.axolute_dark_centrale);
			rightEditButton.setBackgroundResource(R.drawable.axolute_dark_bt_rg);		
			break;
		}
		rightEditButton.setVisibility(View.INVISIBLE);
		leftEditButton.setTag(HOME_PAGE);
        scrollContent.setVisibility(View.GONE);
        scrollContent2.setVisibility(View.VISIBLE);
        scrollContent3.setVisibility(View.GONE);
        scrollContent4.setVisibility(View.GONE);
        scrollContent5.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the date page from scratch in scrollContent3 each time, so old views and their
	 * listeners are dropped. It formats date, which must already be set; nextAction sets it before
	 * the first call. Each button moves date through Calendar.add and redraws the text from the
	 * shared field.
	 */
	private void dateAction() {
        scrollContent.setVisibility(View.GONE);
        scrollContent2.setVisibility(View.GONE);
        scrollContent3.removeAllViews();
		switch(skin) {
		default:
		case Default:
    		mInflater.inflate(R.layout.default_thermo_unit_detail3, scrollContent3);
			break;
		case Arteor:
    		mInflater.inflate(R.layout.arteor_thermo_unit_detail3, scrollContent3);
			break;
		case Polyx:
    		mInflater.inflate(R.layout.polyx_thermo_unit_detail3, scrollContent3);
			break;
		case Glass:
    		mInflater.inflate(R.layout.glass_thermo_unit_detail3, scrollContent3);
			break;
		case Rainbow:
    		mInflater.inflate(R.layout.rainbow_thermo_unit_detail3, scrollContent3);
			break;
		case Axolute_Light:
    		mInflater.inflate(R.layout.axolute_light_thermo_unit_detail3, scrollContent3);
			break;
		case Axolute_Dark:
    		mInflater.inflate(R.layout.axolute_dark_thermo_unit_detail3, scrollContent3);
			break;
		}
		final TextView dateText = (TextView)scrollContent3.findViewById(R.id.dateUnitText);
		dateText.setText(dateFormatter.format(date));


		ImageButton pl1 = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_day_plus);
		pl1.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				cal.add(Calendar.DATE, 1);
				date = cal.getTime();
				dateText.setText(dateFormatter.format(date));
			}
		});
		// Calendar.add clamps the day of month: adding a month to the 31st, when the next month
		// has 30 days, lands on the 30th, and further additions keep the 30th.
		ImageButton pl2 = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_month_plus);
		pl2.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				cal.add(Calendar.MONTH, 1);
				date = cal.getTime();
				dateText.setText(dateFormatter.format(date));
			}
		});
		// Adding a year to the 29th of February gives the 28th, because the day is clamped the
		// same way.
		ImageButton pl3 = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_year_plus);
		pl3.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				cal.add(Calendar.YEAR, 1);
				date = cal.getTime();
				dateText.setText(dateFormatter.format(date));
			}
		});
		
		// There is no lower bound here; past dates are refused only when the right button is
		// pressed.
		ImageButton mi1 = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_day_minus);
		mi1.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				cal.add(Calendar.DATE, -1);
				date = cal.getTime();
				dateText.setText(dateFormatter.format(date));
			}
		});
		ImageButton mi2 = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_month_minus);
		mi2.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				cal.add(Calendar.MONTH, -1);
				date = cal.getTime();
				dateText.setText(dateFormatter.format(date));
			}
		});
		ImageButton mi3 = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_year_minus);
		mi3.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				cal.add(Calendar.YEAR, -1);
				date = cal.getTime();
				dateText.setText(dateFormatter.format(date));
			}
		});
    	

        scrollContent3.setVisibility(View.VISIBLE);
        scrollContent4.setVisibility(View.GONE);
        scrollContent5.setVisibility(View.GONE);
	}
	/**
	 * Rebuilds the time page in scrollContent4 from localTime, which must be set first by the
	 * right button's hour step. The hour and minute buttons move localTime with Calendar.add, so
	 * its day can change: 23:30 plus one hour gives 00:30 of the next day. compareTime reads only
	 * hours and minutes, so that day change never reaches the later check.
	 */
	private void timeAction() {
        scrollContent.setVisibility(View.GONE);
        scrollContent2.setVisibility(View.GONE);
        scrollContent3.setVisibility(View.GONE);
        scrollContent4.removeAllViews();
		switch(skin) {
		default:
		case Default:
    		mInflater.inflate(R.layout.default_thermo_unit_detail4, scrollContent4);
			break;
		case Arteor:
    		mInflater.inflate(R.layout.arteor_thermo_unit_detail4, scrollContent4);
			break;
		case Polyx:
    		mInflater.inflate(R.layout.polyx_thermo_unit_detail4, scrollContent4);
			break;
		case Glass:
    		mInflater.inflate(R.layout.glass_thermo_unit_detail4, scrollContent4);
			break;
		case Rainbow:
    		mInflater.inflate(R.layout.rainbow_thermo_unit_detail4, scrollContent4);
			break;
		case Axolute_Light:
    		mInflater.inflate(R.layout.axolute_light_thermo_unit_detail4, scrollContent4);
			break;
		case Axolute_Dark:
    		mInflater.inflate(R.layout.axolute_dark_thermo_unit_detail4, scrollContent4);
			break;
		}

		final TextView timeText = (TextView)scrollContent4.findViewById(R.id.hourUnitText);
		timeText.setText(timeFormatter.format(localTime));


		ImageButton pl1 = (ImageButton) scrollContent4.findViewById(R.id.btn_unit_hour_plus);
		pl1.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(localTime);
				cal.add(Calendar.HOUR, 1);
				localTime = cal.getTime();
				timeText.setText(timeFormatter.format(localTime));
			}
		});
		ImageButton pl2 = (ImageButton) scrollContent4.findViewById(R.id.btn_unit_minute_plus);
		pl2.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(localTime);
				// Minutes carry into the hour: 10:59 plus one minute gives 11:00.
				cal.add(Calendar.MINUTE, 1);
				localTime = cal.getTime();
				timeText.setText(timeFormatter.format(localTime));
			}
		});
		
		ImageButton mi1 = (ImageButton) scrollContent4.findViewById(R.id.btn_unit_hour_minus);
		mi1.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(localTime);
				cal.add(Calendar.HOUR, -1);
				localTime = cal.getTime();
				timeText.setText(timeFormatter.format(localTime));
			}
		});
		ImageButton mi2 = (ImageButton) scrollContent4.findViewById(R.id.btn_unit_minute_minus);
		mi2.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(localTime);
				cal.add(Calendar.MINUTE, -1);
				localTime = cal.getTime();
				timeText.setText(timeFormatter.format(localTime));
			}
		});
		
        scrollContent4.setVisibility(View.VISIBLE);
        scrollContent5.setVisibility(View.GONE);
	}
	/**
	 * Builds one row per choice: three programs, or sixteen when the tag is
	 * SCENARIO_PROGRAMS_PAGE. Each row's button carries tag i+1, so the first row sends 1 and the
	 * last sends 3 or 16. The click handler picks the command from the page tag captured here and
	 * then goes home; with an unlisted tag it only goes home.
	 */
	private void programsAction(final Integer tag) {
        scrollContent.setVisibility(View.GONE);
        scrollContent2.setVisibility(View.GONE);
        scrollContent3.setVisibility(View.GONE);
        scrollContent4.setVisibility(View.GONE);
        scrollContent5.removeAllViews();

        LinearLayout lv = new LinearLayout(getContext());
    	lv.setOrientation(LinearLayout.VERTICAL);
    	lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    	
        RelativeLayout lh;
        int n=3;
        if( tag==SCENARIO_PROGRAMS_PAGE) {
        	n=16;
        }
        for( int i=0; i<n; i++ ) {
    		// Here default comes last, with the same effect as in the other skin switches.
    		switch(skin) {
    		case Default:
	        	lh = (RelativeLayout) mInflater.inflate(R.layout.default_thermo_unit_program, lv, false);
        		break;
    		case Arteor:
	        	lh = (RelativeLayout) mInflater.inflate(R.layout.arteor_thermo_unit_program, lv, false);
        		break;
    		case Polyx:
	        	lh = (RelativeLayout) mInflater.inflate(R.layout.polyx_thermo_unit_program, lv, false);
        		break;
    		case Glass:
	        	lh = (RelativeLayout) mInflater.inflate(R.layout.glass_thermo_unit_program, lv, false);
        		break;
    		case Rainbow:
	        	lh = (RelativeLayout) mInflater.inflate(R.layout.rainbow_thermo_unit_program, lv, false);
        		break;
    		case Axolute_Light:
	        	lh = (RelativeLayout) mInflater.inflate(R.layout.axolute_light_thermo_unit_program, lv, false);
        		break;
    		case Axolute_Dark:
	        	lh = (RelativeLayout) mInflater.inflate(R.layout.axolute_dark_thermo_unit_program, lv, false);
        		break;
    		default:
	        	lh = (RelativeLayout) mInflater.inflate(R.layout.default_thermo_unit_program, lv, false);
        		break;
    		}

        	TextView t = (TextView)lh.findViewById(R.id.unitProgramText);
        	// Row texts are the unit's names for the connection's current cooling or heating mode.
        	if (tag==SCENARIO_PROGRAMS_PAGE) {
        		t.setText(descriptionForScenario(i));
        	} else {
        		t.setText(descriptionForProgram(i));
        	}
        	
        	ImageButton im = (ImageButton) lh.findViewById(R.id.unitProgramImage);
        	im.setTag(new Integer(i+1));
        	im.setOnClickListener( new View.OnClickListener() {
    			public void onClick(View v) {
    				if(v instanceof ImageButton) {
    					ImageButton b = (ImageButton)v;
    					if(b.getTag() instanceof Integer ) {
    	    				if(tag==HOLIDAYS_PROGRAMS_PAGE) {
    	    					// The holiday commands combine the date page's day with the time
    	    					// page's hours and minutes; for example, localTime 07:15 sends 7
    	    					// and 15.
    	    					commandHoliday(date,localTime.getHours(),localTime.getMinutes(),(Integer)b.getTag());
    	    				} else
        	    				if(tag==HOLIDAY_PROGRAMS_PAGE) {
        	    					commandWeekHoliday(date,localTime.getHours(),localTime.getMinutes(),(Integer)b.getTag());
        	    				} else  
    	    					if(tag==WEEKLY_PROGRAMS_PAGE) {
    	    						commandWeeklyTo((Integer)b.getTag());
    	    					} else  
        	    					if(tag==SCENARIO_PROGRAMS_PAGE) {
        	    						commandScenariosTo((Integer)b.getTag());
        	    					}
   	    					homeAction();
    					}
    				}
    			}
        	});
        	
    		lv.addView(lh);
        }
        
    	scrollContent5.addView(lv);
        scrollContent5.setVisibility(View.VISIBLE);		
	}
	/**
	 * Reuses scrollContent3 with the temperature layout and resets setTemperature to 21.0 on every
	 * entry, so a value from an earlier visit is not carried over.
	 */
	private void manualTemperatureAction() {
        scrollContent.setVisibility(View.GONE);
        scrollContent2.setVisibility(View.GONE);
        scrollContent3.removeAllViews();
		switch(skin) {
		default:
		case Default:
    		mInflater.inflate(R.layout.default_thermo_unit_detail5, scrollContent3);
			break;
		case Arteor:
    		mInflater.inflate(R.layout.arteor_thermo_unit_detail5, scrollContent3);
			break;
		case Polyx:
    		mInflater.inflate(R.layout.polyx_thermo_unit_detail5, scrollContent3);
			break;
		case Glass:
    		mInflater.inflate(R.layout.glass_thermo_unit_detail5, scrollContent3);
			break;
		case Rainbow:
    		mInflater.inflate(R.layout.rainbow_thermo_unit_detail5, scrollContent3);
			break;
		case Axolute_Light:
    		mInflater.inflate(R.layout.axolute_light_thermo_unit_detail5, scrollContent3);
			break;
		case Axolute_Dark:
    		mInflater.inflate(R.layout.axolute_dark_thermo_unit_detail5, scrollContent3);
			break;
		}

		setTemperature = 21.0;
		setTemperatureText = (TextView)scrollContent3.findViewById(R.id.manual_temperature);
		setTemperatureText.setVisibility(View.VISIBLE);
		setTemperatureText.setText(temperatureFormatter.format(setTemperature));

		plusButton = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_plus);
		plusButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				plusAction();
			}
		});		
		minusButton = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_minus);
		minusButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				minusAction();
			}
		});		
		
    	
        scrollContent3.setVisibility(View.VISIBLE);
        scrollContent4.setVisibility(View.GONE);
        scrollContent5.setVisibility(View.GONE);
	}

	/**
	 * Has the same temperature controls as the manual page, plus hour and minute buttons.
	 * localTime restarts at 00:00 today on each entry. Three hour presses and thirty minute
	 * presses give 03:30, so okAction sends 3 and 30 along with the temperature.
	 */
	private void manualTimedAction() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE, 0);
		localTime = cal.getTime();
        scrollContent.setVisibility(View.GONE);
        scrollContent2.setVisibility(View.GONE);
        scrollContent3.removeAllViews();
		switch(skin) {
		default:
		case Default:
    		mInflater.inflate(R.layout.default_thermo_unit_detail6, scrollContent3);
			break;
		case Arteor:
    		mInflater.inflate(R.layout.arteor_thermo_unit_detail6, scrollContent3);
			break;
		case Polyx:
    		mInflater.inflate(R.layout.polyx_thermo_unit_detail6, scrollContent3);
			break;
		case Glass:
    		mInflater.inflate(R.layout.glass_thermo_unit_detail6, scrollContent3);
			break;
		case Rainbow:
    		mInflater.inflate(R.layout.rainbow_thermo_unit_detail6, scrollContent3);
			break;
		case Axolute_Light:
    		mInflater.inflate(R.layout.axolute_light_thermo_unit_detail6, scrollContent3);
			break;
		case Axolute_Dark:
    		mInflater.inflate(R.layout.axolute_dark_thermo_unit_detail6, scrollContent3);
			break;
		}

		setTemperature = 21.0;
		setTemperatureText = (TextView)scrollContent3.findViewById(R.id.manual_temperature);
		setTemperatureText.setVisibility(View.VISIBLE);
		setTemperatureText.setText(temperatureFormatter.format(setTemperature));

		plusButton = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_plus);
		plusButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				plusAction();
			}
		});		
		minusButton = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_minus);
		minusButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				minusAction();
			}
		});
		
		final TextView timeText = (TextView)scrollContent3.findViewById(R.id.hourUnitText);
		timeText.setText(timeFormatter.format(localTime));


		ImageButton pl1 = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_hour_plus);
		pl1.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(localTime);
				cal.add(Calendar.HOUR, 1);
				localTime = cal.getTime();
				timeText.setText(timeFormatter.format(localTime));
			}
		});
		ImageButton pl2 = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_minute_plus);
		pl2.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(localTime);
				cal.add(Calendar.MINUTE, 1);
				localTime = cal.getTime();
				timeText.setText(timeFormatter.format(localTime));
			}
		});
		
		ImageButton mi1 = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_hour_minus);
		mi1.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(localTime);
				cal.add(Calendar.HOUR, -1);
				localTime = cal.getTime();
				timeText.setText(timeFormatter.format(localTime));
			}
		});
		ImageButton mi2 = (ImageButton) scrollContent3.findViewById(R.id.btn_unit_minute_minus);
		mi2.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(localTime);
				cal.add(Calendar.MINUTE, -1);
				localTime = cal.getTime();
				timeText.setText(timeFormatter.format(localTime));
			}
		});
    	
        scrollContent3.setVisibility(View.VISIBLE);
        scrollContent4.setVisibility(View.GONE);
        scrollContent5.setVisibility(View.GONE);
	}
	
	/**
	 * Steps by 0.5 up to a ceiling of 30: at 29.5 a press gives 30.0, and at 30.0 it makes no
	 * sound and changes nothing. From the starting 21.0, eighteen presses reach 30.0. The text is
	 * redrawn either way.
	 */
	private void plusAction() {
		if( setTemperature<30) {
			play(); 
			setTemperature=setTemperature+0.5;
		}
		setTemperatureText.setVisibility(View.VISIBLE);
		setTemperatureText.setText(temperatureFormatter.format(setTemperature));
	}
	/**
	 * Steps by 0.5 down to a floor of 3: 3.5 goes to 3.0, and 3.0 stays. From 21.0, thirty-six
	 * presses reach 3.0.
	 */
	private void minusAction() {
		if( setTemperature>3) {
			play(); 
			setTemperature=setTemperature-0.5;
		}
		setTemperatureText.setVisibility(View.VISIBLE);
		setTemperatureText.setText(temperatureFormatter.format(setTemperature));
	}
	/**
	 * Goes home first, then sends the command matching the tag; any other tag only goes home.
	 */
	private void okAction(Integer tag) {
		homeAction();
		play(); 
		if(tag==DONE_ACTION) {
			commandManualTo(setTemperature);
		} else  
			if(tag==DONE_MANUAL_TIMED_ACTION) {
				commandTimedTo(setTemperature,localTime.getHours(),localTime.getMinutes());
			} 
		
	}	
	/**
	 * Opens the wizard page for a menu choice and sets up the toolbar. It picks the status icon
	 * and title for the choice. The right tag points to the next step, or the right button is
	 * hidden when picking a row commits. The left tag is EDIT_PAGE, so back returns to the menu.
	 */
	private void nextAction(Integer tag) {
		play();
		if( tag==HOLIDAY_DATE_PAGE  ) {
			// Date pages start at tomorrow, which the right button's today-or-later check always
			// accepts.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			date = cal.getTime();

			dateAction();
			switch(skin) {
			default:
			case Default:
				statusEditButton.setBackgroundResource(R.drawable.default_festivo);
				break;
			case Arteor:
				statusEditButton.setBackgroundResource(R.drawable.arteor_festivo);
				break;
			case Polyx:
				statusEditButton.setBackgroundResource(R.drawable.polyx_festivo);
				break;
			case Glass:
				statusEditButton.setBackgroundResource(R.drawable.glass_festivo);
				break;
			case Rainbow:
				statusEditButton.setBackgroundResource(R.drawable.rainbow_festivo);
				break;
			case Axolute_Light:
				statusEditButton.setBackgroundResource(R.drawable.axolute_light_festivo);
				break;
			case Axolute_Dark:
				statusEditButton.setBackgroundResource(R.drawable.axolute_dark_festivo);
				break;
			}
			editUnitTitle.setText(R.string.Holiday);
			rightEditButton.setTag(HOLIDAY_HOUR_PAGE);
			rightEditButton.setVisibility(View.VISIBLE);
			leftEditButton.setTag(EDIT_PAGE);
		} else
			if( tag==HOLIDAYS_DATE_PAGE  ) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, 1);
				date = cal.getTime();
				
				dateAction();
	    		editUnitTitle.setText(R.string.Holidays);
	    		switch(skin) {
	    		default:
	    		case Default:
		        	statusEditButton.setBackgroundResource(R.drawable.default_feriale);
	    			break;
	    		case Arteor:
	    			statusEditButton.setBackgroundResource(R.drawable.arteor_feriale);
	    			break;
	    		case Polyx:
	    			statusEditButton.setBackgroundResource(R.drawable.polyx_feriale);
	    			break;
	    		case Glass:
	    			statusEditButton.setBackgroundResource(R.drawable.glass_feriale);
	    			break;
	    		case Rainbow:
	    			statusEditButton.setBackgroundResource(R.drawable.rainbow_feriale);
	    			break;
	    		case Axolute_Light:
	    			statusEditButton.setBackgroundResource(R.drawable.axolute_light_feriale);
	    			break;
	    		case Axolute_Dark:
	    			statusEditButton.setBackgroundResource(R.drawable.axolute_dark_feriale);
	    			break;
	    		}
				rightEditButton.setTag(HOLIDAYS_HOUR_PAGE);
				rightEditButton.setVisibility(View.VISIBLE);
				leftEditButton.setTag(EDIT_PAGE);
			} else
				if( tag==MANUAL_TEMPERATURE_PAGE  ) {
					manualTemperatureAction();					
					editUnitTitle.setText(R.string.Manual);
					switch(skin) {
					default:
					case Default:
						statusEditButton.setBackgroundResource(R.drawable.default_manuale);
						rightEditButton.setBackgroundResource(R.drawable.default_bt_ok);		
						break;
					case Arteor:
						statusEditButton.setBackgroundResource(R.drawable.arteor_manuale);
						rightEditButton.setBackgroundResource(R.drawable.arteor_bt_ok);
						break;
					case Polyx:
						statusEditButton.setBackgroundResource(R.drawable.polyx_manuale);
						rightEditButton.setBackgroundResource(R.drawable.polyx_bt_ok);
						break;
					case Glass:
						statusEditButton.setBackgroundResource(R.drawable.glass_manuale);
						rightEditButton.setBackgroundResource(R.drawable.glass_bt_ok);
						break;
					case Rainbow:
						statusEditButton.setBackgroundResource(R.drawable.rainbow_manuale);
						rightEditButton.setBackgroundResource(R.drawable.rainbow_bt_ok);
						break;
					case Axolute_Light:
						statusEditButton.setBackgroundResource(R.drawable.axolute_light_manuale);
						rightEditButton.setBackgroundResource(R.drawable.axolute_light_bt_ok);
						break;
					case Axolute_Dark:
						statusEditButton.setBackgroundResource(R.drawable.axolute_dark_manuale);
						rightEditButton.setBackgroundResource(R.drawable.axolute_dark_bt_ok);
						break;
					}
					// The right button turns into OK, and its tag routes the press to okAction.
					rightEditButton.setTag(DONE_ACTION);
					rightEditButton.setVisibility(View.VISIBLE);
					leftEditButton.setTag(EDIT_PAGE);
				} else  
					if( tag==SCENARIO_PROGRAMS_PAGE ) {
						programsAction(SCENARIO_PROGRAMS_PAGE);
						editUnitTitle.setText(R.string.Scenarios);
						// The status icon follows the connection's current mode; in a mode that is
						// neither cooling nor heating, the icon set by editAction stays.
						if(connection.unitMode==AHOpenWebNetConnectionThermoUnit.OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling) {
							switch(skin) {
							default:
							case Default:
								statusEditButton.setBackgroundResource(R.drawable.default_scenario_estivo);
								break;
							case Arteor:
								statusEditButton.setBackgroundResource(R.drawable.arteor_scenario_estivo);
								break;
							case Polyx:
								statusEditButton.setBackgroundResource(R.drawable.polyx_scenario_estivo);
								break;
							case Glass:
								statusEditButton.setBackgroundResource(R.drawable.glass_scenario_estivo);
								break;
							case Rainbow:
								statusEditButton.setBackgroundResource(R.drawable.rainbow_scenario_estivo);
								break;
							case Axolute_Light:
								statusEditButton.setBackgroundResource(R.drawable.axolute_light_scenario_estivo);
								break;
							case Axolute_Dark:
								statusEditButton.setBackgroundResource(R.drawable.axolute_dark_scenario_estivo);
								break;
							}
						} else {
							if(connection.unitMode==AHOpenWebNetConnectionThermoUnit.OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating) {
								switch(skin) {
								default:
								case Default:
									statusEditButton.setBackgroundResource(R.drawable.default_scenario_invernale);
									break;
								case Arteor:
									statusEditButton.setBackgroundResource(R.drawable.arteor_scenario_invernale);
									break;
								case Polyx:
									statusEditButton.setBackgroundResource(R.drawable.polyx_scenario_invernale);
									break;
								case Glass:
									statusEditButton.setBackgroundResource(R.drawable.glass_scenario_invernale);
									break;
								case Rainbow:
									statusEditButton.setBackgroundResource(R.drawable.rainbow_scenario_invernale);
									break;
								case Axolute_Light:
									statusEditButton.setBackgroundResource(R.drawable.axolute_light_scenario_invernale);
									break;
								case Axolute_Dark:
									statusEditButton.setBackgroundResource(R.drawable.axolute_dark_scenario_invernale);
									break;
								}
							}
						}
						// Picking a row sends the command directly, so no forward button is
						// needed.
						rightEditButton.setVisibility(View.INVISIBLE);
						leftEditButton.setTag(EDIT_PAGE);
					} else if( tag==WEEKLY_PROGRAMS_PAGE) {
	    					programsAction(WEEKLY_PROGRAMS_PAGE);
							editUnitTitle.setText(R.string.Weekly);
							if(connection.unitMode==AHOpenWebNetConnectionThermoUnit.OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling) {
								switch(skin) {
								default:
								case Default:
									statusEditButton.setBackgroundResource(R.drawable.default_programma_estivo);
									break;
								case Arteor:
									statusEditButton.setBackgroundResource(R.drawable.arteor_programma_estivo);
									break;
								case Polyx:
									statusEditButton.setBackgroundResource(R.drawable.polyx_programma_estivo);
									break;
								case Glass:
									statusEditButton.setBackgroundResource(R.drawable.glass_programma_estivo);
									break;
								case Rainbow:
									statusEditButton.setBackgroundResource(R.drawable.rainbow_programma_estivo);
									break;
								case Axolute_Light:
									statusEditButton.setBackgroundResource(R.drawable.axolute_light_programma_estivo);
									break;
								case Axolute_Dark:
									statusEditButton.setBackgroundResource(R.drawable.axolute_dark_programma_estivo);
									break;
								}
							} else {
								if(connection.unitMode==AHOpenWebNetConnectionThermoUnit.OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating) {
									switch(skin) {
									default:
									case Default:
										statusEditButton.setBackgroundResource(R.drawable.default_programma_invernale);
										break;
									case Arteor:
										statusEditButton.setBackgroundResource(R.drawable.arteor_programma_invernale);
										break;
									case Polyx:
										statusEditButton.setBackgroundResource(R.drawable.polyx_programma_invernale);
										break;
									case Glass:
										statusEditButton.setBackgroundResource(R.drawable.glass_programma_invernale);
										break;
									case Rainbow:
										statusEditButton.setBackgroundResource(R.drawable.rainbow_programma_invernale);
										break;
									case Axolute_Light:
										statusEditButton.setBackgroundResource(R.drawable.axolute_light_programma_invernale);
										break;
									case Axolute_Dark:
										statusEditButton.setBackgroundResource(R.drawable.axolute_dark_programma_invernale);
										break;
									}
								}
							}
							rightEditButton.setVisibility(View.INVISIBLE);
							leftEditButton.setTag(EDIT_PAGE);
						} else {
	    					// The timed page works like the manual page, but its OK tag makes
	    					// okAction also send localTime's hours and minutes.
	    					if( tag==MANUAL_TIMED_PAGE ) {
	    						manualTimedAction();
	    						editUnitTitle.setText(R.string.Timed);
	    						switch(skin) {
	    						default:
	    						case Default:
	    							statusEditButton.setBackgroundResource(R.drawable.default_manuale_temporizzato);
	    							rightEditButton.setBackgroundResource(R.drawable.default_bt_ok);
									break;
	    						case Arteor:
	    							statusEditButton.setBackgroundResource(R.drawable.arteor_manuale_temporizzato);
	    							rightEditButton.setBackgroundResource(R.drawable.arteor_bt_ok);
	    							break;
	    						case Polyx:
	    							statusEditButton.setBackgroundResource(R.drawable.polyx_manuale_temporizzato);
	    							rightEditButton.setBackgroundResource(R.drawable.polyx_bt_ok);
	    							break;
	    						case Glass:
	    							statusEditButton.setBackgroundResource(R.drawable.glass_manuale_temporizzato);
	    							rightEditButton.setBackgroundResource(R.drawable.glass_bt_ok);
	    							break;
	    						case Rainbow:
	    							statusEditButton.setBackgroundResource(R.drawable.rainbow_manuale_temporizzato);
	    							rightEditButton.setBackgroundResource(R.drawable.rainbow_bt_ok);
	    							break;
	    						case Axolute_Light:
	    							statusEditButton.setBackgroundResource(R.drawable.axolute_light_manuale_temporizzato);
	    							rightEditButton.setBackgroundResource(R.drawable.axolute_light_bt_ok);
	    							break;
	    						case Axolute_Dark:
	    							statusEditButton.setBackgroundResource(R.drawable.axolute_dark_manuale_temporizzato);
	    							rightEditButton.setBackgroundResource(R.drawable.axolute_dark_bt_ok);
	    							break;
	    						}
	    						rightEditButton.setTag(DONE_MANUAL_TIMED_ACTION);
	    						rightEditButton.setVisibility(View.VISIBLE);
	    						leftEditButton.setTag(EDIT_PAGE);
	    					}
	    				}
		}
	
	/**
	 * These four handlers act at once: go home, play the click, then send.
	 */
	private void invernoAction() {
		homeAction();
		play();
		commandHeating();
	}
	private void estateAction() {
		homeAction();
		play();
		commandCooling();
	}
	private void offAction() {
		homeAction();
		play();
		commandOff();
	}
	private void antigeloAction() {
		homeAction();
		play();
		commandProtection();
	}


	
	/**
	 * All command wrappers do nothing while onResume has not created the connection.
	 */
	private void commandOff() {
		if(connection==null) return;
		connection.sendCommandOff();		
	}
	private void commandProtection() {
		if(connection==null) return;
		connection.sendCommandProtection();		
	}
	private void commandCooling() {
		if(connection==null) return;
		connection.sendCooling();		
	}
	private void commandHeating() {
		if(connection==null) return;
		connection.sendHeating();		
	}
	/**
	 * Receives the value set on the manual page, a multiple of 0.5 between 3 and 30.
	 */
	private void commandManualTo( double temperature) {
		if(connection==null) return;
		connection.sendManualTo(temperature);		
	}
	private void commandTimedTo( double temperature, int hour,int minutes) {
		if(connection==null) return;
		connection.sendTimedTo(temperature,hour,minutes);		
	}
	/**
	 * program is 1-based, taken from the row tag in programsAction.
	 */
	private void commandScenariosTo( int program ) {
		if(connection==null) return;
		connection.sendScenariosTo(program);		
	}
	private void commandWeeklyTo( int program ) {
		if(connection==null) return;
		connection.sendWeeklyTo(program);		
	}
	/**
	 * date is the day from the date page; hours and minutes come from localTime.
	 */
	private void commandHoliday( Date date,int hours,int minutes, int program ){
		if(connection==null) return;
		connection.sendHoliday(date,hours,minutes,program);
	}
	private void commandWeekHoliday( Date date,int hours,int minutes, int program ){
		if(connection==null) return;
		connection.sendWeekHoliday(date,hours,minutes,program);
	}
	
	
	/**
	 * Redraws the header from the connection's unitStatus and unitMode. Each status sets its icon
	 * and decides which of the set-point, mode-description and end-date texts are shown. Each text
	 * that is hidden is also emptied, so no stale value comes back when it is shown later.
	 * Statuses not listed hide all three texts and keep the icon.
	 */
	private void connectionChangeUnitStatus( AHOpenWebNetConnectionThermoUnit connection ) {
		switch( connection.unitStatus ) {
		case OpenWebNetThermoregulationUnitStatusOff:
			switch(skin) {
			default:
			case Default:
				statusImage.setBackgroundResource(R.drawable.default_sondaoff);
				break;
			case Arteor:
				statusImage.setBackgroundResource(R.drawable.arteor_sondaoff);
				break;
			case Polyx:
				statusImage.setBackgroundResource(R.drawable.polyx_sondaoff);
				break;
			case Glass:
				statusImage.setBackgroundResource(R.drawable.glass_sondaoff);
				break;
			case Rainbow:
				statusImage.setBackgroundResource(R.drawable.rainbow_sondaoff);
				break;
			case Axolute_Light:
				statusImage.setBackgroundResource(R.drawable.axolute_light_sondaoff);
				break;
			case Axolute_Dark:
				statusImage.setBackgroundResource(R.drawable.axolute_dark_sondaoff);
				break;
			}
			setPointTemperatureText.setVisibility(View.GONE);
			setPointTemperatureText.setText("");
			dateDescriptionText.setVisibility(View.GONE);
			dateDescriptionText.setText("");
			modeDescriptionText.setVisibility(View.GONE);
			modeDescriptionText.setText("");
			break;
		case OpenWebNetThermoregulationUnitStatusManual:
			switch(skin) {
			default:
			case Default:
				statusImage.setBackgroundResource(R.drawable.default_manuale);
				break;
			case Arteor:
				statusImage.setBackgroundResource(R.drawable.arteor_manuale);
				break;
			case Polyx:
				statusImage.setBackgroundResource(R.drawable.polyx_manuale);
				break;
			case Glass:
				statusImage.setBackgroundResource(R.drawable.glass_manuale);
				break;
			case Rainbow:
				statusImage.setBackgroundResource(R.drawable.rainbow_manuale);
				break;
			case Axolute_Light:
				statusImage.setBackgroundResource(R.drawable.axolute_light_manuale);
				break;
			case Axolute_Dark:
				statusImage.setBackgroundResource(R.drawable.axolute_dark_manuale);
				break;
			}
			dateDescriptionText.setVisibility(View.GONE);
			dateDescriptionText.setText("");
			modeDescriptionText.setVisibility(View.GONE);
			modeDescriptionText.setText("");
			// Manual shows the set point only when the connection has one.
			if( connection.setPointTemperature!=null ) {
				setPointTemperatureText.setVisibility(View.VISIBLE);
				setPointTemperatureText.setText(temperatureFormatter.format(connection.setPointTemperature));
			} else {
				setPointTemperatureText.setVisibility(View.GONE);
				setPointTemperatureText.setText("");
			}
			break;
		case OpenWebNetThermoregulationUnitStatusHoliday:
			switch(skin) {
			default:
			case Default:
				statusImage.setBackgroundResource(R.drawable.default_feriale);
				break;
			case Arteor:
				statusImage.setBackgroundResource(R.drawable.arteor_feriale);
				break;
			case Polyx:
				statusImage.setBackgroundResource(R.drawable.polyx_feriale);
				break;
			case Glass:
				statusImage.setBackgroundResource(R.drawable.glass_feriale);
				break;
			case Rainbow:
				statusImage.setBackgroundResource(R.drawable.rainbow_feriale);
				break;
			case Axolute_Light:
				statusImage.setBackgroundResource(R.drawable.axolute_light_feriale);
				break;
			case Axolute_Dark:
				statusImage.setBackgroundResource(R.drawable.axolute_dark_feriale);
				break;
			}
			// Holiday shows a fixed Program label rather than the connection's mode description.
			modeDescriptionText.setVisibility(View.VISIBLE);
			modeDescriptionText.setText(getString(R.string.Program));
			setPointTemperatureText.setText("");
			setPointTemperatureText.setVisibility(View.GONE);
			// The end line is UpTo, then the date as day, full month name and year, then the time
			// when the end hour is known; without an end date the line is hidden.
			if( connection.statusEndDate != null ) {
				String date = dateFormatter2.format(connection.statusEndDate);
				dateDescriptionText.setVisibility(View.VISIBLE);
				if( connection.statusEndHour != null ) {
					String time = timeFormatter.format(connection.statusEndHour);
					dateDescriptionText.setText(String.format("%s %s %s", getString(R.string.UpTo),date,time));
				} else {
					dateDescriptionText.setText(String.format("%s %s", getString(R.string.UpTo),date));
				}
			} else {
				dateDescriptionText.setVisibility(View.GONE);
				dateDescriptionText.setText("");
			}
			break;
		case OpenWebNetThermoregulationUnitStatusWeekHoliDay:
			switch(skin) {
			default:
			case Default:
				statusImage.setBackgroundResource(R.drawable.default_festivo);
				break;
			case Arteor:
				statusImage.setBackgroundResource(R.drawable.arteor_festivo);
				break;
			case Polyx:
				statusImage.setBackgroundResource(R.drawable.polyx_festivo);
				break;
			case Glass:
				statusImage.setBackgroundResource(R.drawable.glass_festivo);
				break;
			case Rainbow:
				statusImage.setBackgroundResource(R.drawable.rainbow_festivo);
				break;
			case Axolute_Light:
				statusImage.setBackgroundResource(R.drawable.axolute_light_festivo);
				break;
			case Axolute_Dark:
				statusImage.setBackgroundResource(R.drawable.axolute_dark_festivo);
				break;
			}
			setPointTemperatureText.setVisibility(View.GONE);
			setPointTemperatureText.setText("");
			// Unlike Holiday, this status shows the connection's own mode description when it has
			// one.
			if( connection.modeDescription!=null ) {
				modeDescriptionText.setVisibility(View.VISIBLE);
				modeDescriptionText.setText(connection.modeDescription);
			} else {
				modeDescriptionText.setVisibility(View.GONE);
				modeDescriptionText.setText("");
			}
			if( connection.statusEndDate != null ) {
				String date = dateFormatter2.format(connection.statusEndDate);
				dateDescriptionText.setVisibility(View.VISIBLE);
				if( connection.statusEndHour != null ) {
					String time = timeFormatter.format(connection.statusEndHour);
					dateDescriptionText.setText(String.format("%s %s %s", getString(R.string.UpTo),date,time));
				} else {
					dateDescriptionText.setText(String.format("%s %s", getString(R.string.UpTo),date));
				}
			} else {
				dateDescriptionText.setVisibility(View.GONE);
				dateDescriptionText.setText("");
			}
			break;
		case OpenWebNetThermoregulationUnitStatusTimed:
			switch(skin) {
			default:
			case Default:
				statusImage.setBackgroundResource(R.drawable.default_manuale_temporizzato);
				break;
			case Arteor:
				statusImage.setBackgroundResource(R.drawable.arteor_manuale_temporizzato);
				break;
			case Polyx:
				statusImage.setBackgroundResource(R.drawable.polyx_manuale_temporizzato);
				break;
			case Glass:
				statusImage.setBackgroundResource(R.drawable.glass_manuale_temporizzato);
				break;
			case Rainbow:
				statusImage.setBackgroundResource(R.drawable.rainbow_manuale_temporizzato);
				break;
			case Axolute_Light:
				statusImage.setBackgroundResource(R.drawable.axolute_light_manuale_temporizzato);
				break;
			case Axolute_Dark:
				statusImage.setBackgroundResource(R.drawable.axolute_dark_manuale_temporizzato);
				break;
			}
			dateDescriptionText.setVisibility(View.GONE);
			dateDescriptionText.setText("");
			modeDescriptionText.setVisibility(View.GONE);
			modeDescriptionText.setText("");
			// Timed shows the set point the same way Manual does.
			if( connection.setPointTemperature!=null ) {
				setPointTemperatureText.setVisibility(View.VISIBLE);
				setPointTemperatureText.setText(temperatureFormatter.format(connection.setPointTemperature));
			} else {
				setPointTemperatureText.setVisibility(View.GONE);
				setPointTemperatureText.setText("");
			}
			break;
		case OpenWebNetThermoregulationUnitStatusWeekly:
			switch(skin) {
			default:
			case Default:
				statusImage.setBackgroundResource(R.drawable.default_settimanale);
				break;
			case Arteor:
				statusImage.setBackgroundResource(R.drawable.arteor_settimanale);
				break;
			case Polyx:
				statusImage.setBackgroundResource(R.drawable.polyx_settimanale);
				break;
			case Glass:
				statusImage.setBackgroundResource(R.drawable.glass_settimanale);
				break;
			case Rainbow:
				statusImage.setBackgroundResource(R.drawable.rainbow_settimanale);
				break;
			case Axolute_Light:
				statusImage.setBackgroundResource(R.drawable.axolute_light_settimanale);
				break;
			case Axolute_Dark:
				statusImage.setBackgroundResource(R.drawable.axolute_dark_settimanale);
				break;
			}
			dateDescriptionText.setVisibility(View.GONE);
			dateDescriptionText.setText("");
			setPointTemperatureText.setVisibility(View.GONE);
			setPointTemperatureText.setText("");
			// Weekly and Scenario show only the mode description, with no set point or end date.
			if( connection.modeDescription!=null ) {
				modeDescriptionText.setVisibility(View.VISIBLE);
				modeDescriptionText.setText(connection.modeDescription);
			} else {
				modeDescriptionText.setVisibility(View.GONE);
				modeDescriptionText.setText("");
			}
			break;
		case OpenWebNetThermoregulationUnitStatusScenario:
			switch(skin) {
			default:
			case Default:
				statusImage.setBackgroundResource(R.drawable.default_scenari);
				break;
			case Arteor:
				statusImage.setBackgroundResource(R.drawable.arteor_scenari);
				break;
			case Polyx:
				statusImage.setBackgroundResource(R.drawable.polyx_scenari);
				break;
			case Glass:
				statusImage.setBackgroundResource(R.drawable.glass_scenari);
				break;
			case Rainbow:
				statusImage.setBackgroundResource(R.drawable.rainbow_scenari);
				break;
			case Axolute_Light:
				statusImage.setBackgroundResource(R.drawable.axolute_light_scenari);
				break;
			case Axolute_Dark:
				statusImage.setBackgroundResource(R.drawable.axolute_dark_scenari);
				break;
			}
			dateDescriptionText.setVisibility(View.GONE);
			dateDescriptionText.setText("");
			setPointTemperatureText.setVisibility(View.GONE);
			setPointTemperatureText.setText("");
			if( connection.modeDescription!=null ) {
				modeDescriptionText.setVisibility(View.VISIBLE);
				modeDescriptionText.setText(connection.modeDescription);
			} else {
				modeDescriptionText.setVisibility(View.GONE);
				modeDescriptionText.setText("");
			}
			break;
		case OpenWebNetThermoregulationUnitStatusProtection:
			switch(skin) {
			default:
			case Default:
				statusImage.setBackgroundResource(R.drawable.default_sondaantigelo);
				break;
			case Arteor:
				statusImage.setBackgroundResource(R.drawable.arteor_sondaantigelo);
				break;
			case Polyx:
				statusImage.setBackgroundResource(R.drawable.polyx_sondaantigelo);
				break;
			case Glass:
				statusImage.setBackgroundResource(R.drawable.glass_sondaantigelo);
				break;
			case Rainbow:
				statusImage.setBackgroundResource(R.drawable.rainbow_sondaantigelo);
				break;
			case Axolute_Light:
				statusImage.setBackgroundResource(R.drawable.axolute_light_sondaantigelo);
				break;
			case Axolute_Dark:
				statusImage.setBackgroundResource(R.drawable.axolute_dark_sondaantigelo);
				break;
			}
			dateDescriptionText.setVisibility(View.GONE);
			dateDescriptionText.setText("");
			setPointTemperatureText.setVisibility(View.GONE);
			setPointTemperatureText.setText("");
			modeDescriptionText.setVisibility(View.GONE);
			modeDescriptionText.setText("");
			break;
		default:
			dateDescriptionText.setVisibility(View.GONE);
			dateDescriptionText.setText("");
			setPointTemperatureText.setVisibility(View.GONE);
			setPointTemperatureText.setText("");
			modeDescriptionText.setVisibility(View.GONE);
			modeDescriptionText.setText("");
		}
		
		// The mode icon changes only for cooling or heating; any other mode keeps the previous
		// icon.
		switch( connection.unitMode ) {
		case OpenWebNetThermoregulationUnitModeCooling:
    		switch(skin) {
    		default:
    		case Default:
    			modeImageView.setBackgroundResource(R.drawable.default_estate_s);
    			break;
    		case Arteor:
    			modeImageView.setBackgroundResource(R.drawable.arteor_estate_s);
    			break;
    		case Polyx:
    			modeImageView.setBackgroundResource(R.drawable.polyx_estate_s);
    			break;
    		case Glass:
    			modeImageView.setBackgroundResource(R.drawable.glass_estate_s);
    			break;
    		case Rainbow:
    			modeImageView.setBackgroundResource(R.drawable.rainbow_estate_s);
    			break;
    		case Axolute_Light:
    			modeImageView.setBackgroundResource(R.drawable.axolute_light_estate_s);
    			break;
    		case Axolute_Dark:
    			modeImageView.setBackgroundResource(R.drawable.axolute_dark_estate_s);
    			break;
    		} 
			break;
		case OpenWebNetThermoregulationUnitModeHeating:
    		switch(skin) {
    		default:
    		case Default:
    			modeImageView.setBackgroundResource(R.drawable.default_inverno_s);
    			break;
    		case Arteor:
    			modeImageView.setBackgroundResource(R.drawable.arteor_inverno_s);
    			break;
    		case Polyx:
    			modeImageView.setBackgroundResource(R.drawable.polyx_inverno_s);
    			break;
    		case Glass:
    			modeImageView.setBackgroundResource(R.drawable.glass_inverno_s);
    			break;
    		case Rainbow:
    			modeImageView.setBackgroundResource(R.drawable.rainbow_inverno_s);
    			break;
    		case Axolute_Light:
    			modeImageView.setBackgroundResource(R.drawable.axolute_light_inverno_s);
    			break;
    		case Axolute_Dark:
    			modeImageView.setBackgroundResource(R.drawable.axolute_dark_inverno_s);
    			break;
    		} 
			break;
		default:
			break;
		}
	}
	


    /**
     * Returns the string title of a given program
     * 
     * @param program to return the title for
     * @return	title
     */
    private String descriptionForProgram(int program) {
    	// Reads connection.unitMode, so connect() must already have built the connection. Indexes
    	// 0 to 2 map to the unit's three names for that mode. An index outside 0 to 2, or a mode
    	// that is neither cooling nor heating, returns the empty string.
    	String s=""; 
    	if (connection.unitMode == AHOpenWebNetConnectionThermoUnit.OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling) { // Cooling program mode
    		switch(program) {
    		case 0:
    			s = object.programs1;
    			break;
    		case 1:
    			s = object.programs2;
    			break;
    		case 2:
    			s = object.programs3;
    			break;
    		}
    	} else 
        	if (connection.unitMode == AHOpenWebNetConnectionThermoUnit.OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating) { // Heating program mode
        		switch(program) {
        		case 0:
        			s = object.programw1;
        			break;
        		case 1:
        			s = object.programw2;
        			break;
        		case 2:
        			s = object.programw3;
        			break;
        		}
        		
            	}
        return s;
    }
    

    /**
     * Returns the string title of a given scenario
     * 
     * @param scenario to return the title for
     * @return	title
     */
    String descriptionForScenario(int scenario) {
    	// Reads connection.unitMode like descriptionForProgram. Indexes 0 to 15 map to the sixteen
    	// names for the current mode; anything else, or another mode, returns the empty string.
    	String s=""; 
    	if (connection.unitMode == AHOpenWebNetConnectionThermoUnit.OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling) { // Cooling scenario mode
    		switch(scenario) {
    		case 0:
    			s=object.scenarios1 ;
    			break;
    		case 1:
    			s=object.scenarios2 ;
    			break;
    		case 2:
    			s=object.scenarios3 ;
    			break;
    		case 3:
    			s=object.scenarios4 ;
    			break;
    		case 4:
    			s=object.scenarios5 ;
    			break;
    		case 5:
    			s=object.scenarios6 ;
    			break;
    		case 6:
    			s=object.scenarios7 ;
    			break;
    		case 7:
    			s=object.scenarios8 ;
    			break;
    		case 8:
    			s=object.scenarios9 ;
    			break;
    		case 9:
    			s=object.scenarios10 ;
    			break;
    		case 10:
    			s=object.scenarios11 ;
    			break;
    		case 11:
    			s=object.scenarios12 ;
    			break;
    		case 12:
    			s=object.scenarios13 ;
    			break;
    		case 13:
    			s=object.scenarios14 ;
    			break;
    		case 14:
    			s=object.scenarios15 ;
    			break;
    		case 15:
    			s=object.scenarios16 ;
    			break;
    		}
    	} else 
        	if (connection.unitMode == AHOpenWebNetConnectionThermoUnit.OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating) { // Heating scenario mode
        		switch(scenario) {
        		case 0:
        			s=object.scenariow1 ;
        			break;
        		case 1:
        			s=object.scenariow2 ;
        			break;
        		case 2:
        			s=object.scenariow3 ;
        			break;
        		case 3:
        			s=object.scenariow4 ;
        			break;
        		case 4:
        			s=object.scenariow5 ;
        			break;
        		case 5:
        			s=object.scenariow6 ;
        			break;
        		case 6:
        			s=object.scenariow7 ;
        			break;
        		case 7:
        			s=object.scenariow8 ;
        			break;
        		case 8:
        			s=object.scenariow9 ;
        			break;
        		case 9:
        			s=object.scenariow10 ;
        			break;
        		case 10:
        			s=object.scenariow11 ;
        			break;
        		case 11:
        			s=object.scenariow12 ;
        			break;
        		case 12:
        			s=object.scenariow13 ;
        			break;
        		case 13:
        			s=object.scenariow14 ;
        			break;
        		case 14:
        			s=object.scenariow15 ;
        			break;
        		case 15:
        			s=object.scenariow16 ;
        			break;
        		}
        		
            	}
        return s;
    }
    


	/**
	 * Compares calendar days and ignores time of day; only the sign is used. Year, then month,
	 * then day decide. For example, the last day of one month against the first day of the next
	 * gives -1 from the month step, not the day difference.
	 */
	public int compareDate(Date d1,Date d2) {
		if (d1.getYear()!=d2.getYear()) {
			return d1.getYear()-d2.getYear();			
		} else if (d1.getMonth()!=d2.getMonth()) {
			return d1.getMonth()-d2.getMonth();			
		} else {
			return d1.getDate()-d2.getDate();			
		}        
	}

	/**
	 * Compares hours, then minutes, ignoring the date and the seconds: 10:05 against 09:59 gives
	 * 1, and 09:30 against 09:30 gives 0.
	 */
	public int compareTime(Date d1,Date d2) {
		if (d1.getHours()!=d2.getHours()) {
			return d1.getHours()-d2.getHours();			
		} else {
			return d1.getMinutes()-d2.getMinutes();			
		}        
	}
}
