/*
 * Keeps a private list of AHObjectEntity items and turns each one into a list row. insertItem and
 * removeItem change that list and call notifyDataSetChanged so attached views refresh;
 * AHSectionedAdapter calls them when it inserts or removes through a section. getView chooses the
 * row layout from whether the item is an AHPlant. It then picks the row's left icon by trying
 * casts in a fixed order, where each failed cast falls through to the next nested catch. The
 * "editmode" preference is read again on every bind, so a change to it shows the next time rows
 * are drawn.
 */
package com.quavotro.atmyhomelib.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHAutomation;
import com.quavotro.atmyhomelib.model.AHCam;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHEnergyMeter;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHGeneralObject;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHSwitch;
import com.quavotro.atmyhomelib.model.AHThermoregulationExternalProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationSlaveProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationUnit;
import com.quavotro.atmyhomelib.model.AHThermoregulationZone;
import com.quavotro.atmyhomelib.util.AHConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Custom adapter for showing a list of AHObjectEntity.
 * This adapter provides methods for removing and inserting items.
 * 
 * @see AHObjectEntity
 *
 */
public class AHValueAdapter extends BaseAdapter {
	/**
	 * Internal storage of items.
	 */
    private List<AHObjectEntity> mItems;
    /**
     * A reference to Helper by Sql Lite.
     */
    private AHDatabaseHelper mHelper;
    /**
     * Application context.
     */
    private Context mContext;
    /**
     * It records if the list is in edit mode (NOT USE).
     * It could help to display different views according to mode. 
     */
    private boolean mEditMode;
    
    /**
     * Layout inflater.
     */
    private LayoutInflater mInflater;

    /**
     * The items are copied into a new list, so later inserts and removes change only this
     * adapter's list and leave the caller's collection alone.
     */
    public AHValueAdapter(Context context, AHDatabaseHelper helper, Collection<? extends AHObjectEntity> items) {
    	super();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = new ArrayList<AHObjectEntity>(); mItems.addAll(items);
        mHelper = helper;
        mContext = context;
        // Reads the "editmode" flag once and defaults to true; getView does not use this copy and
        // reads the preference itself.
        mEditMode = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("editmode", true);
    }

    public int getCount() {
        return mItems.size();
    }

    /**
     * Returns false when the item is not in the list, which lets AHSectionedAdapter.remove go on
     * to the next section.
     */
    public boolean removeItem(Object item) {
        // List.remove(Object) matches with equals and removes only the first match; observers are
        // notified only when something was removed.
        if (mItems.remove(item))
        	notifyDataSetChanged();
        else return false;
    	return true;            
    }

    /**
     * A position equal to the current size appends: with 3 items, positions 0 to 3 are accepted
     * and position 4 is silently ignored, with no notification.
     */
    public void insertItem(AHObjectEntity item, int position) {
        if (position >= 0 && position <= mItems.size()) {
            mItems.add(position, item);
            notifyDataSetChanged();
        }
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from the list.
     */
    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The id comes from the entity's own id, narrowed with intValue before being widened to long.
     */
    public long getItemId(int position) {
        return mItems.get(position).id.intValue();
    }

    
    /**
     * Return single view containing item data given its list position.
     * @param convertView Convert view to bind fields at runtime.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        AHObjectEntity value = (AHObjectEntity) getItem(position);
        // A layout is chosen only when nothing is recycled; a convertView that is passed in is
        // bound as it is.
        if (convertView == null) {
            try {
                // This cast only tests the type: AHPlant rows get the checked layout, and any
                // other entity makes the cast throw, which selects the plain row layout.
                AHPlant plant = (AHPlant) value;
                convertView = mInflater.inflate(R.layout.simple_list_item_checked, null);
            } catch (ClassCastException e) {      
                convertView = mInflater.inflate(R.layout.row, null);    
            }                                  
        }
        // title stays null for plants, because the checked layout is filled through its own views
        // further down.
        TextView title = null;
        if (!(value instanceof AHPlant)) {
	        ImageView orderView = (ImageView) convertView.findViewById(R.id.icon);
			// The icon view is shown in edit mode and hidden otherwise; the default true means it
			// shows when the preference has never been set.
			if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("editmode", true))
					orderView.setVisibility(View.VISIBLE);
			else orderView.setVisibility(View.GONE);
	        title = (TextView) convertView.findViewById(R.id.label);	        	
	        // setCompoundDrawablePadding takes pixels, so the gap between the icon and the text is
	        // 10 px whatever the screen density.
	        title.setCompoundDrawablePadding(10);
	        title.setText(value.title);
        }
        
        // The outer catch of Throwable swallows any error raised while binding icons or plant
        // fields, so a row view is still returned.
        try {
        // Each try casts to one type and, if the cast fails, hands control to the next catch. The
        // first match wins, in this order: switch, automation, environment, general object, plant,
        // cam, thermoregulation plant, external probe, slave probe, unit, zone, energy meter.
        try {
			AHSwitch ahs = (AHSwitch) value;	        
	        title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appillum_small),
	        										null, null, null);	        
		} catch (ClassCastException e) {
			try {
				AHAutomation at = (AHAutomation) value;
				// A mode with no case here sets no icon. A null mode makes the switch throw
				// NullPointerException, which the outer catch absorbs.
				switch (at.getMode()) {
				case AutomationModeShutter:
					title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appmov_small),
																	null,null,null);
					break;
				case AutomationModeTent:
					title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.apptend_small),
																	null,null,null);
					break;
				case AutomationModeGate:
					title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appcanc_small),
																	null,null,null);
					break;
				case AutomationModeTilting:
					title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appamb11_small),
																	null,null,null);
					break;
				case AutomationModeFan:
					title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appvent_small),
																null,null,null);
					break;
				case AutomationModeIrrigation:
					title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appirrig_small),
																null,null,null);
					break;
				case AutomationModeControlled:
					title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.apppresa_small),
																null,null,null);
					break;
				case AutomationModeLock:
					title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appkey_small),
																null,null,null);
					break;
				}
			} catch (ClassCastException e2) {
				try {
					// The drawable resource comes from AHConstants.displayedWhiteIcon applied to
					// the environment's icon field.
					AHEnvironment env = (AHEnvironment) value;
					title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(AHConstants.displayedWhiteIcon(env.icon)),
																	null,null,null);
				} catch (ClassCastException e3) {
					try {
						AHGeneralObject envDev = (AHGeneralObject) value;
						// The linked oid fields are checked in this fixed order, and the first
						// non-null one decides the icon; if none is set, the generic appamb_small
						// icon is used.
						if (envDev.light_oid!=null)
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appillum_small),
									null, null, null);
						else if (envDev.automation_oid!=null){
							// Without a database helper the mode cannot be looked up, so every
							// automation-linked object gets the shutter icon.
							if (mHelper != null){
								// Queries the automation table by oid on every bind of this row;
								// if no row is found, no icon is set.
								AHAutomation aut = (AHAutomation) mHelper.getAutomationDao().queryForId(envDev.automation_oid);
								if (aut!=null){
									switch (aut.getMode()) {
									case AutomationModeShutter:
										title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appmov_small),
																						null,null,null);
										break;
									case AutomationModeTent:
										title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.apptend_small),
																						null,null,null);
										break;
									case AutomationModeGate:
										title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appcanc_small),
																						null,null,null);
										break;
									case AutomationModeTilting:
										title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appamb11_small),
																						null,null,null);
										break;
									case AutomationModeFan:
										title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appvent_small),
																					null,null,null);
										break;
									case AutomationModeIrrigation:
										title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appirrig_small),
																					null,null,null);
										break;
									case AutomationModeControlled:
										title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.apppresa_small),
																					null,null,null);
										break;
									case AutomationModeLock:
										title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appkey_small),
																					null,null,null);
										break;
									}
								}
							} 
							else
								title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appmov_small),
										null,null,null);
						}
						else if (envDev.command_oid!=null)
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appcustom_small),
									null,null,null);
						else if (envDev.soundsystem_ambient_oid!=null)
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appamb20_small),
									null,null,null);
						else if (envDev.soundsystem_amplifier_oid!=null)
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appsamp_small),
									null,null,null);
						else if (envDev.scenario_oid!=null)
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appscen_small),
									null,null,null);
						else if (envDev.cam_oid!=null)
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.apptelec_small),
									null,null,null);
						else if (envDev.thermoregulation_external_probe_oid!=null)
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appsest_small),
									null,null,null);
						else if (envDev.thermoregulation_slave_probe_oid!=null)
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appzonc_small),
									null,null,null);
						else if (envDev.thermoregulation_unit_oid!=null)
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appcentr_small),
									null,null,null);
						else if (envDev.thermoregulation_zone_oid!=null)
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appzona_small),
									null,null,null);						
						else if (envDev.energy_meter_oid!=null)
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appenergy_small),
									null,null,null);
						else 
							title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appamb_small),
									null,null,null);
					} catch (ClassCastException e4) {
						// Reached only after every earlier cast has failed, so this is the point
						// where plant rows get their text.
						try {
						      AHPlant plant = (AHPlant) value;
						      
						      if (plant != null){
						    	  CheckedTextView title1 = (CheckedTextView) convertView.findViewById(R.id.checkedText); 
							      title1.setText(plant.title);
							      
							      TextView ip = (TextView) convertView.findViewById(R.id.ipText); 
								  ip.setText(plant.hostname);
								  
								  TextView createdOnText = (TextView) convertView.findViewById(R.id.lastupdate);
								  // The label reads ImportedOn when imported is set and CreatedOn
								  // otherwise, and the creation date follows it.
								  if (plant.imported != null) createdOnText.setText(mContext.getResources().getString(R.string.ImportedOn));
								  else createdOnText.setText(mContext.getResources().getString(R.string.CreatedOn));
								  TextView createdOn = (TextView) convertView.findViewById(R.id.lastupdateText);
								  // Date.toLocaleString formats with the device's default locale;
								  // the leading space separates the date from the label text.
								  createdOn.setText(" " + plant.creationDate.toLocaleString());
								  
						      }
						} catch (ClassCastException e5) {
							try {
								AHCam cam = (AHCam) value;								
						        title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.apptelec_small),
						        										null, null, null);		
							} catch (ClassCastException e6) {
								try {
									// Thermoregulation plants are the only rows that also get a
									// right-side disclosure indicator as well as the left icon.
									AHThermoregulationPlant plant = (AHThermoregulationPlant) value;								    
							        title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appimpt_small),
							        										null, 
							        										mContext.getResources().getDrawable(R.drawable.disclosureindicatorpressed), 
							        										null);
								} catch (ClassCastException e7) {
									try {
										AHThermoregulationExternalProbe probe = (AHThermoregulationExternalProbe) value;								    
								        title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appsest_small),
								        										null, 
								        										null, 
								        										null);
									} catch (ClassCastException e9) {
										try {
											AHThermoregulationSlaveProbe probe = (AHThermoregulationSlaveProbe) value;								    
									        title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appzonc_small),
									        										null, 
									        										null, 
									        										null);
										} catch (ClassCastException e10) {
											try {
												AHThermoregulationUnit unit = (AHThermoregulationUnit) value;								    
										        title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appcentr_small),
												        										null, 
												        										null, 
												        										null);
											} catch (ClassCastException e11) {
												try {
													AHThermoregulationZone zone = (AHThermoregulationZone) value;								    
											        title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appzona_small),
													        										null, 
													        										null, 
													        										null);
												} catch (ClassCastException e12) {
													// The last cast in the chain; if it also fails, the
													// empty catch leaves the title's drawables as they
													// were, which on a recycled view means the previous
													// row's icon stays.
													try {
														AHEnergyMeter meter = (AHEnergyMeter) value;								    
												        title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.appenergy_small),
														        										null, 
														        										null, 
														        										null);
													} catch (ClassCastException e13) {	
																												
													}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
        } catch (Throwable e) {	
									
        }
            
        // The view is returned even if the binding above stopped partway.
        return convertView;
    }

	
}
