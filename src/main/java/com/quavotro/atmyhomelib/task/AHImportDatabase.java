/*
 * An AsyncTask that brings a chosen SQLite file into the app's database directory, showing a
 * progress dialog while it runs and a result dialog when it ends. doInBackground copies the file
 * into that directory under a free name when it lies elsewhere. It then either accepts the file as
 * it stands, when its user_version is 39 and checkDbValidity passes, or reads each table with a
 * column list chosen by the old version and inserts the rows into a fresh version-39 database. The
 * background thread, the dialog's cancel listener and onPostExecute share importFromPath and
 * importToPath: a non-empty value names a file this run created, which a cancel or a failure
 * deletes. The outcome reaches the optional delegate through onPostExecute or onCancelExecute.
 */
package com.quavotro.atmyhomelib.task;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHSQLiteDatabaseHelper;
import com.quavotro.atmyhomelib.util.AHConstants;
import com.quavotro.atmyhomelib.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes one String parameter, the full path of the file to import, publishes the int codes below
 * as progress, and returns whether the import succeeded. AsyncTask requires execute to be called
 * on the UI thread, and onPreExecute builds a dialog from the context there.
 */
public class AHImportDatabase extends AsyncTask<String, Integer, Boolean> {

	/**
	 * The three codes serve twice. As progress they mean checking, importing and converting in
	 * onProgressUpdate. As results they pick failure, success and cancellation in showToast. For
	 * example, publishProgress(IMPORTED_CANCELLED) only switches the status text to the converting
	 * message, while showToast(IMPORTED_CANCELLED) reports a user cancel.
	 */
	private static final int IMPORTED_ERROR = 0;
	private static final int IMPORTED_OK = 1;
	private static final int IMPORTED_CANCELLED = 2;
	/**
	 * May be null; every call through it is guarded.
	 */
	private AHImportExportDatabaseDelegate delegate;

	/**
	 * Created and shown in onPreExecute and dismissed in onPostExecute. Cancelling it through the
	 * cancel listener is how the user stops the task.
	 */
	private AlertDialog progressDialog;
	/**
	 * Status line inside the progress dialog. It stays null until onPreExecute has inflated the
	 * layout, so onProgressUpdate depends on that order.
	 */
	private TextView message;

	private Context context = null;

	/**
	 * Path of the copy written into the native directory, set before copying starts. It is empty
	 * when no copy exists. The UI thread reads it in the cancel listener and onPostExecute to
	 * remove that copy.
	 */
	private String importFromPath = "";
	/**
	 * Path of the version-39 database being built during conversion. It is cleared once conversion
	 * has finished, so that no later cleanup deletes the result.
	 */
	private String importToPath = "";

	/**
	 * Only stores its arguments; nothing happens until the task is executed.
	 */
	public AHImportDatabase(Context context, AHImportExportDatabaseDelegate delegate) {
		this.context = context;
		this.delegate = delegate;
	}

	/**
	 * Only params[0] is read, so an empty argument list throws before anything is touched. The
	 * method returns true when the file is accepted as it stands or converted. It returns false
	 * for a name not ending in ".db", for an old file the helper can't open, and for any
	 * IOException or SQLiteException caught at the end.
	 */
	@Override
	/* First param is the full path of the imported DB */
	protected Boolean doInBackground(String... params) {
		// Stays false until one of the two branches below completes its work.
		boolean success = false;
		SQLiteDatabase database = null;
		SQLiteDatabase newdatabase = null;
		AHSQLiteDatabaseHelper oldd = null;
		AHSQLiteDatabaseHelper newd = null;

		// Both paths start empty, so a cancel arriving before the copy begins deletes nothing.
		try {
			importFromPath = "";
			importToPath = "";

			// check database consistency
			publishProgress(IMPORTED_ERROR);

			// import the database
			String fullFile = params[0];
			// The suffix test is case-sensitive, so a file named home.DB is rejected here. Nothing
			// has been copied or recorded yet, so onPostExecute finds both paths empty and only
			// shows the failure dialog.
			if (!fullFile.endsWith(".db"))
				return success;
			// From here on the dialog shows the importing text.
			publishProgress(IMPORTED_OK);
			File file = new File(fullFile);
			File pathfile = null;
			// Names of the databases already present. The incoming name is compared against them
			// so that a copy can't overwrite one of them.
			List<String> allDbNames = AHDatabaseHelper.enumerateDatabases(context);
			// The default keeps the incoming name. For example, /storage/x/home.db becomes home.db
			// in the native directory unless a database with that name already exists.
			String dbNewName = file.getName();

			boolean deleteNativeFile = false;
			// A plain substring test on the absolute path, so any file whose path contains the
			// native directory path is used in place without a copy. The destination paths below
			// are built by concatenation, so the native path value has to end with a separator for
			// them to point inside it.
			if (!file.getAbsolutePath().contains(AHConstants.dbNativePath(context))) {
				// The imported file is not in native path: we need copy and maybe also rename
				for (String string : allDbNames) {
					// compareTo returning 0 means an exact, case-sensitive match. The first match
					// generates a fresh name and stops the loop.
					if (file.getName().compareTo(string) == 0) {
						// match
						dbNewName = AHDatabaseHelper.getNewDbName() + ".db";
						pathfile = new File(AHConstants.dbNativePath(context) + dbNewName);
						break;
					}
				}

				// Recorded before the copy starts, so that a cancel during the copy or a failure
				// after it deletes the partial or unused file.
				importFromPath = AHConstants.dbNativePath(context) + dbNewName;
				// When no name clashed, the destination is built here. After this line pathfile is
				// non-null whenever a copy was made, and the conversion branch relies on that to
				// remove the intermediate copy.
				if (pathfile == null)
					pathfile = new File(AHConstants.dbNativePath(context) + dbNewName);
				// An unreadable source throws FileNotFoundException, an IOException, which the
				// final catch turns into a failed import.
				FileInputStream fis = new FileInputStream(file);
				// The input stream is closed in the finally block whether or not the copy throws.
				try {
					FileOutputStream fos = new FileOutputStream(pathfile);
					FileUtils.copyFile(fis, fos);
				} finally {
					fis.close();
				}
			} else {
				// The file already in place is opened directly. importFromPath stays empty, so a
				// failure or cancel does not delete it through that path. The flag lets the
				// conversion branch remove it once its rows have been moved.
				deleteNativeFile = true;
			}

			// Check if it is OK
			database = SQLiteDatabase.openDatabase(AHConstants.dbNativePath(context) + dbNewName, null,
					SQLiteDatabase.OPEN_READWRITE);
			int pragmaVersion = database.getVersion();
			database.close();
			// Only version exactly 39 with a valid structure is accepted unchanged. A file at
			// version 38 or 40 goes to conversion. So does a version-39 file that lacks the
			// plant.oid column or the android_metadata table; there the helper is built with 39
			// and the newest column lists below are used.
			if (pragmaVersion == 39
					&& checkDbValidity(AHConstants.dbNativePath(context) + dbNewName, pragmaVersion)) {
				// The accepted file is reopened through the helper at its own version so that its
				// plant rows can be updated.
				newd = new AHSQLiteDatabaseHelper(AHConstants.dbNativePath(context) + dbNewName, pragmaVersion, context);
				newdatabase = newd.getDb();
				ContentValues content = new ContentValues();
				content.put("imported", Integer.valueOf(1));
				// A null where clause updates every row, so every plant in the accepted file gets
				// imported set to 1.
				newdatabase.update("plant", content, null, null);
				// The accepted file stays in the native directory under dbNewName as the imported
				// database. importFromPath still holds it, but onPostExecute deletes that path
				// only when the run failed.
				newd.close();
				success = true;
			} else {
				// Switches the status text to the converting message; the task has not been
				// cancelled.
				publishProgress(IMPORTED_CANCELLED);
				try {
					// If the helper cannot be built, the exception is printed and the import fails.
					oldd = new AHSQLiteDatabaseHelper(AHConstants.dbNativePath(context) + dbNewName, pragmaVersion,
							context);
				} catch (Exception e) {
					e.printStackTrace();
					return success;
				}
				// One list per table. Each row is a List<Object> in the order of the columns
				// passed to selectAll. The numeric indices in the insert loops below refer to
				// those orders, so a column list and its loop must change together.
				List<List<Object>> automationList;
				List<List<Object>> automationPageList;
				List<List<Object>> commandList;
				List<List<Object>> environmentList;
				List<List<Object>> cameraList;
				List<List<Object>> energyList;
				List<List<Object>> lightList;
				List<List<Object>> plantList;
				List<List<Object>> plantGatewayList;
				List<List<Object>> environmentDeviceList;
				List<List<Object>> favoriteList;
				List<List<Object>> thermoregulationUnitList;
				List<List<Object>> thermoregulationZoneList;
				List<List<Object>> thermoregulationSlaveProbeList;
				List<List<Object>> thermoregulationExternalProbeList;
				List<List<Object>> thermoregulationPlantList;
				List<List<Object>> soundsystemAmbientList;
				List<List<Object>> soundsystemAmplifierList;
				List<List<Object>> soundsystemSourceList;
				List<List<Object>> lightPageList;
				List<List<Object>> scenarioList;
				List<List<Object>> scenarioPageList;
				List<List<Object>> burglarUnitList;
				List<List<Object>> burglarZoneList;
				List<List<Object>> dryContactList;

				// Importing actual database with version
				dbNewName = AHDatabaseHelper.getNewDbName() + ".db";
				importToPath = AHConstants.dbNativePath(context) + dbNewName;

				// The target is opened at version 39, the one version the check above accepts
				// without conversion.
				newd = new AHSQLiteDatabaseHelper(AHConstants.dbNativePath(context) + dbNewName,
						39, context);
				newdatabase = newd.getDb();

				// Reading data from the old database, depending on its version
				if (oldd.getPragmaVersion() < 29) {
					automationList = oldd.selectAll("automation",
							new String[] { "oid", "title", "interface", "address", "mode", "page_oid", "image", "sort",
									"timing" });
				} else if (oldd.getPragmaVersion() < 30) {
					automationList = oldd.selectAll("automation",
							new String[] { "oid", "title", "interface", "address", "mode", "page_oid", "image", "sort",
									"timing", "pul" });
				} else if (oldd.getPragmaVersion() < 35) {
					automationList = oldd.selectAll("automation",
							new String[] { "oid", "title", "interface", "address", "mode", "page_oid", "image", "sort",
									"timing", "pul", "radio" });
				} else {
					automationList = oldd.selectAll("automation",
							new String[] { "oid", "title", "interface", "address", "mode", "page_oid", "image", "sort",
									"timing", "pul", "radio", "speechname" });
				}

				// Automation pages have the same three columns in every version handled here.
				automationPageList = oldd.selectAll("automation_page",
						new String[] { "oid", "title", "sort" });

				// Commands gain "speechname" from version 35 and "gateway_oid" from version 36.
				if (oldd.getPragmaVersion() < 35) {
					commandList = oldd.selectAll("command",
							new String[] { "oid", "title", "frame", "image", "sort" });
				} else if (oldd.getPragmaVersion() < 36) {
					commandList = oldd.selectAll("command",
							new String[] { "oid", "title", "frame", "image", "sort", "speechname" });
				} else {
					commandList = oldd.selectAll("command",
							new String[] { "oid", "title", "frame", "image", "sort", "speechname", "gateway_oid" });
				}

				// Environments gain an "image" column from version 33, and the insert loop reads
				// it at index 5 only when the version is above 32.
				if (oldd.getPragmaVersion() < 33) {
					environmentList = oldd.selectAll("environment",
							new String[] { "oid", "title", "sort", "icon", "parent_oid" });
				} else {
					environmentList = oldd.selectAll("environment",
							new String[] { "oid", "title", "sort", "icon", "parent_oid", "image" });
				}

				// Plant rows range from 23 columns at version 24 and below to 33 columns from
				// version 36. Index 3, "imported", is read in every case, but the plant insert
				// loop does not copy it.
				if (oldd.getPragmaVersion() <= 24) {
					plantList = oldd.selectAll("plant", new String[] { "oid", "title", "hostname", "imported", "sort",
							"environmentsastabs", "grouppages", "hidelights", "hideautomations", "hidescenarios",
							"hidecams", "hidecommands", "hidethermoregulation", "lightsorder", "automationsorder",
							"scenariosorder", "camsorder", "commandsorder", "thermoregulationorder",
							"environmentsorder", "favoritesorder", "hidesoundsystem", "soundsystemorder" });
				} else if (oldd.getPragmaVersion() < 26) {
					plantList = oldd.selectAll("plant", new String[] { "oid", "title", "hostname", "imported", "sort",
							"environmentsastabs", "grouppages", "hidelights", "hideautomations", "hidescenarios",
							"hidecams", "hidecommands", "hidethermoregulation", "lightsorder", "automationsorder",
							"scenariosorder", "camsorder", "commandsorder", "thermoregulationorder",
							"environmentsorder", "favoritesorder", "hidesoundsystem", "soundsystemorder", "hideenergy",
							"energyorder" });
				} else if (oldd.getPragmaVersion() < 28) {
					plantList = oldd.selectAll("plant", new String[] { "oid", "title", "hostname", "imported", "sort",
							"environmentsastabs", "grouppages", "hidelights", "hideautomations", "hidescenarios",
							"hidecams", "hidecommands", "hidethermoregulation", "lightsorder", "automationsorder",
							"scenariosorder", "camsorder", "commandsorder", "thermoregulationorder",
							"environmentsorder", "favoritesorder", "hidesoundsystem", "soundsystemorder", "hideenergy",
							"energyorder", "password" });
				} else if (oldd.getPragmaVersion() < 32) {
					plantList = oldd.selectAll("plant", new String[] { "oid", "title", "hostname", "imported", "sort",
							"environmentsastabs", "grouppages", "hidelights", "hideautomations", "hidescenarios",
							"hidecams", "hidecommands", "hidethermoregulation", "lightsorder", "automationsorder",
							"scenariosorder", "camsorder", "commandsorder", "thermoregulationorder",
							"environmentsorder", "favoritesorder", "hidesoundsystem", "soundsystemorder", "hideenergy",
							"energyorder", "password", "hideburglar", "burglarorder" });
				} else if (oldd.getPragmaVersion() < 33) {
					plantList = oldd.selectAll("plant",
							new String[] { "oid", "title", "hostname", "imported", "sort",
									"environmentsastabs", "grouppages", "hidelights", "hideautomations",
									"hidescenarios", "hidecams", "hidecommands", "hidethermoregulation",
									"lightsorder", "automationsorder", "scenariosorder", "camsorder", "commandsorder",
									"thermoregulationorder", "environmentsorder", "favoritesorder", "hidesoundsystem",
									"soundsystemorder", "hideenergy", "energyorder", "password", "hideburglar",
									"burglarorder", "hidedrycontact", "drycontactorder" });
				} else if (oldd.getPragmaVersion() < 35) {
					plantList = oldd.selectAll("plant",
							new String[] { "oid", "title", "hostname", "imported", "sort",
									"environmentsastabs", "grouppages", "hidelights", "hideautomations",
									"hidescenarios", "hidecams", "hidecommands", "hidethermoregulation",
									"lightsorder", "automationsorder", "scenariosorder", "camsorder", "commandsorder",
									"thermoregulationorder", "environmentsorder", "favoritesorder", "hidesoundsystem",
									"soundsystemorder", "hideenergy", "energyorder", "password", "hideburglar",
									"burglarorder", "hidedrycontact", "drycontactorder", "startupdefault" });
				} else if (oldd.getPragmaVersion() < 36) {
					plantList = oldd.selectAll("plant",
							new String[] { "oid", "title", "hostname", "imported", "sort",
									"environmentsastabs", "grouppages", "hidelights", "hideautomations",
									"hidescenarios", "hidecams", "hidecommands", "hidethermoregulation",
									"lightsorder", "automationsorder", "scenariosorder", "camsorder", "commandsorder",
									"thermoregulationorder", "environmentsorder", "favoritesorder", "hidesoundsystem",
									"soundsystemorder", "hideenergy", "energyorder", "password", "hideburglar",
									"burglarorder", "hidedrycontact", "drycontactorder", "startupdefault",
									"speechlanguage" });
				} else {
					plantList = oldd.selectAll("plant",
							new String[] { "oid", "title", "hostname", "imported", "sort",
									"environmentsastabs", "grouppages", "hidelights", "hideautomations",
									"hidescenarios", "hidecams", "hidecommands", "hidethermoregulation",
									"lightsorder", "automationsorder", "scenariosorder", "camsorder", "commandsorder",
									"thermoregulationorder", "environmentsorder", "favoritesorder", "hidesoundsystem",
									"soundsystemorder", "hideenergy", "energyorder", "password", "hideburglar",
									"burglarorder", "hidedrycontact", "drycontactorder", "startupdefault",
									"speechlanguage", "smartwatch" });
				}

				// A fixed list of 43 columns: three weekly and three summer programs, then sixteen
				// of each scenario kind, then plant_oid and sort. The insert loop reads them at
				// indices 0 to 42.
				thermoregulationUnitList = oldd.selectAll("thermoregulation_unit",
						new String[] { "oid", "title", "address", "programw1", "programw2", "programw3", "programs1",
								"programs2", "programs3", "scenariow1", "scenariow2", "scenariow3", "scenariow4",
								"scenariow5", "scenariow6", "scenariow7", "scenariow8", "scenariow9", "scenariow10",
								"scenariow11", "scenariow12", "scenariow13", "scenariow14", "scenariow15",
								"scenariow16", "scenarios1", "scenarios2", "scenarios3", "scenarios4", "scenarios5",
								"scenarios6", "scenarios7", "scenarios8", "scenarios9", "scenarios10", "scenarios11",
								"scenarios12", "scenarios13", "scenarios14", "scenarios15", "scenarios16",
								"plant_oid", "sort" });

				// Some entries join two names with a comma. The insert loop reads automation_oid
				// at index 1 and cam_oid at index 2, so each joined entry has to yield two result
				// columns. For version 26 the twelve entries give fifteen columns, indices 0 to
				// 14, which is exactly what the loop reads when no version guard passes.
				if (oldd.getPragmaVersion() < 27) {
					environmentDeviceList = oldd.selectAll("environment_device",
							new String[] { "oid", "automation_oid,cam_oid", "light_oid,scenario_oid", "sort",
									"environment_oid", "title", "command_oid", "thermoregulation_unit_oid",
									"thermoregulation_zone_oid", "thermoregulation_slave_probe_oid",
									"thermoregulation_external_probe_oid",
									"soundsystem_ambient_oid,soundsystem_amplifier_oid" });
				} else if (oldd.getPragmaVersion() < 28) {
					environmentDeviceList = oldd.selectAll("environment_device",
							new String[] { "oid", "automation_oid,cam_oid", "light_oid,scenario_oid", "sort",
									"environment_oid", "title", "command_oid", "thermoregulation_unit_oid",
									"thermoregulation_zone_oid", "thermoregulation_slave_probe_oid",
									"thermoregulation_external_probe_oid",
									"soundsystem_ambient_oid,soundsystem_amplifier_oid", "energy_meter_oid" });
				} else if (oldd.getPragmaVersion() < 32) {
					environmentDeviceList = oldd.selectAll("environment_device",
							new String[] { "oid", "automation_oid,cam_oid", "light_oid,scenario_oid", "sort",
									"environment_oid", "title", "command_oid", "thermoregulation_unit_oid",
									"thermoregulation_zone_oid", "thermoregulation_slave_probe_oid",
									"thermoregulation_external_probe_oid",
									"soundsystem_ambient_oid,soundsystem_amplifier_oid", "energy_meter_oid",
									"burglar_unit_oid", "burglar_zone_oid" });
				} else {
					environmentDeviceList = oldd.selectAll("environment_device",
							new String[] { "oid", "automation_oid,cam_oid", "light_oid,scenario_oid", "sort",
									"environment_oid", "title", "command_oid", "thermoregulation_unit_oid",
									"thermoregulation_zone_oid", "thermoregulation_slave_probe_oid",
									"thermoregulation_external_probe_oid",
									"soundsystem_ambient_oid,soundsystem_amplifier_oid", "energy_meter_oid",
									"burglar_unit_oid", "burglar_zone_oid", "dry_contact_oid" });
				}

				// Favorites list every column separately: fourteen base columns, then energy,
				// burglar and dry-contact references as the version rises.
				if (oldd.getPragmaVersion() < 27) {
					favoriteList = oldd.selectAll("favorite",
							new String[] { "oid", "sort", "automation_oid", "cam_oid", "light_oid", "scenario_oid",
									"title", "command_oid", "thermoregulation_unit_oid", "thermoregulation_zone_oid",
									"thermoregulation_slave_probe_oid", "thermoregulation_external_probe_oid",
									"soundsystem_ambient_oid", "soundsystem_amplifier_oid" });
				} else if (oldd.getPragmaVersion() < 28) {
					favoriteList = oldd.selectAll("favorite",
							new String[] { "oid", "sort", "automation_oid", "cam_oid", "light_oid", "scenario_oid",
									"title", "command_oid", "thermoregulation_unit_oid", "thermoregulation_zone_oid",
									"thermoregulation_slave_probe_oid", "thermoregulation_external_probe_oid",
									"soundsystem_ambient_oid", "soundsystem_amplifier_oid", "energy_meter_oid" });
				} else if (oldd.getPragmaVersion() < 32) {
					favoriteList = oldd.selectAll("favorite",
							new String[] { "oid", "sort", "automation_oid", "cam_oid", "light_oid", "scenario_oid",
									"title", "command_oid", "thermoregulation_unit_oid", "thermoregulation_zone_oid",
									"thermoregulation_slave_probe_oid", "thermoregulation_external_probe_oid",
									"soundsystem_ambient_oid", "soundsystem_amplifier_oid", "energy_meter_oid",
									"burglar_unit_oid", "burglar_zone_oid" });
				} else {
					favoriteList = oldd.selectAll("favorite",
							new String[] { "oid", "sort", "automation_oid", "cam_oid", "light_oid", "scenario_oid",
									"title", "command_oid", "thermoregulation_unit_oid", "thermoregulation_zone_oid",
									"thermoregulation_slave_probe_oid", "thermoregulation_external_probe_oid",
									"soundsystem_ambient_oid", "soundsystem_amplifier_oid", "energy_meter_oid",
									"burglar_unit_oid", "burglar_zone_oid", "dry_contact_oid" });
				}

				// Lights follow the same version steps and columns as automations.
				if (oldd.getPragmaVersion() < 29) {
					lightList = oldd.selectAll("light", new String[] { "oid", "title", "interface", "address", "mode",
							"page_oid", "image", "sort", "timing" });
				} else if (oldd.getPragmaVersion() < 30) {
					lightList = oldd.selectAll("light", new String[] { "oid", "title", "interface", "address", "mode",
							"page_oid", "image", "sort", "timing", "pul" });
				} else if (oldd.getPragmaVersion() < 35) {
					lightList = oldd.selectAll("light", new String[] { "oid", "title", "interface", "address", "mode",
							"page_oid", "image", "sort", "timing", "pul", "radio" });
				} else {
					lightList = oldd.selectAll("light", new String[] { "oid", "title", "interface", "address", "mode",
							"page_oid", "image", "sort", "timing", "pul", "radio", "speechname" });
				}

				// The zone, probe, thermoregulation plant, sound-system and light page tables are
				// read with one column list each, whatever the version.
				thermoregulationZoneList = oldd.selectAll("thermoregulation_zone",
						new String[] { "oid", "title", "address", "mode", "plant_oid", "sort" });
				thermoregulationSlaveProbeList = oldd.selectAll("thermoregulation_slave_probe",
						new String[] { "oid", "title", "address", "slave_address", "sort" });
				thermoregulationExternalProbeList = oldd.selectAll("thermoregulation_external_probe",
						new String[] { "oid", "title", "address", "sort" });
				thermoregulationPlantList = oldd.selectAll("thermoregulation_plant",
						new String[] { "oid", "title", "mode", "sort" });
				soundsystemAmbientList = oldd.selectAll("soundsystem_ambient",
						new String[] { "oid", "title", "address", "mode", "sort" });
				soundsystemAmplifierList = oldd.selectAll("soundsystem_amplifier",
						new String[] { "oid", "title", "address", "sort" });
				soundsystemSourceList = oldd.selectAll("soundsystem_source",
						new String[] { "oid", "title", "address", "mode" });
				lightPageList = oldd.selectAll("light_page",
						new String[] { "oid", "title", "sort" });
				// "key,page_oid" and "image,sort" are each expected to give two columns, which the
				// insert loop reads at indices 4 to 7. Below version 35 that makes thirteen
				// columns, indices 0 to 12. From 35, "speechname" adds index 13, which the loop
				// reads when the version is above 34.
				if (oldd.getPragmaVersion() < 35) {
					scenarioList = oldd.selectAll("scenario", new String[] { "oid", "title", "interface", "address",
							"key,page_oid", "image,sort", "mode", "key1", "key2", "key3", "key4" });
				} else {
					scenarioList = oldd.selectAll("scenario", new String[] { "oid", "title", "interface", "address",
							"key,page_oid", "image,sort", "mode", "key1", "key2", "key3", "key4", "speechname" });
				}
				scenarioPageList = oldd.selectAll("scenario_page",
						new String[] { "oid", "title", "sort" });

				// Cameras have seven columns up to version 24, add "password" from 25, and add
				// "options" from 38. For example, version 38 yields nine columns, and the insert
				// loop reads index 7 because 38 > 24 and index 8 because 38 > 37.
				if (oldd.getPragmaVersion() > 24) {
					if (oldd.getPragmaVersion() > 37) {
						cameraList = oldd.selectAll("cam", new String[] { "oid", "title", "level", "address", "sort",
								"mode", "url", "password", "options" });
					} else {
						cameraList = oldd.selectAll("cam", new String[] { "oid", "title", "level", "address", "sort",
								"mode", "url", "password" });
					}
				} else {
					cameraList = oldd.selectAll("cam",
							new String[] { "oid", "title", "level", "address", "sort", "mode", "url" });
				}
				// Below version 26 an empty list is used, so the energy meter table isn't queried
				// and its insert loop does nothing.
				if (oldd.getPragmaVersion() >= 26) {
					energyList = oldd.selectAll("energy_meter",
							new String[] { "oid", "title", "address", "sort", "mode", "unitmeasure" });
				} else {
					energyList = new ArrayList<List<Object>>();
				}
				// Burglar units and zones are read only from version 31; earlier files get empty
				// lists.
				if (oldd.getPragmaVersion() >= 31) {
					burglarUnitList = oldd.selectAll("burglar_unit",
							new String[] { "oid", "title" });
					burglarZoneList = oldd.selectAll("burglar_zone",
							new String[] { "oid", "title", "address", "sort" });
				} else {
					burglarUnitList = new ArrayList<List<Object>>();
					burglarZoneList = new ArrayList<List<Object>>();
				}
				// Dry contacts are read from version 32, with "invert" added from 37; earlier
				// files get an empty list.
				if (oldd.getPragmaVersion() >= 32) {
					if (oldd.getPragmaVersion() < 37) {

						dryContactList = oldd.selectAll("dry_contact",
								new String[] { "oid", "title", "address", "sort" });
					} else {
						dryContactList = oldd.selectAll("dry_contact",
								new String[]{"oid", "title", "address", "sort", "invert"});
					}
				} else {
					dryContactList = new ArrayList<List<Object>>();
				}
				// Plant gateways are read only from version 37; earlier files get an empty list.
				if (oldd.getPragmaVersion() >= 37) {
					plantGatewayList = oldd.selectAll("plant_gateway",
							new String[]{"oid", "title", "hostname", "password", "mode", "sort"});
				} else {
					plantGatewayList = new ArrayList<List<Object>>();
				}

				// Set new data into new database
				// plant_gateways
				ContentValues value = new ContentValues();
				for (int i = 0; i < plantGatewayList.size(); i++) {
					value.clear();
					// formatValue returns its argument unchanged, so the cast alone fixes the
					// type. Each stored value has to be of the cast type or null.
					value.put("oid", (Integer) formatValue(plantGatewayList.get(i).get(0)));
					value.put("title", (String) formatValue(plantGatewayList.get(i).get(1)));
					value.put("hostname", (String) formatValue(plantGatewayList.get(i).get(2)));
					value.put("password", (String) formatValue(plantGatewayList.get(i).get(3)));
					value.put("mode", (Integer) formatValue(plantGatewayList.get(i).get(4)));
					value.put("sort", (Integer) formatValue(plantGatewayList.get(i).get(5)));
					// SQLiteDatabase.insert returns -1 for a row it can't store instead of
					// throwing, so such a row is skipped and the loop goes on.
					newdatabase.insert("plant_gateway", null, value);
				}
				// Energy Meters
				for (int i = 0; i < energyList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(energyList.get(i).get(0)));
					value.put("title", (String) formatValue(energyList.get(i).get(1)));
					value.put("address", (String) formatValue(energyList.get(i).get(2)));
					value.put("sort", (Integer) formatValue(energyList.get(i).get(3)));
					value.put("mode", (Integer) formatValue(energyList.get(i).get(4)));
					value.put("unitmeasure", (Integer) formatValue(energyList.get(i).get(5)));
					newdatabase.insert("energy_meter", null, value);
				}
				// BURGLAR UNITS
				for (int i = 0; i < burglarUnitList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(burglarUnitList.get(i).get(0)));
					value.put("title", (String) formatValue(burglarUnitList.get(i).get(1)));
					newdatabase.insert("burglar_unit", null, value);
				}
				// BURGLAR ZONES
				for (int i = 0; i < burglarZoneList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(burglarZoneList.get(i).get(0)));
					value.put("title", (String) formatValue(burglarZoneList.get(i).get(1)));
					value.put("address", (String) formatValue(burglarZoneList.get(i).get(2)));
					value.put("sort", (Integer) formatValue(burglarZoneList.get(i).get(3)));
					newdatabase.insert("burglar_zone", null, value);
				}
				/*
				 * Dry contacts
				 */
				for (int i = 0; i < dryContactList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(dryContactList.get(i).get(0)));
					value.put("title", (String) formatValue(dryContactList.get(i).get(1)));
					value.put("address", (String) formatValue(dryContactList.get(i).get(2)));
					value.put("sort", (Integer) formatValue(dryContactList.get(i).get(3)));
					// "invert" is read only from version 37, the same version from which the
					// select above includes it at index 4.
					if(oldd.getPragmaVersion() > 36) {
						value.put("invert", (Integer) formatValue(dryContactList.get(i).get(4)));
					}
					newdatabase.insert("dry_contact", null, value);
				}
				/*
				 * Cameras
				 */
				for (int i = 0; i < cameraList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(cameraList.get(i).get(0)));
					value.put("title", (String) formatValue(cameraList.get(i).get(1)));
					value.put("level", (String) formatValue(cameraList.get(i).get(2)));
					value.put("address", (String) formatValue(cameraList.get(i).get(3)));
					value.put("sort", (Integer) formatValue(cameraList.get(i).get(4)));
					value.put("mode", (Integer) formatValue(cameraList.get(i).get(5)));
					value.put("url", (String) formatValue(cameraList.get(i).get(6)));
					// Index 7 exists only when the select included "password", that is above
					// version 24.
					if (oldd.getPragmaVersion() > 24) {
						value.put("password", (String) formatValue(cameraList.get(i).get(7)));
					}
					// Index 8, "options", exists only from version 38.
					if(oldd.getPragmaVersion() > 37) {
						value.put("options", (Integer) formatValue(cameraList.get(i).get(8)));
					}
					newdatabase.insert("cam", null, value);
				}

				// Scenarios
				for (int i = 0; i < scenarioList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(scenarioList.get(i).get(0)));
					value.put("title", (String) formatValue(scenarioList.get(i).get(1)));
					value.put("interface", (String) formatValue(scenarioList.get(i).get(2)));
					value.put("address", (String) formatValue(scenarioList.get(i).get(3)));
					// Indices 4 and 5 come from the joined "key,page_oid" entry, and indices 6 and
					// 7 from "image,sort".
					value.put("key", (String) formatValue(scenarioList.get(i).get(4)));
					value.put("page_oid", (Integer) formatValue(scenarioList.get(i).get(5)));
					value.put("image", (byte[]) formatValue(scenarioList.get(i).get(6)));
					value.put("sort", (Integer) formatValue(scenarioList.get(i).get(7)));
					value.put("mode", (Integer) formatValue(scenarioList.get(i).get(8)));
					value.put("key1", (String) formatValue(scenarioList.get(i).get(9)));
					value.put("key2", (String) formatValue(scenarioList.get(i).get(10)));
					value.put("key3", (String) formatValue(scenarioList.get(i).get(11)));
					value.put("key4", (String) formatValue(scenarioList.get(i).get(12)));
					// "speechname" sits at index 13 and is selected only from version 35.
					if (oldd.getPragmaVersion() > 34) {
						value.put("speechname", (String) formatValue(scenarioList.get(i).get(13)));
					}
					newdatabase.insert("scenario", null, value);
				}

				// Scenario_pages
				for (int i = 0; i < scenarioPageList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(scenarioPageList.get(i).get(0)));
					value.put("title", (String) formatValue(scenarioPageList.get(i).get(1)));
					value.put("sort", (Integer) formatValue(scenarioPageList.get(i).get(2)));
					newdatabase.insert("scenario_page", null, value);
				}

				// Light_pages
				for (int i = 0; i < lightPageList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(lightPageList.get(i).get(0)));
					value.put("title", (String) formatValue(lightPageList.get(i).get(1)));
					value.put("sort", (Integer) formatValue(lightPageList.get(i).get(2)));
					newdatabase.insert("light_page", null, value);
				}

				// Soundsystem Sources
				for (int i = 0; i < soundsystemSourceList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(soundsystemSourceList.get(i).get(0)));
					value.put("title", (String) formatValue(soundsystemSourceList.get(i).get(1)));
					value.put("address", (String) formatValue(soundsystemSourceList.get(i).get(2)));
					value.put("mode", (Integer) formatValue(soundsystemSourceList.get(i).get(3)));
					newdatabase.insert("soundsystem_source", null, value);
				}

				// Soundsystem Amplifiers
				for (int i = 0; i < soundsystemAmplifierList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(soundsystemAmplifierList.get(i).get(0)));
					value.put("title", (String) formatValue(soundsystemAmplifierList.get(i).get(1)));
					value.put("address", (String) formatValue(soundsystemAmplifierList.get(i).get(2)));
					value.put("sort", (Integer) formatValue(soundsystemAmplifierList.get(i).get(3)));
					newdatabase.insert("soundsystem_amplifier", null, value);
				}

				// Soundsystem Ambients
				for (int i = 0; i < soundsystemAmbientList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(soundsystemAmbientList.get(i).get(0)));
					value.put("title", (String) formatValue(soundsystemAmbientList.get(i).get(1)));
					value.put("address", (String) formatValue(soundsystemAmbientList.get(i).get(2)));
					value.put("mode", (Integer) formatValue(soundsystemAmbientList.get(i).get(3)));
					value.put("sort", (Integer) formatValue(soundsystemAmbientList.get(i).get(4)));
					newdatabase.insert("soundsystem_ambient", null, value);
				}

				// Thermoregulation Plants
				for (int i = 0; i < thermoregulationPlantList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(thermoregulationPlantList.get(i).get(0)));
					value.put("title", (String) formatValue(thermoregulationPlantList.get(i).get(1)));
					value.put("mode", (Integer) formatValue(thermoregulationPlantList.get(i).get(2)));
					value.put("sort", (Integer) formatValue(thermoregulationPlantList.get(i).get(3)));
					newdatabase.insert("thermoregulation_plant", null, value);
				}

				// Thermoregulation External probes
				for (int i = 0; i < thermoregulationExternalProbeList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(thermoregulationExternalProbeList.get(i).get(0)));
					value.put("title", (String) formatValue(thermoregulationExternalProbeList.get(i).get(1)));
					value.put("address", (String) formatValue(thermoregulationExternalProbeList.get(i).get(2)));
					value.put("sort", (Integer) formatValue(thermoregulationExternalProbeList.get(i).get(3)));
					newdatabase.insert("thermoregulation_external_probe", null, value);
				}

				// Thermoregulation Slave probes
				for (int i = 0; i < thermoregulationSlaveProbeList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(thermoregulationSlaveProbeList.get(i).get(0)));
					value.put("title", (String) formatValue(thermoregulationSlaveProbeList.get(i).get(1)));
					value.put("address", (String) formatValue(thermoregulationSlaveProbeList.get(i).get(2)));
					value.put("slave_address", (String) formatValue(thermoregulationSlaveProbeList.get(i).get(3)));
					value.put("sort", (Integer) formatValue(thermoregulationSlaveProbeList.get(i).get(4)));
					newdatabase.insert("thermoregulation_slave_probe", null, value);
				}

				// Thermoregulation zones
				for (int i = 0; i < thermoregulationZoneList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(thermoregulationZoneList.get(i).get(0)));
					value.put("title", (String) formatValue(thermoregulationZoneList.get(i).get(1)));
					value.put("address", (String) formatValue(thermoregulationZoneList.get(i).get(2)));
					value.put("mode", (Integer) formatValue(thermoregulationZoneList.get(i).get(3)));
					value.put("plant_oid", (Integer) formatValue(thermoregulationZoneList.get(i).get(4)));
					value.put("sort", (Integer) formatValue(thermoregulationZoneList.get(i).get(5)));
					newdatabase.insert("thermoregulation_zone", null, value);
				}

				// Lights
				for (int i = 0; i < lightList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(lightList.get(i).get(0)));
					value.put("title", (String) formatValue(lightList.get(i).get(1)));
					value.put("interface", (String) formatValue(lightList.get(i).get(2)));
					value.put("address", (String) formatValue(lightList.get(i).get(3)));
					value.put("mode", (Integer) formatValue(lightList.get(i).get(4)));
					value.put("page_oid", (Integer) formatValue(lightList.get(i).get(5)));
					value.put("image", (byte[]) formatValue(lightList.get(i).get(6)));
					value.put("sort", (Integer) formatValue(lightList.get(i).get(7)));
					value.put("timing", (Integer) formatValue(lightList.get(i).get(8)));
					// These guards follow the select thresholds: "pul" from 29, "radio" from 30,
					// "speechname" from 35. At version 30 the loop reads indices 9 and 10 and
					// stops, matching the eleven selected columns.
					if (oldd.getPragmaVersion() > 28) {
						value.put("pul", (Integer) formatValue(lightList.get(i).get(9)));
					}
					if (oldd.getPragmaVersion() > 29) {
						value.put("radio", (Integer) formatValue(lightList.get(i).get(10)));
					}
					if (oldd.getPragmaVersion() > 34) {
						value.put("speechname", (String) formatValue(lightList.get(i).get(11)));
					}
					newdatabase.insert("light", null, value);
				}

				// Favorites
				for (int i = 0; i < favoriteList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(favoriteList.get(i).get(0)));
					value.put("sort", (Integer) formatValue(favoriteList.get(i).get(1)));
					value.put("automation_oid", (Integer) formatValue(favoriteList.get(i).get(2)));
					value.put("cam_oid", (Integer) formatValue(favoriteList.get(i).get(3)));
					value.put("light_oid", (Integer) formatValue(favoriteList.get(i).get(4)));
					value.put("scenario_oid", (Integer) formatValue(favoriteList.get(i).get(5)));
					value.put("title", (String) formatValue(favoriteList.get(i).get(6)));
					value.put("command_oid", (Integer) formatValue(favoriteList.get(i).get(7)));
					value.put("thermoregulation_unit_oid", (Integer) formatValue(favoriteList.get(i).get(8)));
					value.put("thermoregulation_zone_oid", (Integer) formatValue(favoriteList.get(i).get(9)));
					value.put("thermoregulation_slave_probe_oid", (Integer) formatValue(favoriteList.get(i).get(10)));
					value.put("thermoregulation_external_probe_oid", (Integer) formatValue(favoriteList.get(i).get(11)));
					value.put("soundsystem_ambient_oid", (Integer) formatValue(favoriteList.get(i).get(12)));
					value.put("soundsystem_amplifier_oid", (Integer) formatValue(favoriteList.get(i).get(13)));
					// "energy_meter_oid" at index 14 is selected from version 27, the first
					// version above 26.
					if (oldd.getPragmaVersion() > 26) {
						value.put("energy_meter_oid", (Integer) formatValue(favoriteList.get(i).get(14)));
					}
					if (oldd.getPragmaVersion() > 30) {
						value.put("burglar_unit_oid", (Integer) formatValue(favoriteList.get(i).get(15)));
						value.put("burglar_zone_oid", (Integer) formatValue(favoriteList.get(i).get(16)));
					}
					if (oldd.getPragmaVersion() > 31) {
						// "dry_contact_oid" is the eighteenth column, selected from version 32.
						value.put("dry_contact_oid", (Integer) formatValue(favoriteList.get(i).get(17)));
					}
					newdatabase.insert("favorite", null, value);
				}

				// Environment Devices
				for (int i = 0; i < environmentDeviceList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(environmentDeviceList.get(i).get(0)));
					// Indices 1 to 4 are the halves of the two comma-joined entries in the select.
					value.put("automation_oid", (Integer) formatValue(environmentDeviceList.get(i).get(1)));
					value.put("cam_oid", (Integer) formatValue(environmentDeviceList.get(i).get(2)));
					value.put("light_oid", (Integer) formatValue(environmentDeviceList.get(i).get(3)));
					value.put("scenario_oid", (Integer) formatValue(environmentDeviceList.get(i).get(4)));
					value.put("sort", (Integer) formatValue(environmentDeviceList.get(i).get(5)));
					value.put("environment_oid", (Integer) formatValue(environmentDeviceList.get(i).get(6)));
					value.put("title", (String) formatValue(environmentDeviceList.get(i).get(7)));
					value.put("command_oid", (Integer) formatValue(environmentDeviceList.get(i).get(8)));
					value.put("thermoregulation_unit_oid", (Integer) formatValue(environmentDeviceList.get(i).get(9)));
					value.put("thermoregulation_zone_oid", (Integer) formatValue(environmentDeviceList.get(i).get(10)));
					value.put("thermoregulation_slave_probe_oid",
							(Integer) formatValue(environmentDeviceList.get(i).get(11)));
					value.put("thermoregulation_external_probe_oid",
							(Integer) formatValue(environmentDeviceList.get(i).get(12)));
					value.put("soundsystem_ambient_oid", (Integer) formatValue(environmentDeviceList.get(i).get(13)));
					value.put("soundsystem_amplifier_oid", (Integer) formatValue(environmentDeviceList.get(i).get(14)));
					// Each guard reads a trailing column: index 15 for energy, 16 and 17 for
					// burglar, 18 for dry contacts.
					if (oldd.getPragmaVersion() > 26) {
						value.put("energy_meter_oid", (Integer) formatValue(environmentDeviceList.get(i).get(15)));
					}
					if (oldd.getPragmaVersion() > 30) {
						value.put("burglar_unit_oid", (Integer) formatValue(environmentDeviceList.get(i).get(16)));
						value.put("burglar_zone_oid", (Integer) formatValue(environmentDeviceList.get(i).get(17)));
					}
					if (oldd.getPragmaVersion() > 31) {
						value.put("dry_contact_oid", (Integer) formatValue(environmentDeviceList.get(i).get(18)));
					}

					newdatabase.insert("environment_device", null, value);
				}

				// Thermoregulation units
				for (int i = 0; i < thermoregulationUnitList.size(); i++) {
					value.clear();
					// All 43 indices are read for every row, since this table's column list does
					// not vary with the version.
					value.put("oid", (Integer) formatValue(thermoregulationUnitList.get(i).get(0)));
					value.put("title", (String) formatValue(thermoregulationUnitList.get(i).get(1)));
					value.put("address", (String) formatValue(thermoregulationUnitList.get(i).get(2)));
					value.put("programw1", (String) formatValue(thermoregulationUnitList.get(i).get(3)));
					value.put("programw2", (String) formatValue(thermoregulationUnitList.get(i).get(4)));
					value.put("programw3", (String) formatValue(thermoregulationUnitList.get(i).get(5)));
					value.put("programs1", (String) formatValue(thermoregulationUnitList.get(i).get(6)));
					value.put("programs2", (String) formatValue(thermoregulationUnitList.get(i).get(7)));
					value.put("programs3", (String) formatValue(thermoregulationUnitList.get(i).get(8)));
					value.put("scenariow1", (String) formatValue(thermoregulationUnitList.get(i).get(9)));
					value.put("scenariow2", (String) formatValue(thermoregulationUnitList.get(i).get(10)));
					value.put("scenariow3", (String) formatValue(thermoregulationUnitList.get(i).get(11)));
					value.put("scenariow4", (String) formatValue(thermoregulationUnitList.get(i).get(12)));
					value.put("scenariow5", (String) formatValue(thermoregulationUnitList.get(i).get(13)));
					value.put("scenariow6", (String) formatValue(thermoregulationUnitList.get(i).get(14)));
					value.put("scenariow7", (String) formatValue(thermoregulationUnitList.get(i).get(15)));
					value.put("scenariow8", (String) formatValue(thermoregulationUnitList.get(i).get(16)));
					value.put("scenariow9", (String) formatValue(thermoregulationUnitList.get(i).get(17)));
					value.put("scenariow10", (String) formatValue(thermoregulationUnitList.get(i).get(18)));
					value.put("scenariow11", (String) formatValue(thermoregulationUnitList.get(i).get(19)));
					value.put("scenariow12", (String) formatValue(thermoregulationUnitList.get(i).get(20)));
					value.put("scenariow13", (String) formatValue(thermoregulationUnitList.get(i).get(21)));
					value.put("scenariow14", (String) formatValue(thermoregulationUnitList.get(i).get(22)));
					value.put("scenariow15", (String) formatValue(thermoregulationUnitList.get(i).get(23)));
					value.put("scenariow16", (String) formatValue(thermoregulationUnitList.get(i).get(24)));
					value.put("scenarios1", (String) formatValue(thermoregulationUnitList.get(i).get(25)));
					value.put("scenarios2", (String) formatValue(thermoregulationUnitList.get(i).get(26)));
					value.put("scenarios3", (String) formatValue(thermoregulationUnitList.get(i).get(27)));
					value.put("scenarios4", (String) formatValue(thermoregulationUnitList.get(i).get(28)));
					value.put("scenarios5", (String) formatValue(thermoregulationUnitList.get(i).get(29)));
					value.put("scenarios6", (String) formatValue(thermoregulationUnitList.get(i).get(30)));
					value.put("scenarios7", (String) formatValue(thermoregulationUnitList.get(i).get(31)));
					value.put("scenarios8", (String) formatValue(thermoregulationUnitList.get(i).get(32)));
					value.put("scenarios9", (String) formatValue(thermoregulationUnitList.get(i).get(33)));
					value.put("scenarios10", (String) formatValue(thermoregulationUnitList.get(i).get(34)));
					value.put("scenarios11", (String) formatValue(thermoregulationUnitList.get(i).get(35)));
					value.put("scenarios12", (String) formatValue(thermoregulationUnitList.get(i).get(36)));
					value.put("scenarios13", (String) formatValue(thermoregulationUnitList.get(i).get(37)));
					value.put("scenarios14", (String) formatValue(thermoregulationUnitList.get(i).get(38)));
					value.put("scenarios15", (String) formatValue(thermoregulationUnitList.get(i).get(39)));
					value.put("scenarios16", (String) formatValue(thermoregulationUnitList.get(i).get(40)));
					value.put("plant_oid", (Integer) formatValue(thermoregulationUnitList.get(i).get(41)));
					value.put("sort", (Integer) formatValue(thermoregulationUnitList.get(i).get(42)));
					newdatabase.insert("thermoregulation_unit", null, value);
				}

				// Automations
				for (int i = 0; i < automationList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(automationList.get(i).get(0)));
					value.put("title", (String) formatValue(automationList.get(i).get(1)));
					value.put("interface", (String) formatValue(automationList.get(i).get(2)));
					value.put("address", (String) formatValue(automationList.get(i).get(3)));
					value.put("mode", (Integer) formatValue(automationList.get(i).get(4)));
					value.put("page_oid", (Integer) formatValue(automationList.get(i).get(5)));
					value.put("image", (byte[]) formatValue(automationList.get(i).get(6)));
					value.put("sort", (Integer) formatValue(automationList.get(i).get(7)));
					value.put("timing", (Integer) formatValue(automationList.get(i).get(8)));
					// Same version steps as the light loop: "pul" at index 9, "radio" at 10,
					// "speechname" at 11.
					if (oldd.getPragmaVersion() > 28) {
						value.put("pul", (Integer) formatValue(automationList.get(i).get(9)));
					}
					if (oldd.getPragmaVersion() > 29) {
						value.put("radio", (Integer) formatValue(automationList.get(i).get(10)));
					}
					if (oldd.getPragmaVersion() > 34) {
						value.put("speechname", (String) formatValue(automationList.get(i).get(11)));
					}
					newdatabase.insert("automation", null, value);
				}

				// Automation pages
				for (int i = 0; i < automationPageList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(automationPageList.get(i).get(0)));
					value.put("title", (String) formatValue(automationPageList.get(i).get(1)));
					value.put("sort", (Integer) formatValue(automationPageList.get(i).get(2)));
					newdatabase.insert("automation_page", null, value);
				}

				// Commands
				for (int i = 0; i < commandList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(commandList.get(i).get(0)));
					value.put("title", (String) formatValue(commandList.get(i).get(1)));
					value.put("frame", (String) formatValue(commandList.get(i).get(2)));
					value.put("image", (byte[]) formatValue(commandList.get(i).get(3)));
					value.put("sort", (Integer) formatValue(commandList.get(i).get(4)));
					// "speechname" at index 5 is selected from version 35, and "gateway_oid" at
					// index 6 is read only above version 36.
					if(oldd.getPragmaVersion() > 34) {
						value.put("speechname", (String) formatValue(commandList.get(i).get(5)));
					}
					if(oldd.getPragmaVersion() > 36) {
						value.put("gateway_oid", (Integer) formatValue(commandList.get(i).get(6)));
					}
					newdatabase.insert("command", null, value);
				}

				// Environments
				for (int i = 0; i < environmentList.size(); i++) {
					value.clear();
					value.put("oid", (Integer) formatValue(environmentList.get(i).get(0)));
					value.put("title", (String) formatValue(environmentList.get(i).get(1)));
					value.put("sort", (Integer) formatValue(environmentList.get(i).get(2)));
					value.put("icon", (Integer) formatValue(environmentList.get(i).get(3)));
					value.put("parent_oid", (Integer) formatValue(environmentList.get(i).get(4)));
					// The image column exists only from version 33, matching the select above.
					if (oldd.getPragmaVersion() > 32) {
						value.put("image", (byte[]) formatValue(environmentList.get(i).get(5)));
					}
					newdatabase.insert("environment", null, value);
				}
				// Plant
				for (int i = 0; i < plantList.size(); i++) {
					value.clear();
					// Every converted plant is marked imported, whatever the source row held. That
					// is why index 3 is skipped below.
					value.put("imported", Integer.valueOf(1));
					value.put("oid", (Integer) formatValue(plantList.get(i).get(0)));
					value.put("title", (String) formatValue(plantList.get(i).get(1)));
					value.put("hostname", (String) formatValue(plantList.get(i).get(2)));
					// Index 3 is passed over; sort sits at index 4.
					value.put("sort", (Integer) formatValue(plantList.get(i).get(4)));
					value.put("environmentsastabs", (Integer) formatValue(plantList.get(i).get(5)));
					value.put("grouppages", (Integer) formatValue(plantList.get(i).get(6)));
					value.put("hidelights", (Integer) formatValue(plantList.get(i).get(7)));
					value.put("hideautomations", (Integer) formatValue(plantList.get(i).get(8)));
					value.put("hidescenarios", (Integer) formatValue(plantList.get(i).get(9)));
					value.put("hidecams", (Integer) formatValue(plantList.get(i).get(10)));
					value.put("hidecommands", (Integer) formatValue(plantList.get(i).get(11)));
					value.put("hidethermoregulation", (Integer) formatValue(plantList.get(i).get(12)));
					value.put("lightsorder", (Integer) formatValue(plantList.get(i).get(13)));
					value.put("automationsorder", (Integer) formatValue(plantList.get(i).get(14)));
					value.put("scenariosorder", (Integer) formatValue(plantList.get(i).get(15)));
					value.put("camsorder", (Integer) formatValue(plantList.get(i).get(16)));
					value.put("commandsorder", (Integer) formatValue(plantList.get(i).get(17)));
					value.put("thermoregulationorder", (Integer) formatValue(plantList.get(i).get(18)));
					value.put("environmentsorder", (Integer) formatValue(plantList.get(i).get(19)));
					value.put("favoritesorder", (Integer) formatValue(plantList.get(i).get(20)));
					value.put("hidesoundsystem", (Integer) formatValue(plantList.get(i).get(21)));
					value.put("soundsystemorder", (Integer) formatValue(plantList.get(i).get(22)));
					// For version 36 every guard below passes and the loop reads up to index 32,
					// the last of the 33 selected columns. For version 24 none passes and it stops
					// at index 22, the last of 23.
					if (oldd.getPragmaVersion() > 24) {
						value.put("hideenergy", (Integer) formatValue(plantList.get(i).get(23)));
						value.put("energyorder", (Integer) formatValue(plantList.get(i).get(24)));
					}
					if (oldd.getPragmaVersion() > 26) {
						value.put("password", (String) formatValue(plantList.get(i).get(25)));
					}
					if (oldd.getPragmaVersion() > 30) {
						value.put("hideburglar", (Integer) formatValue(plantList.get(i).get(26)));
						value.put("burglarorder", (Integer) formatValue(plantList.get(i).get(27)));
					}
					if (oldd.getPragmaVersion() > 31) {
						value.put("hidedrycontact", (Integer) formatValue(plantList.get(i).get(28)));
						value.put("drycontactorder", (Integer) formatValue(plantList.get(i).get(29)));
					}
					if (oldd.getPragmaVersion() > 33) {
						value.put("startupdefault", (Integer) formatValue(plantList.get(i).get(30)));
					}
					if (oldd.getPragmaVersion() > 34) {
						value.put("speechlanguage", (Integer) formatValue(plantList.get(i).get(31)));
					}
					if (oldd.getPragmaVersion() > 35) {
						value.put("smartwatch", (Integer) formatValue(plantList.get(i).get(32)));
					}
					newdatabase.insert("plant", null, value);
				}

				// success
				success = true;

				// close the databases and delete the old one
				oldd.close();
				newd.close();

				// Cleared so that neither a later cancel nor onPostExecute deletes the converted
				// database. The intermediate copy is removed explicitly just below instead.
				importFromPath = "";
				importToPath = "";
				// deleteNativeFile is only true when the source was already in the native path.
				// The source is then removed, and the converted database takes its place, unless a
				// cancel has already deleted the converted one.
				if (deleteNativeFile && !isCancelled())
					context.deleteDatabase(file.getAbsolutePath());
				// pathfile is non-null only when the source was copied in. That copy is no longer
				// needed, because its rows now live in the database under the freshly generated
				// name.
				if (pathfile != null)
					context.deleteDatabase(pathfile.getAbsolutePath());
			}
		} catch (IOException | SQLiteException e) {
			// Any IOException from the copy or SQLiteException from opening, reading or writing
			// ends here. Paths still recorded are left for onPostExecute, which deletes them. For
			// example, a copy that fails midway leaves importFromPath set, and that partial file
			// is removed.
			e.printStackTrace();
			success = false;
		}

		// The boolean is boxed for onPostExecute, which therefore never receives null.
		return success;
	}

	/**
	 * Runs on the UI thread before doInBackground. It inflates the progress layout, keeps its text
	 * view in message for onProgressUpdate, and shows the dialog.
	 */
	@Override
	protected void onPreExecute() {
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.progress_dialog, null);
		message = (TextView) view.findViewById(R.id.text);
		// The loading text stays until the first progress code arrives from the background thread.
		message.setText(context.getString(R.string.loading) + "...");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		progressDialog = builder.create();

		// An AlertDialog can be cancelled by default, for example with the back button. Once
		// cancel(true) is called, AsyncTask calls onCancelled instead of onPostExecute, so this
		// listener is the one place that reports a cancel.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);

				// Deletes only the files whose paths are recorded at the moment of the cancel.
				// Each path is cleared after deleting so that no later check deletes it again.
				if (importFromPath.length() > 0) {
					context.deleteDatabase(importFromPath);
					importFromPath = "";
				}

				if (importToPath.length() > 0) {
					context.deleteDatabase(importToPath);
					importToPath = "";
				}

				// The user sees the cancellation dialog before the delegate is told.
				showToast(IMPORTED_CANCELLED);
				if (delegate!=null) delegate.onCancelExecute();
			}
		});

		progressDialog.show();
	}

	/**
	 * Runs on the UI thread for each publishProgress call. message is set by then because
	 * onPreExecute always runs first. A code other than the three constants leaves the text
	 * unchanged.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (values[0] == IMPORTED_ERROR) {
			message.setText(context.getString(R.string.checkingDb) + "...");
		} else if (values[0] == IMPORTED_OK) {
			message.setText(context.getString(R.string.importingDb) + "...");
		} else if (values[0] == IMPORTED_CANCELLED) {
			message.setText(context.getString(R.string.convertingDb) + "...");
		}
	}

	/**
	 * Runs on the UI thread only when the task was not cancelled. The dialog is dismissed only if
	 * it is still visible.
	 */
	@Override
	protected void onPostExecute(Boolean success) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();

		// A true result means the file was accepted or converted, and all its recorded paths are
		// kept.
		if (success) {
			showToast(IMPORTED_OK);
		} else {
			// A failed run leaves none of its copies in the native path, as a cancel does.
			if (importFromPath.length() > 0)
				context.deleteDatabase(importFromPath);
			if (importToPath.length() > 0)
				context.deleteDatabase(importToPath);
			// Shown after any leftover copies have been deleted.
			showToast(IMPORTED_ERROR);
		}
		// The delegate is told the outcome after the result dialog is shown. It receives false
		// both for a rejected file and for one that cannot be read or converted.
		if (delegate!=null) delegate.onPostExecute(success);
	}

	/* Private methods */
	private Object formatValue(Object value) {
		if (value == null)
			return null;
		else if (value instanceof String)
			return (String) value;
		else if (value instanceof byte[])
			return (byte[]) value;
		else if (value instanceof Integer)
			return (Integer) value;
		return value;
	}

	/**
	 * Opens the file through the helper at the given version and accepts it only when the plant
	 * table has an oid column and an android_metadata table exists. The helper is closed in both
	 * branches. Any exception from building the helper propagates to the caller; in doInBackground
	 * that ends the run if it is a SQLiteException.
	 */
	public boolean checkDbValidity(String fullPath, int version) {
		AHSQLiteDatabaseHelper help = new AHSQLiteDatabaseHelper(fullPath, version, context);
		boolean result = false;
		if (help.checkIfColumnExist("plant", "oid") && help.checkIfTableExist("android_metadata")) {
			result = true;
			help.close();
		} else {
			help.close();
		}
		return result;
	}

	/**
	 * Shows a modal AlertDialog built from the warning layout, with a success or error icon and a
	 * message chosen by the code. A code other than the three constants leaves the layout's own
	 * icon and text.
	 */
	private void showToast(int code) {
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView = factory.inflate(R.layout.warning_dialog, null);
		TextView text = (TextView) textEntryView.findViewById(R.id.text);
		ImageView image = (ImageView) textEntryView.findViewById(R.id.icon);

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		if (code == IMPORTED_OK) {
			image.setImageResource(R.drawable.ic_menu_success);
			text.setText(context.getString(R.string.ImportSuccess));
		} else if (code == IMPORTED_CANCELLED) {
			image.setImageResource(R.drawable.ic_menu_error);
			text.setText(context.getString(R.string.CancelledByUser));
		} else if (code == IMPORTED_ERROR) {
			image.setImageResource(R.drawable.ic_menu_error);
			text.setText(context.getString(R.string.ImportFailed));
		}

		alert.setView(textEntryView);
		// The listener is empty. The button still closes the dialog, because AlertDialog dismisses
		// itself when one of its buttons is tapped.
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		AlertDialog dialog = alert.create();
		dialog.show();
	}

}
