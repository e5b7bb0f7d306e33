/*
 * Opens and maintains the app's SQLite database through ORMLite, at schema version 39, in a file
 * whose name comes from a code kept in shared preferences. getDbName picks that code: the stored
 * one, the first existing .db file, or a new random UUID. The constructor hands the resulting name
 * to the base helper, and getHelper gives out one shared instance until close clears it. onCreate
 * builds the entity tables, the delete triggers that act as cascading foreign keys, and the
 * indexes, while onUpgrade replays version-bounded steps from the old version up to 39. DAO
 * getters build each entity DAO on first use and cache it on the instance until close.
 */
package com.quavotro.atmyhomelib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.util.AHConstants;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Extends ORMLite's open helper, so the platform runs onCreate or onUpgrade whenever the file's
 * stored version differs from the 39 passed in the constructor. The literal 39 also appears in
 * getDbVersion, in onCreate and in the last upgrade block, and all of them must move together when
 * the schema changes.
 */
public class AHDatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Shared instance returned by getHelper. close() resets it to null, so the next getHelper call
	 * constructs a new helper, which reads the database name from preferences again.
	 */
	private static AHDatabaseHelper helper = null;
	
	private String database_name;
	
	/**
	 * Cached DAOs, one per entity class. Each stays null until its getter first runs and is set
	 * back to null by close, so a new helper builds its own against its own connection source.
	 */
	private Dao<AHPlant, Integer> plantDao;
	private Dao<AHEnvironment, Integer> environmentDao;
	private Dao<AHEnvironmentDevice, Integer> environmentDeviceDao;
	private Dao<AHSwitchPage, Integer> switchPageDao;
	private Dao<AHSwitch, Integer> switchDao;
	private Dao<AHAutomation, Integer> automationDao;
	private Dao<AHScenarioPage, Integer> scenarioPageDao;
	private Dao<AHScenario, Integer> scenarioDao;
	private Dao<AHAutomationPage, Integer> automationPageDao;
	private Dao<AHFavorite, Integer> favoriteDao;
	private Dao<AHCam, Integer> camDao;
	private Dao<AHEnergyMeter, Integer> energyMeterDao;
	private Dao<AHDryContact, Integer> dryContactDao;
	private Dao<AHPlantGateway, Integer> plantGatewayDao;
	private Dao<AHBurglarUnit, Integer> burglarUnitDao;
	private Dao<AHBurglarZone, Integer> burglarZoneDao;
	private Dao<AHCommand, Integer> commandDao;
	private Dao<AHSoundSystemAmplifier, Integer> soundsystemAmplifierDao;
	private Dao<AHThermoregulationSlaveProbe, Integer> thermoregulationSlaveProbeDao;
	private Dao<AHSoundSystemAmbient, Integer> soundsystemAmbientDao;
	private Dao<AHSoundSystemSource, Integer> soundsystemSourceDao;
	private Dao<AHThermoregulationExternalProbe, Integer> thermoregulationExternalProbeDao;
	private Dao<AHThermoregulationZone, Integer> thermoregulationZoneDao;
	private Dao<AHThermoregulationPlant, Integer> thermoregulationPlantDao;
	private Dao<AHThermoregulationUnit, Integer> thermoregulationUnitDao;

	private Dao<AHObjectEntity, Integer> objectEntityDao;
	
	/**
	 * Reports the schema version of the current default database file without opening it through
	 * this helper. When no code is stored or the file is missing, it answers 39, the version this
	 * class gives a newly created schema.
	 */
	public static int getDbVersion(Context ctx) {
		final SharedPreferences preferences = ctx.getSharedPreferences(
				ctx.getString(R.string.app_name), Context.MODE_PRIVATE);

		// Same preference file and key that getDbName reads and writes. The code is kept without
		// the .db suffix, so the suffix is appended before the file is looked up.
		String dbcode = preferences.getString("DEFAULT_DB_CODE", "");
		if (dbcode.length() == 0) {
			return 39;
		}
		String dbname = dbcode + ".db";
		File f = new File(AHConstants.dbNativePath(ctx)+dbname);
		if (!f.exists()) {
			return 39;
		}
		
		// A separate lower-level helper, opened on the same file name at version 39, reads and
		// writes the version stamp. Every branch below closes it before returning.
		AHSQLiteDatabaseHelper help = new AHSQLiteDatabaseHelper(dbname, 39, ctx);

		int cversion = help.getPragmaVersion();
		// A result of -1 or 1 is overwritten with 39 in the file and reported as 39. Any other
		// value is reported unchanged, so a file stamped 35 yields 35 and the file is left
		// untouched.
		if (cversion == -1) {
			help.setPragmaVersion(39);
			help.close();
			return 39;
		}
		else if (cversion == 1) {
			help.setPragmaVersion(39);
			help.close();
			return 39;			
		}
		else {
			help.close();
			return cversion;
		}
	}
	
	/**
	 * Returns the file name of the default database and, as a side effect, stores a default code
	 * when none exists yet. The constructor calls it, so merely creating a helper fixes which
	 * database later calls see. A stored code such as "abc" is returned as "abc.db" without
	 * touching the directory.
	 */
	public static String getDbName(Context ctx) {
		final SharedPreferences preferences = ctx.getSharedPreferences(
				ctx.getString(R.string.app_name), Context.MODE_PRIVATE);

		String dbcode = preferences.getString("DEFAULT_DB_CODE", "");
		if (dbcode.length() == 0 || dbcode == null) {
			SharedPreferences.Editor editor = ctx.getSharedPreferences(
					ctx.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
			List<String> dbs = AHDatabaseHelper.enumerateDatabases(ctx);
			// enumerateDatabases keeps only names ending in ".db": the code is stored without the
			// extension, as every reader adds it, and the name is returned with it.
			if (dbs.size() > 0) {
				// Example: if the first listed file is "home.db", the code "home" is stored and
				// "home.db" is returned, so later calls take the stored-code branch.
				editor.putString("DEFAULT_DB_CODE", dbs.get(0).substring(0, dbs.get(0).length() - 3));
				// commit writes synchronously, so the code is persisted before the name reaches
				// the base-class constructor. A later getDbVersion call therefore finds the same
				// file.
				editor.commit();
				return dbs.get(0);
			}
			else {
				// No database file exists yet. A fresh UUID becomes the code, and the base helper
				// creates that file on first open, where onCreate builds the schema.
				dbcode = AHDatabaseHelper.getNewDbName();
				editor.putString("DEFAULT_DB_CODE", dbcode);
				editor.commit();
				return dbcode+".db";
			}
		}
		else {
			return dbcode+".db";
		}
	}
	
    /**
     * Lazily creates the shared helper. The method is synchronized so that two threads calling at
     * once cannot each build one. Only the first caller's Context is used; later contexts are
     * ignored until close resets the field.
     */
    public static synchronized AHDatabaseHelper getHelper(Context context) {
        if (helper == null) {

        	helper = new AHDatabaseHelper(context);
        }
        return helper;
    }


	/**
	 * getDbName runs before the base class is built, so its preference writes happen here. The
	 * null argument selects the default cursor factory, and 39 is the version the platform
	 * compares with the file's stored version to choose between onCreate and onUpgrade.
	 */
	public AHDatabaseHelper(Context c) {
		super(c, getDbName(c), null, 39);
	}
	
	/**
	 * Returns a random UUID in its standard 36-character hyphenated text form, used as a database
	 * code. Callers add the .db suffix themselves.
	 */
	public static String getNewDbName() {
		return UUID.randomUUID().toString();
	}
	
	// return a list of existing databases
	public static List<String> enumerateDatabases(Context app) {
		// databaseList names every file in the app's database directory, including side files such
		// as "x.db-journal". The suffix test below drops those, because they do not end in ".db".
		String[] dbs = app.databaseList();
		List<String> ds = new ArrayList<String>();
		for (String d:dbs) {
			if (d.endsWith(".db")) {
				ds.add(d);
			}
		}
		return ds;
	}

	/**
	 * The returned date is the file's last-modified time, not a creation time. For a name with no
	 * file, File.lastModified gives 0, so the result is the epoch instant.
	 */
	public static Date getFileCreationDate(String name, Context app) {
		File file = app.getDatabasePath(name);
		return new Date(file.lastModified());
	}
	
	
	

	/**
	 * The platform calls this only when the file has no schema yet. The tables are created first
	 * because every trigger and index below names tables and columns that must already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, AHPlant.class);
			TableUtils.createTable(connectionSource, AHSwitch.class);
			TableUtils.createTable(connectionSource, AHAutomation.class);
			TableUtils.createTable(connectionSource, AHSoundSystemAmbient.class);
			TableUtils.createTable(connectionSource, AHSoundSystemAmplifier.class);
			TableUtils.createTable(connectionSource, AHSoundSystemSource.class);
			TableUtils.createTable(connectionSource, AHThermoregulationPlant.class);
			TableUtils.createTable(connectionSource, AHThermoregulationZone.class);
			TableUtils.createTable(connectionSource, AHThermoregulationUnit.class);
			TableUtils.createTable(connectionSource, AHThermoregulationExternalProbe.class);
			TableUtils.createTable(connectionSource, AHThermoregulationSlaveProbe.class);
			TableUtils.createTable(connectionSource, AHCommand.class);
			TableUtils.createTable(connectionSource, AHScenario.class);
			TableUtils.createTable(connectionSource, AHEnvironment.class);
			TableUtils.createTable(connectionSource, AHEnvironmentDevice.class);
			TableUtils.createTable(connectionSource, AHFavorite.class);
			TableUtils.createTable(connectionSource, AHAutomationPage.class);
			TableUtils.createTable(connectionSource, AHSwitchPage.class);
			TableUtils.createTable(connectionSource, AHScenarioPage.class);
			TableUtils.createTable(connectionSource, AHCam.class);
			TableUtils.createTable(connectionSource, AHEnergyMeter.class);
			TableUtils.createTable(connectionSource, AHBurglarUnit.class);
			TableUtils.createTable(connectionSource, AHBurglarZone.class);
			TableUtils.createTable(connectionSource, AHDryContact.class);
			TableUtils.createTable(connectionSource, AHPlantGateway.class);
			
			// The before-delete triggers act as cascading foreign keys. Deleting a device row
			// first removes its favorite entry and its environment_device links, each matched on
			// the column named after the device table with an _oid suffix.
			db.execSQL("CREATE TRIGGER automation__beforedelete before delete on automation for each row begin delete from favorite where favorite.automation_oid = OLD.oid; delete from environment_device where environment_device.automation_oid = OLD.oid; end;");
			
			// Page triggers delete the items on the page. Those deletes in turn fire each item's
			// own trigger, so removing an automation page also clears the favorites and
			// environment links of its automations.
			db.execSQL("CREATE TRIGGER automation_page__beforedelete before delete on automation_page for each row begin delete from automation where automation.page_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER cam__beforedelete before delete on cam for each row begin delete from favorite where favorite.cam_oid = OLD.oid; delete from environment_device where environment_device.cam_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER command__beforedelete before delete on command for each row begin delete from favorite where favorite.command_oid = OLD.oid; delete from environment_device where environment_device.command_oid = OLD.oid; end;");
			
			// Two separate triggers run on environment. This one deletes rows whose parent_oid is
			// the deleted environment; the next one removes the environment's device links.
			db.execSQL("CREATE TRIGGER environment__beforedelete1 before delete on environment for each row begin delete from environment where environment.parent_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER environment__beforedelete2 before delete on environment for each row begin delete from environment_device where environment_device.environment_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER light__beforedelete before delete on light for each row begin delete from favorite where favorite.light_oid = OLD.oid; delete from environment_device where environment_device.light_oid = OLD.oid; end;");
			
			// Same page pattern for light_page: its lights are deleted, and the light trigger then
			// clears their favorites and environment links.
			db.execSQL("CREATE TRIGGER light_page__beforedelete before delete on light_page for each row begin delete from light where light.page_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER scenario__beforedelete before delete on scenario for each row begin delete from favorite where favorite.scenario_oid = OLD.oid; delete from environment_device where environment_device.scenario_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER scenario_page__beforedelete before delete on scenario_page for each row begin delete from scenario where scenario.page_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER soundsystem_ambient__beforedelete before delete on soundsystem_ambient for each row begin delete from favorite where favorite.soundsystem_ambient_oid = OLD.oid; delete from environment_device where environment_device.soundsystem_ambient_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER soundsystem_amplifier__beforedelete before delete on soundsystem_amplifier for each row begin delete from favorite where favorite.soundsystem_amplifier_oid = OLD.oid; delete from environment_device where environment_device.soundsystem_amplifier_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER thermoregulation_external_probe__beforedelete before delete on thermoregulation_external_probe for each row begin delete from favorite where favorite.thermoregulation_external_probe_oid = OLD.oid; delete from environment_device where environment_device.thermoregulation_external_probe_oid = OLD.oid; end;");
			
			// A thermoregulation plant removes its units and zones. The unit and zone triggers
			// below then clear those rows' favorites and environment links in turn.
			db.execSQL("CREATE TRIGGER thermoregulation_plant__beforedelete before delete on thermoregulation_plant for each row begin delete from thermoregulation_unit where thermoregulation_unit.plant_oid = OLD.oid; delete from thermoregulation_zone where thermoregulation_zone.plant_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER thermoregulation_slave_probe__beforedelete before delete on thermoregulation_slave_probe for each row begin delete from favorite where favorite.thermoregulation_slave_probe_oid = OLD.oid; delete from environment_device where environment_device.thermoregulation_slave_probe_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER thermoregulation_unit__beforedelete before delete on thermoregulation_unit for each row begin delete from favorite where favorite.thermoregulation_unit_oid = OLD.oid; delete from environment_device where environment_device.thermoregulation_unit_oid = OLD.oid; end;");
			
			db.execSQL("CREATE TRIGGER thermoregulation_zone__beforedelete before delete on thermoregulation_zone for each row begin delete from favorite where favorite.thermoregulation_zone_oid = OLD.oid; delete from environment_device where environment_device.thermoregulation_zone_oid = OLD.oid; end;");
			
			// The page_oid indexes speed up the lookups that the page triggers run on every page
			// delete.
			db.execSQL("CREATE INDEX automation__page_oid on automation(page_oid);");
			
			db.execSQL("CREATE INDEX automation__sort on automation(sort);");
			
			db.execSQL("CREATE INDEX environment__parent_oid on environment(parent_oid);");
			
			// A unique pair (environment_oid, device column) stops the same device being linked
			// twice to one environment. SQLite treats NULLs as distinct in unique indexes, so rows
			// that fill a different device column and leave this one NULL do not clash.
			db.execSQL("CREATE UNIQUE INDEX environment_device__automation_oid on environment_device(environment_oid,automation_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX environment_device__cam_oid on environment_device(environment_oid,cam_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX environment_device__command_oid on environment_device(environment_oid, command_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX environment_device__light_oid on environment_device(environment_oid,light_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX environment_device__scenario_oid on environment_device(environment_oid,scenario_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX environment_device__soundsystem_ambient_oid on environment_device(environment_oid, soundsystem_ambient_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX environment_device__soundsystem_amplifier_oid on environment_device(environment_oid, soundsystem_amplifier_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX environment_device__thermoregulation_external_probe_oid on environment_device(environment_oid, thermoregulation_external_probe_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX environment_device__thermoregulation_slave_probe_oid on environment_device(environment_oid, thermoregulation_slave_probe_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX environment_device__thermoregulation_unit_oid on environment_device(environment_oid, thermoregulation_unit_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX environment_device__thermoregulation_zone_oid on environment_device(environment_oid, thermoregulation_zone_oid);");
			
			// Unique on the single device column, so a given device can be a favorite at most
			// once. The many rows holding NULL here, which belong to other device types, still
			// coexist.
			db.execSQL("CREATE UNIQUE INDEX favorite__automation_oid on favorite(automation_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX favorite__cam_oid on favorite(cam_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX favorite__command_oid on favorite(command_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX favorite__light_oid on favorite(light_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX favorite__scenario_oid on favorite(scenario_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX favorite__soundsystem_ambient_oid on favorite(soundsystem_ambient_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX favorite__soundsystem_amplifier_oid on favorite(soundsystem_amplifier_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX favorite__thermoregulation_external_probe_oid on favorite(thermoregulation_external_probe_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX favorite__thermoregulation_slave_probe_oid on favorite(thermoregulation_slave_probe_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX favorite__thermoregulation_unit_oid on favorite(thermoregulation_unit_oid);");
			
			db.execSQL("CREATE UNIQUE INDEX favorite__thermoregulation_zone_oid on favorite(thermoregulation_zone_oid);");
			
			db.execSQL("CREATE INDEX light__page_oid on light(page_oid);");
			
			db.execSQL("CREATE INDEX light__sort on light(sort);");
			
			db.execSQL("CREATE INDEX scenario__page_oid on scenario(page_oid);");
			
			db.execSQL("CREATE INDEX scenario__sort on scenario(sort);");
			
			db.execSQL("CREATE INDEX soundsystem_ambient__sort on soundsystem_ambient(sort);");
			
			db.execSQL("CREATE INDEX soundsystem_amplifier__sort on soundsystem_amplifier(sort);");
			
			// soundsystem_source gets only an address index; no trigger here deletes its favorites
			// or environment links.
			db.execSQL("CREATE INDEX soundsystem_source__address on soundsystem_source(address);");
			
			// Energy meters, burglar units and zones, and dry contacts get plain, non-unique
			// indexes. These are the same statements the upgrade blocks for versions below 26, 31
			// and 32 run, so a fresh file and an upgraded one end with the same index set.
			db.execSQL("CREATE TRIGGER energy_meter__beforedelete before delete on energy_meter for each row begin delete from favorite where favorite.energy_meter_oid = OLD.oid; delete from environment_device where environment_device.energy_meter_oid = OLD.oid; end;");
			
			db.execSQL("CREATE INDEX energy_meter__sort on energy_meter(sort);");
			
			db.execSQL("CREATE INDEX favorite__energy_meter_oid on favorite(energy_meter_oid);");
			
			db.execSQL("CREATE INDEX environment_device__energy_meter_oid on environment_device(environment_oid, energy_meter_oid);");
			
			db.execSQL("CREATE TRIGGER burglar_unit__beforedelete before delete on burglar_unit for each row begin delete from favorite where favorite.burglar_unit_oid = OLD.oid; delete from environment_device where environment_device.burglar_unit_oid = OLD.oid; end;");
			
			db.execSQL("CREATE INDEX favorite__burglar_unit_oid on favorite(burglar_unit_oid);");
			
			db.execSQL("CREATE INDEX environment_device__burglar_unit_oid on environment_device(environment_oid, burglar_unit_oid);");
			
			db.execSQL("CREATE TRIGGER burglar_zone__beforedelete before delete on burglar_zone for each row begin delete from favorite where favorite.burglar_zone_oid = OLD.oid; delete from environment_device where environment_device.burglar_zone_oid = OLD.oid; end;");
			
			db.execSQL("CREATE INDEX burglar_zone__sort on burglar_zone(sort);");
			
			db.execSQL("CREATE INDEX favorite__burglar_zone_oid on favorite(burglar_zone_oid);");
			
			db.execSQL("CREATE INDEX environment_device__burglar_zone_oid on environment_device(environment_oid, burglar_zone_oid);");
			
			db.execSQL("CREATE TRIGGER dry_contact__beforedelete before delete on dry_contact for each row begin delete from favorite where favorite.dry_contact_oid = OLD.oid; delete from environment_device where environment_device.dry_contact_oid = OLD.oid; end;");
			
			db.execSQL("CREATE INDEX dry_contact__sort on dry_contact(sort);");
			
			db.execSQL("CREATE INDEX favorite__dry_contact_oid on favorite(dry_contact_oid);");
			
			db.execSQL("CREATE INDEX environment_device__dry_contact_oid on environment_device(environment_oid, dry_contact_oid);");
			
			// Deleting a gateway does not delete its commands. It sets their gateway_oid to NULL,
			// so the commands stay in place without a gateway.
			db.execSQL("CREATE TRIGGER plant_gateway__beforedelete before delete on plant_gateway for each row begin update command set gateway_oid = NULL where command.gateway_oid = OLD.oid; end;");
			
			// Stamps the file with the same version the constructor passes, so the platform sees
			// it as current on the next open.
			db.setVersion(39);
		}
		catch (SQLException e) {
			// Only java.sql.SQLException from TableUtils reaches this handler. It is logged with
			// the version and not rethrown, so onCreate returns normally.
			Crashlytics.log(String.format("Unable to create database with version: %d", 39));
			Crashlytics.logException(e);
		}
	}

	
	
	/**
	 * Applies cumulative steps keyed on the old version. Each block whose bound exceeds oldVer
	 * runs, in ascending order: for example, oldVer 30 runs the blocks for 31 through 39 and skips
	 * the rest. newVer is never tested, so every block assumes a target of 39. Each block has its
	 * own try, so a logged failure does not stop later blocks.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVer, int newVer) {
		
		
		if (oldVer < 25) {
			try {
				// The DAO only serves as a handle for executeRaw, since the SQL text names the
				// table itself. Fetching it here also caches it on the helper's field.
				Dao<AHCam, Integer> c2 = getCamDao();
				c2.executeRaw("ALTER TABLE `cam` ADD COLUMN password TEXT;");
				Dao<AHPlant, Integer> c3 = getPlantDao();
				c3.executeRaw("ALTER TABLE `plant` ADD COLUMN hideenergy INTEGER;");
				c3.executeRaw("ALTER TABLE `plant` ADD COLUMN energyorder INTEGER;");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
		// Adds energy meters. The table must exist before its sort index and trigger, and the two
		// oid columns must be added before the indexes that cover them.
		if (oldVer < 26) {
			try {
				// prima creo la tabella
				// energy meter
				TableUtils.createTable(connectionSource, AHEnergyMeter.class);
				sqLiteDatabase.execSQL("CREATE INDEX energy_meter__sort on energy_meter(sort);");

				Dao<AHFavorite, Integer> c2 = getFavoriteDao();
				c2.executeRaw("ALTER TABLE `favorite` ADD COLUMN energy_meter_oid INTEGER;");

				Dao<AHEnvironmentDevice, Integer> c3 = getEnvironmentDeviceDao();
				c3.executeRaw("ALTER TABLE `environment_device` ADD COLUMN energy_meter_oid INTEGER;");
				
				sqLiteDatabase.execSQL("CREATE TRIGGER energy_meter__beforedelete before delete on energy_meter for each row begin delete from favorite where favorite.energy_meter_oid = OLD.oid; delete from environment_device where environment_device.energy_meter_oid = OLD.oid; end;");
				sqLiteDatabase.execSQL("CREATE INDEX favorite__energy_meter_oid on favorite(energy_meter_oid);");
				sqLiteDatabase.execSQL("CREATE INDEX environment_device__energy_meter_oid on environment_device(environment_oid, energy_meter_oid);");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
		if (oldVer < 27) {
			try {
				Dao<AHPlant, Integer> c2 = getPlantDao();
				c2.executeRaw("ALTER TABLE `plant` ADD COLUMN password TEXT;");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
		// Normalises scenario addresses to four characters. "0" and anything starting with "#"
		// become "0001". Values 1 to 9 are zero-padded, so "5" gives "0005". Two-digit values get
		// a 0 before each digit, so "12" gives "0102". Other values, such as "150", are kept, and
		// only rows whose address changed are written back.
		if (oldVer < 28) {
			try {
				Dao<AHScenario, Integer> c2 = getScenarioDao();
				List<AHScenario> al = c2.queryForAll();
				for (AHScenario s : al) {
					String address = s.address;
					String corret = address;
					if (address.compareTo("0") == 0) {
						corret = "0001";
					}
					else if (address.startsWith("#")) {
						corret = "0001";
					}
					else if (Integer.valueOf(address).intValue() > 0 && Integer.valueOf(address).intValue() < 10) {
						corret = String.format("000%d", Integer.valueOf(address).intValue());
					}
					else if (Integer.valueOf(address).intValue() > 9 && Integer.valueOf(address).intValue() < 100) {
						corret = String.format("0%c0%c", address.charAt(0), address.charAt(1));
					}
					if (address.compareTo(corret) != 0) {
						s.address = corret;
						c2.update(s);
					}
				}
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
		if (oldVer < 29) {
			try {
				Dao<AHSwitch, Integer> c2 = getSwitchDao();
				c2.executeRaw("ALTER TABLE `light` ADD COLUMN pul INTEGER;");
				// ALTER TABLE ADD COLUMN without a default leaves existing rows NULL, so the
				// update sets pul to 0 on every current light row. The automation table gets the
				// same treatment just below.
				c2.executeRaw("UPDATE `light` SET pul=0;");
				Dao<AHAutomation, Integer> c3 = getAutomationDao();
				c3.executeRaw("ALTER TABLE `automation` ADD COLUMN pul INTEGER;");
				c3.executeRaw("UPDATE `automation` SET pul=0;");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
		// Same add-then-zero pattern as the previous block, this time for the radio column on
		// light and automation.
		if (oldVer < 30) {
			try {
				Dao<AHSwitch, Integer> c2 = getSwitchDao();
				c2.executeRaw("ALTER TABLE `light` ADD COLUMN radio INTEGER;");
				c2.executeRaw("UPDATE `light` SET radio=0;");
				Dao<AHAutomation, Integer> c3 = getAutomationDao();
				c3.executeRaw("ALTER TABLE `automation` ADD COLUMN radio INTEGER;");
				c3.executeRaw("UPDATE `automation` SET radio=0;");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
		// Adds plant visibility and order columns, then two tables. Each table follows the same
		// sequence: create the table, add its oid column to favorite and environment_device, then
		// create its trigger and indexes.
		if (oldVer < 31) {
			try {
				Dao<AHPlant, Integer> c2 = getPlantDao();
				c2.executeRaw("ALTER TABLE `plant` ADD COLUMN hideburglar INTEGER;");
				c2.executeRaw("ALTER TABLE `plant` ADD COLUMN burglarorder INTEGER;");
				
				// prima creo la tabella
				TableUtils.createTable(connectionSource, AHBurglarUnit.class);

				Dao<AHFavorite, Integer> c3 = getFavoriteDao();
				c3.executeRaw("ALTER TABLE `favorite` ADD COLUMN burglar_unit_oid INTEGER;");

				Dao<AHEnvironmentDevice, Integer> c4 = getEnvironmentDeviceDao();
				c4.executeRaw("ALTER TABLE `environment_device` ADD COLUMN burglar_unit_oid INTEGER;");
				
				sqLiteDatabase.execSQL("CREATE TRIGGER burglar_unit__beforedelete before delete on burglar_unit for each row begin delete from favorite where favorite.burglar_unit_oid = OLD.oid; delete from environment_device where environment_device.burglar_unit_oid = OLD.oid; end;");
				sqLiteDatabase.execSQL("CREATE INDEX favorite__burglar_unit_oid on favorite(burglar_unit_oid);");
				sqLiteDatabase.execSQL("CREATE INDEX environment_device__burglar_unit_oid on environment_device(environment_oid, burglar_unit_oid);");


				// seconda tabella
				TableUtils.createTable(connectionSource, AHBurglarZone.class);
				sqLiteDatabase.execSQL("CREATE INDEX burglar_zone__sort on burglar_zone(sort);");

				// The getters return the cached DAOs, so reassigning c3 and c4 reuses the same
				// objects for the second table.
				c3 = getFavoriteDao();
				c3.executeRaw("ALTER TABLE `favorite` ADD COLUMN burglar_zone_oid INTEGER;");

				c4 = getEnvironmentDeviceDao();
				c4.executeRaw("ALTER TABLE `environment_device` ADD COLUMN burglar_zone_oid INTEGER;");

				sqLiteDatabase.execSQL("CREATE TRIGGER burglar_zone__beforedelete before delete on burglar_zone for each row begin delete from favorite where favorite.burglar_zone_oid = OLD.oid; delete from environment_device where environment_device.burglar_zone_oid = OLD.oid; end;");
				sqLiteDatabase.execSQL("CREATE INDEX favorite__burglar_zone_oid on favorite(burglar_zone_oid);");
				sqLiteDatabase.execSQL("CREATE INDEX environment_device__burglar_zone_oid on environment_device(environment_oid, burglar_zone_oid);");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
		
		// Same sequence for dry contacts: plant columns, the table and its sort index, the
		// favorite and environment_device columns, then the trigger and indexes.
		if (oldVer < 32) {
			try {
				Dao<AHPlant, Integer> c2 = getPlantDao();
				c2.executeRaw("ALTER TABLE `plant` ADD COLUMN hidedrycontact INTEGER;");
				c2.executeRaw("ALTER TABLE `plant` ADD COLUMN drycontactorder INTEGER;");
				
				// prima creo la tabella
				TableUtils.createTable(connectionSource, AHDryContact.class);
				sqLiteDatabase.execSQL("CREATE INDEX dry_contact__sort on dry_contact(sort);");

				Dao<AHFavorite, Integer> c3 = getFavoriteDao();
				c3.executeRaw("ALTER TABLE `favorite` ADD COLUMN dry_contact_oid INTEGER;");

				Dao<AHEnvironmentDevice, Integer> c4 = getEnvironmentDeviceDao();
				c4.executeRaw("ALTER TABLE `environment_device` ADD COLUMN dry_contact_oid INTEGER;");
				
				sqLiteDatabase.execSQL("CREATE TRIGGER dry_contact__beforedelete before delete on dry_contact for each row begin delete from favorite where favorite.dry_contact_oid = OLD.oid; delete from environment_device where environment_device.dry_contact_oid = OLD.oid; end;");
				sqLiteDatabase.execSQL("CREATE INDEX favorite__dry_contact_oid on favorite(dry_contact_oid);");
				sqLiteDatabase.execSQL("CREATE INDEX environment_device__dry_contact_oid on environment_device(environment_oid, dry_contact_oid);");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
		
		if (oldVer < 33) {
			try {
				Dao<AHEnvironment, Integer> c2 = getEnvironmentDao();
				// SQLite accepts any type name in a column definition, so DATA is allowed here.
				// The update explicitly sets image to NULL on every existing environment.
				c2.executeRaw("ALTER TABLE `environment` ADD COLUMN image DATA;");
				c2.executeRaw("UPDATE `environment` SET image=NULL;");
			}
			catch (SQLException e) {
				Crashlytics.logException(e);
			}
		}

		if (oldVer < 34) {
			try {
				Dao<AHPlant, Integer> c2 = getPlantDao();
				// startupdefault becomes 0 for every existing plant instead of NULL.
				c2.executeRaw("ALTER TABLE `plant` ADD COLUMN startupdefault INTEGER;");
				c2.executeRaw("UPDATE `plant` SET startupdefault=0;");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}


		if (oldVer < 35) {
			try {
				Dao<AHPlant, Integer> c2 = getPlantDao();
				// speechlanguage is initialised to 0. The four speechname text columns added below
				// stay NULL on existing rows.
				c2.executeRaw("ALTER TABLE `plant` ADD COLUMN speechlanguage INTEGER;");
				c2.executeRaw("UPDATE `plant` SET speechlanguage=0;");
				
				Dao<AHSwitch, Integer> c3 = getSwitchDao();
				c3.executeRaw("ALTER TABLE `light` ADD COLUMN speechname TEXT;");
				
				Dao<AHCommand, Integer> c4 = getCommandDao();
				c4.executeRaw("ALTER TABLE `command` ADD COLUMN speechname TEXT;");
				
				Dao<AHScenario, Integer> c5 = getScenarioDao();
				c5.executeRaw("ALTER TABLE `scenario` ADD COLUMN speechname TEXT;");

				Dao<AHAutomation, Integer> c6 = getAutomationDao();
				c6.executeRaw("ALTER TABLE `automation` ADD COLUMN speechname TEXT;");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}

		if (oldVer < 36) {
			try {
				Dao<AHPlant, Integer> c2 = getPlantDao();
				// smartwatch on plant and invert on dry_contact both start at 0 for existing rows.
				c2.executeRaw("ALTER TABLE `plant` ADD COLUMN smartwatch INTEGER;");
				c2.executeRaw("UPDATE `plant` SET smartwatch=0;");

				Dao<AHDryContact, Integer> c3 = getDryContactDao();
				c3.executeRaw("ALTER TABLE `dry_contact` ADD COLUMN invert INTEGER;");
				c3.executeRaw("UPDATE `dry_contact` SET invert=0;");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
		// The plant_gateway table and the command.gateway_oid column must both exist before the
		// trigger is created, because the trigger body references both.
		if (oldVer < 37) {
			try {
				//Creo la tabella plant_gateway
				TableUtils.createTable(connectionSource, AHPlantGateway.class);
				
				//Inserisco la colonna gateway_oid della tabella command
				Dao<AHCommand, Integer> c2 = getCommandDao();
				c2.executeRaw("ALTER TABLE `command` ADD COLUMN gateway_oid INTEGER;");
				
				//definisco i trigger
				sqLiteDatabase.execSQL("CREATE TRIGGER plant_gateway__beforedelete before delete on plant_gateway for each row begin update command set gateway_oid = NULL where command.gateway_oid = OLD.oid; end;");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
		
		if (oldVer < 38) {
			try {
				Dao<AHCam, Integer> c3 = getCamDao();
				// The new options column is left NULL on existing cams.
				c3.executeRaw("ALTER TABLE `cam` ADD COLUMN options INTEGER;");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
		
		// Highest block; its bound matches the constructor's 39. A further schema change needs a
		// new block with the next bound, plus the same number raised everywhere 39 appears and in
		// onCreate.
		if (oldVer < 39) {
			try {
				Dao<AHEnergyMeter, Integer> c3 = getEnergyMeterDao();
				c3.executeRaw("ALTER TABLE `energy_meter` ADD COLUMN password VARCHAR;");
			}
			catch (SQLException e) {
				Crashlytics.log(String.format("Unable to upgrade database from old version: %d to new version", oldVer, newVer));
				Crashlytics.logException(e);
			}
		}
	}

	

	

	/**
	 * Each getter builds its DAO on the first call through DaoManager with this helper's
	 * connection source, then returns the cached object on later calls. A SQLException from
	 * creation propagates to the caller and leaves the field null.
	 */
	public Dao<AHPlant, Integer> getPlantDao() throws SQLException {
		if (plantDao == null)
			plantDao = DaoManager.createDao(getConnectionSource(), AHPlant.class);
		return plantDao;
	}
	
	public Dao<AHEnvironment, Integer> getEnvironmentDao() throws SQLException {
		if (environmentDao == null)
			environmentDao = DaoManager.createDao(getConnectionSource(), AHEnvironment.class);
		return environmentDao;
	}
	
	/**
	 * onUpgrade uses this DAO to run raw statements on the light table.
	 */
	public Dao<AHSwitch, Integer> getSwitchDao() throws SQLException {
		if (switchDao == null)
			switchDao = DaoManager.createDao(getConnectionSource(), AHSwitch.class);
		return switchDao;
	}
	
	public Dao<AHAutomation, Integer> getAutomationDao() throws SQLException {
		if (automationDao == null)
			automationDao = DaoManager.createDao(getConnectionSource(), AHAutomation.class);
		return automationDao;
	}

	public Dao<AHEnvironmentDevice, Integer> getEnvironmentDeviceDao() throws SQLException {
		if (environmentDeviceDao == null)
			environmentDeviceDao = DaoManager.createDao(getConnectionSource(), AHEnvironmentDevice.class);
		return environmentDeviceDao;
	}

	public Dao<AHSwitchPage, Integer> getSwitchPageDao() throws SQLException {
		if (switchPageDao == null)
			switchPageDao = DaoManager.createDao(getConnectionSource(), AHSwitchPage.class);
		return switchPageDao;
	}
	
	public Dao<AHScenario, Integer> getScenarioDao() throws SQLException {
		if (scenarioDao == null)
			scenarioDao = DaoManager.createDao(getConnectionSource(), AHScenario.class);
		return scenarioDao;
	}

	public Dao<AHScenarioPage, Integer> getScenarioPageDao() throws SQLException {
		if (scenarioPageDao == null)
			scenarioPageDao = DaoManager.createDao(getConnectionSource(), AHScenarioPage.class);
		return scenarioPageDao;
	}
	
	public Dao<AHAutomationPage, Integer> getAutomationPageDao() throws SQLException {
		if (automationPageDao == null)
			automationPageDao = DaoManager.createDao(getConnectionSource(), AHAutomationPage.class);
		return automationPageDao;
	}
	
	/**
	 * onUpgrade fetches this DAO to add the oid columns for energy meters, burglar units and
	 * zones, and dry contacts to favorite.
	 */
	public Dao<AHFavorite, Integer> getFavoriteDao() throws SQLException {
		if (favoriteDao == null)
			favoriteDao = DaoManager.createDao(getConnectionSource(), AHFavorite.class);
		return favoriteDao;
	}

	public Dao<AHCam, Integer> getCamDao() throws SQLException {
		if (camDao == null)
			camDao = DaoManager.createDao(getConnectionSource(), AHCam.class);
		return camDao;
	}

	/**
	 * onUpgrade uses this DAO for the password column added in the last block.
	 */
	public Dao<AHEnergyMeter, Integer> getEnergyMeterDao() throws SQLException {
		if (energyMeterDao == null)
			energyMeterDao = DaoManager.createDao(getConnectionSource(), AHEnergyMeter.class);
		return energyMeterDao;
	}

	public Dao<AHPlantGateway, Integer> getPlantGatewayDao() throws SQLException {
		if (plantGatewayDao == null)
			plantGatewayDao = DaoManager.createDao(getConnectionSource(), AHPlantGateway.class);
		return plantGatewayDao;
	}

	public Dao<AHDryContact, Integer> getDryContactDao() throws SQLException {
		if (dryContactDao == null)
			dryContactDao = DaoManager.createDao(getConnectionSource(), AHDryContact.class);
		return dryContactDao;
	}

	public Dao<AHBurglarUnit, Integer> getBurglarUnitDao() throws SQLException {
		if (burglarUnitDao == null)
			burglarUnitDao = DaoManager.createDao(getConnectionSource(), AHBurglarUnit.class);
		return burglarUnitDao;
	}

	public Dao<AHBurglarZone, Integer> getBurglarZoneDao() throws SQLException {
		if (burglarZoneDao == null)
			burglarZoneDao = DaoManager.createDao(getConnectionSource(), AHBurglarZone.class);
		return burglarZoneDao;
	}

	/**
	 * onUpgrade uses this DAO to add the speechname and gateway_oid columns to command.
	 */
	public Dao<AHCommand, Integer> getCommandDao() throws SQLException {
		if (commandDao == null)
			commandDao = DaoManager.createDao(getConnectionSource(), AHCommand.class);
		return commandDao;
	}
	
	public Dao<AHSoundSystemAmplifier, Integer> getSoundsystemAmplifierDao() throws SQLException {
		if (soundsystemAmplifierDao == null)
			soundsystemAmplifierDao = DaoManager.createDao(getConnectionSource(), AHSoundSystemAmplifier.class);
		return soundsystemAmplifierDao;
	}
	
	public Dao<AHThermoregulationSlaveProbe, Integer> getThermoregulationSlaveProbeDao() throws SQLException {
		if (thermoregulationSlaveProbeDao == null)
			thermoregulationSlaveProbeDao = DaoManager.createDao(getConnectionSource(), AHThermoregulationSlaveProbe.class);
		return thermoregulationSlaveProbeDao;
	}
		
	public Dao<AHSoundSystemAmbient, Integer> getSoundsystemAmbientDao() throws SQLException {
		if (soundsystemAmbientDao == null)
			soundsystemAmbientDao = DaoManager.createDao(getConnectionSource(), AHSoundSystemAmbient.class);
		return soundsystemAmbientDao;
	}

	public Dao<AHSoundSystemSource, Integer> getSoundsystemSourceDao() throws SQLException {
		if (soundsystemSourceDao == null)
			soundsystemSourceDao = DaoManager.createDao(getConnectionSource(), AHSoundSystemSource.class);
		return soundsystemSourceDao;
	}
	
	public Dao<AHThermoregulationExternalProbe, Integer> getThermoregulationExternalProbeDao() throws SQLException {
		if (thermoregulationExternalProbeDao == null)
			thermoregulationExternalProbeDao = DaoManager.createDao(getConnectionSource(), AHThermoregulationExternalProbe.class);
		return thermoregulationExternalProbeDao;
	}
	
	/**
	 * Deleting a row through this DAO fires the trigger that removes the plant's units and zones.
	 */
	public Dao<AHThermoregulationPlant, Integer> getThermoregulationPlantDao() throws SQLException {
		if (thermoregulationPlantDao == null)
			thermoregulationPlantDao = DaoManager.createDao(getConnectionSource(), AHThermoregulationPlant.class);
		return thermoregulationPlantDao;
	}

	public Dao<AHThermoregulationZone, Integer> getThermoregulationZoneDao() throws SQLException {
		if (thermoregulationZoneDao == null)
			thermoregulationZoneDao = DaoManager.createDao(getConnectionSource(), AHThermoregulationZone.class);
		return thermoregulationZoneDao;
	}
	
	public Dao<AHThermoregulationUnit, Integer> getThermoregulationUnitDao() throws SQLException {
		if (thermoregulationUnitDao == null)
			thermoregulationUnitDao = DaoManager.createDao(getConnectionSource(), AHThermoregulationUnit.class);
		return thermoregulationUnitDao;
	}

	/**
	 * Closes the connection, then clears the static instance and every cached DAO field. The next
	 * getHelper call builds a new helper whose constructor runs getDbName again, so a changed
	 * DEFAULT_DB_CODE takes effect only after close.
	 */
	@Override
	public void close() {
		super.close();
		helper = null;
		
		objectEntityDao = null;
		
		environmentDao = null;
		environmentDeviceDao = null;
		plantDao = null;
		switchDao = null;
		switchPageDao = null;
		automationPageDao = null;
		scenarioDao = null;
		scenarioPageDao = null;
		automationDao = null;
		favoriteDao = null;
		camDao = null;
		energyMeterDao = null;
		dryContactDao = null;
		plantGatewayDao = null;
		burglarUnitDao = null;
		burglarZoneDao = null;
		commandDao = null;
		
		soundsystemAmplifierDao=null;
		thermoregulationSlaveProbeDao=null;
		soundsystemAmbientDao=null;
		soundsystemSourceDao=null;
		thermoregulationExternalProbeDao=null;
		thermoregulationZoneDao=null;
		thermoregulationPlantDao=null;
		thermoregulationUnitDao=null;
	}

	
	
}
