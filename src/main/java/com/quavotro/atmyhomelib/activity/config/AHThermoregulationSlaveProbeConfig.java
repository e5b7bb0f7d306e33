/*
 * Android configuration screen that edits one thermoregulation slave probe: its title, an address
 * from 01 to 99, a slave address from 01 to 08, a favorite flag and the zones it belongs to. On
 * activity creation it builds the entry adapter, loads the probe by id or starts an empty one,
 * places it in the entry and inflates the field sections. The fields read and write the probe
 * through the entry's column-keyed accessors. Three text watchers keep the done button enabled
 * only while title, address and slave address are all filled. Saving writes the probe row, then
 * brings its favorite row and zone link rows in line with the edited values.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHStringDictionary;
import com.quavotro.atmyhomelib.model.AHThermoregulationSlaveProbe;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AHThermoregulationSlaveProbeConfig extends AHPlantObjectBaseConfig {

	/**
	 * Holds the slave address field created in inflateUI; the title and address watchers read it,
	 * so it must be set before any of them fires.
	 */
	protected EditText mSlaveAddressView;
	/**
	 * The probe being edited; once onActivityCreated finishes it is never null, and it is the same
	 * object the entry holds.
	 */
	private AHThermoregulationSlaveProbe slaveProbe = null;
	/**
	 * Set when loading an existing probe throws; saveToDb then refuses to write, so the empty
	 * fallback probe is never stored in place of the one that failed to load.
	 */
	private boolean mLoadFailed = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.HeatingAdjustement);
		setLittleIcon(R.drawable.apptemp_small);
		
		// Must run before the load below, because the finally block hands the probe to entry and
		// entry is created here.
		initDeltaValue();

		// load the probe (or create a new one), then inflate
		try {
			// An id of -1 means a new probe. A failed query is recorded, and the finally block
			// falls back to an empty probe, never saved, so entry always holds a value before
			// inflation.
			if (getObjectId() != -1)
				slaveProbe = (AHThermoregulationSlaveProbe) mActivity.getHelper().getThermoregulationSlaveProbeDao().queryForId(getObjectId());
		} catch (SQLException e) {
			mLoadFailed = true;
		} finally {
			if (slaveProbe == null)
				slaveProbe = new AHThermoregulationSlaveProbe();
			entry.setValue(slaveProbe);
		}		
		
		// Both run after entry holds the probe, so the fields can take their starting values from
		// it.
		inflate();
		inflateUI();
	}
	@Override
	protected void inflateUI() {
		
		// The screen has three sections: the title, then the address and slave address pair, then
		// the favorite flag with the optional parent zone field.
		AHSection section = new AHSection(null, -1, false);
		AHGenericSectionLayout sec = inflateViewWithSection(section, entry);
		mTitleView = (EditText) inflateSectionWithField(sec, inflateTitle(), entry);
		
		AHSection section11 = new AHSection(null, -1, false);
		AHGenericSectionLayout sec11 = inflateViewWithSection(section11, entry);
		mAddressView = (EditText) inflateSectionWithField(sec11, inflateAddress(), entry);
		mSlaveAddressView = (EditText) inflateSectionWithField(sec11, inflateSlaveAddress(), entry);
		
		AHSection section2 = new AHSection(null, -1, false);
		AHGenericSectionLayout sec2 = inflateViewWithSection(section2, entry);
		mFavoriteView = (CheckBox) inflateSectionWithField(sec2, inflateFavorite(), entry);
		// Without a zone parent, no zone field is added and mParentZoneView is not assigned here.
		if (hasZoneParent())
			mParentZoneView = (EditText) inflateSectionWithField(sec2, inflateZoneParent(), entry);
		
		
		
		// Each of the three watchers keeps one rule: emptying its own field disables done, and
		// filling it re-enables done only when the other two fields are non-empty. Because any
		// emptying disables the button, an enabled button already means all three fields are
		// filled, so no check is needed in that case.
		mTitleView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					doneButton.setEnabled(false);
				}
				else if (doneButton.isEnabled() == false) {
					if (mAddressView.getText().length() != 0 && mSlaveAddressView.getText().length() != 0)
						doneButton.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		mAddressView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					doneButton.setEnabled(false);
				}
				else if (doneButton.isEnabled() == false) {
					if (mTitleView.getText().length() != 0 && mSlaveAddressView.getText().length() != 0)
						doneButton.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		mSlaveAddressView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					doneButton.setEnabled(false);
				}
				else if (doneButton.isEnabled() == false) {
					if (mTitleView.getText().length() != 0 && mAddressView.getText().length() != 0)
						doneButton.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		// Sets the starting state from the values the fields show after inflation, since the
		// watchers only react to later edits.
		if (mTitleView.getText().length() == 0 || mAddressView.getText().length() == 0 || mSlaveAddressView.getText().length() == 0)
			doneButton.setEnabled(false);
		else 
			doneButton.setEnabled(true);
		
			
	
	}
	
	
	
	/**
	 * Builds the single-choice field keyed "slave_address", the column name the entry's string
	 * accessors map to the probe's slave_address, so the chosen value lands on the probe.
	 */
	protected AHField inflateSlaveAddress() {
		AHField field = new AHField("slave_address", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.SlaveAddress);
        field.titleChooseListRes = R.string.SlaveAddress;
        
        field.chooseList = createSlaveAddressList();
	    
	    return field;
	}
	
	
	@Override
	protected List<? extends AHDictionary> createAddressList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		
		for (int i=1; i <= 99; i++)
			list.add(new AHStringDictionary(new String(getString(R.string.Address) +" " + i), String.format("%02d", i)));
			
		return list;
	}
	
	
	/**
	 * Same format as createAddressList but limited to 1 through 8, so the values run from "01" to
	 * "08".
	 */
	protected List<? extends AHDictionary> createSlaveAddressList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		
		for (int i=1; i <= 8; i++)
			list.add(new AHStringDictionary(new String(getString(R.string.Address) +" " + i), String.format("%02d", i)));
			
		return list;
	}
	
	
	protected void initDeltaValue() {
		// entry adapts the probe to the generic field layouts: each accessor maps a column name to
		// a probe member, and an unknown or null column or an unset probe gives null, false, -1 or
		// 0 instead of throwing.
		entry = new AHObjectAHBaseConfig.AHDeltaValue<AHThermoregulationSlaveProbe>(R.string.UncontrolledZone, R.drawable.appzonc_small_2x, false) {

			@Override
			public String getAsString(String column) {
				if (mValue == null)
					return null;
				AHThermoregulationSlaveProbe temp = mValue;
				
				if (column == null)
					return null;
				if (column.compareTo("title") == 0)
					return temp.title;
				if (column.compareTo("address") == 0)
					return temp.address;
				if (column.compareTo("slave_address") == 0)
					return temp.slave_address;
				// parent_oid yields a display string of zone titles. When parentZone is empty it
				// is filled first from the zoneId argument and, for a probe with an id, from its
				// stored zone links; if that still finds nothing, the None string is returned.
				if (column.compareTo("parent_oid") == 0) {
					String valueOut = null;
					
					if (temp.parentZone.size() == 0) {
						// get the parent zones of the probe
						try {
							List<Integer> parentId = new ArrayList<Integer>();
							int zon;
		
							if (getArguments() != null)
								zon = getArguments().getInt("zoneId", -1);
							else
								zon = -1;
							if (zon != -1)
								parentId.add(zon);
							
							// A probe without an id has no stored links to look up.
							if (temp.id != null) {
								QueryBuilder<AHEnvironmentDevice, Integer> builder = mActivity.getHelper().getEnvironmentDeviceDao().queryBuilder();
								List<AHEnvironmentDevice> environmentDevices = builder.selectColumns("environment_oid")
										.where().eq("thermoregulation_slave_probe_oid", temp.id).query();
								
								for (AHEnvironmentDevice dev: environmentDevices) {
									parentId.add(dev.environment_oid);
								}
							}
		
		
							// parentZone is only replaced when something was found, so a query
							// failure or a lack of links leaves it empty and the None branch below
							// applies.
							if (parentId.size() > 0) {
								temp.parentZone = parentId;
							}
							
						} catch (SQLException e) {
						}
						
						if (temp.parentZone.size() == 0) {
							valueOut = AHThermoregulationSlaveProbeConfig.this.getString(R.string.None);
							return valueOut;
						}
						
					}
					
					// Titles are joined with ", " in list order, skipping ids with no zone row;
					// for zones [3, 7] where only zone 3 exists with title Kitchen, the result is
					// "Kitchen". If no id matches, null is returned.
					for (Integer zoneId: temp.parentZone) {
						try {
							AHEnvironment env  = (AHEnvironment) mActivity.getHelper().getEnvironmentDao().queryForId(zoneId);
							if (env != null) {
								if (valueOut == null)
									valueOut = new String();
								else
									valueOut = valueOut.concat(", ");
								valueOut = valueOut.concat(env.title);
							}
						} catch (SQLException e) {
							// A failing lookup discards the titles already gathered.
							return null;
						}
					}
					
					return valueOut;
				}
				
				return null;
			}

			@Override
			public boolean setAsString(String column, String value) {
				if (mValue == null)
					return false;
				AHThermoregulationSlaveProbe temp = mValue;
				
				if (column == null)
					return false;
				if (column.compareTo("title") == 0) {
					temp.title = value;
				}
				else if (column.compareTo("address") == 0) {
					temp.address = value;
				}
				else if (column.compareTo("slave_address") == 0) {
					temp.slave_address = value;
				}
				else
					return false;
				
				return true;
			}

			@Override
			public boolean getAsBool(String column) {

				if (mValue == null)
					return false;
				AHThermoregulationSlaveProbe temp = mValue;

				if (column == null)
					return false;
				// favorite is cached on the probe as a three-state value. The first read while it
				// is unknown queries the favorite table by this probe's id and stores On or Off,
				// so later reads skip the query; a failed query returns false and leaves it
				// unknown, so the next read tries again.
				if (column.compareTo("favorite") == 0) {
					
					if (temp.favorite == AHObjectEntity.Favorite.FavoriteUnknown) {
						try {
							Dao<AHFavorite, Integer> dao = mActivity.getHelper().getFavoriteDao();
							QueryBuilder<AHFavorite, Integer> builder = dao.queryBuilder();
							List<AHFavorite> favList = builder.where()
									.eq("thermoregulation_slave_probe_oid", temp.id).query();
		
		
							if (favList.size() > 0) {
								temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
								return true;
							}
							else {
								temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
								return false;
							}
	
	
						} catch (SQLException e) {
							return false;
						}
						
					}
					else if (temp.favorite == AHObjectEntity.Favorite.FavoriteOn)
						return true;
					else if (temp.favorite == AHObjectEntity.Favorite.FavoriteOff)
						return false;
				}
				
				return false;
			}

			@Override
			public boolean setAsBool(String column, boolean value) {
				if (mValue == null)
					return false;
				AHThermoregulationSlaveProbe temp = mValue;
				
				if (column == null)
					return false;
				if (column.compareTo("favorite") == 0) {
					if (value == true) {
						temp.favorite =  AHObjectEntity.Favorite.FavoriteOn;
					}
					else
						temp.favorite =  AHObjectEntity.Favorite.FavoriteOff;				
				}
				else
					return false;
				
				return true;
			}

			// The probe has no long or int columns, so these report failure or a fixed -1.
			@Override
			public boolean setAsLong(String column, long value) {
				return false;
			}

			@Override
			public int getAsInt(String column) {
				return -1;
			}

			@Override
			public boolean setAsInt(String column, int value) {
				return false;
			}

			@Override
			public boolean setAsIntArray(String column, List<Integer> value) {
				if (mValue == null)
					return false;
				AHThermoregulationSlaveProbe temp = mValue;
				
				if (column == null)
					return false;
				if (column.compareTo("parent_oid") == 0) {
					temp.parentZone = value;
				}
				else
					return false;
				
				return true;
			}

			@Override
			public boolean setAsStringArray(String column, List<String> value) {
				return false;
			}

			@Override
			public boolean setAsBoolArray(String column, List<Boolean> value) {
				return false;
			}

			@Override
			public boolean setAsLongArray(String column, List<Long> value) {
				return false;
			}


			@Override
			public boolean saveToDb() {
				try {

				if (mValue == null || mLoadFailed)
					return false;
				
				
				Dao<AHThermoregulationSlaveProbe, Integer> dao = mActivity.getHelper().getThermoregulationSlaveProbeDao();
				boolean exist = false;
				// An id alone does not prove a row exists, so the row is looked up; only a found
				// row is updated, otherwise the probe is created.
				if (((AHThermoregulationSlaveProbe) this.mValue).id!= null) {
					AHThermoregulationSlaveProbe sw = dao.queryForId(((AHThermoregulationSlaveProbe) this.mValue).id);
					if (sw != null) {
						dao.update((AHThermoregulationSlaveProbe)  this.mValue);
						exist = true;
					}
				}

				if (exist == false) {
					dao.create((AHThermoregulationSlaveProbe)  this.mValue);
				}				
				// Favorite
				Dao<AHFavorite, Integer> favDao = mActivity.getHelper().getFavoriteDao();
				QueryBuilder<AHFavorite, Integer> builder = favDao.queryBuilder();
				// This query and the link query below use the probe's id as it stands after the
				// create or update above.
				List<AHFavorite> favList = builder.where().eq("thermoregulation_slave_probe_oid", 
						((AHThermoregulationSlaveProbe) this.mValue).id).query();

				// With a row present, only Off deletes it; with none, only On adds one. An unknown
				// flag leaves the table as it is.
				if (favList.size() >0)	{
					if (((AHThermoregulationSlaveProbe) this.mValue).favorite == AHObjectEntity.Favorite.FavoriteOff)
						favDao.delete(favList.get(0));
				}
				else if (((AHThermoregulationSlaveProbe) this.mValue).favorite == AHObjectEntity.Favorite.FavoriteOn) {
					AHFavorite fav = new AHFavorite();
					fav.thermoregulation_slave_probe_oid = ((AHThermoregulationSlaveProbe) this.mValue).id;
					favDao.create(fav);
				}



				// environment device
				Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
				QueryBuilder<AHEnvironmentDevice, Integer> builder2 = envDao.queryBuilder();
				List<AHEnvironmentDevice> enLis = builder2.where().eq("thermoregulation_slave_probe_oid", 
						((AHThermoregulationSlaveProbe) this.mValue).id).query();

				// This reconciles the stored zone links with parentZone. Links whose zone is in
				// the list are kept and that id is removed from the list. Links whose zone is not
				// in the list are deleted. The ids left over become new links. pz is a copy, so
				// parentZone itself keeps every selected zone.
				List<Integer> pz = new ArrayList<Integer>(((AHThermoregulationSlaveProbe) this.mValue).parentZone);

				// For stored links to zones 2 and 5 and parentZone [5, 9], the link to 2 is
				// deleted, 5 is kept and taken out of pz, and 9 is created below.
				if (enLis != null) {
					for(AHEnvironmentDevice dev: enLis) {
						exist = false;
						for (int i=0; i<pz.size(); i++) {
							// Zone ids are compared with equals, with null matching null, since
							// Integer objects are not reliably equal under == outside the small
							// cached range.
							if (dev.environment_oid == null ? pz.get(i) == null : dev.environment_oid.equals(pz.get(i))) {
								pz.remove(i);
								exist = true;
								break;
							}
						}

						if (exist == false) {
							envDao.delete(dev);
						}
					}
				}
				

				// Whatever remains in pz has no stored link yet, so one row is created for each
				// id.
				for (int i=0; i<pz.size(); i++) {
					AHEnvironmentDevice ed = new AHEnvironmentDevice();
					ed.thermoregulation_slave_probe_oid = ((AHThermoregulationSlaveProbe) this.mValue).id;
					ed.environment_oid = pz.get(i);
					
					envDao.create(ed);
				}
				} catch (SQLException e) {
					return false;
				}
				return true;
			}


			@Override
			public List<Integer> getAsIntArray(String column) {
				if (mValue == null)
					return null;
				AHThermoregulationSlaveProbe temp = mValue;
				
				if (column == null)
					return null;
				if (column.compareTo("parent_oid") == 0) {
					return temp.parentZone;
				}

				return null;
			}

			@Override
			public List<String> getAsStringArray(String column) {
				return null;
			}

			@Override
			public long getAsLong(String column) {
				return 0;
			}

			@Override
			public byte[] getAsByteArray(String column) {
				return null;
			}

			@Override
			public boolean setAsByteArray(String column, byte[] value) {
				return false;
			}
		};
		
	}


	@Override
	protected void doSaveAction(int saveMode) {
		if (entry != null && !entry.saveToDb())
			return;
		// updateDone runs only when there is no entry or the save reported success.
		updateDone();
	}
}
