/*
 * Shows one level of the home's zone tree. Child zones form one section, and inside a zone the
 * devices linked to it form a second section. Each link is an AHEnvironmentDevice row that pairs
 * the zone's id (environment_oid) with one object's id in a type-specific column. In edit mode the
 * Add menu goes from picking a type, to collecting the objects of that type not yet linked here
 * (kept in insertableObject), to either a pick list that writes a new link row or a config
 * fragment that creates a new object. getZoneId() being null means the top level throughout, where
 * only zones are listed and only zones can be added. fillList rebuilds both sections from the
 * database; the context menu edits or deletes either kind of row and then calls it again.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.config.AHAutomationConfig;
import com.quavotro.atmyhomelib.activity.config.AHCamConfig;
import com.quavotro.atmyhomelib.activity.config.AHCommandConfig;
import com.quavotro.atmyhomelib.activity.config.AHEnvironmentConfig;
import com.quavotro.atmyhomelib.activity.config.AHEnvironmentDeviceConfig;
import com.quavotro.atmyhomelib.activity.config.AHScenarioConfig;
import com.quavotro.atmyhomelib.activity.config.AHSoundAmplifierConfig;
import com.quavotro.atmyhomelib.activity.config.AHSwitchConfig;
import com.quavotro.atmyhomelib.activity.config.AHThermoregulationExternalProbeConfig;
import com.quavotro.atmyhomelib.activity.config.AHThermoregulationSlaveProbeConfig;
import com.quavotro.atmyhomelib.adapter.AHAddExistingObjectAdapter;
import com.quavotro.atmyhomelib.adapter.AHCreateObjectAdapter;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHAutomation;
import com.quavotro.atmyhomelib.model.AHCam;
import com.quavotro.atmyhomelib.model.AHCommand;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEnergyMeter;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHScenario;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmbient;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmplifier;
import com.quavotro.atmyhomelib.model.AHSwitch;
import com.quavotro.atmyhomelib.model.AHThermoregulationExternalProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationSlaveProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationUnit;
import com.quavotro.atmyhomelib.model.AHThermoregulationZone;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Zone screen on top of AHGeneralObjectActivity. It uses the inherited mActivity, adapter,
 * listView, editMode and getZoneId(), and adds only zone and device-link behavior.
 */
public class AHZoneActivity extends AHGeneralObjectActivity {
	
	/**
	 * Type codes stored in AHDictionary.id when the Add list is built. They are matched with == in
	 * every handler, so each code must stay distinct for the menu, the existing-object dialog and
	 * the creation form to agree.
	 */
	private static int LIGHT = 0;
	private static int AUTOMATION = 1;
	private static int COMMAND = 2;
	private static int SCENARIO = 3;
	private static int SOUND_SYSTEM_AMPLIFIER = 5;
	private static int CAMERA = 6;
	private static int EXTERNAL_PROBE = 7;
	private static int SLAVE_PROBE = 8;
	private static int CONTROLLED_ZONE = 9;
	private static int UNIT = 10;
	private static int ENERGY_METER = 11;
	
	/**
	 * Objects of the last picked type that are not linked to the current zone. The type click
	 * handler clears and refills it, and the same list instance is handed to addExistingObject.
	 */
	final List<AHObjectEntity> insertableObject = new ArrayList<AHObjectEntity>();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Marks this screen as the zone list and sets the header text and small icon before the
		// list is filled.
		type = Type.Zones;
		setTitle(R.string.Zones);
		setLittleIcon(R.drawable.appamb_small);
		
		// The plant title row shows only for a licensed app or the limited edition. Otherwise it
		// is GONE, so it takes no layout space.
		if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.appType() == AHMainActivity.AppType.LimitedEdition) {
			mActivity.plantTitle().setVisibility(View.VISIBLE);
		} else {
			mActivity.plantTitle().setVisibility(View.GONE);					
		}
		
		try {
			// Inside a zone the path row shows the chain of parent zones. At the top level it is
			// hidden.
			if (getZoneId() != null) {
				mActivity.pathTitle().setVisibility(View.VISIBLE);
				
				Dao<AHEnvironment, Integer> envDao = mActivity.getHelper().getEnvironmentDao();
				
				Integer id = getZoneId();
				String path = new String();
				// The path starts with the current zone's own title, and parents are added in
				// front of it.
				path += envDao.queryForId(id).title;
				
				// Each pass moves id to the parent and puts "parent title \ " in front, so the
				// root ends up leftmost. Example: Kitchen, whose parent is Ground Floor, whose
				// parent is House with a null parent_oid, gives "Kitchen", then "Ground Floor \
				// Kitchen", then "House \ Ground Floor \ Kitchen", and the loop stops. Every level
				// reads the row again through queryForId.
				while (envDao.queryForId(id).parent_oid != null) {
					id = envDao.queryForId(id).parent_oid;
					path = new StringBuffer(path).insert(0, envDao.queryForId(id).title + " \\ ").toString();
				}
								
				mActivity.pathTitle().setText(path);
			} else {
				// INVISIBLE keeps the row's space, unlike the GONE used for the plant title, so
				// the header height is the same at the top level.
				mActivity.pathTitle().setVisibility(View.INVISIBLE);
			}
		} catch (SQLException e) {
			
		}	
		// initMain runs only after the header is set. A SQLException from it is caught and not
		// rethrown, so creation still completes.
		try { initMain(); } catch (SQLException e) { }
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Menus exist only in edit mode. The object menu is added only inside a zone, because
		// every link row needs a zone id, so the top level offers adding zones alone.
		if (editMode) {			
			inflater.inflate(R.menu.option_menu_zone, menu);
			if (getZoneId() != null) {
				
			    inflater.inflate(R.menu.option_menu_zone_object, menu);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Adding a zone passes the current zone id under "zoneId" when there is one. At the top
		// level the bundle goes out empty.
		if (item.getItemId() == R.id.addZone) {
			Bundle bundle = new Bundle();
			if (getZoneId() != null) {
				bundle.putInt("zoneId", getZoneId());
			}
			
			mActivity.pushFragment(new AHEnvironmentConfig(), bundle);
		} else if (item.getItemId() == R.id.addObject) {
			
			// Builds the type list in the order it will be displayed. Each entry's id is one of
			// the type codes, and resId is its icon.
			List<AHDictionary> items = new ArrayList<AHDictionary>();
			
			AHDictionary d = new AHDictionary(getString(R.string.Automation));
			d.id = AUTOMATION;
			d.resId = R.drawable.appmov_small_black;
			items.add(d);
			
			d = new AHDictionary(getString(R.string.Command));
			d.id = COMMAND;
			d.resId = R.drawable.appcustom_small_black;
			items.add(d);
			
			d = new AHDictionary(getString(R.string.Light));
			d.id = LIGHT;
			d.resId = R.drawable.appillum_small_black;
			items.add(d);
			
			d = new AHDictionary(getString(R.string.Scenario));
			d.id = SCENARIO;
			d.resId = R.drawable.appscen_small_black;
			items.add(d);			
			
			d = new AHDictionary(getString(R.string.Cam));
			d.id = CAMERA;
			d.resId = R.drawable.apptelec_small_black;
			items.add(d);	
			
			d = new AHDictionary(getString(R.string.Amplifier));
			d.id = SOUND_SYSTEM_AMPLIFIER;
			d.resId = R.drawable.appsamp_small_black;
			items.add(d);
			
			// Units and controlled zones are offered only when a thermoregulation plant row exists
			// and at least one object of that kind is still unlinked here. The two checks are
			// independent, so either entry can appear alone.
			if (existsHeatingPlant()) {
				if (enableAddExistingUnitForCurrentZone()) {
					d = new AHDictionary(getString(R.string.Unit));
					d.id = UNIT;
					d.resId = R.drawable.appcentr_small_black;
					items.add(d);
				}
				
				if (enableAddExistingZoneForCurrentZone()) {
					d = new AHDictionary(getString(R.string.Zone));
					d.id = CONTROLLED_ZONE;
					d.resId = R.drawable.appzona_small_black;
					items.add(d);	
				}
			}
			
			d = new AHDictionary(getString(R.string.ExternalProbe));
			d.id = EXTERNAL_PROBE;
			d.resId = R.drawable.appsest_small_black;
			items.add(d);
			
	    	d = new AHDictionary(getString(R.string.UncontrolledZone));
			d.id = SLAVE_PROBE;
			d.resId = R.drawable.appzonc_small_black;
			items.add(d);
			
			d = new AHDictionary(getString(R.string.EnergyMeter));
			d.id = ENERGY_METER;
			d.resId = R.drawable.appenergy_small_black;
			items.add(d);
		
			// The type list uses AHCreateObjectAdapter inside the shared select_dialog layout. The
			// listener below reads entries back from this same adapter.
			final ListAdapter adapter = new AHCreateObjectAdapter(getContext(), items);
				
	    	final Dialog dialog = new Dialog(getContext());
			dialog.setContentView(R.layout.select_dialog);
			
			ListView ls = (ListView) dialog.findViewById(R.id.selectListView);
			ls.setSmoothScrollbarEnabled(false);
			ls.setFastScrollEnabled(true);
			
			ls.setAdapter(adapter);
			
			// The title is wrapped in a span covering its full length so it renders white.
			Spannable title = new SpannableString(getString(R.string.addObject));
			title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), 0);		
			dialog.setTitle(title);
			
			// Runs when a type is tapped. It closes the type dialog first, then decides between
			// the pick list, the creation form or the existing-or-new choice.
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					dialog.dismiss();
					try {
						// position is copied into a final local because the nested choice listener
						// below needs it after this method returns.
						final int pos = position;
						// A ClassCastException here is caught at the bottom of this handler, and
						// nothing else happens for that tap.
						final AHDictionary dic = (AHDictionary) adapter.getItem(position);
						final Dao<AHEnvironmentDevice, Integer> envDevDao = mActivity.getHelper().getEnvironmentDeviceDao();
						QueryBuilder<AHEnvironmentDevice, Integer> bd = envDevDao.queryBuilder();
						
						// Cleared first so objects gathered for an earlier pick never mix with
						// this type's results.
						insertableObject.clear();
						
						// Every type branch follows the same pattern. It loads all objects of the
						// type (title and oid only) sorted by sort then oid, and for each one
						// queries link rows matching its id and this zone. Objects with no such
						// row are kept. Example: switches 1, 2 and 3 with only 2 linked here leave
						// [1, 3] in insertableObject.
						if (dic.id == LIGHT) {
							Dao<AHSwitch, Integer> switchDao = mActivity.getHelper().getSwitchDao();
							QueryBuilder<AHSwitch, Integer> builder = switchDao.queryBuilder();				
							// title and oid are enough for the pick list to show a name and for
							// addExistingObject to copy the id into the link row.
							List<AHSwitch> switchs = builder.selectColumns("title", "oid").orderBy("sort", true).orderBy("oid", true).query();					
							for (int i = 0; i < switchs.size(); ++i){
								AHSwitch sw = switchs.get(i);
								List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").orderBy("sort", true).orderBy("oid", true).where().eq("light_oid", sw.id).and().eq("environment_oid", getZoneId()).query();
								if (environmentDevices.size() == 0) {
									insertableObject.add(sw);	
								}		
							}					
							// When no unlinked object remains, including when none exist at all,
							// the existing-or-new question is skipped and the creation form opens
							// directly.
							if (insertableObject.size() == 0) {
								addNewObject(dic);
								return;
							}
						} else if (dic.id == AUTOMATION) {
							Dao<AHAutomation, Integer> automationDao = mActivity.getHelper().getAutomationDao();
							QueryBuilder<AHAutomation, Integer> builder = automationDao.queryBuilder();				
							List<AHAutomation> automations = builder.selectColumns("title", "oid").orderBy("sort", true).orderBy("oid", true).query();					
							for (int i = 0; i < automations.size(); ++i){
								AHAutomation aut = automations.get(i);
								List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").orderBy("sort", true).orderBy("oid", true).where().eq("automation_oid", aut.id).and().eq("environment_oid", getZoneId()).query();
								if (environmentDevices.size() == 0) {
									insertableObject.add(aut);	
								}		
							}					
							if (insertableObject.size() == 0) {
								addNewObject(dic);
								return;
							}
						} else if (dic.id == SCENARIO) {
							Dao<AHScenario, Integer> scenarioDao = mActivity.getHelper().getScenarioDao();
							QueryBuilder<AHScenario, Integer> builder = scenarioDao.queryBuilder();				
							List<AHScenario> scenarios = builder.selectColumns("title", "oid").orderBy("sort", true).orderBy("oid", true).query();					
							for (int i = 0; i < scenarios.size(); ++i){
								AHScenario scen = scenarios.get(i);
								List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").orderBy("sort", true).orderBy("oid", true).where().eq("scenario_oid", scen.id).and().eq("environment_oid", getZoneId()).query();
								if (environmentDevices.size() == 0) {
									insertableObject.add(scen);	
								}		
							}					
							if (insertableObject.size() == 0) {
								addNewObject(dic);
								return;
							}
						} else if (dic.id == COMMAND) {
							Dao<AHCommand, Integer> commandDao = mActivity.getHelper().getCommandDao();
							QueryBuilder<AHCommand, Integer> builder = commandDao.queryBuilder();				
							List<AHCommand> commands = builder.selectColumns("title", "oid").orderBy("sort", true).orderBy("oid", true).query();					
							for (int i = 0; i < commands.size(); ++i){
								AHCommand command = commands.get(i);
								List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").orderBy("sort", true).orderBy("oid", true).where().eq("command_oid", command.id).and().eq("environment_oid", getZoneId()).query();
								if (environmentDevices.size() == 0) {
									insertableObject.add(command);	
								}		
							}					
							if (insertableObject.size() == 0) {
								addNewObject(dic);
								return;
							}
						} else if (dic.id == SOUND_SYSTEM_AMPLIFIER) {
							Dao<AHSoundSystemAmplifier, Integer> amplifierDao = mActivity.getHelper().getSoundsystemAmplifierDao();
							QueryBuilder<AHSoundSystemAmplifier, Integer> builder = amplifierDao.queryBuilder();				
							List<AHSoundSystemAmplifier> amplifiers = builder.selectColumns("title", "oid").orderBy("sort", true).orderBy("oid", true).query();					
							for (int i = 0; i < amplifiers.size(); ++i){
								AHSoundSystemAmplifier ampl = amplifiers.get(i);
								List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").orderBy("sort", true).orderBy("oid", true).where().eq("soundsystem_amplifier_oid", ampl.id).and().eq("environment_oid", getZoneId()).query();
								if (environmentDevices.size() == 0) {
									insertableObject.add(ampl);	
								}		
							}					
							if (insertableObject.size() == 0) {
								addNewObject(dic);
								return;
							}
						} else if (dic.id == CAMERA) {
							Dao<AHCam, Integer> camDao = mActivity.getHelper().getCamDao();
							QueryBuilder<AHCam, Integer> builder = camDao.queryBuilder();				
							List<AHCam> cams = builder.selectColumns("title", "oid").orderBy("sort", true).orderBy("oid", true).query();					
							for (int i = 0; i < cams.size(); ++i){
								AHCam cam = cams.get(i);
								List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").orderBy("sort", true).orderBy("oid", true).where().eq("cam_oid", cam.id).and().eq("environment_oid", getZoneId()).query();
								if (environmentDevices.size() == 0) {
									insertableObject.add(cam);	
								}		
							}					
							if (insertableObject.size() == 0) {
								addNewObject(dic);
								return;
							}
						} else if (dic.id == EXTERNAL_PROBE) {
							Dao<AHThermoregulationExternalProbe, Integer> externalProbeDao = mActivity.getHelper().getThermoregulationExternalProbeDao();
							QueryBuilder<AHThermoregulationExternalProbe, Integer> builder = externalProbeDao.queryBuilder();				
							List<AHThermoregulationExternalProbe> probes = builder.selectColumns("title", "oid").orderBy("sort", true).orderBy("oid", true).query();					
							for (int i = 0; i < probes.size(); ++i){
								AHThermoregulationExternalProbe probe = probes.get(i);
								List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").orderBy("sort", true).orderBy("oid", true).where().eq("thermoregulation_external_probe_oid", probe.id).and().eq("environment_oid", getZoneId()).query();
								if (environmentDevices.size() == 0) {
									insertableObject.add(probe);	
								}		
							}					
							if (insertableObject.size() == 0) {
								addNewObject(dic);
								return;
							}
						} else if (dic.id == SLAVE_PROBE) {
							Dao<AHThermoregulationSlaveProbe, Integer> slaveProbeDao = mActivity.getHelper().getThermoregulationSlaveProbeDao();
							QueryBuilder<AHThermoregulationSlaveProbe, Integer> builder = slaveProbeDao.queryBuilder();				
							List<AHThermoregulationSlaveProbe> probes = builder.selectColumns("title", "oid").orderBy("sort", true).orderBy("oid", true).query();					
							for (int i = 0; i < probes.size(); ++i){
								AHThermoregulationSlaveProbe probe = probes.get(i);
								List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").orderBy("sort", true).orderBy("oid", true).where().eq("thermoregulation_slave_probe_oid", probe.id).and().eq("environment_oid", getZoneId()).query();
								if (environmentDevices.size() == 0) {
									insertableObject.add(probe);	
								}		
							}					
							if (insertableObject.size() == 0) {
								addNewObject(dic);
								return;
							}
						} else if (dic.id == UNIT) {
							Dao<AHThermoregulationUnit, Integer> unitDao = mActivity.getHelper().getThermoregulationUnitDao();
							QueryBuilder<AHThermoregulationUnit, Integer> builder = unitDao.queryBuilder();				
							List<AHThermoregulationUnit> units = builder.selectColumns("title", "oid").orderBy("sort", true).orderBy("oid", true).query();					
							// Units cannot be created from here, so only the pick list of unlinked
							// units is offered, and nothing opens when there are none. There is no
							// "existing or new" choice for this type.
							for (int i = 0; i < units.size(); ++i){
								AHThermoregulationUnit probe = units.get(i);
								// Matched on thermoregulation_unit_oid. The menu entry appeared
								// only if enableAddExistingUnitForCurrentZone found an unlinked
								// unit, so this list is normally non-empty here.
								List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").orderBy("sort", true).orderBy("oid", true).where().eq("thermoregulation_unit_oid", probe.id).and().eq("environment_oid", getZoneId()).query();
								if (environmentDevices.size() == 0) {
									insertableObject.add(probe);
								}		
							}
							if (insertableObject.size() != 0) {
								addExistingObject(dic, insertableObject);
							}
							return;
						} else if (dic.id == CONTROLLED_ZONE) {
							Dao<AHThermoregulationZone, Integer> zoneDao = mActivity.getHelper().getThermoregulationZoneDao();
							QueryBuilder<AHThermoregulationZone, Integer> builder = zoneDao.queryBuilder();				
							List<AHThermoregulationZone> zones = builder.selectColumns("title", "oid").orderBy("sort", true).orderBy("oid", true).query();					
							for (int i = 0; i < zones.size(); ++i){
								AHThermoregulationZone probe = zones.get(i);
								// Matched on thermoregulation_zone_oid. It is gated in the menu
								// the same way as units, by enableAddExistingZoneForCurrentZone.
								List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").orderBy("sort", true).orderBy("oid", true).where().eq("thermoregulation_zone_oid", probe.id).and().eq("environment_oid", getZoneId()).query();
								if (environmentDevices.size() == 0) {
									insertableObject.add(probe);
								}		
							}
							// Controlled zones cannot be created from here either: all unlinked
							// ones are offered, and nothing opens when there are none.
							if (insertableObject.size() != 0) {
								addExistingObject(dic, insertableObject);
							}
							return;
						} else if (dic.id == ENERGY_METER) {
							Dao<AHEnergyMeter, Integer> zoneDao = mActivity.getHelper().getEnergyMeterDao();
							QueryBuilder<AHEnergyMeter, Integer> builder = zoneDao.queryBuilder();				
							List<AHEnergyMeter> zones = builder.selectColumns("title", "oid").orderBy("sort", true).orderBy("oid", true).query();					
							for (int i = 0; i < zones.size(); ++i){
								AHEnergyMeter probe = zones.get(i);
								// Matched on energy_meter_oid. The menu lists energy meters
								// without any check, so when every meter is already linked the tap
								// just closes the type dialog.
								List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").orderBy("sort", true).orderBy("oid", true).where().eq("energy_meter_oid", probe.id).and().eq("environment_oid", getZoneId()).query();
								if (environmentDevices.size() == 0) {
									insertableObject.add(probe);
								}		
							}
							// Energy meters cannot be created from here, so only the pick list of
							// unlinked meters is offered, and nothing opens when there are none.
							if (insertableObject.size() != 0) {
								addExistingObject(dic, insertableObject);
							}
							return;
						}
						
						// Reached only by lights, automations, scenarios, commands, amplifiers,
						// cameras and both probe types when at least one object is unlinked. The
						// user then chooses between linking an existing object and creating a new
						// one.
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						if (dic.id == CONTROLLED_ZONE || dic.id == UNIT) {
							
						} else {
							// Index 0 of the environment_list array opens the pick list built
							// above, index 1 opens the creation form, and any other index does
							// nothing. The type is read again from the adapter through the
							// captured pos.
							builder.setItems(R.array.environment_list, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									// The instanceof test keeps a non-AHDictionary entry from
									// reaching the cast. The catch below covers a cast that fails
									// anyway.
									boolean z = adapter.getItem(pos) instanceof AHDictionary;
									try {
										if (z) {
											final AHDictionary dic = (AHDictionary) adapter.getItem(pos);
											
											switch (item) {
												case 0:
													addExistingObject(dic, insertableObject);
													break;
												case 1:
													addNewObject(dic);
													break;
												default:
													break;
											}
										}
									} catch (ClassCastException e) {

									}
								}
							});
						}
						
						// The title is "Add" plus the type's localized name, joined by a single
						// space.
						AlertDialog alert = builder.create();
						
						if (dic.id == LIGHT) {
							alert.setTitle(getString(R.string.Add) + " " + getString(R.string.Light));
						} else if (dic.id == AUTOMATION) {
							alert.setTitle(getString(R.string.Add) + " " + getString(R.string.Automation));
						} else if (dic.id == SCENARIO) {
							alert.setTitle(getString(R.string.Add) + " " + getString(R.string.Scenario));
						} else if (dic.id == COMMAND) {
							alert.setTitle(getString(R.string.Add) + " " + getString(R.string.Command));
						} else if (dic.id == SOUND_SYSTEM_AMPLIFIER) {
							alert.setTitle(getString(R.string.Add) + " " + getString(R.string.Amplifier));
						} else if (dic.id == CAMERA) {
							alert.setTitle(getString(R.string.Add) + " " + getString(R.string.Cam));
						} else if (dic.id == EXTERNAL_PROBE) {
							alert.setTitle(getString(R.string.Add) + " " + getString(R.string.ExternalProbe));
						} else if (dic.id == SLAVE_PROBE) {
							alert.setTitle(getString(R.string.Add) + " " + getString(R.string.UncontrolledZone));
						} else if (dic.id == ENERGY_METER) {
							alert.setTitle(getString(R.string.Add) + " " + getString(R.string.EnergyMeter));
						}
						
						// The choice dialog shows only after its title is set. The branches taken
						// earlier never reach this point.
						alert.show();	
					} catch (SQLException e) {
						
					} catch (ClassCastException e) {
						
					}
				}
			});
			
			// Only the type dialog is shown here. All database work waits for the listener above.
			dialog.show();
		}
		// Returns true for every menu item, including ones not handled here, so the selection
		// counts as consumed.
		return true;
	}
	
	/**
	 * Looks up sound-system ambients whose mode column holds the ordinal of
	 * SoundSystemPlantModeMono and checks only the first one returned. The result is true only
	 * when that ambient already has a link row for the current zone. It is false when no mono
	 * ambient exists or when a SQLException occurs.
	 */
	protected boolean canAddOnlyMonoChannelAmbientAndExisting() {
		boolean z = false;
		try {
			Dao<AHSoundSystemAmbient, Integer> dao = mActivity.getHelper().getSoundsystemAmbientDao();
			QueryBuilder<AHSoundSystemAmbient, Integer> qb = dao.queryBuilder();
			// mode is compared by enum ordinal, so reordering SoundSystemPlantMode changes which
			// rows match.
			PreparedQuery<AHSoundSystemAmbient> st = qb.selectColumns("title").where().eq("mode", AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMono.ordinal()).prepare();
			List<AHSoundSystemAmbient> amb = dao.query(st);
			int res = amb.size();
			if (res > 0) {
				Dao<AHEnvironmentDevice, Integer> envDevDao = mActivity.getHelper().getEnvironmentDeviceDao();
				QueryBuilder<AHEnvironmentDevice, Integer> bd = envDevDao.queryBuilder();
				List<AHEnvironmentDevice> environmentDevices = new ArrayList<AHEnvironmentDevice>();
				environmentDevices.clear();	
				
				AHSoundSystemAmbient ambient = amb.get(0);
				// The ternary maps "no link row" to false and "at least one link row" to true.
				z = bd.selectColumns("environment_oid").where().eq("soundsystem_ambient_oid", ambient.id).and().eq("environment_oid", getZoneId()).query().size() == 0 ? false : true;
			}
		} catch (SQLException e) {
			
		}
		
		return z;
	}
	
	/**
	 * True when the thermoregulation plant table has any row. All rows are loaded just to test for
	 * emptiness, and a SQLException leaves the result false.
	 */
	private boolean existsHeatingPlant() {
		boolean z = false;
		try {
			List<AHThermoregulationPlant> plants = mActivity.getHelper().getThermoregulationPlantDao().queryForAll();
			if (!plants.isEmpty()) {		     		    
				z = true;
			}
		} catch (SQLException e) {
			
		} 
		return z;
	}
	
	/**
	 * Counts the units already linked to the current zone and reports whether any unit is left to
	 * link. Example: 3 units with 2 linked gives 3 > 2, so true. With no units at all, 0 > 0 gives
	 * false, and a SQLException also gives false.
	 */
	private boolean enableAddExistingUnitForCurrentZone() {
		try {
			Dao<AHThermoregulationUnit, Integer> unitDao = mActivity.getHelper().getThermoregulationUnitDao();
			QueryBuilder<AHThermoregulationUnit, Integer> builder = unitDao.queryBuilder();				
			List<AHThermoregulationUnit> units = builder.selectColumns("title", "oid").query();					
			
			final Dao<AHEnvironmentDevice, Integer> envDevDao = mActivity.getHelper().getEnvironmentDeviceDao();
			QueryBuilder<AHEnvironmentDevice, Integer> bd = envDevDao.queryBuilder(); 
			
			int ex = 0;
			
			for (int i = 0; i < units.size(); ++i){
				AHThermoregulationUnit unit = units.get(i);
				List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").where().eq("thermoregulation_unit_oid", unit.id).and().eq("environment_oid", getZoneId()).query();
				if (environmentDevices.size() != 0) {
					ex++;
				}
			}
			
			if (units.size() > ex) {				
				return true;
			}		
		} catch (SQLException e) {
			
		}		
		return false;
	}
	
	/**
	 * Same count as for units, applied to thermoregulation zones and their
	 * thermoregulation_zone_oid links.
	 */
	private boolean enableAddExistingZoneForCurrentZone() {
		try {
			Dao<AHThermoregulationZone, Integer> unitDao = mActivity.getHelper().getThermoregulationZoneDao();
			QueryBuilder<AHThermoregulationZone, Integer> builder = unitDao.queryBuilder();				
			List<AHThermoregulationZone> zones = builder.selectColumns("title", "oid").query();					
						
			final Dao<AHEnvironmentDevice, Integer> envDevDao = mActivity.getHelper().getEnvironmentDeviceDao();
			QueryBuilder<AHEnvironmentDevice, Integer> bd = envDevDao.queryBuilder(); 
			
			int ex = 0;
			
			for (int i = 0; i < zones.size(); ++i){
				AHThermoregulationZone zone = zones.get(i);
				List<AHEnvironmentDevice> environmentDevices = bd.selectColumns("environment_oid").where().eq("thermoregulation_zone_oid", zone.id).and().eq("environment_oid", getZoneId()).query();
				if (environmentDevices.size() != 0) {
					ex++;
				}
			}
			
			if (zones.size() > ex) {
				return true;
			}		
		} catch (SQLException e) {
			
		}		
		return false;
	}
	
	/**
	 * Shows the given objects in a pick list. Tapping one inserts an AHEnvironmentDevice row
	 * linking it to the current zone. dic.id picks the branch, and so the foreign-key column that
	 * gets set. A code with no branch gets no click listener, so its taps do nothing.
	 */
	void addExistingObject(final AHDictionary dic, final List<AHObjectEntity> objects) { 
		
		// The list shows exactly the objects passed in, which the type click handler filtered to
		// unlinked ones.
		final ListAdapter adapter = new AHAddExistingObjectAdapter(getContext(), objects);
		
    	final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.select_dialog);
		
		ListView ls = (ListView) dialog.findViewById(R.id.selectListView);
		ls.setSmoothScrollbarEnabled(false);
		ls.setFastScrollEnabled(true);

		ls.setAdapter(adapter);
		
		// Same white-title treatment as the type dialog, using the addExisting string.
		Spannable title = new SpannableString(getString(R.string.addExisting));
		title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), 0);
		dialog.setTitle(title);
		// In every branch the instanceof test wraps the whole try, so the finally (dismiss and
		// onResume) runs only for an entry of the expected type. Any other entry leaves the dialog
		// open.
		if (dic.id == LIGHT) {
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (adapter.getItem(position) instanceof AHSwitch) {	
						try {		
							AHSwitch sw = (AHSwitch) adapter.getItem(position);
							Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							// Only the light column and the zone id are set. The other foreign
							// keys stay at their defaults in the new row.
							ed.light_oid = sw.id;
							ed.environment_oid = getZoneId();
							// create inserts the link row. The finally then closes the dialog and
							// calls onResume directly, whether or not the insert succeeded.
							envDao.create(ed);
						} catch (ClassCastException e) {

						} catch (SQLException e) {
							
						} finally {
							dialog.dismiss();
							onResume();	
						}	
					}
				}
			});
		} else if (dic.id == AUTOMATION) {
			// Automation branch: same flow as lights, writing automation_oid.
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (adapter.getItem(position) instanceof AHAutomation) {	
						try {		
							AHAutomation aut = (AHAutomation) adapter.getItem(position);
							Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.automation_oid = aut.id;
							ed.environment_oid = getZoneId();
							envDao.create(ed);
						} catch (ClassCastException e) {

						} catch (SQLException e) {
							
						} finally {
							dialog.dismiss();
							onResume();	
						}	
					}
				}
			});
		} else if (dic.id == COMMAND) {
			// Command branch: same flow, writing command_oid.
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (adapter.getItem(position) instanceof AHCommand) {	
						try {		
							AHCommand comm = (AHCommand) adapter.getItem(position);
							Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.command_oid = comm.id;
							ed.environment_oid = getZoneId();
							envDao.create(ed);
						} catch (ClassCastException e) {

						} catch (SQLException e) {
							
						} finally {
							dialog.dismiss();
							onResume();	
						}	
					}
				}
			});
		} else if (dic.id == SCENARIO) {
			// Scenario branch: same flow, writing scenario_oid.
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (adapter.getItem(position) instanceof AHScenario) {	
						try {		
							AHScenario scen = (AHScenario) adapter.getItem(position);
							Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.scenario_oid = scen.id;
							ed.environment_oid = getZoneId();
							envDao.create(ed);
						} catch (ClassCastException e) {

						} catch (SQLException e) {
							
						} finally {
							dialog.dismiss();
							onResume();	
						}	
					}
				}
			});
		} else if (dic.id == SOUND_SYSTEM_AMPLIFIER) {
			// Amplifier branch: same flow, writing soundsystem_amplifier_oid.
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (adapter.getItem(position) instanceof AHSoundSystemAmplifier) {	
						try {		
							AHSoundSystemAmplifier ampl = (AHSoundSystemAmplifier) adapter.getItem(position);
							Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.soundsystem_amplifier_oid = ampl.id;
							ed.environment_oid = getZoneId();
							envDao.create(ed);
						} catch (ClassCastException e) {

						} catch (SQLException e) {
							
						} finally {
							dialog.dismiss();
							onResume();	
						}	
					}
				}
			});
		} else if (dic.id == CAMERA) {
			// Camera branch: same flow, writing cam_oid.
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (adapter.getItem(position) instanceof AHCam) {	
						try {		
							AHCam cam = (AHCam) adapter.getItem(position);
							Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.cam_oid = cam.id;
							ed.environment_oid = getZoneId();
							envDao.create(ed);
						} catch (ClassCastException e) {

						} catch (SQLException e) {
							
						} finally {
							dialog.dismiss();
							onResume();	
						}	
					}
				}
			});
		} else if (dic.id == EXTERNAL_PROBE) {
			// External probe branch: same flow, writing thermoregulation_external_probe_oid.
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (adapter.getItem(position) instanceof AHThermoregulationExternalProbe) {	
						try {		
							AHThermoregulationExternalProbe probe = (AHThermoregulationExternalProbe) adapter.getItem(position);
							Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.thermoregulation_external_probe_oid = probe.id;
							ed.environment_oid = getZoneId();
							envDao.create(ed);
						} catch (ClassCastException e) {

						} catch (SQLException e) {
							
						} finally {
							dialog.dismiss();
							onResume();	
						}	
					}
				}
			});
		} else if (dic.id == SLAVE_PROBE) {
			// Slave probe branch: same flow, writing thermoregulation_slave_probe_oid.
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (adapter.getItem(position) instanceof AHThermoregulationSlaveProbe) {	
						try {		
							AHThermoregulationSlaveProbe probe = (AHThermoregulationSlaveProbe) adapter.getItem(position);
							Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.thermoregulation_slave_probe_oid = probe.id;
							ed.environment_oid = getZoneId();
							envDao.create(ed);
						} catch (ClassCastException e) {

						} catch (SQLException e) {
							
						} finally {
							dialog.dismiss();
							onResume();	
						}	
					}
				}
			});
		} else if (dic.id == UNIT) {
			// Unit branch: same flow, writing thermoregulation_unit_oid.
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (adapter.getItem(position) instanceof AHThermoregulationUnit) {	
						try {		
							AHThermoregulationUnit unit = (AHThermoregulationUnit) adapter.getItem(position);
							Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.thermoregulation_unit_oid = unit.id;
							ed.environment_oid = getZoneId();
							envDao.create(ed);
						} catch (ClassCastException e) {

						} catch (SQLException e) {
							
						} finally {
							dialog.dismiss();
							onResume();	
						}	
					}
				}
			});
		} else if (dic.id == CONTROLLED_ZONE) {
			// Controlled zone branch: same flow, writing thermoregulation_zone_oid.
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (adapter.getItem(position) instanceof AHThermoregulationZone) {	
						try {		
							AHThermoregulationZone zone = (AHThermoregulationZone) adapter.getItem(position);
							Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.thermoregulation_zone_oid = zone.id;
							ed.environment_oid = getZoneId();
							envDao.create(ed);
						} catch (ClassCastException e) {

						} catch (SQLException e) {
							
						} finally {
							dialog.dismiss();
							onResume();	
						}	
					}
				}
			});
		} else if (dic.id == ENERGY_METER) {
			// Energy meter branch: same flow, writing energy_meter_oid.
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (adapter.getItem(position) instanceof AHEnergyMeter) {	
						try {		
							AHEnergyMeter zone = (AHEnergyMeter) adapter.getItem(position);
							Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.energy_meter_oid = zone.id;
							ed.environment_oid = getZoneId();
							envDao.create(ed);
						} catch (ClassCastException e) {

						} catch (SQLException e) {
							
						} finally {
							dialog.dismiss();
							onResume();	
						}	
					}
				}
			});
		}
		// The dialog is shown after exactly one listener, or none, has been attached.
		dialog.show();
	}
	
	/**
	 * Opens the config fragment that creates a new object of the picked type, passing the current
	 * zone id under "zoneId" when set. Units, controlled zones and energy meters have no branch,
	 * so fragment stays null and nothing opens for them.
	 */
	void addNewObject(final AHDictionary dic) {
		Bundle bundle = new Bundle();
		if (getZoneId() != null) {
			bundle.putInt("zoneId", getZoneId());
		}
		Fragment fragment = null;
		
		if (dic.id == LIGHT) {
			fragment = new AHSwitchConfig();
		} else if (dic.id == AUTOMATION) {
			fragment = new AHAutomationConfig();
		} else if (dic.id == COMMAND) {
			fragment = new AHCommandConfig();
		} else if (dic.id == SCENARIO) {
			fragment = new AHScenarioConfig();
		} else if (dic.id == SOUND_SYSTEM_AMPLIFIER) {
			fragment = new AHSoundAmplifierConfig();
		} else if (dic.id == CAMERA) {
			fragment = new AHCamConfig();
		} else if (dic.id == EXTERNAL_PROBE) {
			fragment = new AHThermoregulationExternalProbeConfig();
		} else if (dic.id == SLAVE_PROBE) {
			fragment = new AHThermoregulationSlaveProbeConfig();
		}
		
		// The null check is what makes a type without a creation form a no-op instead of pushing
		// nothing.
		if (fragment != null) {
			mActivity.pushFragment(fragment, bundle);
		}	
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The edit and delete context menu exists only in edit mode. Outside it, a long press adds
		// no items.
		if (editMode) {
			super.onCreateContextMenu(menu, v, menuInfo);
			getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);		
		}
	}

	/**
	 * The list mixes zone rows (AHEnvironment) and link rows (AHEnvironmentDevice). The code casts
	 * to AHEnvironment first, and a ClassCastException sends the device case into the catch block.
	 * Edit opens the matching config fragment with "objectId". Delete removes the row through the
	 * entity's delete and then refills the list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		try {		
			// info.position indexes the whole sectioned adapter, so the item may come from either
			// section.
			AHEnvironment environment = (AHEnvironment) listView.getAdapter().getItem(info.position);
			
			if (item.getItemId() == R.id.edit) {
				Bundle bundle = new Bundle();
				// objectId is added only when the zone has an id. Otherwise the config fragment
				// receives an empty bundle.
				if (environment.id != null) {
					bundle.putInt("objectId", environment.id);
				}

				mActivity.pushFragment(new AHEnvironmentConfig(), bundle);
				
				return true;
			} else if (item.getItemId() == R.id.delete) {
					try {
						environment.delete(mActivity.getHelper());
					} catch (SQLException e) {
						// A failed delete returns false and skips the refill, so the list is left
						// unchanged.
						return false;
					}
					
					try {
						fillList();
					} catch (SQLException ed) {
						// A refill failure after a successful delete is rethrown unchecked,
						// because this method cannot declare SQLException.
						throw new RuntimeException(ed);
					}
				return true;
			}
		} catch (ClassCastException e) {
			// Reached only when the row was not an AHEnvironment, so it is treated as a link row.
			// A failure of this second cast is not caught here.
			AHEnvironmentDevice device = (AHEnvironmentDevice) listView.getAdapter().getItem(info.position);
			
			if (item.getItemId() == R.id.edit) {
				Bundle bundle = new Bundle();
				if (device.id != null) {
					bundle.putInt("objectId", device.id);
				}
				// The device title is passed along when set, including a title copied from the
				// linked object by fillList.
				if (device.title != null) {
					bundle.putString("deviceTitle", device.title);
				}

				mActivity.pushFragment(new AHEnvironmentDeviceConfig(), bundle);
				
				return true;
			} else if (item.getItemId() == R.id.delete) {
					try {
						device.delete(mActivity.getHelper());
					} catch (SQLException ex) {
						return false;
					}
					
					try {
						fillList();
					} catch (SQLException ed) {
						throw new RuntimeException(ed);
					}
				return true;
			}  
			
			// Any other menu item on a device row returns false. For a zone row, unmatched items
			// fall through to the superclass.
			return false;
		}
		
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Rebuilds the sectioned adapter. The Zones section holds the children of the current zone, or
	 * the rows with a null parent_oid at the top level, sorted by sort then oid. The objects
	 * section holds the current zone's link rows. A section is removed when its query comes back
	 * empty, so a deleted last item does not leave a stale section behind.
	 */
	@Override
	protected void fillList() throws SQLException {
		Dao<AHEnvironment, Integer> enviDao = mActivity.getHelper().getEnvironmentDao();
		QueryBuilder<AHEnvironment, Integer> builder = enviDao.queryBuilder();

		List<AHObjectEntity> objectList = new ArrayList<AHObjectEntity>();
		
		List<AHEnvironment> environments;
		
		// A null zone id selects root zones through isNull. An eq on null would not match them.
		if (getZoneId() != null) {
			environments = builder.orderBy("sort", true).orderBy("oid", true).where().eq("parent_oid", getZoneId()).query();
		} else {
			environments = builder.orderBy("sort", true).orderBy("oid", true).where().isNull("parent_oid").query();
		}
		
		if (environments.size() != 0) {
			adapter.addSection(getString(R.string.Zones), new AHValueAdapter(getContext(), mActivity.getHelper(), environments));
		} else {
			adapter.removeSection(getString(R.string.Zones));
		}
	
		// Link rows are read only inside a zone. At the top level objectList stays empty and the
		// objects section is removed.
		if (getZoneId() != null) {
			List<AHEnvironmentDevice> dev = mActivity.getHelper().getEnvironmentDeviceDao().queryBuilder().orderBy("sort", true).orderBy("oid", true).where().eq("environment_oid", getZoneId()).query();	
			for (AHEnvironmentDevice d : dev) {
				// A row with no title of its own takes the title of the object it links to, and
				// each foreign key is checked in turn. If several keys are set, the last lookup
				// that finds exactly one row wins. Lookups that find zero rows leave the title
				// unchanged.
				if (d.title == null) {
					if (d.light_oid != null) {
						List<? extends AHEntity> list = mActivity.getHelper().getSwitchDao().queryBuilder().selectColumns("title").where().eq("oid", d.light_oid).query();
						if (list.size() == 1) {
							d.title = list.get(0).title;
						}											
					}
					
					if (d.automation_oid != null) {
						List<? extends AHEntity> list = mActivity.getHelper().getAutomationDao().queryBuilder().selectColumns("title").where().eq("oid", d.automation_oid).query();
						if (list.size() == 1) {
							d.title = list.get(0).title;
						}											
					}
					
					// Rows linking a sound-system ambient skip the remaining lookups. They are
					// also left out of the list by the check below.
					if (d.soundsystem_ambient_oid != null) {
						continue;
					}
					
					if (d.soundsystem_amplifier_oid != null) {
						List<? extends AHEntity> list = mActivity.getHelper().getSoundsystemAmplifierDao().queryBuilder().selectColumns("title").where().eq("oid", d.soundsystem_amplifier_oid).query();
						if (list.size() == 1) {
							d.title = list.get(0).title;
						}											
					}
					
					if (d.thermoregulation_external_probe_oid != null) {
						List<? extends AHEntity> list = mActivity.getHelper().getThermoregulationExternalProbeDao().queryBuilder().selectColumns("title").where().eq("oid", d.thermoregulation_external_probe_oid).query();
						if (list.size() == 1) {
							d.title = list.get(0).title;
						}											
					}
					
					if (d.thermoregulation_slave_probe_oid != null) {
						List<? extends AHEntity> list = mActivity.getHelper().getThermoregulationSlaveProbeDao().queryBuilder().selectColumns("title").where().eq("oid", d.thermoregulation_slave_probe_oid).query();
						if (list.size() == 1) {
							d.title = list.get(0).title;
						}											
					}
					
					if (d.thermoregulation_zone_oid != null) {
						List<? extends AHEntity> list = mActivity.getHelper().getThermoregulationZoneDao().queryBuilder().selectColumns("title").where().eq("oid", d.thermoregulation_zone_oid).query();
						if (list.size() == 1) {
							d.title = list.get(0).title;
						}											
					}
					
					if (d.thermoregulation_unit_oid != null) {
						List<? extends AHEntity> list = mActivity.getHelper().getThermoregulationUnitDao().queryBuilder().selectColumns("title").where().eq("oid", d.thermoregulation_unit_oid).query();
						if (list.size() == 1) {
							d.title = list.get(0).title;
						}											
					}
					
					if (d.command_oid != null) {
						List<? extends AHEntity> list = mActivity.getHelper().getCommandDao().queryBuilder().selectColumns("title").where().eq("oid", d.command_oid).query();
						if (list.size() == 1) {
							d.title = list.get(0).title;
						}											
					}
					
					if (d.cam_oid != null) {
						List<? extends AHEntity> list = mActivity.getHelper().getCamDao().queryBuilder().selectColumns("title").where().eq("oid", d.cam_oid).query();
						if (list.size() == 1) {
							d.title = list.get(0).title;
						}											
					}
					
					if (d.scenario_oid != null) {
						List<? extends AHEntity> list = mActivity.getHelper().getScenarioDao().queryBuilder().selectColumns("title").where().eq("oid", d.scenario_oid).query();
						if (list.size() == 1) {
							d.title = list.get(0).title;
						}											
					}
					
					if (d.energy_meter_oid != null) {
						List<? extends AHEntity> list = mActivity.getHelper().getEnergyMeterDao().queryBuilder().selectColumns("title").where().eq("oid", d.energy_meter_oid).query();
						if (list.size() == 1) {
							d.title = list.get(0).title;
						}											
					}
				}
				
				// Ambient links are never listed, even when they already have a title, so this
				// screen does not offer them for edit or delete.
				if (d.soundsystem_ambient_oid == null) {
					objectList.add(d);
				}	
			}
		}
	
			
		if (objectList.size() != 0) {
			// Both sections are keyed by their localized header text, which is also the key
			// removeSection uses.
			adapter.addSection(getString(R.string.objects), new AHValueAdapter(getContext(), mActivity.getHelper(), objectList));
		} else {
			adapter.removeSection(getString(R.string.objects));
		}
		
		// The adapter is assigned to the list view again after every rebuild, after both sections
		// have been updated.
		listView.setAdapter(adapter);
	}	
}
