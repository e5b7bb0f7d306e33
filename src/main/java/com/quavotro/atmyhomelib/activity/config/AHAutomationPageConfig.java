/*
 * Loads one AHAutomationPage for the id given by getObjectId(), or a blank one, and edits it
 * through an anonymous AHDeltaValue held in entry before the page is inflated. initDeltaValue must
 * run before the lookup, because the finally block hands the loaded object to entry.setValue. The
 * delta value reads and writes only the "title" column. saveToDb updates the row when its id is
 * already in the table and creates one otherwise, and it calls updateDone on every path.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHAutomationPage;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AHAutomationPageConfig extends AHBasePageConfig {
	
	/**
	 * Called when the activity is created.
	 * 
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLittleIcon(R.drawable.icon_mov);
		setTitle(R.string.Automatisms);
		initDeltaValue();
		AHAutomationPage object = null;
		boolean lookupFailed = false;
		// The finally block gives entry a blank page when the id is -1 or no row matches. When the
		// query throws, entry stays without a page, so Done writes no new row in its place.
		try {
			if (getObjectId() != -1) {
				object = mActivity.getHelper().getAutomationPageDao().queryForId(getObjectId());
			}
		} catch (SQLException e) {
			lookupFailed = true;
		} finally {
			if (object == null && !lookupFailed) {
				object = new AHAutomationPage();
			}
			entry.setValue(object);
		}
		inflate();
		inflateUI();
	}
	
	protected void initDeltaValue() {
		// Replaces entry, so any value set on an earlier entry is lost; onActivityCreated calls
		// this before setValue for that reason.
		entry = new AHObjectAHBaseConfig.AHDeltaValue<AHAutomationPage>(-1, -1, false){
			
			@Override
			public String getAsString(String column) {
				String result = null;
								
				if ((mValue != null) && (column != null)) {
					AHAutomationPage temp = mValue;
					if (column.compareTo("title") == 0) {
						result = temp.title;
					}
				}			
				return result;
			}
			
			@Override
			public long getAsLong(String column) {
				// Maps "title" to 1, and both "description_type" and "option_type" to
				// AHPlant.typeColumn; any other or null column gives -1.
				long result = -1;
				
				if (column != null) {
					if (column.compareTo("title") == 0) {
						result = 1;
					} else if (column.compareTo("description_type") == 0) {
						result = AHPlant.typeColumn;
					} else if (column.compareTo("option_type") == 0) {
						result = AHPlant.typeColumn;
					}
				}
				return result;
			}
			
			@Override
			public boolean getAsBool(String column) {
				return false;
			}
			
			@Override
			public byte[] getAsByteArray(String column) {
				return null;
			}
			
			@Override
			public boolean saveToDb() {
				boolean result = true;
				if (mValue != null) {
					try {
						Dao<AHAutomationPage, Integer> dao = mActivity.getHelper().getAutomationPageDao();
						// A null id means the page has never been stored. An id whose row is no
						// longer found also falls through to create, so a deleted page is written
						// again as new.
						if (mValue.id != null) {
							AHAutomationPage object = dao.queryForId(mValue.id);
							if (object != null) {
								dao.update(mValue);
								updateDone();
								return result;
							}
						} 
						dao.create(mValue);
						updateDone();
					} catch (SQLException e) {
						// updateDone is called on failure too, so the caller is told the save
						// finished even when it returns false.
						updateDone();
						result = false;
					}
				} else {
					updateDone();
					result = false;
				}
				
				return result;
			}
			
			@Override
			public boolean setAsString(String column, String value) {
				boolean result = false;
				
				if ((mValue != null) && (column != null)){
					AHAutomationPage temp = mValue;
					if (column.compareTo("title") == 0) {
						temp.title = value;							
						result = true;
					}
				}
				
				return result;	
			}
			@Override
			public boolean setAsBool(String column, boolean value) {
				// Returns the given value and stores nothing, so the result reports the input
				// rather than whether a column was set.
				boolean res = value;
				return res;
			}
			
			@Override
			public boolean setAsLong(String column, long value) {
				
				return false;
			}

			@Override
			public boolean setAsByteArray(String column, byte[] value) {
				return false;
			}

			@Override
			public int getAsInt(String column) {
				return 0;
			}

			@Override
			public boolean setAsInt(String column, int value) {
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
}
