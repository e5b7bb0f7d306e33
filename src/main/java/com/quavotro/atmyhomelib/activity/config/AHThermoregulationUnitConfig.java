/*
 * Edits one thermoregulation unit of a plant in a form and stores it through ORMLite data access
 * objects. On creation the screen loads the unit by id, or starts a new one tied to the plant id
 * from the arguments, then copies in the plant's title and mode and builds a form whose sections
 * depend on that mode. The anonymous delta value made by initDeltaValue links them: form fields
 * read and write the unit through column names such as "title" or "clima_scenarios3", and its
 * saveToDb writes the unit, its favorite row and its links to zones. Text listeners enable the
 * done button when the title, and in four-zone mode also the address, are non-empty, and disable
 * it when either is emptied.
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
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHStringDictionary;
import com.quavotro.atmyhomelib.model.AHThermoregulationPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationUnit;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The unit being edited lives in unitObject and is also handed to the inherited entry, whose
 * getters and setters cast mValue back to AHThermoregulationUnit, so edits made through entry land
 * on unitObject.
 */
public class AHThermoregulationUnitConfig extends AHPlantObjectBaseConfig {
	/**
	 * Argument key for the plant id of a new unit; getPlantId reads it with -1 as the missing
	 * value.
	 */
	protected static final String CLIMA_PLANT_ID = "climaPlantId";
	/**
	 * Read by inflateUI to pick sections by plantMode; it is either loaded from the database or
	 * created in the finally block of onActivityCreated.
	 */
	private AHThermoregulationUnit unitObject = null;
	/**
	 * Set when loading the unit threw SQLException; saveToDb checks it and returns false, so
	 * doSaveAction then skips updateDone.
	 */
	private boolean mLoadFailed = false;
	
	/**
	 * Setup runs in a fixed order: initDeltaValue creates entry before entry receives the unit,
	 * and popolateObject sets plantMode before inflateUI, which branches on it to choose the
	 * address and scenario sections.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.Plant);
		setLittleIcon(R.drawable.icon_impt);
		initDeltaValue();
		try {
			// An id of -1 means a new unit, so nothing is queried; queryForId returns null for an
			// id with no row, which the finally block also handles.
			if (this.getObjectId()!=-1) {
				unitObject = mActivity.getHelper().getThermoregulationUnitDao().queryForId(this.getObjectId());
			}
		} catch (SQLException e) {
			mLoadFailed = true;
		} finally {
			// The finally block also runs after a failed load, so a database error or an unknown
			// id still leaves a fresh unit bound to the plant from the arguments and never a null
			// unitObject. After a database error that unit is never saved.
			if (unitObject==null) {
				unitObject=new AHThermoregulationUnit();
				// getPlantId gives null when the arguments carry no plant id, so the new unit then
				// has a null plant_oid.
				unitObject.plant_oid=this.getPlantId();
				
			}
			// Handing the unit to entry here lets every form field read and write unitObject
			// through the column methods defined in initDeltaValue.
			entry.setValue(unitObject);
			popolateObject();
		}
		
		inflate();
		this.inflateUI();
	}	
	
	/**
	 * Copies the plant's title and mode onto the unit so the form can show them and inflateUI can
	 * choose sections. Only those two columns are selected; with zero or several matching rows, or
	 * on a database error, the unit keeps whatever title and mode it already had.
	 */
	private void popolateObject() {
		
		try {
			QueryBuilder<AHThermoregulationPlant,Integer> builder=mActivity.getHelper().getThermoregulationPlantDao().queryBuilder();
			List<AHThermoregulationPlant> plants=builder
					.selectColumns("title","mode")
					.where().eq("oid", unitObject.plant_oid)
					.query();
			if (plants.size()==1) {
				unitObject.plantTitle=plants.get(0).title;
				unitObject.plantMode=plants.get(0).getMode();
			}
		} catch (SQLException e) {
		}
	}	
	
	@Override
	protected void inflateUI() {
		AHSection section = new AHSection(null, -1, false);
		AHGenericSectionLayout sec=this.inflateViewWithSection(section,entry);		
		this.inflateSectionWithField(sec,inflatePlantTitle(),entry);
		// The returned views are kept in fields; mTitleView and mAddressView are read again by the
		// text listeners and the done-button check at the end of this method.
		mModalityView=(EditText) this.inflateSectionWithField(sec,inflatePlantModality(),entry);
		mTitleView=(EditText) this.inflateSectionWithField(sec,inflateTitle(),entry);
		// Only a four-zone plant gets an address field; otherwise mAddressView is null, and every
		// done-button check below treats null as no address required.
		if(unitObject.plantMode==AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones){
			AHSection section1 = new AHSection(null, -1, false);
			AHGenericSectionLayout sec1=this.inflateViewWithSection(section1,entry);			
			mAddressView= (EditText) this.inflateSectionWithField(sec1,inflateAddress(),entry);
		} else mAddressView=null;
		AHSection section2 = new AHSection(null, -1, false);
		AHGenericSectionLayout secFav=this.inflateViewWithSection(section2,entry);
		mFavoriteView=(CheckBox) this.inflateSectionWithField(secFav, inflateFavorite(), entry);	
		if (this.hasZoneParent()){
			mParentZoneView=(EditText)this.inflateSectionWithField(secFav, inflateZoneParent(), entry);
		}		
		// The summer and winter program sections appear for both plant modes.
		AHSection sectionP1 = new AHSection(this.getString(R.string.Summer), -1, false);
		AHGenericSectionLayout sec_p1=this.inflateViewWithSection(sectionP1,entry);
		
		// Keys such as clima_programs1 must match the branches in setAsString and getAsString
		// exactly, or the field will neither load nor store a value.
		this.inflateSectionWithField(sec_p1,inflateEditText("clima_programs1",R.string.program1,R.string.program1 ),entry);

		this.inflateSectionWithField(sec_p1, inflateEditText("clima_programs2",R.string.program2,R.string.program2), entry);

		this.inflateSectionWithField(sec_p1, inflateEditText("clima_programs3",R.string.program3,R.string.program3), entry);
				
		AHSection sectionP2 = new AHSection(this.getString(R.string.Winter), -1, false);
		AHGenericSectionLayout sec_p2=this.inflateViewWithSection(sectionP2,entry);

		this.inflateSectionWithField(sec_p2,inflateEditText("clima_programw1",R.string.program1,R.string.program1), entry);

		this.inflateSectionWithField(sec_p2, inflateEditText("clima_programw2",R.string.program2,R.string.program2), entry);
		this.inflateSectionWithField(sec_p2, inflateEditText("clima_programw3",R.string.program3,R.string.program3), entry);
		// This 99-zone branch covers both the summer and the winter scenario sections; its closing
		// brace comes after the last winter field.
		if(unitObject.plantMode==AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode99Zones){
			AHSection sectionS1 = new AHSection(this.getString(R.string.Summer), -1, false);
			AHGenericSectionLayout sec_s1=this.inflateViewWithSection(sectionS1,entry);

			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios1",R.string.scenario1,R.string.scenario1), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios2",R.string.scenario2,R.string.scenario2), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios3",R.string.scenario3,R.string.scenario3), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios4",R.string.scenario4,R.string.scenario4), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios5",R.string.scenario5,R.string.scenario5), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios6",R.string.scenario6,R.string.scenario6), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios7",R.string.scenario7,R.string.scenario7), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios8",R.string.scenario8,R.string.scenario8), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios9",R.string.scenario9,R.string.scenario9), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios10",R.string.scenario10,R.string.scenario10), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios11",R.string.scenario11,R.string.scenario11), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios12",R.string.scenario12,R.string.scenario12), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios13",R.string.scenario13,R.string.scenario13), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios14",R.string.scenario14,R.string.scenario14), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios15",R.string.scenario15,R.string.scenario15), entry);
			this.inflateSectionWithField(sec_s1, inflateEditText("clima_scenarios16",R.string.scenario16,R.string.scenario16), entry);

		// Still inside the 99-zone branch, despite the indentation.
		AHSection sectionS2 = new AHSection(this.getString(R.string.Winter), -1, false);
		AHGenericSectionLayout sec_s2=this.inflateViewWithSection(sectionS2,entry);

		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow1",R.string.scenario1,R.string.scenario1), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow2",R.string.scenario2,R.string.scenario2), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow3",R.string.scenario3,R.string.scenario3), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow4",R.string.scenario4,R.string.scenario4), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow5",R.string.scenario5,R.string.scenario5), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow6",R.string.scenario6,R.string.scenario6), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow7",R.string.scenario7,R.string.scenario7), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow8",R.string.scenario8,R.string.scenario8), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow9",R.string.scenario9,R.string.scenario9), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow10",R.string.scenario10,R.string.scenario10), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow11",R.string.scenario11,R.string.scenario11), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow12",R.string.scenario12,R.string.scenario12), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow13",R.string.scenario13,R.string.scenario13), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow14",R.string.scenario14,R.string.scenario14), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow15",R.string.scenario15,R.string.scenario15), entry);
		this.inflateSectionWithField(sec_s2, inflateEditText("clima_scenariow16",R.string.scenario16,R.string.scenario16), entry);
		}
		// Emptying the title disables done; typing into it enables done only if no address is
		// required or the address is already non-empty.
		mTitleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	    if(s.length()==0){
            	    	doneButton.setEnabled(false);
            	    }
            	    else{
            	    	// For example, in four-zone mode with an empty address, typing a title
            	    	// leaves done disabled until the address is filled in.
            	    	if((!doneButton.isEnabled())&&(mAddressView==null||(mAddressView!=null&&mAddressView.getText().length()!=0)))
            	    	doneButton.setEnabled(true);
					}
	        }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
        });
		// The address listener mirrors the title one: emptying the address disables done, and
		// filling it enables done only when the title is non-empty too.
		if(mAddressView!=null)
			mAddressView.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	    if(s.length()==0){
	            	    	doneButton.setEnabled(false);
	            	    }
	            	    else{
	            	    	if((!doneButton.isEnabled())&&mTitleView.getText().length()!=0)
	            	    	doneButton.setEnabled(true);
						}
		        }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
	        });
		// Sets the starting state, because the listeners only react to later edits: a loaded
		// four-zone unit with title and address set starts enabled, while a unit shown with an
		// empty title starts disabled.
		if(mAddressView!=null){
			if((mTitleView.getText().length()!=0)&&(mAddressView.getText().length()!=0))
				doneButton.setEnabled(true);
			else 
				doneButton.setEnabled(false);
					
		} else if(mTitleView.getText().length()==0)
				doneButton.setEnabled(false);
			else 
				doneButton.setEnabled(true);


	}

	/**
	 * Supplies 99 address choices: each label is the Address string, a space and the number, and
	 * each value is the number padded to two digits, so choice 7 has value 07 and choice 42 has
	 * value 42.
	 */
	@Override
	protected List<? extends AHDictionary> createAddressList() {
		List<AHDictionary> list=new ArrayList<AHDictionary>();
		for (int i=1;i<=99;i++)
			list.add(new AHStringDictionary(new String(this.getString(R.string.Address)+" "+Integer.toString(i)),String.format("%02d", i)));
		return list;
	}

	/**
	 * Field on the plantTitle column, of type TEXT_VIEW_NO_CHOICE under the Plant label; its text
	 * is the title that popolateObject copied onto the unit.
	 */
	private AHField inflatePlantTitle(){
		AHField field=new AHField("plantTitle",AHFieldType.TEXT_VIEW_NO_CHOICE,R.string.Plant);			
		return field;
	}

	/**
	 * Creates entry as an anonymous delta value that maps column names onto the unit's fields.
	 * Each getter and setter first checks mValue and column for null, then compares column by
	 * exact string match; setters return true only when a branch stored something, and getters
	 * fall back to null, false, -1 or 0 for a column they do not handle.
	 */
	protected void initDeltaValue(){
		entry = new AHObjectAHBaseConfig.AHDeltaValue<AHThermoregulationUnit>(R.string.Unit, R.drawable.appcentr_small_2x,false){
		@Override
		public boolean setAsLong(String column, long value) {
			return false;
		}
		@Override
		public boolean setAsByteArray(String column, byte[] value) {
			return false;
		}
		@Override
		public boolean setAsString(String column, String value) {
			boolean result = false;
			if (mValue != null) {
				AHThermoregulationUnit temp = (AHThermoregulationUnit)mValue;
				if (column != null) {
					if (column.compareTo("title") == 0) {
						temp.title = value;
						result=true;
					}else if (column.compareTo("address") == 0) {
						temp.address = value;
						result=true;
					}else if (column.compareTo("plantTitle") == 0) {
						temp.plantTitle = value;
						result=true;
					}else if (column.compareTo("plantMode") == 0) {
						if (value.compareTo(getString(R.string.fourZones))==0){
							temp.plantMode=AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones;
							result=true;
						}
						else if (value.compareTo(getString(R.string.ninentyZones))==0){
							temp.plantMode=AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode99Zones;
							result=true;
						}	
					}else if (column.compareTo("clima_programs1") == 0) {
						temp.programs1 = value;
						result=true;
					}else if (column.compareTo("clima_programs2") == 0) {
						temp.programs2 = value;
						result=true;
					}else if (column.compareTo("clima_programs3") == 0) {
						temp.programs3 = value;
						result=true;
					}else if (column.compareTo("clima_programw1") == 0) {
						temp.programw1 = value;
						result=true;
					}else if (column.compareTo("clima_programw2") == 0) {
						temp.programw2 = value;
						result=true;
					}else if (column.compareTo("clima_programw3") == 0) {
						temp.programw3 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios1") == 0) {
						temp.scenarios1 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios2") == 0) {
						temp.scenarios2 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios3") == 0) {
						temp.scenarios3 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios4") == 0) {
						temp.scenarios4 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios5") == 0) {
						temp.scenarios5 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios6") == 0) {
						temp.scenarios6 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios7") == 0) {
						temp.scenarios7 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios8") == 0) {
						temp.scenarios8 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios9") == 0) {
						temp.scenarios9 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios10") == 0) {
						temp.scenarios10 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios11") == 0) {
						temp.scenarios11 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios12") == 0) {
						temp.scenarios12 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios13") == 0) {
						temp.scenarios13 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios14") == 0) {
						temp.scenarios14 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios15") == 0) {
						temp.scenarios15 = value;
						result=true;
					}else if (column.compareTo("clima_scenarios16") == 0) {
						temp.scenarios16 = value;
						result=true;
					} else if (column.compareTo("clima_scenariow1") == 0) {
						temp.scenariow1 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow2") == 0) {
						temp.scenariow2 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow3") == 0) {
						temp.scenariow3 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow4") == 0) {
						temp.scenariow4 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow5") == 0) {
						temp.scenariow5 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow6") == 0) {
						temp.scenariow6 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow7") == 0) {
						temp.scenariow7 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow8") == 0) {
						temp.scenariow8 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow9") == 0) {
						temp.scenariow9 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow10") == 0) {
						temp.scenariow10 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow11") == 0) {
						temp.scenariow11 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow12") == 0) {
						temp.scenariow12 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow13") == 0) {
						temp.scenariow13 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow14") == 0) {
						temp.scenariow14 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow15") == 0) {
						temp.scenariow15 = value;
						result=true;
					}else if (column.compareTo("clima_scenariow16") == 0) {
						temp.scenariow16 = value;
						result=true;
					}
				}

			} 
			return result;
		}
		@Override
		public boolean setAsBool(String column, boolean value) {
			boolean result = false;
			if (mValue != null) {
				AHThermoregulationUnit temp = (AHThermoregulationUnit)mValue;
				if (column != null) {
					if (column.compareTo("favorite") == 0) {
						if (value) {
							temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
						}else {
							temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
						}
						result=true;
					}
				}
			} 
			return result;
		}
		@Override
		public boolean setAsIntArray(String column, List<Integer> value) {
			boolean result = false;
			if (mValue != null) {
				AHThermoregulationUnit temp = (AHThermoregulationUnit)mValue;
				if (column != null) {
					// The list is stored as given; saveToDb works on a copy of it.
					if (column.compareTo("parent_oid") == 0) {
						temp.parentZone = value;
						result = true;
					}
				}
			}
			return result;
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
		public String getAsString(String column) {
			String result = null;
			if (mValue != null) {
				AHThermoregulationUnit temp = (AHThermoregulationUnit)mValue;
				if (column != null) {
					if (column.compareTo("title") == 0) {
						result = temp.title;
					}else if (column.compareTo("address") == 0) {
						result = temp.address;
					}else if (column.compareTo("plantTitle") == 0) {
						result = temp.plantTitle;
					}else if (column.compareTo("plantMode") == 0) {
						// A mode outside these two cases leaves the result null.
						switch (temp.plantMode) {
						case ThermoregulationPlantMode4Zones:
							result = getString(R.string.fourZones);
							break;
						case ThermoregulationPlantMode99Zones:
							result = getString(R.string.ninentyZones);
							break;
						default:
							break;
						}
							
					}else if (column.compareTo("clima_programs1") == 0) {
						result = temp.programs1;
					}else if (column.compareTo("clima_programs2") == 0) {
						result = temp.programs2;
					}else if (column.compareTo("clima_programs3") == 0) {
						result = temp.programs3;
					}else if (column.compareTo("clima_programw1") == 0) {
						result = temp.programw1;
					}else if (column.compareTo("clima_programw2") == 0) {
						result = temp.programw2;
					}else if (column.compareTo("clima_programw3") == 0) {
						result = temp.programw3;
					}else if (column.compareTo("clima_scenarios1") == 0) {
						result = temp.scenarios1;
					}else if (column.compareTo("clima_scenarios2") == 0) {
						result = temp.scenarios2;
					}else if (column.compareTo("clima_scenarios3") == 0) {
						result = temp.scenarios3;
					}else if (column.compareTo("clima_scenarios4") == 0) {
						result = temp.scenarios4;
					}else if (column.compareTo("clima_scenarios5") == 0) {
						result = temp.scenarios5;
					}else if (column.compareTo("clima_scenarios6") == 0) {
						result = temp.scenarios6;
					}else if (column.compareTo("clima_scenarios7") == 0) {
						result = temp.scenarios7;
					}else if (column.compareTo("clima_scenarios8") == 0) {
						result = temp.scenarios8;
					}else if (column.compareTo("clima_scenarios9") == 0) {
						result = temp.scenarios9;
					}else if (column.compareTo("clima_scenarios10") == 0) {
						result = temp.scenarios10;
					}else if (column.compareTo("clima_scenarios11") == 0) {
						result = temp.scenarios11;
					}else if (column.compareTo("clima_scenarios12") == 0) {
						result = temp.scenarios12;
					}else if (column.compareTo("clima_scenarios13") == 0) {
						result = temp.scenarios13;
					}else if (column.compareTo("clima_scenarios14") == 0) {
						result = temp.scenarios14;
					}else if (column.compareTo("clima_scenarios15") == 0) {
						result = temp.scenarios15;
					}else if (column.compareTo("clima_scenarios16") == 0) {
						result = temp.scenarios16;
					} else if (column.compareTo("clima_scenariow1") == 0) {
						result = temp.scenariow1;
					}else if (column.compareTo("clima_scenariow2") == 0) {
						result = temp.scenariow2;
					}else if (column.compareTo("clima_scenariow3") == 0) {
						result = temp.scenariow3;
					}else if (column.compareTo("clima_scenariow4") == 0) {
						result = temp.scenariow4;
					}else if (column.compareTo("clima_scenariow5") == 0) {
						result = temp.scenariow5;
					}else if (column.compareTo("clima_scenariow6") == 0) {
						result = temp.scenariow6;
					}else if (column.compareTo("clima_scenariow7") == 0) {
						result = temp.scenariow7;
					}else if (column.compareTo("clima_scenariow8") == 0) {
						result = temp.scenariow8;
					}else if (column.compareTo("clima_scenariow9") == 0) {
						result = temp.scenariow9;
					}else if (column.compareTo("clima_scenariow10") == 0) {
						result = temp.scenariow10;
					}else if (column.compareTo("clima_scenariow11") == 0) {
						result = temp.scenariow11;
					}else if (column.compareTo("clima_scenariow12") == 0) {
						result = temp.scenariow12;
					}else if (column.compareTo("clima_scenariow13") == 0) {
						result = temp.scenariow13;
					}else if (column.compareTo("clima_scenariow14") == 0) {
						result = temp.scenariow14;
					}else if (column.compareTo("clima_scenariow15") == 0) {
						result = temp.scenariow15;
					}else if (column.compareTo("clima_scenariow16") == 0) {
						result = temp.scenariow16;
					}else if (column.compareTo("parent_oid") == 0) {
						if (temp.parentZone.size()==0) {
							try {
								List<Integer> parentId=new ArrayList<Integer>();
								int zoneArg;
								// zoneId is optional; -1 marks it absent, both when the key is
								// missing and when there are no arguments at all.
								if (AHThermoregulationUnitConfig.this.getArguments()!=null){
									zoneArg=AHThermoregulationUnitConfig.this.getArguments().getInt("zoneId",-1);
								} else zoneArg=-1;
								if (zoneArg!=-1) {
									parentId.add(zoneArg);
								}
								// A unit that was never saved has a null id and so no links to
								// look up.
								if(temp.id!=null){
									QueryBuilder<AHEnvironmentDevice,Integer> builder=mActivity.getHelper().getEnvironmentDeviceDao().queryBuilder();
									List<AHEnvironmentDevice> environmentDevices=builder.selectColumns("environment_oid")
											.where().eq("thermoregulation_unit_oid", temp.id)
											.query();
									for (AHEnvironmentDevice dev:environmentDevices) {
										parentId.add(dev.environment_oid);
									}
								}
								// Only a non-empty list replaces parentZone; when nothing was
								// found the unit keeps its existing list.
								if (parentId.size()>0) {
									temp.parentZone=parentId;
								}
					        	    
							} catch (SQLException e) {
							
							}
							// A unit with no zone at all shows the None label instead of null.
							if (temp.parentZone.size()==0) {
								return AHThermoregulationUnitConfig.this.getString(R.string.None);
							}
						}
						// Comma separated titles of the parent zones
						for (Integer zoneId:temp.parentZone)
						try {
							// Zones whose environment row is gone are skipped, so parentZone [3,
							// 5] with only zone 3 stored gives just that zone's title, and if no
							// zone is found the result stays null. A database error ends the whole
							// lookup with null rather than a partial list.
							AHEnvironment env=mActivity.getHelper().getEnvironmentDao().queryForId(zoneId);
							if (env!=null) {
								// The separator goes before every title except the first.
								result = result==null ? new String(): result.concat(", ");
								result = result.concat(env.title);
							}
							
						} catch (SQLException e) {
							return null;
						}
					}
				}
			}
			return result;
		}
		@Override
		public byte[] getAsByteArray(String column) {
			return null;
		}
		@Override
		public boolean getAsBool(String column) {
			boolean result = false;
			if (mValue != null) {
				AHThermoregulationUnit temp = (AHThermoregulationUnit)mValue;
				if (column != null) {
					if (column.compareTo("favorite") == 0) {
						try {
						if (temp.favorite == AHObjectEntity.Favorite.FavoriteUnknown) {
							Dao<AHFavorite,Integer> dao=mActivity.getHelper().getFavoriteDao();
							QueryBuilder<AHFavorite,Integer> builder=dao.queryBuilder();
							if (builder.where().eq("thermoregulation_unit_oid", temp.id).query().size()>0) {
								temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
								result = true;
							} else {
								temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
								result = false;
							}
							
						} else if (temp.favorite == AHObjectEntity.Favorite.FavoriteOn) {
							result = true;
						} else if (temp.favorite == AHObjectEntity.Favorite.FavoriteOff) {
							result = false;
						}
						} catch (SQLException e) {
										
						}
					}
				}
			}
			return result;
		}
		@Override
		public long getAsLong(String column) {
			return 0;
		}
		@Override
		public int getAsInt(String column) {
			int result=-1;
			if (mValue!=null) {
				AHThermoregulationUnit temp = (AHThermoregulationUnit)mValue;
				if (column!=null) {
					if (column.compareTo("plantMode")==0){
						result=temp.plantMode.ordinal();						
					}
					
				}
			}
			return result;
		}

		@Override
		public boolean setAsInt(String column, int value) {
			boolean result = false;
			if (mValue != null) {
				AHThermoregulationUnit temp = (AHThermoregulationUnit)mValue;
				if (column != null) {
					if (column.compareTo("plantMode") == 0) {
						// value must be a valid ordinal; anything outside 0 to values().length - 1
						// throws ArrayIndexOutOfBoundsException, which nothing here catches.
						temp.plantMode = AHEntity.ThermoregulationPlantMode.values()[value];
						result = true;
					}
				}
			}
			return result;
		}

		@Override
		public List<String> getAsStringArray(String column) {
			return null;
		}
		@Override
		public List<Integer> getAsIntArray(String column) {
			List<Integer> result = null;
			if (mValue != null) {
				AHThermoregulationUnit temp = (AHThermoregulationUnit)mValue;
				if (column != null) {
					if (column.compareTo("parent_oid") == 0) {
						result = temp.parentZone;
					}
				}
			}
			return result;
		}		
		@Override
		public boolean saveToDb(){
			boolean result = false;
			try {
				// A null value or a failed load makes this return false without touching the
				// database.
				if (mValue != null && !mLoadFailed) {
					boolean exist=false;
					Dao<AHThermoregulationUnit,Integer> dao = mActivity.getHelper().getThermoregulationUnitDao();
					// An id alone does not prove the row exists, so it is checked; an id whose row
					// is gone falls through to create.
					if (mValue.id != null) {
						AHThermoregulationUnit env=dao.queryForId(mValue.id);
						if (env!=null) {
							dao.update((AHThermoregulationUnit)mValue);
							exist=true;
						}
					}
					if(!exist){
						dao.create((AHThermoregulationUnit)mValue);
					}	
					// The favorite and zone queries below key on mValue.id, so they run after the
					// unit itself is written.
					Dao<AHFavorite,Integer> favDao = mActivity.getHelper().getFavoriteDao();
					QueryBuilder<AHFavorite,Integer> builder = favDao.queryBuilder();
					List<AHFavorite> favList = builder.where().eq("thermoregulation_unit_oid",mValue.id).query();
					// Only the first favorite row is deleted when favorite is Off, and a
					// FavoriteUnknown flag changes nothing. For example, an existing row with
					// favorite Off is deleted, and no row with favorite On gets one created.
					if (favList.size() > 0) {
						if (mValue.favorite == AHObjectEntity.Favorite.FavoriteOff) {
							favDao.delete(favList.get(0));
						}
					} else {
						if (mValue.favorite == AHObjectEntity.Favorite.FavoriteOn) {
							AHFavorite fav = new AHFavorite();
							fav.thermoregulation_unit_oid = mValue.id;
							favDao.create(fav);
						}
					}
					// Sync zone links: drop stale ones, create the missing ones
					Dao<AHEnvironmentDevice,Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
					QueryBuilder<AHEnvironmentDevice,Integer> builder2 = envDao.queryBuilder();
					List<AHEnvironmentDevice> enLis = builder2.where().eq("thermoregulation_unit_oid",mValue.id).query();
					// pz is a copy of the unit's parentZone list; ids matched to
					// an existing link are removed from it as they are found.
					List<Integer> pz = new ArrayList<Integer>(mValue.parentZone);
					// Example: links to zones 2 and 4 with parentZone [4, 7] give pz [4, 7]; the
					// link to 2 finds no match and is deleted, the link to 4 removes 4 from pz,
					// and the loop below creates a link to 7.
					if (enLis != null) {
						for(AHEnvironmentDevice dev: enLis) {
							exist = false;
							for (int i=0;i<pz.size();i++) {
								// The null-aware comparison lets a null environment_oid match a
								// null entry in pz.
								if(dev.environment_oid == null ? pz.get(i) == null : dev.environment_oid.equals(pz.get(i))) {
									// Removing the matched entry and breaking at once keeps the
									// index valid; with a duplicate id in parentZone and only one
									// link for it, the leftover copy gets a second link created
									// below.
									pz.remove(i);
									exist = true;
									break;
								}
							}
							if (!exist) {
								envDao.delete(dev);
							}
						}
					}
					// Whatever is left in pz had no link yet.
					for (int i=0;i<pz.size();i++) {
						AHEnvironmentDevice ed = new AHEnvironmentDevice();
						ed.thermoregulation_unit_oid = mValue.id;
						ed.environment_oid= pz.get(i);
						envDao.create(ed);
					}
					// Reached only after the unit, favorite and zone writes all finished without
					// an exception.
					result = true;
				} 
			} catch (SQLException e) {
				
			}
			return result;
		}
	};
	}
	/**
	 * Reads the plant id for a new unit from the arguments; -1 and missing arguments both become
	 * null, so a new unit stores null rather than -1 in plant_oid.
	 */
	private Integer getPlantId() {
		Integer plantId = this.getArguments()!=null ? this.getArguments().getInt(
				CLIMA_PLANT_ID, -1) : -1;
		if (plantId.intValue() == -1) {
			plantId = null;
		}

		return plantId;
	}
	
	@Override
	protected void doSaveAction(int saveMode){
		// updateDone() is called when entry is null or the save succeeded.
		if (entry != null) {
			if (!entry.saveToDb()) return;
		}
			updateDone();
	}

}
