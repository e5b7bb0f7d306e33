/*
 * Edits one sound-system ambient: its title, a mono or multi channel mode, an address, and four
 * sound sources that each carry a mode and a description. onActivityCreated first creates the
 * delta value adapter, then loads the ambient by id or starts a new one, fills its four source
 * slots from the stored sources, and only then builds the fields, because the getters, setters and
 * watchers index sources 0 to 3. Field keys such as "mode" or "title_first_sound_source" match the
 * column names the adapter's getters and setters handle. Text watchers recheck the done button and
 * hide the address section or description rows, and doSaveAction writes everything through
 * saveToDb.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEntity.SoundSystemPlantMode;
import com.quavotro.atmyhomelib.model.AHEntity.SoundSystemSourceMode;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHIntDictionary;
import com.quavotro.atmyhomelib.model.AHObjectEntity.Favorite;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmbient;
import com.quavotro.atmyhomelib.model.AHSoundSystemSource;
import com.quavotro.atmyhomelib.model.AHStringDictionary;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses inherited state: entry, mTitleView, doneButton and mActivity come from the base classes,
 * and entry holds the AHSoundSystemAmbient being edited.
 */
public class AHSoundAmbientConfig extends AHPlantObjectBaseConfig {

	/**
	 * Plant-mode field; its watcher shows or hides the address section.
	 */
	private EditText mModalityView;
	/**
	 * Address field; the done-button rules look at it only in multi mode.
	 */
	private EditText mAddressView;
	
	/**
	 * One mode field and one description field for each of the four source slots; the number
	 * suffix is the slot index plus one.
	 */
	private EditText modsrc1;
	private EditText descsrc1;
	private EditText modsrc2;
	private EditText descsrc2;
	private EditText modsrc3;
	private EditText descsrc3;
	private EditText modsrc4;
	private EditText descsrc4;
	/**
	 * Set when loading an existing ambient throws; saveToDb checks it and returns false before any
	 * write.
	 */
	private boolean mLoadFailed = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//set the little icon (and the title if needed)
		setTitle(R.string.SoundSystem);
		setLittleIcon(R.drawable.appamb20_small);
		// initDeltaValue creates a fresh entry, so it must run before entry.setValue below;
		// calling it later would discard the loaded value.
		initDeltaValue();
        
        //initizialize the delta entry with the value
        AHSoundSystemAmbient value = null;
    	// An id of -1 means a new ambient, so no query runs and value stays null until the finally
    	// block.
    	try {
            // Recuper the object if it exist (in case of edit mode), otherwise create a new one
    		if ( getObjectId() != -1 ) {
    			Dao<AHSoundSystemAmbient, Integer> plantDao = mActivity.getHelper().getSoundsystemAmbientDao();
                // queryForId returns null for an id with no row, which the finally block also
                // turns into a new ambient.
                value = plantDao.queryForId(getObjectId());
    		}
    		
    	} catch (SQLException e) {
    		mLoadFailed = true;
    	} finally {
			// This runs even after an SQLException or an unknown id, so the screen always edits a
			// non-null ambient. On failure it falls back to a blank one, which is never saved.
			if ( value == null ) {
				value = new AHSoundSystemAmbient();
			}
			// Adds the four sources to the value whether it was loaded or just created; the
			// fields, watchers and checkDisabledField all read slots 0 to 3.
			popolateSources(value);
			
			entry.setValue(value);
    	}
    	
    	inflate();
    	
    	// inflateUI needs entry to hold the value already, because its watchers and its first
    	// visibility pass read entry.mValue.
    	inflateUI();
	}
	
	/**
	 * Builds six sections: title and mode, then the address alone, then one per source with a mode
	 * and a description. Keeping the address in its own section lets the whole section be hidden
	 * in mono mode.
	 */
	@Override
	protected void inflateUI() {
		
		//Title and Mode (Channel type)
		AHSection section = new AHSection(null, -1, false);
		AHGenericSectionLayout sec = inflateViewWithSection(section, entry);
		mTitleView = (EditText)inflateSectionWithField(sec, inflateTitle(), entry);
		mModalityView = (EditText)inflateSectionWithField(sec, inflateModality(), entry);
		//Address
		AHSection sectionAdd01 = new AHSection(null, -1, false);
		AHGenericSectionLayout sec1 = inflateViewWithSection(sectionAdd01, entry);
		mAddressView = (EditText)inflateSectionWithField(sec1, inflateAddress(), entry);
		
		// Section titles are the localized word for source followed by 1 to 4, matching slot
		// indices 0 to 3.
		AHSection section0 = new AHSection(getString(R.string.Source) + " 1", -1, false);
		AHGenericSectionLayout sec01 = inflateViewWithSection(section0, entry);
		modsrc1 = (EditText)inflateSectionWithField(sec01, inflateFirstSourceModality(), entry);
		descsrc1 = (EditText)inflateSectionWithField(sec01, inflateFirstSourceDescription(), entry);
		// The parent of the description field is hidden or shown as a unit, so the whole
		// description row goes away when the source mode is None; pv2 to pv4 do the same for the
		// other slots.
		final View pv1 = (View) descsrc1.getParent();
		
		AHSection section1 = new AHSection(getString(R.string.Source) + " 2", -1, false);
		AHGenericSectionLayout sec02 = inflateViewWithSection(section1, entry);
		modsrc2 = (EditText)inflateSectionWithField(sec02, inflateSecondSourceModality(), entry);
		descsrc2 = (EditText)inflateSectionWithField(sec02, inflateSecondSourceDescription(), entry);
		final View pv2 = (View) descsrc2.getParent();
		
		
		AHSection section2 = new AHSection(getString(R.string.Source) + " 3", -1, false);
		AHGenericSectionLayout sec03 = inflateViewWithSection(section2, entry);
		modsrc3 = (EditText)inflateSectionWithField(sec03, inflateThirdSourceModality(), entry);
		descsrc3 = (EditText)inflateSectionWithField(sec03, inflateThirdSourceDescription(), entry);
		final View pv3 = (View) descsrc3.getParent();
		
		AHSection section3 = new AHSection(getString(R.string.Source) + " 4", -1, false);
		AHGenericSectionLayout sec04 = inflateViewWithSection(section3, entry);
		modsrc4 = (EditText)inflateSectionWithField(sec04, inflateFourthSourceModality(), entry);
		descsrc4 = (EditText)inflateSectionWithField(sec04, inflateFourthSourceDescription(), entry);
		final View pv4 = (View) descsrc4.getParent();
		

		// Title
		mTitleView.addTextChangedListener(new TextWatcher() {
            // Every watcher calls checkDisabledField after a change, so the done button follows
            // the current texts and model.
            public void afterTextChanged(Editable s) {
                checkDisabledField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {               
            }
        });
		
		// Mode
		mModalityView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkDisabledField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Reads the mode from the model instead of the typed text. Mono hides the address
            // section and multi shows it; any other mode leaves its visibility as it was. A
            // ClassCastException, raised if entry.mValue is not an ambient, is ignored.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            	try {
            		AHSoundSystemAmbient ambient = (AHSoundSystemAmbient) entry.mValue;
            		if (ambient.getMode() == SoundSystemPlantMode.SoundSystemPlantModeMono ) {
            			sec1.setVisibility(View.GONE);
            		} else if (ambient.getMode() == SoundSystemPlantMode.SoundSystemPlantModeMulti) {
            			sec1.setVisibility(View.VISIBLE);
            		}
            	} catch (ClassCastException e) {}
            }
        });
		
		// Address
		mAddressView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkDisabledField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
		
		//Source 1
		
		// Modality
		modsrc1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkDisabledField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Source mode None hides the description row of slot 0; any other mode, such as Radio,
            // shows it. The watchers for slots 1 to 3 repeat this with their own index and row.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	try {
	            	AHSoundSystemAmbient m = (AHSoundSystemAmbient) entry.mValue;
	            	if ( m.getSourceAtIndex(0).getMode() == SoundSystemSourceMode.SoundSystemSourceModeNone ) {
	            		pv1.setVisibility(View.GONE);
	            	} else {
	            		pv1.setVisibility(View.VISIBLE);
	            	}
            	} catch (ClassCastException e) {}
            }
        });
		
		// Description
		descsrc1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkDisabledField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {               
            }
        });
		
		//Source 2
		
		// Modality
		modsrc2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkDisabledField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	try {
	            	AHSoundSystemAmbient m = (AHSoundSystemAmbient) entry.mValue;
	            	if ( m.getSourceAtIndex(1).getMode() == SoundSystemSourceMode.SoundSystemSourceModeNone ) {
	            		pv2.setVisibility(View.GONE);
	            	} else {
	            		pv2.setVisibility(View.VISIBLE);
	            	}
            	} catch (ClassCastException e) {}
            }
        });
		
		// Description
		descsrc2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkDisabledField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {               
            }
        });
		
		//Source 3
		
		// Modality
		modsrc3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkDisabledField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	try {
	            	AHSoundSystemAmbient m = (AHSoundSystemAmbient) entry.mValue;
	            	if ( m.getSourceAtIndex(2).getMode() == SoundSystemSourceMode.SoundSystemSourceModeNone ) {
	            		pv3.setVisibility(View.GONE);
	            	} else {
	            		pv3.setVisibility(View.VISIBLE);
	            	}
            	} catch (ClassCastException e) {}
            }
        });
		
		// Description
		descsrc3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkDisabledField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {               
            }
        });
		
		//Source 4
		
		// Modality
		modsrc4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkDisabledField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	try {
	            	AHSoundSystemAmbient m = (AHSoundSystemAmbient) entry.mValue;
	            	if ( m.getSourceAtIndex(3).getMode() == SoundSystemSourceMode.SoundSystemSourceModeNone ) {
	            		pv4.setVisibility(View.GONE);
	            	} else {
	            		pv4.setVisibility(View.VISIBLE);
	            	}
            	} catch (ClassCastException e) {}
            }
        });

		// Description
		descsrc4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkDisabledField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {               
            }
        });
		
		
		// Runs once before any edit, since the watchers fire only on changes, so the screen opens
		// with the button state these rules give.
		checkDisabledField();
		
		
		// Initial visibility of the address section and of the source descriptions
		
		try {
			// Applies the same visibility rules as the watchers to the loaded or new value,
			// because nothing has changed yet to fire them.
			AHSoundSystemAmbient m = (AHSoundSystemAmbient) entry.mValue;
        	if (m.getMode() == SoundSystemPlantMode.SoundSystemPlantModeMulti) {
    			sec1.setVisibility(View.VISIBLE);
    		}
	    	else if ( m.getMode() == SoundSystemPlantMode.SoundSystemPlantModeMono ) {
	    			sec1.setVisibility(View.GONE);
    		}
	    	if ( m.getSourceAtIndex(0).getMode() == SoundSystemSourceMode.SoundSystemSourceModeNone ) {
        		pv1.setVisibility(View.GONE);
        	} else {
        		pv1.setVisibility(View.VISIBLE);
        	}
        	
        	// 2
        	if ( m.getSourceAtIndex(1).getMode() == SoundSystemSourceMode.SoundSystemSourceModeNone ) {
	    		pv2.setVisibility(View.GONE);
        	} else {
        		pv2.setVisibility(View.VISIBLE);
        	}
        	
        	// 3
        	if ( m.getSourceAtIndex(2).getMode() == SoundSystemSourceMode.SoundSystemSourceModeNone ) {
        		pv3.setVisibility(View.GONE);
        	} else {
        		pv3.setVisibility(View.VISIBLE);
        	}
        	
        	// 4
        	if ( m.getSourceAtIndex(3).getMode() == SoundSystemSourceMode.SoundSystemSourceModeNone ) {
        		pv4.setVisibility(View.GONE);
        	} else {
        		pv4.setVisibility(View.VISIBLE);
        	}
		} catch (ClassCastException e) {
			
		}
		
	}
	
	/**
	 * Enables the done button from the title view and the model. Both modes need a non-empty
	 * title; multi also needs a non-empty address. Then at least one source must have a mode other
	 * than None, and every such source needs a non-null, non-empty title. Example: modes Radio,
	 * None, Aux, None with titles "Kitchen" and "" on slots 0 and 2: slot 0 sets ena to true, slot
	 * 2 resets it and stops, so the button is disabled. With all four None, ena stays false. Any
	 * other plant mode leaves the button as it is.
	 */
	public void checkDisabledField() {
		try {
			// With no entry yet, the button is left untouched.
			if ( entry != null ) {
				AHSoundSystemAmbient value = (AHSoundSystemAmbient) entry.mValue;
				
	            //check the done button
	            if ( value.getMode() == SoundSystemPlantMode.SoundSystemPlantModeMono ) {
	            	//Title
	            	if ( mTitleView.getText().length() ==0 ) {
	            		doneButton.setEnabled(false);
	            		// Returning early skips the source loop, so an empty title disables the
	            		// button whatever the sources hold.
	            		return;
	            	}
	            	
	            	//Mode
	            	boolean ena = false;
	            	// A source in mode None is ignored whatever its title; ena ends true only when
	            	// a used source was seen and no used source lacks a title.
	            	for (int i=0; i<value.getSourcesCount(); i++ ) {
            			if ( value.getSourceAtIndex(i).getMode() != SoundSystemSourceMode.SoundSystemSourceModeNone ) {
            				ena = true;
            				if (value.getSourceAtIndex(i).title == null ) {
            					ena = false;
            					break;
            				}
    	            		if ( value.getSourceAtIndex(i).title.length() == 0 ) {
    	            			ena = false;
    	            			break;
    	            		}
            			}
	            	}
            		
	            	doneButton.setEnabled(ena);
	            	
	            } else if ( value.getMode() == SoundSystemPlantMode.SoundSystemPlantModeMulti ) {
	            	
	            	//Title
	            	if ( mTitleView.getText().length() ==0 ) {
	            		doneButton.setEnabled(false);
	            		return;
	            	}
	            	
	            	// The address only counts in multi mode; in mono, saveToDb overwrites it with
	            	// "0".
	            	if ( mAddressView.getText().length() ==0 ) {
	            		doneButton.setEnabled(false);
	            		return;
	            	}
	            	
	            	boolean ena = false;
	            	for (int i=0; i<value.getSourcesCount(); i++ ) {
            			if ( value.getSourceAtIndex(i).getMode() != SoundSystemSourceMode.SoundSystemSourceModeNone ) {
            				ena = true;
            				if (value.getSourceAtIndex(i).title == null ) {
            					ena = false;
            					break;
            				}
            				if ( value.getSourceAtIndex(i).title.length() == 0 ) {
    	            			ena = false;
    	            			break;
    	            		}
            			}
	            	}
            		
	            	doneButton.setEnabled(ena);
	            	
	            }
			}
		} catch (ClassCastException e) {}
		
	}
	
	/**
	 * Fills four slots from all stored sources, with no filter by ambient, matching slot i to the
	 * stored source whose address equals i+1 as a string. Example: stored sources with addresses
	 * "2" and "4" put cloneMySelf results in slots 1 and 3, while slots 0 and 2 get new sources
	 * with addresses "1" and "3". If the query throws or finds nothing, all four slots are new
	 * sources with addresses "1" to "4".
	 */
	private void popolateSources(AHSoundSystemAmbient value) {
		List<AHSoundSystemSource> map = null;
		try {
			// A failed query is swallowed and leaves map null, which is handled the same as an
			// empty table.
			map = mActivity.getHelper().getSoundsystemSourceDao().queryForAll();
		} catch (SQLException e) {
		}
		boolean newMap = false;
		if ( map == null ) newMap = true;
		else if ( map.size() == 0 ) newMap = true;
		
		// Four slots, matching the four source sections and the fixed indices 0 to 3 used
		// elsewhere.
		for (int i=0; i<4; i++) {
			AHSoundSystemSource m = new AHSoundSystemSource();
			
			if ( !newMap ) {
				for (int j=0;j<map.size(); j++ ) {
					// Only the first stored source with a matching address is taken; the break
					// skips any later ones with the same address.
					if ( map.get(j).address.compareTo(Integer.toString(i+1)) == 0 ) {
						m = map.get(j).cloneMySelf();
						break;
					}
				}
			}
			
			// When no address is set, the slot number becomes it, for example "3" for i = 2, so
			// the next load can match the slot again.
			if ( m.address == null ) {
				m.address = Integer.toString(i+1);
			}
			
			value.addSource(m);
		}
	}

	/**
	 * The mode can be chosen only while no ambient is stored: once countOf is above zero, even
	 * when editing the only one, the field is shown without a choice list. If countOf throws,
	 * count stays 0 and the choice is offered.
	 */
	protected AHField inflateModality() {
		long count = 0;
		try {
        	Dao<AHSoundSystemAmbient, Integer> dao = mActivity.getHelper().getSoundsystemAmbientDao();
        	count = dao.countOf();
        } catch (SQLException e) {
        	
        }
    	
    	if ( count > 0) {
    		AHField field = new AHField("mode", AHFieldType.TEXT_VIEW_NO_CHOICE, R.string.PlantMode);
    		return field;
    	}
    	
    	AHField field = new AHField("mode", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.PlantMode);
		field.inputType = InputType.TYPE_CLASS_TEXT;
		field.titleChooseListRes = R.string.PlantMode;
		field.chooseList = createModalityList();
    	return field;
	}
	
	/**
	 * Values are enum ordinals, which getAsInt returns and setAsInt turns back into a mode through
	 * values(), so list values and enum order must agree.
	 */
	protected List<? extends AHDictionary> createModalityList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		
		list.add(new AHIntDictionary(getString(R.string.MonoChannel), SoundSystemPlantMode.SoundSystemPlantModeMono.ordinal()));
		list.add(new AHIntDictionary(getString(R.string.MultiChannel), SoundSystemPlantMode.SoundSystemPlantModeMulti.ordinal()));
		
		return list;
	}
	
	/**
	 * Offers the address as a fixed choice list built by createAddressList.
	 */
	@Override
	protected AHField inflateAddress() {
		
		// Address
		AHField field = new AHField("address", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Address);
		field.titleChooseListRes = R.string.Address;
		field.chooseList = createAddressList();
		return field;
	}
	
	/**
	 * The key equals the column name that getAsString, getAsInt and setAsInt handle for slot 0;
	 * slots 1 to 3 use the second, third and fourth keys the same way.
	 */
	protected AHField inflateFirstSourceModality() {
		AHField field = new AHField("modality_first_sound_source", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Mode);
		field.inputType = InputType.TYPE_CLASS_TEXT;
		field.titleChooseListRes = R.string.Mode;
		field.chooseList = createSourceModalityList();
		return field;
	}
	
	protected AHField inflateSecondSourceModality() {
		AHField field = new AHField("modality_second_sound_source", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Mode);
		field.inputType = InputType.TYPE_CLASS_TEXT;
		field.titleChooseListRes = R.string.Mode;
		field.chooseList = createSourceModalityList();
		return field;
	}
	
	protected AHField inflateThirdSourceModality() {
		AHField field = new AHField("modality_third_sound_source", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Mode);
		field.inputType = InputType.TYPE_CLASS_TEXT;
		field.titleChooseListRes = R.string.Mode;
		field.chooseList = createSourceModalityList();
		return field;
	}
	
	protected AHField inflateFourthSourceModality() {
		AHField field = new AHField("modality_fourth_sound_source", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Mode);
		field.inputType = InputType.TYPE_CLASS_TEXT;
		field.titleChooseListRes = R.string.Mode;
		field.chooseList = createSourceModalityList();
		return field;
	}
	
	/**
	 * Values are SoundSystemSourceMode ordinals, turned back by setAsInt through values(); None is
	 * the mode that hides the description row and keeps the source out of saveToDb.
	 */
	protected List<? extends AHDictionary> createSourceModalityList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		list.add(new AHIntDictionary(getString(R.string.None), SoundSystemSourceMode.SoundSystemSourceModeNone.ordinal()));
		list.add(new AHIntDictionary(getString(R.string.Radio), SoundSystemSourceMode.SoundSystemSourceModeRadio.ordinal()));
		list.add(new AHIntDictionary(getString(R.string.Aux), SoundSystemSourceMode.SoundSystemSourceModeAux.ordinal()));
		list.add(new AHIntDictionary(getString(R.string.Multimedia), SoundSystemSourceMode.SoundSystemSourceModeMultimedia.ordinal()));
		return list;
	}
	
	/**
	 * The key matches the column that getAsString and setAsString map to slot 0's title, which
	 * checkDisabledField requires for a used source.
	 */
	protected AHField inflateFirstSourceDescription() {
		AHField field = new AHField("title_first_sound_source", AHFieldType.EDIT_TEXT, R.string.Description);
		field.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
   		return field;
	}
	
	protected AHField inflateSecondSourceDescription() {
		AHField field = new AHField("title_second_sound_source", AHFieldType.EDIT_TEXT, R.string.Description);
		field.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
   		return field;
	}
	
	protected AHField inflateThirdSourceDescription() {
		AHField field = new AHField("title_third_sound_source", AHFieldType.EDIT_TEXT, R.string.Description);
		field.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
   		return field;
	}
	
	protected AHField inflateFourthSourceDescription() {
		AHField field = new AHField("title_fourth_sound_source", AHFieldType.EDIT_TEXT, R.string.Description);
		field.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
   		return field;
	}
	
	/**
	 * The checkbox is read through getAsBool and written through setAsBool under the "favorite"
	 * column.
	 */
	@Override
	protected AHField inflateFavorite() {
		AHField field = new AHField("favorite", AHFieldType.CHECK_BOX, R.string.Favorite);
		return field;
	}
	
	/**
	 * Nine entries: a general entry with value "0", then "Address 1" to "Address 8" with values
	 * "1" to "8". The "0" value is the address saveToDb forces in mono mode.
	 */
	@Override
	protected List<? extends AHDictionary> createAddressList() {

		List<AHDictionary> list = new ArrayList<AHDictionary>();
		
		list.add(new AHStringDictionary(getString(R.string.General), "0"));
		for (int i=1; i<=8 ; i++) {
			// "%1d" formats the number with a minimum width of one, so i = 3 gives "3".
			list.add(new AHStringDictionary(new String(getString(R.string.Address) + " " + (i)), String.format("%1d", i)));
		}

		return list;
	}
		
	/**
	 * Creates the entry adapter that maps column names to fields of the ambient and its four
	 * sources, and that writes the whole ambient in saveToDb. For a null or unknown column,
	 * getters give null, -1 or false and setters give false; all but getAsLong do the same for a
	 * null value.
	 */
	protected void initDeltaValue() {
		entry = new AHObjectAHBaseConfig.AHDeltaValue<AHSoundSystemAmbient>(R.string.Channel, R.drawable.appamb20_small_2x, false) {
			// Byte arrays are not handled; setAsByteArray likewise returns false.
			@Override
			public byte[] getAsByteArray(String column) {
				return null;
			}
			
			@Override
			public String getAsString(String column) {
				if ( mValue != null ) {
					AHSoundSystemAmbient temp = this.mValue;
					if ( column != null )
						if (column.compareTo("title") == 0)
							return temp.title;
						else if (column.compareTo("address") == 0)
							return temp.address;
						else if (column.compareTo("parent_oid") == 0) {
							// The zone list is built on first read: the "zoneId" argument when
							// present (default -1), then each environment linked to this ambient
							// through an environment device row. It is stored only when non-empty,
							// so an ambient with no zones is looked up again on every read and
							// shows the None text.
							if (temp.parentZone.size() == 0) {
								try {
									List<Integer> parentId = new ArrayList<Integer>();
									int zon = -1;
									if (getArguments() != null) {
										zon = getArguments().getInt("zoneId", -1);
									}
									if (zon != -1) {
										parentId.add(zon);
									}
									
									// A new ambient has no id yet, so only the argument can supply
									// a zone.
									if (temp.id != null) {
										QueryBuilder<AHEnvironmentDevice, Integer> builder = mActivity.getHelper().getEnvironmentDeviceDao().queryBuilder();
										// selectColumns limits the result to environment_oid, the
										// only column read below.
										List<AHEnvironmentDevice> environmentDevices = builder.selectColumns("environment_oid").where().eq("soundsystem_ambient_oid", temp.id).query();
										for (AHEnvironmentDevice dev : environmentDevices) {
											parentId.add(dev.environment_oid);
										}
									}
								
									if (parentId.size() > 0) {
										temp.parentZone = parentId;
									}
								} catch (SQLException e) {
									
								}
								
								if (temp.parentZone.size() == 0) {
									return getString(R.string.None);
								}
							}
							
							// Joins environment titles with ", ": zones 3 and 7 titled Living and
							// Kitchen give "Living, Kitchen". Ids with no environment row are
							// skipped, so if none resolve the result is null; a query error
							// returns null at once.
							String s = null;
							for (Integer zoneId : temp.parentZone) {
								try {
									AHEnvironment p = mActivity.getHelper().getEnvironmentDao().queryForId(zoneId);
									if ( p != null ) {
										// On the first title s becomes an empty string, and each
										// later title is preceded by ", ".
										s = (s == null) ? new String() : s.concat(", ");
										s = s.concat(p.title);
									}
								} catch (SQLException e) {
									return null;
								}
							}
							
							return s;
						} else if (column.compareTo("mode") == 0 ) {
							// Only mono and multi have a label; any other mode returns null.
							String value = null;
							switch ( temp.getMode() ) {
								case SoundSystemPlantModeMono: return getString(R.string.MonoChannel);
								case SoundSystemPlantModeMulti: return getString(R.string.MultiChannel);
								default: break;
							}
							return value;
						} else if(column.compareTo("title_first_sound_source") == 0) {
							// Source titles and modes read fixed slots, so they depend on
							// popolateSources having filled four.
							return this.mValue.getSourceAtIndex(0).title;
						} else if(column.compareTo("title_second_sound_source") == 0){
							return this.mValue.getSourceAtIndex(1).title;
						} else if(column.compareTo("title_third_sound_source") == 0){
							return this.mValue.getSourceAtIndex(2).title;
						} else if(column.compareTo("title_fourth_sound_source") == 0){
							return this.mValue.getSourceAtIndex(3).title;
						} else if (column.compareTo("modality_first_sound_source") == 0 ) {
							// The label follows the slot's source mode; a mode outside these four
							// returns null.
							String value = null;
							switch ( this.mValue.getSourceAtIndex(0).getMode() ) {
								case SoundSystemSourceModeNone: return getString(R.string.None);
								case SoundSystemSourceModeAux: return getString(R.string.Aux);
								case SoundSystemSourceModeRadio: return getString(R.string.Radio);
								case SoundSystemSourceModeMultimedia: return getString(R.string.Multimedia);
								default: break;
							}
							return value;
						} else if (column.compareTo("modality_second_sound_source") == 0 ) {
							String value = null;
							switch ( this.mValue.getSourceAtIndex(1).getMode() ) {
								case SoundSystemSourceModeNone: return getString(R.string.None);
								case SoundSystemSourceModeAux: return getString(R.string.Aux);
								case SoundSystemSourceModeRadio: return getString(R.string.Radio);
								case SoundSystemSourceModeMultimedia: return getString(R.string.Multimedia);
								default: break;
							}
							return value;
						} else if (column.compareTo("modality_third_sound_source") == 0 ) {
							String value = null;
							switch ( this.mValue.getSourceAtIndex(2).getMode() ) {
								case SoundSystemSourceModeNone: return getString(R.string.None);
								case SoundSystemSourceModeAux: return getString(R.string.Aux);
								case SoundSystemSourceModeRadio: return getString(R.string.Radio);
								case SoundSystemSourceModeMultimedia: return getString(R.string.Multimedia);
								default: break;
							}
							return value;
						} else if (column.compareTo("modality_fourth_sound_source") == 0 ) {
							String value = null;
							switch ( this.mValue.getSourceAtIndex(3).getMode() ) {
								case SoundSystemSourceModeNone: return getString(R.string.None);
								case SoundSystemSourceModeAux: return getString(R.string.Aux);
								case SoundSystemSourceModeRadio: return getString(R.string.Radio);
								case SoundSystemSourceModeMultimedia: return getString(R.string.Multimedia);
								default: break;
							}
							return value;
						}
				}
				
				return null;
			}

			// Does not look at the value: "title" gives 1, the two type columns give
			// AHPlant.typeColumn, anything else -1.
			@Override
			public long getAsLong(String column) {
				if ( column != null )
					if (column.compareTo("title") == 0)
						return 1;
					else if (column.compareTo("description_type") == 0)
						return AHPlant.typeColumn;
					else if (column.compareTo("option_type") == 0)
						return AHPlant.typeColumn;
				return -1;
			}

			// favorite works as a three-state cache. Unknown triggers a query for favorite rows
			// with this ambient's id and stores On or Off; On and Off answer without a query. If
			// the query throws, the state stays Unknown and false is returned, so the next read
			// queries again.
			@Override
			public boolean getAsBool(String column) {
				if ( mValue != null ) {
					AHSoundSystemAmbient temp = this.mValue;
					if ( column != null )
						if (column.compareTo("favorite") == 0) {    
					        if ( temp.favorite == Favorite.FavoriteUnknown ) {
					        	try {
						        	Dao<AHFavorite, Integer> dao = mActivity.getHelper().getFavoriteDao();
						        	
						        	QueryBuilder<AHFavorite, Integer> builder = dao.queryBuilder();
						        	List<AHFavorite> favorites = builder.where().eq("soundsystem_ambient_oid", temp.id).query();
						        	if ( favorites.size() > 0 ) {
						        		temp.favorite = Favorite.FavoriteOn;
						        		return true;
						        	} else {
						        		// Setting Off here falls through to the final return
						        		// false.
						        		temp.favorite = Favorite.FavoriteOff;
						        	}
					        	
					        	} catch (SQLException e) {
					        	}
					        } else if ( temp.favorite == Favorite.FavoriteOn ) {
					        	return true;
					        } else if ( temp.favorite == Favorite.FavoriteOff ) {
					        	return false;
					        }
						}
				}
				return false;
			}

			// Returns ordinals of the plant mode and of each source mode, the same values the
			// choice lists carry.
			@Override
			public int getAsInt(String column) {
				if ( mValue != null ) {
					AHSoundSystemAmbient temp = this.mValue;
					if ( column != null ) {
							if (column.compareTo("mode") == 0 ) {
								return temp.getMode().ordinal();
							} else if (column.compareTo("modality_first_sound_source") == 0) {
								return temp.getSourceAtIndex(0).getMode().ordinal();
							} else if (column.compareTo("modality_second_sound_source") == 0) {
								return temp.getSourceAtIndex(1).getMode().ordinal();
							} else if (column.compareTo("modality_third_sound_source") == 0) {
								return temp.getSourceAtIndex(2).getMode().ordinal();
							} else if (column.compareTo("modality_fourth_sound_source") == 0) {
								return temp.getSourceAtIndex(3).getMode().ordinal();
							}
					}
				}
				return -1;
			}

			// Writes the ambient, then the sources, then the favorite row, then the environment
			// links, each as separate statements. The favorite and link steps query by the
			// ambient's id, so they come after the create or update.
			@Override
			public boolean saveToDb() {
				// This local only serves the null check; the steps below go through this.mValue.
				AHEntity mValue = this.mValue;
				try {
					if (mValue != null && !mLoadFailed) {
						boolean exist = false;
				        Dao<AHSoundSystemAmbient, Integer> dao = mActivity.getHelper().getSoundsystemAmbientDao();
				        // Mono ambients always store address "0", the general entry of the address
				        // list, whatever was picked before.
				        if ( this.mValue.getMode() == SoundSystemPlantMode.SoundSystemPlantModeMono ) {
				        	((AHSoundSystemAmbient) this.mValue).address = "0";
				        }
				        // Updates only when the id is set and a row with it still exists; a new
				        // ambient, or one whose row is gone, is created instead.
				        if ( ((AHSoundSystemAmbient) this.mValue).id != null ) {
							AHSoundSystemAmbient m_temp = dao.queryForId(((AHSoundSystemAmbient) this.mValue).id);
							if ( m_temp != null ) {
								exist = true;
								dao.update(this.mValue);
							}
				        }
			        	
				        if ( !exist ) {
				        	dao.create(this.mValue);
				        }
					        
				        Dao<AHSoundSystemSource, Integer> accDao = mActivity.getHelper().getSoundsystemSourceDao();
				        // The delete builder has no where clause, so every source row is removed
				        // before the used slots are written again, matching popolateSources, which
				        // reads every row.
				        DeleteBuilder<AHSoundSystemSource, Integer> deleteBuilder = accDao.deleteBuilder( ); 
				        accDao.delete(deleteBuilder.prepare());
				        for (int i=0; i<this.mValue.getSourcesCount(); i++) {
				        	// Only slots with a mode other than None are stored. Example: modes
				        	// Radio, None, Aux, None create two rows, for slots 0 and 2.
				        	if ( this.mValue.getSourceAtIndex(i).getMode() != SoundSystemSourceMode.SoundSystemSourceModeNone ) {
				        		accDao.create(this.mValue.getSourceAtIndex(i));
				        	}
				        }
					        
				        Dao<AHFavorite, Integer> favDao = mActivity.getHelper().getFavoriteDao();
				        QueryBuilder<AHFavorite, Integer> builder = favDao.queryBuilder();
			
				        
				        List<AHFavorite> favList = builder.where().eq("soundsystem_ambient_oid", ((AHSoundSystemAmbient) this.mValue).id).query();
				        // An existing row with Off deletes the first row found; no row with On
				        // creates one; Unknown changes nothing.
				        if ( favList.size() > 0 ) {
				        	// ci sta Nulla da cancellare se lo stato e' on/favorite
				        	if ( ((AHSoundSystemAmbient) this.mValue).favorite == Favorite.FavoriteOff) {
				        		favDao.delete(favList.get(0));
				        	}
				        } else if ( ((AHSoundSystemAmbient) this.mValue).favorite == Favorite.FavoriteOn ) {
				        	AHFavorite fav = new AHFavorite();
				        	fav.soundsystem_ambient_oid = ((AHSoundSystemAmbient) this.mValue).id;
				        	favDao.create(fav);
				        }
				        
				        Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
				        QueryBuilder<AHEnvironmentDevice, Integer> builder2 = envDao.queryBuilder();
			
				        List<AHEnvironmentDevice> enLis = builder2.where().eq("soundsystem_ambient_oid", ((AHSoundSystemAmbient) this.mValue).id).query();
				        // Works on a copy so that matched ids can be removed while walking the
				        // stored links.
				        List<Integer> pz = new ArrayList<Integer>(((AHSoundSystemAmbient) this.mValue).parentZone);
				        // Each stored link either matches one selected zone id, which is then
				        // consumed from the copy, or is deleted. Ids left in the copy get new
				        // links. Example: links for environments 2 and 5 with parentZone [2, 9]
				        // keep 2, delete 5 and create 9.
				        if (enLis != null) {
					        for (AHEnvironmentDevice dev : enLis) {
					        	exist = false;
					        	// Entries are removed from the copy only; parentZone keeps every
					        	// selected id.
					        	for (int i = 0; i < pz.size(); i++) {
					        		// The null-aware comparison lets a link with a null
					        		// environment match a null entry in the list.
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
				        
				        for (int i = 0; i < pz.size(); i++) {
				        	AHEnvironmentDevice ed = new AHEnvironmentDevice();
				        	ed.soundsystem_ambient_oid = ((AHSoundSystemAmbient) this.mValue).id;
				        	ed.environment_oid = pz.get(i);
				        	envDao.create(ed);
				        }
					        
					    // true means everything was written. Any SQLException, a null value or a
					    // failed load returns false, and steps already done stay in the database.
					    return true;
			        }
				} catch (SQLException e) {
				}
				
				return false;
			}
			
			// Long values are not written by this adapter; the other unhandled setters below also
			// return false.
			@Override
			public boolean setAsLong(String column, long value) {
				return false;
			}

			// Mode changes come through setAsInt, not here; the address takes any string,
			// including the "0" to "8" values of the address list.
			@Override
			public boolean setAsString(String column, String value) {
				if ( mValue != null ) {
					
					AHSoundSystemAmbient temp = this.mValue;
					
					if ( column != null ) {
						if (column.compareTo("title") == 0) {
							temp.title = value;
							return true;
					    } else if (column.compareTo("title_first_sound_source") == 0) {
							temp.getSourceAtIndex(0).title = value;
							return true;
					    } else if (column.compareTo("title_second_sound_source") == 0) {
							temp.getSourceAtIndex(1).title = value;
							return true;
						} else if (column.compareTo("title_third_sound_source") == 0) {
							temp.getSourceAtIndex(2).title = value;
							return true;
						} else if (column.compareTo("title_fourth_sound_source") == 0) {
							temp.getSourceAtIndex(3).title = value;
							return true;
						} else if (column.compareTo("address") == 0) {
							temp.address = value;
							return true;
					    } 
						return false;
					} else {
						return false;
					}
				} 
				return false;
			}

			@Override
			public boolean setAsByteArray(String column, byte[] value) {
				return false;
			}

			// Only On or Off are set, never Unknown, so once the box is set saveToDb adds or
			// removes the favorite row to match.
			@Override
			public boolean setAsBool(String column, boolean value) {
				if ( mValue != null ) {
					
					AHSoundSystemAmbient temp = this.mValue;
					
					if ( (column != null) && (column.compareTo("favorite") == 0)) {
						if ( value )
						{
							temp.favorite = Favorite.FavoriteOn;
						}
						else 
						{	
							temp.favorite = Favorite.FavoriteOff;
						}
						return true;
					} 

					return false;
				} 
				return false;
			}

			// value must be a valid ordinal, as the choice lists provide; values()[value] throws
			// ArrayIndexOutOfBoundsException for anything else, such as -1.
			@Override
			public boolean setAsInt(String column, int value) {
				if ( mValue != null ) {
					
					AHSoundSystemAmbient temp = this.mValue;
					
					if ( column != null ) {
						if (column.compareTo("mode") == 0 ) {
							temp.setMode(SoundSystemPlantMode.values()[value]);
							return true;
						} else if (column.compareTo("modality_first_sound_source") == 0) {
							temp.getSourceAtIndex(0).setMode(SoundSystemSourceMode.values()[value]);
							return true;
						} else if (column.compareTo("modality_second_sound_source") == 0) {
							temp.getSourceAtIndex(1).setMode(SoundSystemSourceMode.values()[value]);
							return true;
						} else if (column.compareTo("modality_third_sound_source") == 0) {
							temp.getSourceAtIndex(2).setMode(SoundSystemSourceMode.values()[value]);
							return true;
						} else if (column.compareTo("modality_fourth_sound_source") == 0) {
							temp.getSourceAtIndex(3).setMode(SoundSystemSourceMode.values()[value]);
							return true;
						}
						return false;
					} else {
						return false;
					}
				} 
				return false;
			}
			
			@Override
			public boolean setAsStringArray(String column, List<String> value) {
				return false;
			}

			@Override
			public boolean setAsIntArray(String column, List<Integer> value) {
				if (mValue != null) {
					AHSoundSystemAmbient temp = this.mValue;
					if ((column != null) && (column.compareTo("parent_oid") == 0)) {
						// The list passed in is stored as given. saveToDb works on a copy of it.
						temp.parentZone = value;
						return true;
					}
				}
				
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

			// Returns the very list object the ambient holds for "parent_oid", so changes to it by
			// the caller change the model.
			@Override
			public List<Integer> getAsIntArray(String column) {
				if (mValue != null) {
					AHSoundSystemAmbient temp = this.mValue;
					if ((column != null) && (column.compareTo("parent_oid") == 0)) {
						return temp.parentZone;
					}
				}
				
				return null;
			}

			@Override
			public List<String> getAsStringArray(String column) {
				return null;
			}
		};
	}

	/**
	 * saveMode is not read. Without an entry nothing is written and updateDone runs directly.
	 */
	@Override
	protected void doSaveAction(int saveMode) {
		if ( entry != null ) {
			// updateDone runs only when saveToDb succeeded, so a failed write keeps the screen open.
			if ( !entry.saveToDb() ) {
				return;
			}
		}
		
		updateDone();
	}
}
