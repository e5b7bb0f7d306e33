/*
 * Builds the setup screen for the thermoregulation plant: on creation it loads the plant by object
 * id into an anonymous delta-value entry, then lays out a title field and a mode field. The entry
 * maps the column names "title" and "mode" onto the plant, converting the mode between enum,
 * ordinal and localized label. The done button follows whether the title is empty, and
 * doSaveAction writes the entry through the plant DAO before calling updateDone. initDeltaValue
 * must run before the load, because the load puts the plant into the entry it creates.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHIntDictionary;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHThermoregulationPlant;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AHThermoregulationPlantConfig extends AHPlantObjectBaseConfig {

	public AHThermoregulationPlantConfig() {
		super();
	}

	/**
	 * Plant being edited; the same object becomes the entry's value, so edits made through
	 * setAsString and setAsInt change it directly.
	 */
	private AHThermoregulationPlant plantObject = null;
	// Set when the stored plant cannot be read; saveToDb then refuses, so no duplicate is created.
	private boolean mLoadFailed = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.HeatingAdjustement);
		setLittleIcon(R.drawable.apptemp_small);
		initDeltaValue();		
		try {
			// An id of -1 means there is no stored plant, so the query is skipped and plantObject
			// stays null until the finally block creates one.
			if(this.getObjectId()!=-1)
				plantObject = mActivity.getHelper().getThermoregulationPlantDao().queryForId(this.getObjectId());
		} 
		catch (SQLException e) {
			mLoadFailed = true;
		}
		finally {
			// Runs on every path, so the entry always holds a plant: a fresh one when there is no
			// id, the id is not found or the query throws (that one is never saved).
			if(plantObject==null)	plantObject = new AHThermoregulationPlant();
			entry.setValue(plantObject);
		}		
		// The views are built only after the entry holds a plant, so the fields given the entry
		// have a value to read.
		inflate();
		inflateUI();		
	}
	
	@Override
	protected void inflateUI() {
		// One untitled section holds both the title and the mode field.
		AHSection section = new AHSection(null, -1, false);		
		AHGenericSectionLayout sec = inflateViewWithSection(section,entry);
		mTitleView = (EditText)inflateSectionWithField(sec, inflateTitle(), entry);
		mModalityView = (EditText)inflateSectionWithField(sec, inflateModality(), entry);
		
		// Keeps done disabled while the title is empty: deleting the last character disables it,
		// and typing one character enables it again.
		mTitleView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()==0)
					doneButton.setEnabled(false);
				else if(!doneButton.isEnabled())
					doneButton.setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// The listener only reacts to later edits, so the starting state is set here from the
		// loaded title; a new plant with no title starts with done disabled.
		if(mTitleView.getText().length()==0)
			doneButton.setEnabled(false);
		else
			doneButton.setEnabled(true);
		
	}
	
	// The mode can only be chosen while no plant exists yet
	protected AHField inflateModality()
	{
		long modeCount = -1;
		try {
			modeCount = mActivity.getHelper().getThermoregulationPlantDao().countOf();
		}
		catch(SQLException e) {
			modeCount = 1;
		}

		// A failed count is treated as an existing plant, so the editable mode choice is offered
		// only for a count of zero.
		if(modeCount>0)
			return new AHField("mode",AHFieldType.TEXT_VIEW_NO_CHOICE,R.string.Mode);
		else 
		{
			AHField modeField = new AHField("mode",AHFieldType.TEXT_VIEW_SINGLE_CHOICE,R.string.Mode);
			modeField.inputType = 1;
			modeField.chooseList = createModalityList();
			modeField.titleChooseListRes = R.string.Mode;
			return modeField;
		}	
	}

	/**
	 * Each item pairs a localized label with the enum ordinal, the same number that getAsInt
	 * returns and that setAsInt uses as an index into values().
	 */
	protected List<? extends AHDictionary> createModalityList() {
		ArrayList<AHDictionary> modes = new ArrayList<AHDictionary>();
		modes.add(new AHIntDictionary(getString(R.string.fourZones), AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones.ordinal()));
		modes.add(new AHIntDictionary(getString(R.string.ninentyZones), AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode99Zones.ordinal()));
		return modes;
	}

	protected void initDeltaValue(){
		
		// Only the "title" and "mode" columns are handled; the other getters return fixed defaults
		// (false, 0 or null) and the other setters report false.
		this.entry = new AHDeltaValue<AHThermoregulationPlant>(R.string.Plant,
				R.drawable.appimpt_small_2x, false) {

			@Override
			public boolean getAsBool(String column) {
				return false;
			}

			@Override
			public long getAsLong(String column) {
				return 0;
			}

			@Override
			public String getAsString(String column) {
				String ret = null;
				if (mValue != null) {
					AHThermoregulationPlant temp = mValue;
					if (column != null) {
						if (column.compareTo("title") == 0)
							ret = temp.title;
						else if (column.compareTo("mode") == 0)
						{
							// A mode that is neither of these two cases leaves ret null.
							switch(temp.getMode())
							{
							case ThermoregulationPlantMode4Zones:
								ret= getString(R.string.fourZones);
								break;
							case ThermoregulationPlantMode99Zones:
								ret = getString(R.string.ninentyZones);
								break;
							}
						}
					}
				}
				return ret;
			}

			@Override
			public byte[] getAsByteArray(String column) {
				return null;
			}

			@Override
			public boolean saveToDb() {
				boolean ret = false;
				try {
					if (mValue != null && !mLoadFailed) {
						Dao<AHThermoregulationPlant, Integer> dao = mActivity
								.getHelper()
								.getThermoregulationPlantDao();
						if (mValue.id != null) {
							AHThermoregulationPlant test = dao.queryForId(mValue.id);
							if (test != null) {
								dao.update(mValue);
								ret = true;
							}
						}
						if (!ret) {
							dao.create(mValue);
							ret = true;
						}
					}
				} catch (SQLException e) {
					ret = false;
				}
				return ret;
			}

			@Override
			public boolean setAsBool(String column, boolean value) {
				return false;
			}

			@Override
			public boolean setAsLong(String column, long value) {
				return false;
			}

			@Override
			public boolean setAsString(String column, String value) {
				// For "title" and "mode" the result is true even when the label matches neither
				// mode string, and then the mode stays as it was; another column, a null column or
				// no plant gives false.
				boolean ret = true;
				if (mValue != null) {
					AHThermoregulationPlant temp = mValue;
					if (column != null) {
						if (column.compareTo("title") == 0)
							temp.title = value;
						else if (column.compareTo("mode") == 0)
						{
							if(value.compareTo(getString(R.string.fourZones))==0)
								temp.setMode(AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones);
							else if(value.compareTo(getString(R.string.ninentyZones))==0)
								temp.setMode(AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode99Zones);
						}
						else
							ret = false;
					} 
					else
						ret = false;
				} 
				else
					ret = false;
				return ret;
			}
			
			@Override
			public int getAsInt(String column) {
				// -1 is returned when there is no plant, the column is null or the column is not
				// "mode".
				int ret = -1;
				if (mValue != null) {
					AHThermoregulationPlant temp = mValue;
					if (column != null) {
						if (column.compareTo("mode") == 0)
							ret = temp.getMode().ordinal();					
					}
				}
				return ret;
			}
			
			@Override
			public boolean setAsInt(String column, int value) {
				boolean ret = false;
				if (mValue != null) {
					AHThermoregulationPlant temp = mValue;
					if (column != null) {
						if (column.compareTo("mode") == 0) {
							// The value is used as an index into values(), so it must be a valid
							// ordinal, such as one taken from createModalityList.
							temp.setMode(AHEntity.ThermoregulationPlantMode.values()[value]);
							ret = true;
						}			
					}
				}
				return ret;
			}
			
			@Override
			public boolean setAsByteArray(String column, byte[] value) {
				return false;
			}

			@Override
			public boolean setAsIntArray(String column, List<Integer> value) {
				return false;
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
			public List<Integer> getAsIntArray(String column) {
				return null;
			}

			@Override
			public List<String> getAsStringArray(String column) {
				return null;
			}
		};
	}
	
	@Override
	protected void doSaveAction(int saveMode) {
		// A failed save returns early, so updateDone is not called.
		if(this.entry!=null && !this.entry.saveToDb())
			return;
		// Runs when there is no entry or saving succeeded.
		this.updateDone();
	}
}
