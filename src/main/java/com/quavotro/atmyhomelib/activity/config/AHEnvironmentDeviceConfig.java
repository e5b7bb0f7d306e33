/*
 * Edits one environment device record. onActivityCreated loads the record by object id, or starts
 * a blank one, and fills an empty title from the "deviceTitle" argument. inflateUI then builds one
 * section of four text fields. The anonymous AHDeltaValue from initDeltaValue links those fields
 * to the record by column name: getAsString turns stored links into titles by looking up related
 * rows, setAsString changes only the title, and saveToDb updates or inserts. mLoadFailed is set
 * during loading and checked when saving.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHAutomation;
import com.quavotro.atmyhomelib.model.AHCam;
import com.quavotro.atmyhomelib.model.AHCommand;
import com.quavotro.atmyhomelib.model.AHEnergyMeter;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHScenario;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmbient;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmplifier;
import com.quavotro.atmyhomelib.model.AHSwitch;
import com.quavotro.atmyhomelib.model.AHThermoregulationExternalProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationSlaveProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationUnit;
import com.quavotro.atmyhomelib.model.AHThermoregulationZone;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AHEnvironmentDeviceConfig extends AHGeneralObjectConfig {
	
	/**
	 * Set in inflateUI from the views that inflateSectionWithField returns, cast to EditText; the
	 * field values themselves are read and written through entry by column name, not through these
	 * references.
	 */
	protected EditText mDeviceTypeView;
	protected EditText mDeviceEnvironmentView;
	protected EditText mDevicePageView;
	protected EditText mDeviceDescriptionView;

	// Set when the stored device cannot be read; saveToDb then refuses, so no duplicate is created.
	private boolean mLoadFailed = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLittleIcon(R.drawable.icon_amb);
		
		// entry has to be the device-specific AHDeltaValue before the finally block below calls
		// entry.setValue, and inflateUI passes this same entry to every section and field.
		initDeltaValue();
		
		AHEnvironmentDevice temp = null;
		try {
			// An object id of -1 skips the query, so temp stays null and the finally block
			// installs a new, unsaved AHEnvironmentDevice.
			if (getObjectId() != -1) {
				temp = (AHEnvironmentDevice) mActivity.getHelper().getEnvironmentDeviceDao().queryForId(getObjectId());
			}
		} catch (SQLException e) {
			mLoadFailed = true;
		} finally {
			// This is in finally so entry always gets a device, even when the query throws (that
			// one is never saved) or finds no row.
			if (temp == null) {
				temp = new AHEnvironmentDevice();
			}
			entry.setValue(temp);
			
			// The argument title is applied only when the device has no title of its own: a stored
			// "Kitchen" is kept, while a null or "" title is replaced with the argument.
			String tit = null;
			if (getArguments() != null) {
				tit = getArguments().getString("deviceTitle");
			}
			if (tit != null) {
				if (entry.getValue().title == null ) {
					entry.getValue().title = tit;
				} else if (entry.getValue().title.length() == 0) {
					entry.getValue().title = tit;
				}
			}
			
		}
		
		// Runs after entry holds its device, so every field built in inflateUI can read its value
		// through entry.
		inflate();
		inflateUI();
		
		
	}

	@Override
	public void inflateUI() {
		super.inflateUI();
		
		// The type, environment, page and description fields all go into this one section, in that
		// order.
		AHSection section2 = new AHSection(null, -1, false);
		AHGenericSectionLayout sec2 = inflateViewWithSection(section2, entry);
		mDeviceTypeView = (EditText) inflateSectionWithField(sec2, inflateDeviceType(), entry);
		mDeviceEnvironmentView = (EditText) inflateSectionWithField(sec2, inflateDeviceEnvironment(), entry);
		mDevicePageView = (EditText) inflateSectionWithField(sec2, inflateDevicePage(), entry);
		mDeviceDescriptionView = (EditText) inflateSectionWithField(sec2, inflateDeviceDescription(), entry);
		
		
	}

	
	/**
	 * getAsString answers the column "environment_oid" with the linked environment's title, not
	 * its numeric id.
	 */
	protected AHField inflateDeviceEnvironment() {
		AHField field = new AHField("environment_oid", AHFieldType.TEXT_VIEW, R.string.Environment);
		return field; 
	}
	
	/**
	 * getAsString has no branch for "page_device_type", so this field always reads null through
	 * entry; it carries R.string.Main as its hint.
	 */
	protected AHField inflateDevicePage() {
		AHField field = new AHField("page_device_type", AHFieldType.TEXT_VIEW, R.string.Page);
		field.hintRes = R.string.Main;
		return field; 
	}
	

	protected void initDeltaValue() {
		
		
		// mValue is the device passed to entry.setValue in onActivityCreated; every accessor below
		// checks it for null first.
		entry = new AHDeltaValue<AHEnvironmentDevice>(R.string.object, R.drawable.appamb_small_2x , false) {
			
			@Override
			public boolean saveToDb() {
				boolean ret;
				// With no value, or after a failed load, nothing is written and the method returns
				// false. updateDone is still called on this path, as it is on every other path
				// through the method.
				if (mValue != null && !mLoadFailed) {
					try {
						Dao<AHEnvironmentDevice, Integer> dao = mActivity.getHelper().getEnvironmentDeviceDao();
						// An update happens only when the id is set and the row still exists. A
						// device with id 7 whose row was deleted falls through to create, as does
						// a new device with a null id.
						if (mValue.id != null) {
							AHEnvironmentDevice sw = dao.queryForId(mValue.id);
							if (sw != null) {
								dao.update(mValue);
								updateDone();
								return true;
							} 
						}

						dao.create(mValue);
						ret = true;
						updateDone();
					} catch (SQLException e) {
						ret = false;
						updateDone();
					}
					
				} else {
					updateDone();
					ret = false;
				}
				return ret;
			}

			
			// This editor handles no array, byte or integer columns: every setter of that kind
			// returns false and every getter returns null.
			@Override
			public boolean setAsBoolArray(String column, List<Boolean> value) {
				return false;
			}

			@Override
			public boolean setAsLongArray(String column, List<Long> value) {
				return false;
			}

			@Override
			public boolean setAsByteArray(String column, byte[] value) {
				return false;
			}

			@Override
			public List<Integer> getAsIntArray(String column) {
				return null;
			}
			
			public boolean setAsIntArray(String column, List<Integer> value) {
				return false;
			}


			@Override
			public List<String> getAsStringArray(String column) {
				return null;
			}


			@Override
			public boolean setAsStringArray(String column, List<String> value) {
				return false;
			}


			@Override
			public byte[] getAsByteArray(String column) {
				return null;
			}

			// The value is ignored and false is returned for any column.
			@Override
			public boolean setAsInt(String column, int value) {
				if (mValue != null) {
					AHEnvironmentDevice temp = mValue;
				}
				return false;
			}


			
			@Override
			public String getAsString(String column) {
				String ret = null;
				if (mValue != null) {
					AHEnvironmentDevice temp = mValue;
					if (column != null) {
						// compareTo returning 0 means an exact, case-sensitive match, so "Title"
						// falls through and returns null.
						if (column.compareTo("title") == 0) {
							ret = temp.title;
						} else if (column.compareTo("environment_oid") == 0) {
							try {
								// A missing environment row or any exception from the lookup
								// leaves ret null, and the field shows no text.
								AHEnvironment env = (AHEnvironment) mActivity.getHelper().getEnvironmentDao().queryForId(mValue.environment_oid);
								if (env != null) {
									ret = env.title;
								}
							} catch (Exception e) {
							}
						} else if (column.compareTo("device_type") == 0) {
							// Only the first non-null link in this chain names the type. A device
							// with both automation_oid and light_oid set reads as Automation.
							if (mValue.automation_oid != null) {
								ret = getResources().getString(R.string.Automation);
							} else if (mValue.light_oid != null) {
								ret = getResources().getString(R.string.Light);
							} else if (mValue.soundsystem_ambient_oid != null) {
								ret = getResources().getString(R.string.Ambient);
							} else if (mValue.soundsystem_amplifier_oid != null) {
								ret = getResources().getString(R.string.Amplifier);
							} else if (mValue.cam_oid != null) {
								ret = getResources().getString(R.string.Cam);
							} else if (mValue.command_oid != null) {
								ret = getResources().getString(R.string.Command);
							} else if (mValue.scenario_oid != null) {
								ret = getResources().getString(R.string.Scenario);
							} else if (mValue.thermoregulation_external_probe_oid != null) {
								ret = getResources().getString(R.string.ExternalProbe);
							} else if (mValue.thermoregulation_slave_probe_oid != null) {
								ret = getResources().getString(R.string.UncontrolledZone);
							} else if (mValue.thermoregulation_unit_oid != null) {
								ret = getResources().getString(R.string.Unit);
							} else if (mValue.energy_meter_oid != null) {
								ret = getResources().getString(R.string.Energy);
							}
						} else if (column.compareTo("description_device_type") == 0) {
							try {
								if (mValue.automation_oid != null) {
									AHAutomation autm = (AHAutomation) mActivity.getHelper().getAutomationDao().queryForId(mValue.automation_oid);
									if (autm != null) {
										ret = autm.title;
									}
								} else if (mValue.light_oid != null) {
									AHSwitch sw = (AHSwitch) mActivity.getHelper().getSwitchDao().queryForId(mValue.light_oid);
									if (sw != null) {
										ret = sw.title;
									}
								} else if (mValue.cam_oid != null) {
									AHCam cam = (AHCam) mActivity.getHelper().getCamDao().queryForId(mValue.cam_oid);
									if (cam != null) {
										ret = cam.title;
									}
								} else if (mValue.command_oid != null) {
									AHCommand command = (AHCommand) mActivity.getHelper().getCommandDao().queryForId(mValue.command_oid);
									if (command != null) {
										ret = command.title;
									}
								} else if (mValue.scenario_oid != null) {
									AHScenario sc = (AHScenario) mActivity.getHelper().getScenarioDao().queryForId(mValue.scenario_oid);
									if (sc != null) {
										ret = sc.title;
									}
								} else if (mValue.soundsystem_ambient_oid != null) {
									AHSoundSystemAmbient sc = (AHSoundSystemAmbient) mActivity.getHelper().getSoundsystemAmbientDao().queryForId(mValue.soundsystem_ambient_oid);
									if (sc != null) {
										ret = sc.title;
									}
								} else if (mValue.soundsystem_amplifier_oid != null) {
									AHSoundSystemAmplifier sc = (AHSoundSystemAmplifier) mActivity.getHelper().getSoundsystemAmplifierDao().queryForId(mValue.soundsystem_amplifier_oid);
									if (sc != null) {
										ret = sc.title;
									}
								} else if (mValue.thermoregulation_external_probe_oid != null) {
									AHThermoregulationExternalProbe sc = (AHThermoregulationExternalProbe) mActivity.getHelper().getThermoregulationExternalProbeDao().queryForId(mValue.thermoregulation_external_probe_oid);
									if (sc != null) {
										ret = sc.title;
									}
								} else if (mValue.thermoregulation_slave_probe_oid != null) {
									AHThermoregulationSlaveProbe sc = (AHThermoregulationSlaveProbe) mActivity.getHelper().getThermoregulationSlaveProbeDao().queryForId(mValue.thermoregulation_slave_probe_oid);
									if (sc != null) {
										ret = sc.title;
									}
								} else if (mValue.thermoregulation_unit_oid != null) {
									AHThermoregulationUnit sc = (AHThermoregulationUnit) mActivity.getHelper().getThermoregulationUnitDao().queryForId(mValue.thermoregulation_unit_oid);
									if (sc != null) {
										ret = sc.title;
									}
								} else if (mValue.thermoregulation_zone_oid != null) {
									AHThermoregulationZone sc = (AHThermoregulationZone) mActivity.getHelper().getThermoregulationZoneDao().queryForId(mValue.thermoregulation_zone_oid);
									if (sc != null) {
										ret = sc.title;
									}
								} else if (mValue.energy_meter_oid != null) {
									AHEnergyMeter sc = (AHEnergyMeter) mActivity.getHelper().getEnergyMeterDao().queryForId(mValue.energy_meter_oid);
									if (sc != null) {
										ret = sc.title;
									}
								}
							} catch (Exception e) {
							}
						}
					}


				}
				return ret;
			}
			@Override
			public boolean setAsString(String column, String value) {
				boolean changed = false;
				if (mValue != null) {
					AHEnvironmentDevice temp = mValue;
					if (column != null) {
						// Only "title" is writable. It reports a change whenever that column is
						// set, even if the new value equals the old one or is null; any other
						// column returns false.
						if (column.compareTo("title") == 0) {
							temp.title = value;
							changed = true;
						}
					}
				}
				return changed;
			}

			// Nothing is stored; the passed value is returned as is.
			@Override
			public boolean setAsBool(String column, boolean value) {
				boolean ret = value;
				if (mValue != null) {
					AHEnvironmentDevice temp = mValue;
				}
				return ret;
			}

			// The numeric and boolean getters store nothing and return fixed defaults: -1 for int
			// and long, false for boolean.
			@Override
			public int getAsInt(String column) {
				int ret = -1;
				if (mValue != null) {
					AHEnvironmentDevice temp = mValue;
				}
				return ret;
			}
			@Override
			public long getAsLong(String column) {
				long ret = -1;
				if (mValue != null) {
					AHEnvironmentDevice temp = mValue;
				}
				return ret;
			}
			@Override
			public boolean getAsBool(String column) {
				boolean ret = false;
				if (mValue != null) {
					AHEnvironmentDevice temp = mValue;
				}
				return ret;
			}

			// Nothing is stored, and false is returned for any column.
			@Override
			public boolean setAsLong(String column, long value) {
				boolean ret = false;
				if (mValue != null) {
					AHEnvironmentDevice temp = mValue;
				}
				return ret;
			}
			
		};

		
	}

	
}
