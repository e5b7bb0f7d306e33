/*
 * Builds the settings screen for one environment, which is a zone record read and written through
 * the environment DAO. It loads the record or creates a new one, wraps it in an AHDeltaValue, and
 * lays out a title field and an icon picker bound to that wrapper. onActivityCreated must run
 * initDeltaValue before it stores the record in entry, and must store the record before inflate
 * and inflateUI read entry. The fields read and write the record through the wrapper's string and
 * int accessors, keyed by "title" and "icon", and saveToDb then inserts or updates the row. The
 * done button stays disabled while the title is empty.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHIntDictionary;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.util.AHConstants;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AHEnvironmentConfig extends AHObjectAHBaseConfig {

    /**
     * Icon picker view, set once inflateUI binds it to the "icon" field of entry, alongside
     * mTitleView.
     */
    protected EditText mEnvironmentIconView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLittleIcon(R.drawable.icon_amb);

        setTitle(R.string.Zones);

        // Must come before the lookup below, since it creates entry, which the finally block
        // fills.
        initDeltaValue();

        AHEnvironment environment = null;
        boolean lookupFailed = false;
        try {
            // An object id of -1 means there is no existing record to edit, so the query is
            // skipped and a new environment is made in the finally block.
            if (getObjectId() != -1) {
                environment = (AHEnvironment) mActivity.getHelper().getEnvironmentDao().queryForId(getObjectId());
            }
        } catch (SQLException e) {
            // a failed lookup leaves entry without a value, so no new row is saved in its place
            lookupFailed = true;
        } finally {
            // This runs in finally, so entry gets a new value when the lookup finds no row, and
            // none when the lookup throws.
            if (environment == null && !lookupFailed) {
                environment = new AHEnvironment();
            }
            // The zone id is applied to both a loaded and a new environment, so a loaded record
            // also has its parent_oid overwritten whenever getZoneId returns a value.
            if (environment != null && getZoneId() != null) {
                environment.parent_oid = getZoneId();
            }
            entry.setValue(environment);
        }

        // Both layout steps come after entry has its value, so the fields show the record's title
        // and icon. When the lookup threw, the value is null and the getters answer null or -1.
        inflate();
        inflateUI();
    }

    public void inflateUI() {
        // One section with no title holds both fields, and each field is bound to entry, which
        // serves reads and writes by key.
        AHSection section = new AHSection(null, -1, false);
        AHGenericSectionLayout sec;
        sec = inflateViewWithSection(section, entry);

        mTitleView = (EditText) inflateSectionWithField(sec, inflateTitle(), entry);

        mEnvironmentIconView = (EditText) inflateSectionWithField(sec, inflateEnvironmentIcon(), entry);

        // Keeps the done button in step with the title, so clearing the title text disables saving
        // and typing any character enables it again.
        mTitleView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    doneButton.setEnabled(false);
                } else {
                    doneButton.setEnabled(true);
                }
            }
        });

        // The watcher fires only on later edits, so the starting state is set here from the title
        // already shown, such as the stored title of an existing environment.
        if (mTitleView.getText().length()==0) {
            doneButton.setEnabled(false);
        } else {
            doneButton.setEnabled(true);
        }
    }

    /**
     * The key "icon" is the same key that getAsInt, setAsInt and getAsString handle in the
     * wrapper, so the picker works on the record's integer icon.
     */
    protected AHField inflateEnvironmentIcon() {
        AHField field = new AHField("icon", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Icon);
        field.titleChooseListRes = R.string.Icon;
        field.iconRes = R.drawable.appamb_small;
        field.chooseList = createEnvironmentIconList();
        return field;
    }

    /**
     * Builds the choices for the icon picker in display order. Each entry pairs a localized label
     * with an integer key and two drawables, resId and selectResId. The keys do not follow list
     * order, and each value from 0 to 24 appears once, 25 entries in all. For example, Fireplace
     * is fifth in the list with key 22, and Terrace is twelfth with key 5. Generic has key 0, the
     * value getAsString writes when the icon is still -1.
     */
    protected List<? extends AHDictionary> createEnvironmentIconList () {
        List<AHDictionary> list = new ArrayList<AHDictionary>();
        AHIntDictionary generic = new AHIntDictionary(getString(R.string.Generic), 0);
        generic.resId = R.drawable.appamb_small_black;
        generic.selectResId = R.drawable.appamb_small;
        list.add(generic);

        AHIntDictionary livingRoom = new AHIntDictionary(getString(R.string.LivingRoom), 1);
        livingRoom.resId = R.drawable.appamb1_small_black;
        livingRoom.selectResId = R.drawable.appamb1_small_white;
        list.add(livingRoom);

        AHIntDictionary kitchen = new AHIntDictionary(getString(R.string.Kitchen), 2);
        kitchen.resId = R.drawable.appamb6_small_black;
        kitchen.selectResId = R.drawable.appamb6_small;
        list.add(kitchen);

        AHIntDictionary bedroom = new AHIntDictionary(getString(R.string.Bedroom), 3);
        bedroom.resId = R.drawable.appamb5_small_black;
        bedroom.selectResId = R.drawable.appamb5_small;
        list.add(bedroom);

        AHIntDictionary fireplace = new AHIntDictionary(getString(R.string.Fireplace), 22);
        fireplace.resId = R.drawable.appamb22_small_black;
        fireplace.selectResId = R.drawable.appamb22_small;
        list.add(fireplace);

        AHIntDictionary office = new AHIntDictionary(getString(R.string.Office), 12);
        office.resId = R.drawable.appamb12_small_black;
        office.selectResId = R.drawable.appamb12_small;
        list.add(office);

        AHIntDictionary kidsBedroom = new AHIntDictionary(getString(R.string.KidsBedroom), 13);
        kidsBedroom.resId = R.drawable.appamb13_small_black;
        kidsBedroom.selectResId = R.drawable.appamb13_small;
        list.add(kidsBedroom);

        AHIntDictionary bathroom = new AHIntDictionary(getString(R.string.Bathroom), 4);
        bathroom.resId = R.drawable.appamb4_small_black;
        bathroom.selectResId = R.drawable.appamb4_small;
        list.add(bathroom);

        AHIntDictionary laundry = new AHIntDictionary(getString(R.string.Laundry), 16);
        laundry.resId = R.drawable.appamb16_small_black;
        laundry.selectResId = R.drawable.appamb16_small;
        list.add(laundry);

        AHIntDictionary storeRoom = new AHIntDictionary(getString(R.string.StoreRoom), 17);
        storeRoom.resId = R.drawable.appamb17_small_black;
        storeRoom.selectResId = R.drawable.appamb17_small;
        list.add(storeRoom);

        AHIntDictionary hallway = new AHIntDictionary(getString(R.string.Hallway), 18);
        hallway.resId = R.drawable.appamb18_small_black;
        hallway.selectResId = R.drawable.appamb18_small;
        list.add(hallway);

        AHIntDictionary terrace = new AHIntDictionary(getString(R.string.Terrace), 5);
        terrace.resId = R.drawable.appamb7_small_black;
        terrace.selectResId = R.drawable.appamb7_small;
        list.add(terrace);

        AHIntDictionary entrance = new AHIntDictionary(getString(R.string.Entrance), 14);
        entrance.resId = R.drawable.appamb14_small_black;
        entrance.selectResId = R.drawable.appamb14_small;
        list.add(entrance);

        AHIntDictionary stairs = new AHIntDictionary(getString(R.string.Stairs), 6);
        stairs.resId = R.drawable.appamb3_small_black;
        stairs.selectResId = R.drawable.appamb3_small;
        list.add(stairs);

        AHIntDictionary lift = new AHIntDictionary(getString(R.string.Lift), 15);
        lift.resId = R.drawable.appamb15_small_black;
        lift.selectResId = R.drawable.appamb15_small;
        list.add(lift);

        AHIntDictionary garage = new AHIntDictionary(getString(R.string.Garage), 7);
        garage.resId = R.drawable.appamb11_small_black;
        garage.selectResId = R.drawable.appamb11_small;
        list.add(garage);

        AHIntDictionary gate = new AHIntDictionary(getString(R.string.Gate), 19);
        gate.resId = R.drawable.appamb19_small_black;
        gate.selectResId = R.drawable.appamb19_small;
        list.add(gate);

        AHIntDictionary garden = new AHIntDictionary(getString(R.string.Garden), 8);
        garden.resId = R.drawable.appamb2_small_black;
        garden.selectResId = R.drawable.appamb2_small;
        list.add(garden);

        AHIntDictionary pool = new AHIntDictionary(getString(R.string.Pool), 23);
        pool.resId = R.drawable.appamb23_small_black;
        pool.selectResId = R.drawable.appamb23_small;
        list.add(pool);

        AHIntDictionary floor = new AHIntDictionary(getString(R.string.Floor), 9);
        floor.resId = R.drawable.appamb8_small_black;
        floor.selectResId = R.drawable.appamb8_small;
        list.add(floor);

        AHIntDictionary car = new AHIntDictionary(getString(R.string.Car), 21);
        car.resId = R.drawable.appamb21_small_black;
        car.selectResId = R.drawable.appamb21_small;
        list.add(car);

        AHIntDictionary day = new AHIntDictionary(getString(R.string.Day), 10);
        day.resId = R.drawable.appamb9_small_black;
        day.selectResId = R.drawable.appamb9_small;
        list.add(day);

        AHIntDictionary night = new AHIntDictionary(getString(R.string.Night), 11);
        night.resId = R.drawable.appamb10_small_black;
        night.selectResId = R.drawable.appamb10_small;
        list.add(night);

        AHIntDictionary musicalNote = new AHIntDictionary(getString(R.string.MusicalNote), 20);
        musicalNote.resId = R.drawable.appamb20_small_black;
        musicalNote.selectResId = R.drawable.appamb20_small;
		list.add(musicalNote);

        AHIntDictionary temperature = new AHIntDictionary(getString(R.string.Temperature), 24);
        temperature.resId = R.drawable.appamb24_small_black;
        temperature.selectResId = R.drawable.appamb24_small;
        list.add(temperature);

		return list;
    }
    
	/**
	 * Creates the wrapper stored in entry. Its accessors cast mValue to AHEnvironment and act only
	 * on the keys "title" and "icon". The remaining accessors never touch the record and return
	 * fixed values, except that setAsBool echoes its argument.
	 */
	protected void initDeltaValue() {
        entry = new AHDeltaValue<AHEnvironment>(R.string.Zone, R.drawable.appamb_small_black_2x, false) {

            @Override
            public String getAsString(String key) {
            	
            	String result = null;
            	
                if (mValue != null) {
                	AHEnvironment temp = (AHEnvironment) mValue;
                	
                    if (key != null) {
                        // Reading the icon label also changes the record: an unset icon of -1
                        // becomes 0 and is reported as Generic, so a later getAsInt("icon")
                        // returns 0 and a save stores 0.
                        if (key.compareTo("title") == 0) {
                        	result = temp.title;
                        } else if (key.compareTo("icon") == 0) {
                        	if(temp.icon == -1) {
                        		temp.icon = 0;
                        		result =  getString(R.string.Generic);
                        	}
                        	else{
                        		// Any other icon value is mapped to a string resource by
                        		// AHConstants.displayedIconTitle, and getString resolves whatever
                        		// resource id it returns.
                        		result =  getString(AHConstants.displayedIconTitle(temp.icon));
                        	}
                        }
                    }
                }
                return result;

            }

            // No long-valued key is served, and every key returns -1, with or without a record.
            @Override
            public long getAsLong(String key) {
                if (mValue != null) {
                    AHEnvironment temp = (AHEnvironment) mValue;
                }
                return -1;
            }

            @Override
            public byte[] getAsByteArray(String key) {
                return null;
            }

            @Override
            public boolean getAsBool(String key) {
                if (mValue != null) {
                    AHEnvironment temp = (AHEnvironment) mValue;
                }
                return false;
            }

            // Saves the record and returns true on success. A null id means a new row, so the
            // record is created. With an id, the row is looked up first and then created if absent
            // or updated if present. updateDone runs on every path, including a null record and an
            // SQLException, so only the return value tells success from failure.
            @Override
            public boolean saveToDb() {
            	
            	boolean result = false;
            	
                if (mValue != null) {
                    try {

                        Dao<AHEnvironment, Integer> dao = mActivity.getHelper().getEnvironmentDao();
                        
                        if (((AHEnvironment) mValue).id == null) {
                        	dao.create(mValue);
                        	updateDone();
                        	result = true;
                        } else {
                            // Querying before writing covers a record that carries an id but has
                            // no matching row; an update by id on its own would change no row and
                            // would not insert one.
                            AHEnvironment temp = dao.queryForId(((AHEnvironment) mValue).id);
                            if (temp == null) {
                                dao.create(mValue);
                            } else {
                                dao.update(mValue);
                            }
                            
                            updateDone();
                            result = true;
                        }

                    } catch (SQLException e) {
                        updateDone();
                        result = false;
                    }
                } else {
                    updateDone();
                    result = false;
                }
                
                return result;
            }

            // Stores nothing; the return value is just the value passed in.
            @Override
            public boolean setAsBool(String key, boolean val) {
                return val;
            }

            @Override
            public boolean setAsByteArray(String key, byte[] val) {
                return false;
            }

            @Override
            public boolean setAsLong(String key, long val) {
                return false;
            }

            // Only "title" is writable as a string, and the value is stored as given, null
            // included. Any other key, or a missing record, returns false.
            @Override
            public boolean setAsString(String key, String val) {

            	boolean result = false;
            	
                if (mValue != null) {
                    AHEnvironment temp = (AHEnvironment) mValue;
                    if (key != null) {
                        if (key.compareTo("title") == 0 ) {
                        	result = true;
                        	temp.title = val;
                        }
                    }
                }
                return result;
            }

			// Returns the stored icon for the key "icon" and -1 otherwise, so a stored -1, an
			// unknown key and a missing record all look the same to the caller.
			@Override
			public int getAsInt(String key) {
				
				int icon  = -1;
                if (mValue != null) {
                    AHEnvironment temp = (AHEnvironment) mValue;
                	if (key != null && key.compareTo("icon") == 0) {
                		icon = temp.icon;
                	}
                }
                
				return icon;
				
			}

            // Writes the chosen icon key without any range check, so any int is stored. Returns
            // false for other keys or when no record is set.
            @Override
            public boolean setAsInt(String key, int val) {
            	
            	boolean result = false;
            	
                if (mValue != null) {
					AHEnvironment temp = (AHEnvironment) mValue;
					if (key != null) {
						if (key.compareTo("icon") == 0) {
							temp.icon = val;
							result = true;
						}
					}
                }
                
                return result;
            }

            // None of the list setters store anything; each returns false whatever key and list it
            // gets.
            @Override
            public boolean setAsIntArray(String key, List<Integer> val) {
            	return false;
            }

            @Override
            public boolean setAsStringArray(String key, List<String> val) {
				return false;
            }

            @Override
            public boolean setAsBoolArray(String key, List<Boolean> val) {
               return false;
            }

            @Override
            public boolean setAsLongArray(String key, List<Long> val) {
               return false;
            }

            
            @Override
            public List<Integer> getAsIntArray(String key) {
                return null;
            }

            @Override
            public List<String> getAsStringArray(String key) {
            	return null;
            }
            
          };
	}
}
