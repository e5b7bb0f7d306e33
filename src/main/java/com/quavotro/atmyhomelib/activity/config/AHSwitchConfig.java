/*
 * Edits a lighting switch record. On creation it loads the switch by id, or makes a new one on the
 * current page, and binds it to an AHDeltaValue that maps column names to the switch's fields. It
 * then builds two sections of form fields that read and write through that value. Text watchers
 * keep the done button enabled only while title and address are both non-empty, and show the timer
 * row only in normal mode. saveToDb queues the switch update, and dbOperation syncs the favorite
 * row and environment links keyed by light_oid.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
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
import com.quavotro.atmyhomelib.model.AHIntDictionary;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHSwitch;
import com.quavotro.atmyhomelib.model.AHSwitchPage;
import com.quavotro.atmyhomelib.model.AHUpdateDbMessage;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AHSwitchConfig extends AHPlantObjectBaseConfig {
	
	/**
	 * The switch being edited, either loaded or freshly built; after onActivityCreated it is also
	 * the object held by entry.
	 */
	private AHSwitch switchObject = null;
	/**
	 * Set when the load query throws; saveToDb then returns false without writing, so the
	 * placeholder switch made in the finally block is never stored.
	 */
	private boolean mLoadFailed = false;

	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        setTitle(R.string.Lighting);
        setLittleIcon(R.drawable.icon_illum);
        
        // entry is replaced here, so this must run before entry.setValue below; otherwise the
        // switch would be set on an earlier entry, or on a null one.
        initDeltaValue();
        // An id of -1, a missing row or a failed query all end with a new AHSwitch on the current
        // page, so entry never holds null. After a failed query that new switch is never saved.
        try {
        	if(getObjectId() != -1) {
        		switchObject = (AHSwitch) mActivity.getHelper().getSwitchDao().queryForId(getObjectId());
        	}
        } catch (SQLException e) {
        	mLoadFailed = true;
        }
        finally {
            if(switchObject == null) {
            	switchObject = new AHSwitch();
            	switchObject.page_oid = getPageId();
            }
            entry.setValue(switchObject);
        }
        // inflateUI casts entry.mValue to AHSwitch, so it must run after the finally block has
        // stored a non-null switch in entry.
        inflate();
        inflateUI();
    }
    
    @Override
    protected void inflateUI() {
        super.inflateUI();
        
        AHSection section = new AHSection(null, -1, false);
        
		AHGenericSectionLayout sec, sec2;
		sec = inflateViewWithSection(section, entry);
		mInterfaceView = (EditText)inflateSectionWithField(sec, inflateInterface(), entry);
		
		
		mAddressView = (EditText)inflateSectionWithField(sec, inflateAddress(), entry);
		
		mModalityView = (EditText)inflateSectionWithField(sec, inflateModality(), entry);
		
		mTimerView = (EditText)inflateSectionWithField(sec, inflateTimer(), entry);
		// The timer field's parent is captured so the whole timer row, not just its text box, can
		// be hidden; it is final so the mode watcher can use it.
		final View pv = (View)mTimerView.getParent();
		
		section = new AHSection(null, -1, false);
		sec2 = inflateViewWithSection(section, entry);

        mFavoriteView = (CheckBox)inflateSectionWithField(sec2, inflateFavorite(), entry);
        
        // The zone field is added only when hasZoneParent is true; otherwise mParentZoneView is
        // not assigned here.
        if(hasZoneParent()) {
        	mParentZoneView = (EditText)inflateSectionWithField(sec2, inflateZoneParent(), entry);
        }
		
		// Done needs both fields: clearing the title disables it, and typing a title re-enables it
		// only if the address is non-empty. For example, title "A" with an empty address leaves it
		// disabled.
		mTitleView.addTextChangedListener(new TextWatcher() {
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) doneButton.setEnabled(false);
		        else {
		        	if (!doneButton.isEnabled() && mAddressView.getText().length() != 0) doneButton.setEnabled(true);
		        }
        	}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	}

			@Override
			public void afterTextChanged(Editable s) {}
    	});
		
		mAddressView.addTextChangedListener(new TextWatcher() {
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					doneButton.setEnabled(false);
				}
		        else {
		        	if (!doneButton.isEnabled() && mTitleView.getText().length() != 0) doneButton.setEnabled(true);
		        }
        	}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	}

			@Override
			public void afterTextChanged(Editable s) {}
    	});
		
		// Reads the mode from the switch in entry, not from the typed text, so it relies on the
		// field having already stored the new mode. If the value is not an AHSwitch, the
		// visibility is left unchanged.
		mModalityView.addTextChangedListener(new TextWatcher() {
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		try {
        			AHSwitch sw = (AHSwitch) entry.mValue;
					if(sw.getMode() == AHEntity.SwitchMode.LightModeNormal) {
						pv.setVisibility(View.VISIBLE);
					} else {
						pv.setVisibility(View.GONE);
					}
					
				} catch (ClassCastException e) {
				}
        	}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	}

			@Override
			public void afterTextChanged(Editable s) {}
    	});
		
		// Sets the button's starting state, because the watchers above react only to later edits.
		if(mTitleView.getText().length() != 0 && 
        		mAddressView.getText().length() != 0) {
        	doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
        }
		
		// Sets the timer row's starting visibility from the loaded mode, since the mode watcher
		// fires only on changes.
		AHSwitch sw = (AHSwitch) entry.mValue;
		if(sw.getMode() == AHEntity.SwitchMode.LightModeNormal) {
			pv.setVisibility(View.VISIBLE);
		} else {
			pv.setVisibility(View.GONE);
		}
    }
    
    protected AHField inflateModality() {
    	AHField field = new AHField("mode", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Mode);
    	field.inputType = InputType.TYPE_CLASS_TEXT;
    	field.chooseList = createModalityList();
    	field.hintRes = R.string.Normal;
    	field.titleChooseListRes = R.string.Mode;
    	return field;
    }
    
    /**
     * Each entry's value is a SwitchMode ordinal. setAsInt("mode") turns it back with
     * SwitchMode.values()[value], so LightModeDimmer.ordinal() maps back to LightModeDimmer.
     */
    protected List<? extends AHDictionary> createModalityList() {
    	List<AHDictionary> list = new ArrayList<AHDictionary>();
    	list.add(new AHIntDictionary(getString(R.string.Normal), AHEntity.SwitchMode.LightModeNormal.ordinal()));
    	list.add(new AHIntDictionary(getString(R.string.Dimmer), AHEntity.SwitchMode.LightModeDimmer.ordinal()));
    	list.add(new AHIntDictionary(getString(R.string.OnlyOff), AHEntity.SwitchMode.LightModeOnlyOff.ordinal()));
    	return list;
    }
	
	protected void initDeltaValue() {
		// Each getter and setter dispatches on the column name. Unknown columns, a null column or
		// a null mValue give null, -1 or false.
		entry = new AHDeltaValue<AHSwitch>(R.string.Lighting, R.drawable.appillum_small_2x, true) {
			@Override
			public String getAsString(String column) {
				String s = null;
				
				if (mValue != null){
					AHSwitch temp = mValue;
					if (column != null) {
						if (column.compareTo("title") == 0)
							return temp.title;
						if (column.compareTo("address") == 0)
							return temp.address;
						if (column.compareTo("interface") == 0)
							return temp.inter;
						// The parent list is filled lazily when empty: first the zoneId argument,
						// then every environment linked to this light. If it is still empty,
						// "None" is shown. Otherwise the environment titles are joined, so ids
						// [2,4] with titles "Hall" and "Bed" give "Hall, Bed".
						if (column.compareTo("parent_oid") == 0) {
							if (temp.parentZone.size() == 0) {
								try {
									List<Integer> parentId = new ArrayList<Integer>();
									
									int zon = -1;
									if(getArguments() != null) {
										zon = getArguments().getInt("zoneId", -1);
									}
									if(zon != -1) {
										parentId.add(zon);
									}
									
									// A new switch has a null id, so the link lookup is skipped
									// and only the zoneId argument can supply a parent.
									if (temp.id != null) {
										Dao<AHEnvironmentDevice, Integer> dao = mActivity.getHelper().getEnvironmentDeviceDao();
										QueryBuilder<AHEnvironmentDevice, Integer> builder = dao.queryBuilder();
										List<AHEnvironmentDevice> environmentDevices = builder.selectColumns("environment_oid").where().eq("light_oid", temp.id).query();
										for (AHEnvironmentDevice dev: environmentDevices) {
											parentId.add(dev.environment_oid);
										}
									}
									
									// An empty result is not stored, so parentZone stays empty and
									// the lookup runs again on the next call.
									if(parentId.size() > 0) {
										temp.parentZone = parentId;
									}
									
								}
								catch (SQLException e) {
								}
								if (temp.parentZone.size() == 0) {
									return getString(R.string.None);
								}
							}
							// Ids with no environment row are skipped without a separator; any SQL
							// error discards the partial text and returns null.
							for (Integer zoneId: temp.parentZone) {
								try {
									Dao<AHEnvironment, Integer> dao = mActivity.getHelper().getEnvironmentDao();
									AHEnvironment env = dao.queryForId(zoneId);
									if (env != null) {
										if (s == null) {
											s = new String();
										} else {
											s = s.concat(", ");
										}
										s = s.concat(env.title);
									}
								}  catch (SQLException e) {
									return null;
								}
							}
							return s;
						}
						// Uses getPageId rather than temp.page_oid. If the page row is missing or
						// the query fails, control falls through the later checks and returns s,
						// which is null.
						if (column.compareTo("page_oid") == 0) {
							if (getPageId() == null) {
								return getResources().getString(R.string.Main);
							} else {
						        try {
				                   AHSwitchPage swPage = mActivity.getHelper().getSwitchPageDao().queryForId(getPageId());
				                   if (swPage != null) {
				                       return swPage.title;
				                     }
						        } catch (SQLException e) {
						        }
							}
						}
						if (column.compareTo("mode") == 0){
							// A mode without a case here falls through to the final return of s.
							switch(temp.getMode())
							{
								case LightModeNormal:
									return getString(R.string.Normal);
								case LightModeDimmer:
									return getString(R.string.Dimmer);
								case LightModeOnlyOff:
									return getString(R.string.OnlyOff);
							}
						}
						if (column.compareTo("timing") == 0) {
							// Indices 0 to 8 of timing_list line up with the nine timing constants
							// in this order; setAsString relies on the same order.
							String[] ar = getResources().getStringArray(R.array.timing_list);
							switch(temp.getTiming())
							{
								case LightTimingNone:
									return ar[0];
								case LightTiming500ms:
									return ar[1];
								case LightTiming30s:
									return ar[2];
								case LightTiming1m:
									return ar[3];
								case LightTiming2m:
									return ar[4];
								case LightTiming3m:
									return ar[5];
								case LightTiming4m:
									return ar[6];
								case LightTiming5m:
									return ar[7];
								case LightTiming15m:
									return ar[8];
							}
						}
					}
				}
				return s;
			}

			// Returns fixed codes, not switch data: hostname gives 2, title gives 1, and the two
			// type columns give AHSwitch.typeColumn. Any other column gives -1.
			@Override
			public long getAsLong(String column) {
				long result = -1;
				
				if(column != null) {
					if(column.compareTo("hostname") == 0) {
						result = 2;
					} else if(column.compareTo("title") == 0) {
						result = 1;
					} else if(column.compareTo("description_type") == 0 || column.compareTo("option_type") == 0) {
						result = AHSwitch.typeColumn;
					}
				}
				
				return result;
			}

			@Override
			public boolean getAsBool(String column) {
				try {
					if (mValue != null){
						AHSwitch temp = mValue;
						if (column != null) {
							if (column.compareTo("favorite") == 0) {						
								// Favorite is tri-state. Unknown triggers one query, and the
								// answer is cached in the switch so later calls skip the database.
								// On an SQL error the result is false and the value stays Unknown.
								if (temp.favorite == AHObjectEntity.Favorite.FavoriteUnknown) {
									Dao<AHFavorite, Integer> dao = mActivity.getHelper().getFavoriteDao();
									QueryBuilder<AHFavorite, Integer> builder = dao.queryBuilder();
									if (builder.where().eq("light_oid", temp.id).query().size() > 0) {
										temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
										return true;
									} else {
										temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
										return false;
									}
								} else if (temp.favorite == AHObjectEntity.Favorite.FavoriteOn) {
										return true;
								} else if (temp.favorite == AHObjectEntity.Favorite.FavoriteOff) {
										return false;
								}
							}
						}
					}
				} catch (SQLException e) {
				}

				return false;
			}

			@Override
			public byte[] getAsByteArray(String column) {
				byte[] res = null;
				if (mValue != null){
					AHSwitch temp = mValue;
					if (column != null) {
						if (column.compareTo("image") == 0)
							res = temp.image;
					}
				}
				return res;
			}
			
			@Override
				public boolean saveToDb() {
					boolean result = true;
					if(mValue == null || mLoadFailed){
						return false;
					}
					try {
						// Returns true once the update is handed to UpdateDb, without waiting for
						// it. false comes only from an SQLException while getting the DAO.
						UpdateDb upData = new UpdateDb(R.string.saving);
						AHUpdateDbMessage msg;
						msg = new AHUpdateDbMessage(mActivity.getHelper().getSwitchDao(), mValue);
						upData.execute(msg);
					} catch (SQLException e1) {
						result = false;
					}
					return result;
				}
				
				@Override
				public boolean dbOperation() {
					boolean result = true;
					try {
						Dao<AHFavorite, Integer> dao = mActivity.getHelper().getFavoriteDao();
						QueryBuilder<AHFavorite, Integer> builder = dao.queryBuilder();
						List<AHFavorite> favList = builder.where().eq("light_oid", ((AHSwitch)mValue).id).query();
						if (favList.size() > 0) {
							if (((AHSwitch)mValue).favorite == AHObjectEntity.Favorite.FavoriteOff) {
								dao.delete(favList.get(0));
							}
						} else {
							if (((AHSwitch)mValue).favorite == AHObjectEntity.Favorite.FavoriteOn) {
								AHFavorite fav = new AHFavorite();
								fav.light_oid = ((AHSwitch)mValue).id;
								dao.create(fav);
							}
						}
						Dao<AHEnvironmentDevice, Integer> dao2 = mActivity.getHelper().getEnvironmentDeviceDao();
						QueryBuilder<AHEnvironmentDevice, Integer> builder2 = dao2.queryBuilder();
						List<AHEnvironmentDevice> enLis = builder2.where().eq("light_oid", ((AHSwitch)mValue).id).query();
						
						// pz is a copy of the switch's list, so matched ids are removed from the
						// copy only. For example, links {3,5} with selection [5,7] delete 3, keep
						// 5 and create 7, leaving parentZone as [5,7].
						List<Integer> pz = new ArrayList<Integer>(((AHSwitch)mValue).parentZone);
						
						// Keep links still selected, delete the rest; what remains in pz is new
						if (enLis != null) {
							for (AHEnvironmentDevice dev : enLis) {
								boolean exist = false;
								for (int i = 0; i < pz.size(); i++) {
									// Compares with equals rather than == because the ids are
									// Integer objects, and the null check lets a null id match a
									// null entry.
									if (dev.environment_oid == null ? pz.get(i) == null : dev.environment_oid.equals(pz.get(i))) {
										pz.remove(i);
										exist = true;
										break;
									}
								}
								// A link whose environment is no longer in the selection is
								// deleted from the database.
								if (!exist) dao2.delete(dev);
							}
						}
						// Each id still in pz creates one link, so an id listed twice in the
						// selection creates two rows.
						for (int i = 0; i < pz.size(); i++) {
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.light_oid = ((AHSwitch)mValue).id;
							ed.environment_oid = pz.get(i);
							dao2.create(ed);							
						}
					} catch (SQLException e) {
						result = false;
					}
					return result;
				}
			
			@Override
			public boolean setAsString(String column, String value) {
				boolean result = true;
				if (mValue != null){
					AHSwitch temp = mValue;
					if (column != null) {
						if (column.compareTo("title") == 0) {
							temp.title = value;
						} else if (column.compareTo("interface") == 0) {
							temp.inter = value;
						} else if (column.compareTo("address") == 0) {
							temp.address = value;
						} else if (column.compareTo("timing") == 0) {
							String[] tempArray = getResources().getStringArray(R.array.timing_list);
							if (value.compareTo(tempArray[0]) == 0) temp.setTiming(AHEntity.SwitchTiming.LightTimingNone);
							else if (value.compareTo(tempArray[1]) == 0) temp.setTiming(AHEntity.SwitchTiming.LightTiming500ms);
							else if (value.compareTo(tempArray[2]) == 0) temp.setTiming(AHEntity.SwitchTiming.LightTiming30s);
							else if (value.compareTo(tempArray[3]) == 0) temp.setTiming(AHEntity.SwitchTiming.LightTiming1m);
							else if (value.compareTo(tempArray[4]) == 0) temp.setTiming(AHEntity.SwitchTiming.LightTiming2m);
							else if (value.compareTo(tempArray[5]) == 0) temp.setTiming(AHEntity.SwitchTiming.LightTiming3m);
							else if (value.compareTo(tempArray[6]) == 0) temp.setTiming(AHEntity.SwitchTiming.LightTiming4m);
							else if (value.compareTo(tempArray[7]) == 0) temp.setTiming(AHEntity.SwitchTiming.LightTiming5m);
							else if (value.compareTo(tempArray[8]) == 0) temp.setTiming(AHEntity.SwitchTiming.LightTiming15m);
							
						} else if (column.compareTo("mode") == 0) {
							// Compared against the localized labels from createModalityList, so
							// the shown text must match those resources exactly.
							if (value.compareTo(getString(R.string.Normal)) == 0) temp.setMode(AHEntity.SwitchMode.LightModeNormal);
							else if (value.compareTo(getString(R.string.Dimmer)) == 0) temp.setMode(AHEntity.SwitchMode.LightModeDimmer);
							else if (value.compareTo(getString(R.string.OnlyOff)) == 0) temp.setMode(AHEntity.SwitchMode.LightModeOnlyOff);
						} else result = false;
					} else result = false;
				} else result = false;

				return result;
			}
			
			@Override
			public boolean setAsLong(String column, long value) {
				// Long columns cannot be set; this always returns false.
				return false;
			}

			@Override
			public boolean setAsBool(String column, boolean value) {
				// Only On or Off is ever stored, never Unknown, so getAsBool answers later calls
				// from memory.
				boolean result = true;
				if (mValue != null){
					AHSwitch temp = mValue;
					if (column != null) {
						if (column.compareTo("favorite") == 0) {
							if (value) temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
							else temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
						} else result = false;
					} else result = false;
				} else result = false;
				return result;
			}

			@Override
			public boolean setAsByteArray(String column, byte[] value) {
				boolean result = false;
				if (mValue != null){
					AHSwitch temp = (AHSwitch) mValue;
					if (column != null) {
						if (column.compareTo("image") == 0) {
							temp.image = value;
							result = true;
						}
					}
				}
				return result;
			}

			@Override
			public int getAsInt(String column) {
				// page_oid is read from the switch; mode and timing give enum ordinals. Any other
				// column gives -1.
				int result = -1;
				if (mValue != null){
					AHSwitch temp = mValue;
					if (column != null) {
						if (column.compareTo("page_oid") == 0) {
							result = temp.page_oid;
						}
						else if(column.compareTo("mode") == 0) {
							result = temp.getMode().ordinal();
						}
						else if(column.compareTo("timing") == 0) {
							result = temp.getTiming().ordinal();
						}
					}
				}
				
				return result;
			}

			@Override
			public boolean setAsInt(String column, int value) {
				boolean result = true;
				if (mValue != null){
					AHSwitch temp = mValue;
					if (column != null) {
						if (column.compareTo("timing") == 0) {
							// value is used directly as an index into values(); a number outside
							// the enum's range throws ArrayIndexOutOfBoundsException.
							temp.setTiming((AHEntity.SwitchTiming.values()[value]));
						} else if (column.compareTo("mode") == 0) {
							temp.setMode((AHEntity.SwitchMode.values()[value]));
							// Dimmer and OnlyOff clear the timing to None, in step with the timer
							// row being hidden for those modes.
							if (temp.getMode() == AHEntity.SwitchMode.LightModeDimmer || temp.getMode() == AHEntity.SwitchMode.LightModeOnlyOff) {
								temp.setTiming(AHEntity.SwitchTiming.LightTimingNone);
							}
						} else if (column.compareTo("page_oid") == 0) {
							// The passed value is ignored; the page always comes from getPageId.
							temp.page_oid = getPageId();
						}else result = false;
					} else result = false;
				} else result = false;

				return result;
			}

			@Override
			public boolean setAsIntArray(String column, List<Integer> value) {
				boolean result = false;
				if (mValue != null){
					AHSwitch temp = mValue;
					if (column != null) {
						if (column.compareTo("parent_oid") == 0){
							// Stores the caller's list as is. dbOperation works on a copy of it.
							temp.parentZone = value;
							result = true;
						}
					}
				}
				return result;
			}

			@Override
			public boolean setAsStringArray(String column, List<String> value) {
				// String, boolean and long array columns are not supported; these setters return
				// false.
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
				// Returns the switch's own list, so a caller that changes it changes parentZone
				// directly.
				List<Integer> list = null;
				if (mValue != null){
					AHSwitch temp = mValue;
					if (column != null) {
						if (column.compareTo("parent_oid") == 0)
							list = temp.parentZone;
					}
				}
				return list;
			}
			
			@Override
			public List<String> getAsStringArray(String column) {
				// No string array columns exist, so this always returns null.
				return null;
			}
		};
	}
    
}
