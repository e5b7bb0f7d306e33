package com.quavotro.atmyhomelib.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the needed method to manage the SQLiteDatabase connection.
 * In particular it implements some useful selections and crud methods.
 */
public class AHSQLiteDatabaseHelper {

    /**
     * Static because the static nested OpenHelper has no outer instance and reads this value in
     * its super call. The outer constructor assigns it before building OpenHelper, and every
     * instance shares it, so each new helper overwrites the value left by the previous one.
     */
    private static String DATABASE_NAME;
    /**
     * Given to SQLiteOpenHelper as the target schema version. When the version stored in the file
     * is lower, onUpgrade receives the stored value as oldVersion.
     */
    private static int DATABASE_VERSION;

    /**
     * Kept only so the constructor can pass it to OpenHelper.
     */
    private Context context;
    /**
     * The single connection that every query method here uses. It is opened writable in the
     * constructor and released only by close(); calls that use it after that throw
     * IllegalStateException.
     */
    private SQLiteDatabase db;

    /**
     * Gives SQLiteOpenHelper the schema: onCreate for a file with no schema, and onUpgrade when
     * the file's stored version is below DATABASE_VERSION. SQLiteOpenHelper runs both inside its
     * own transaction.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        /**
         * Relies on DATABASE_NAME and DATABASE_VERSION already being set by the outer constructor,
         * which is the only place this class is built.
         */
        OpenHelper(Context context) {

            // The null CursorFactory selects the platform's default cursor class.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Most device tables share a sort column that defaults to -1, an AUTOINCREMENT oid primary
         * key and a title. plant_gateway, dry_contact, burglar_zone and burglar_unit declare no
         * oid. In those tables, oid in queries and in trigger OLD.oid resolves to SQLite's
         * implicit rowid.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            /* Create tables */
            db.execSQL("CREATE TABLE `automation` ("
                    + "`speechname` VARCHAR,"
                    + "`pul` INTEGER DEFAULT 0 , "
                    +"`radio` INTEGER DEFAULT 0 ,"
                    + "`mode` INTEGER , "
                    + "`address` VARCHAR , "
                    + "`image` BLOB , "
                    + "`interface` VARCHAR , "
                    + "`page_oid` INTEGER DEFAULT -1 , "
                    + "`timing` INTEGER , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR )");
            // Pages group automations through automation.page_oid. Deleting a page deletes its
            // automations through the automation_page trigger created further down.
            db.execSQL("CREATE TABLE `automation_page` ("
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR )");
            // password and options are also added by upgrade steps 25 and 38, so new and upgraded
            // files end with the same cam columns.
            db.execSQL("CREATE TABLE `cam` ("
                    + "`address` VARCHAR , "
                    + "`password` VARCHAR, "
                    + "`level` VARCHAR , "
                    + "`url` VARCHAR , "
                    + "`mode` INTEGER , "
                    + "`options` INTEGER , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR )");
            // gateway_oid holds the oid of a plant_gateway row. Deleting that gateway sets the
            // column to NULL instead of deleting the command.
            db.execSQL("CREATE TABLE `command` ("
                    + "`speechname` VARCHAR, "
                    + "`frame` VARCHAR , "
                    + "`image` BLOB , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR  "
                    + ", `gateway_oid` INTEGER)");
            // parent_oid links environments to a parent environment and defaults to -1 when no
            // value is given. Deleting an environment deletes the rows whose parent_oid equals its
            // oid, and also every environment_device row that names it.
            db.execSQL("CREATE TABLE `environment` ("
                    + "`image` BLOB ,"
                    + "`icon` INTEGER DEFAULT -1 , "
                    + "`parent_oid` INTEGER DEFAULT -1 , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR )");
            // A link table: each row ties one environment_oid to a device through one of the
            // per-type *_oid columns. The unique indexes below on (environment_oid, device column)
            // stop a device from being linked twice to the same environment. SQLite treats NULLs
            // as distinct in unique indexes, so rows that leave a column NULL never collide on it.
            db.execSQL("CREATE TABLE `environment_device` ("
                    + "`burglar_unit_oid` INTEGER, "
                    + "`burglar_zone_oid` INTEGER,"
                    + "`dry_contact_oid` INTEGER, "
                    + "`environment_oid` INTEGER, "
                    + "`automation_oid` INTEGER, "
                    + "`cam_oid` INTEGER, "
                    + "`command_oid` INTEGER, "
                    + "`light_oid` INTEGER, "
                    + "`scenario_oid` INTEGER, "
                    + "`soundsystem_ambient_oid` INTEGER, "
                    + "`soundsystem_amplifier_oid` INTEGER, "
                    + "`thermoregulation_external_probe_oid` INTEGER, "
                    + "`thermoregulation_slave_probe_oid` INTEGER, "
                    + "`thermoregulation_unit_oid` INTEGER, "
                    + "`thermoregulation_zone_oid` INTEGER, "
                    + "`energy_meter_oid` INTEGER, "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // One row per favorited device, which is named in one of the *_oid columns. The unique
            // index on each column lets a device be a favorite at most once, while the many NULLs
            // in the other columns do not clash.
            db.execSQL("CREATE TABLE `favorite` ("
                    + "`burglar_unit_oid` INTEGER, "
                    + "`burglar_zone_oid` INTEGER, "
                    + "`automation_oid` INTEGER, "
                    + "`cam_oid` INTEGER, "
                    + "`command_oid` INTEGER, "
                    + "`light_oid` INTEGER, "
                    + "`scenario_oid` INTEGER, "
                    + "`soundsystem_ambient_oid` INTEGER, "
                    + "`soundsystem_amplifier_oid` INTEGER, "
                    + "`thermoregulation_external_probe_oid` INTEGER, "
                    + "`thermoregulation_slave_probe_oid` INTEGER, "
                    + "`thermoregulation_unit_oid` INTEGER, "
                    + "`thermoregulation_zone_oid` INTEGER, "
                    + "`energy_meter_oid` INTEGER, "
                    + "`dry_contact_oid` INTEGER, "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // Same columns as automation, except that mode defaults to 0 here.
            db.execSQL("CREATE TABLE `light` ("
                    + "`speechname` VARCHAR, "
                    + "`pul` INTEGER DEFAULT 0 , "
                    +"`radio` INTEGER DEFAULT 0 ,"
                    + "`mode` INTEGER DEFAULT 0 , "
                    + "`address` VARCHAR , "
                    + "`image` BLOB , "
                    + "`interface` VARCHAR , "
                    + "`page_oid` INTEGER DEFAULT -1 , "
                    + "`timing` INTEGER , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // Deleting a page removes its lights through light__page_oid matching in the
            // light_page trigger.
            db.execSQL("CREATE TABLE `light_page` ("
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // Settings are stored as columns: connection hostname and password, plus a hide* flag
            // and an *order value for each device category. selectHostName, selectPassword and
            // selectImported read the first row of such a table.
            db.execSQL("CREATE TABLE `plant` ("
                    + "`hostname` VARCHAR, "
                    + "`password` VARCHAR, "
                    + "`camsorder` INTEGER , "
                    + "`commandsorder` INTEGER , "
                    + "`automationsorder` INTEGER ,"
                    + "`startupdefault` INTEGER DEFAULT 0,"
                    + "`speechlanguage` INTEGER DEFAULT 0,"
                    + "`smartwatch` INTEGER DEFAULT 0, "
                    + "`environmentsastabs` INTEGER , "
                    + "`environmentsorder` INTEGER , "
                    + "`favoritesorder` INTEGER , "
                    + "`grouppages` INTEGER , "
                    + "`hideautomations` INTEGER , "
                    + "`hidecams` INTEGER , "
                    + "`hidecommands` INTEGER , "
                    + "`hidelights` INTEGER , "
                    + "`hidescenarios` INTEGER , "
                    + "`hidesoundsystem` INTEGER , "
                    + "`hidethermoregulation` INTEGER ,"
                    + "`hideburglar` INTEGER , "
                    + "`burglarorder` INTEGER , "
                    + "`hidedrycontact` INTEGER , "
                    + "`drycontactorder` INTEGER ,"
                    + "`imported` INTEGER , "
                    + "`lightsorder` INTEGER , "
                    + "`scenariosorder` INTEGER , "
                    + "`soundsystemorder` INTEGER , "
                    + "`thermoregulationorder` INTEGER , "
                    + "`hideenergy` INTEGER , "
                    + "`energyorder` INTEGER , "
                    + " `sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // The version-28 upgrade step rewrites address into a four-character form. Existing
            // rows of older files pass through that step once.
            db.execSQL("CREATE TABLE `scenario` ("
                    + "`speechname` VARCHAR, "
                    + "`address` VARCHAR , "
                    + "`image` BLOB , "
                    + "`interface` VARCHAR , "
                    + "`key` VARCHAR , "
                    + "`key1` VARCHAR , "
                    + "`key2` VARCHAR , "
                    + "`key3` VARCHAR , "
                    + "`key4` VARCHAR , "
                    + "`mode` INTEGER , "
                    + "`page_oid` INTEGER DEFAULT -1 , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // Deleting a scenario page deletes the scenarios whose page_oid equals its oid.
            db.execSQL("CREATE TABLE `scenario_page` ("
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // Deleting an ambient removes its favorite and environment_device rows through the
            // trigger defined below.
            db.execSQL("CREATE TABLE `soundsystem_ambient` ("
                    + "`mode` INTEGER , "
                    + "`address` VARCHAR , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            db.execSQL("CREATE TABLE `soundsystem_amplifier` ("
                    + "`address` VARCHAR , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // Unlike the other device tables, soundsystem_source has no sort column and no
            // trigger. It is indexed on address instead, and no favorite or environment_device
            // column refers to it.
            db.execSQL("CREATE TABLE `soundsystem_source` ("
                    + "`address` VARCHAR , "
                    + "`mode` INTEGER , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // Linked to favorites and environments through thermoregulation_external_probe_oid.
            db.execSQL("CREATE TABLE `thermoregulation_external_probe` ("
                    + "`address` VARCHAR , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // Parent of thermoregulation_unit and thermoregulation_zone through their plant_oid.
            // Deleting a plant deletes both kinds of child rows.
            db.execSQL("CREATE TABLE `thermoregulation_plant` ("
                    + "`mode` INTEGER , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // Has both slave_address and address. selectAll returns both as strings because
            // neither is in its integer list.
            db.execSQL("CREATE TABLE `thermoregulation_slave_probe` ("
                    + "`slave_address` VARCHAR , "
                    + "`address` VARCHAR , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR );");
            // None of the program and scenario text columns is in selectAll's integer list, so
            // they come back as String. plant_oid and sort come back as Integer.
            db.execSQL("CREATE TABLE `thermoregulation_unit` ("
                    + "`scenariow9` VARCHAR , "
                    + "`programs1` VARCHAR , "
                    + "`programs2` VARCHAR , "
                    + "`programs3` VARCHAR , "
                    + "`programw1` VARCHAR , "
                    + "`programw2` VARCHAR , "
                    + "`programw3` VARCHAR , "
                    + "`scenarios1` VARCHAR , "
                    + "`scenarios10` VARCHAR , "
                    + "`scenarios11` VARCHAR , "
                    + "`scenarios12` VARCHAR , "
                    + "`scenarios13` VARCHAR , "
                    + "`scenarios14` VARCHAR , "
                    + "`scenarios15` VARCHAR , "
                    + "`scenarios16` VARCHAR , "
                    + "`scenarios2` VARCHAR , "
                    + "`scenarios3` VARCHAR , "
                    + "`scenarios4` VARCHAR , "
                    + "`scenarios5` VARCHAR , "
                    + "`scenarios6` VARCHAR , "
                    + "`scenarios7` VARCHAR , "
                    + "`scenarios8` VARCHAR , "
                    + "`scenarios9` VARCHAR , "
                    + "`scenariow1` VARCHAR , "
                    + "`scenariow10` VARCHAR , "
                    + "`scenariow11` VARCHAR , "
                    + "`scenariow12` VARCHAR , "
                    + "`scenariow13` VARCHAR , "
                    + "`scenariow14` VARCHAR , "
                    + "`scenariow15` VARCHAR , "
                    + "`scenariow16` VARCHAR , "
                    + "`scenariow2` VARCHAR , "
                    + "`scenariow3` VARCHAR , "
                    + "`scenariow4` VARCHAR , "
                    + "`scenariow5` VARCHAR , "
                    + "`scenariow6` VARCHAR , "
                    + "`scenariow7` VARCHAR , "
                    + "`scenariow8` VARCHAR , "
                    + "`plant_oid` INTEGER , "
                    + "`address` VARCHAR , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR )");
            // plant_oid ties a zone to a thermoregulation_plant row for the cascade delete in that
            // table's trigger.
            db.execSQL("CREATE TABLE `thermoregulation_zone` ("
                    + "`mode` INTEGER , "
                    + "`plant_oid` INTEGER , "
                    + "`address` VARCHAR , "
                    + "`sort` INTEGER DEFAULT -1 , "
                    + "`oid` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`title` VARCHAR )");

            // Declares no oid, so gateways are referenced by their implicit rowid. Both
            // command.gateway_oid and the trigger's OLD.oid use that rowid.
            db.execSQL("CREATE TABLE `plant_gateway` ("
                    + "`title` VARCHAR, "
                    + "`hostname` VARCHAR, "
                    + "`password` VARCHAR, "
                    + "`mode` INTEGER, "
                    + "`sort` INTEGER);");

            // char(3) has TEXT affinity, and SQLite does not enforce the length. The upgrade path
            // creates this column as VARCHAR, which behaves the same. invert is added for upgraded
            // files in step 36.
            db.execSQL("CREATE TABLE `dry_contact` ("
                    + "`title` VARCHAR, "
                    + "`address` char(3), "
                    + "`sort` INTEGER , "
                    + "`invert` INTEGER);");

            // char(2) has TEXT affinity with no length check, so it matches the VARCHAR address
            // created by upgrade step 31.
            db.execSQL("CREATE TABLE `burglar_zone` ("
                    + "`title` VARCHAR, "
                    + "`address` char(2), "
                    + "`sort` INTEGER);");



            // Has only a title. Its identity, used by burglar_unit_oid and the delete trigger, is
            // the implicit rowid.
            db.execSQL("CREATE TABLE `burglar_unit` ("
                    + "`title` VARCHAR);");
            /* Create indexes */
            db.execSQL("CREATE INDEX automation__page_oid on automation(page_oid);");
            db.execSQL("CREATE INDEX automation__sort on automation(sort);");
            db.execSQL("CREATE INDEX environment__parent_oid on environment(parent_oid);");
            // Inserting a second environment_device row with the same environment and the same
            // non-null device column breaks this constraint. The pair is stored once and not
            // duplicated.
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
            // A second favorite row naming the same device oid breaks these constraints, so each
            // device is a favorite at most once.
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
            // Indexed on address because this table has no sort column.
            db.execSQL("CREATE INDEX soundsystem_source__address on soundsystem_source(address);");

            /* Create triggers */
            db.execSQL("CREATE TRIGGER automation__beforedelete before delete on automation for each row begin delete from favorite where favorite.automation_oid = OLD.oid; delete from environment_device where environment_device.automation_oid = OLD.oid; end;");
            // Deleting a page deletes the devices on it. The device triggers around these delete
            // the favorite and environment_device rows that name the deleted row's oid, so those
            // tables keep no oids of deleted rows.
            db.execSQL("CREATE TRIGGER automation_page__beforedelete before delete on automation_page for each row begin delete from automation where automation.page_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER cam__beforedelete before delete on cam for each row begin delete from favorite where favorite.cam_oid = OLD.oid; delete from environment_device where environment_device.cam_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER command__beforedelete before delete on command for each row begin delete from favorite where favorite.command_oid = OLD.oid; delete from environment_device where environment_device.command_oid = OLD.oid; end;");
            // Deletes the direct children of the deleted environment, matched on parent_oid =
            // OLD.oid.
            db.execSQL("CREATE TRIGGER environment__beforedelete1 before delete on environment for each row begin delete from environment where environment.parent_oid = OLD.oid; end;");
            // A second BEFORE DELETE trigger on the same table removes the deleted environment's
            // device links. Both triggers fire for each deleted row.
            db.execSQL("CREATE TRIGGER environment__beforedelete2 before delete on environment for each row begin delete from environment_device where environment_device.environment_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER light__beforedelete before delete on light for each row begin delete from favorite where favorite.light_oid = OLD.oid; delete from environment_device where environment_device.light_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER light_page__beforedelete before delete on light_page for each row begin delete from light where light.page_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER scenario__beforedelete before delete on scenario for each row begin delete from favorite where favorite.scenario_oid = OLD.oid; delete from environment_device where environment_device.scenario_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER scenario_page__beforedelete before delete on scenario_page for each row begin delete from scenario where scenario.page_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER soundsystem_ambient__beforedelete before delete on soundsystem_ambient for each row begin delete from favorite where favorite.soundsystem_ambient_oid = OLD.oid; delete from environment_device where environment_device.soundsystem_ambient_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER soundsystem_amplifier__beforedelete before delete on soundsystem_amplifier for each row begin delete from favorite where favorite.soundsystem_amplifier_oid = OLD.oid; delete from environment_device where environment_device.soundsystem_amplifier_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER thermoregulation_external_probe__beforedelete before delete on thermoregulation_external_probe for each row begin delete from favorite where favorite.thermoregulation_external_probe_oid = OLD.oid; delete from environment_device where environment_device.thermoregulation_external_probe_oid = OLD.oid; end;");
            // Deleting a thermoregulation plant deletes its units and zones through plant_oid
            // instead of its favorites.
            db.execSQL("CREATE TRIGGER thermoregulation_plant__beforedelete before delete on thermoregulation_plant for each row begin delete from thermoregulation_unit where thermoregulation_unit.plant_oid = OLD.oid; delete from thermoregulation_zone where thermoregulation_zone.plant_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER thermoregulation_slave_probe__beforedelete before delete on thermoregulation_slave_probe for each row begin delete from favorite where favorite.thermoregulation_slave_probe_oid = OLD.oid; delete from environment_device where environment_device.thermoregulation_slave_probe_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER thermoregulation_unit__beforedelete before delete on thermoregulation_unit for each row begin delete from favorite where favorite.thermoregulation_unit_oid = OLD.oid; delete from environment_device where environment_device.thermoregulation_unit_oid = OLD.oid; end;");
            db.execSQL("CREATE TRIGGER thermoregulation_zone__beforedelete before delete on thermoregulation_zone for each row begin delete from favorite where favorite.thermoregulation_zone_oid = OLD.oid; delete from environment_device where environment_device.thermoregulation_zone_oid = OLD.oid; end;");

            // Created here with password already included. On older files, step 26 creates this
            // table without password and step 39 adds the column.
            db.execSQL("CREATE TABLE `energy_meter` (`address` VARCHAR , `mode` INTEGER , `unitmeasure` INTEGER , `sort` INTEGER DEFAULT -1 , `oid` INTEGER PRIMARY KEY AUTOINCREMENT , `title` VARCHAR, `password` VARCHAR)");
            db.execSQL("CREATE INDEX energy_meter__sort on energy_meter(sort);");
            db.execSQL("CREATE TRIGGER energy_meter__beforedelete before delete on energy_meter for each row begin delete from favorite where favorite.energy_meter_oid = OLD.oid; delete from environment_device where environment_device.energy_meter_oid = OLD.oid; end;");

            // These two indexes are plain, not unique like the other favorite and
            // environment_device indexes, so duplicate energy-meter favorites or links are
            // accepted. Upgrade step 26 creates the same plain indexes.
            db.execSQL("CREATE INDEX favorite__energy_meter_oid on favorite(energy_meter_oid);");
            db.execSQL("CREATE INDEX environment_device__energy_meter_oid on environment_device(environment_oid, energy_meter_oid);");


            // OLD.oid here is burglar_unit's implicit rowid, because the table declares no oid
            // column.
            db.execSQL("CREATE TRIGGER burglar_unit__beforedelete before delete on burglar_unit for each row begin delete from favorite where favorite.burglar_unit_oid = OLD.oid; delete from environment_device where environment_device.burglar_unit_oid = OLD.oid; end;");
            // Unique on new files. Upgrade step 31 creates indexes with the same names as plain
            // indexes, so upgraded files accept duplicate burglar favorites and links that new
            // files reject.
            db.execSQL("CREATE UNIQUE INDEX favorite__burglar_unit_oid on favorite(burglar_unit_oid);");
            db.execSQL("CREATE UNIQUE INDEX environment_device__burglar_unit_oid on environment_device(environment_oid, burglar_unit_oid);");

            db.execSQL("CREATE INDEX burglar_zone__sort on burglar_zone(sort);");
            db.execSQL("CREATE TRIGGER burglar_zone__beforedelete before delete on burglar_zone for each row begin delete from favorite where favorite.burglar_zone_oid = OLD.oid; delete from environment_device where environment_device.burglar_zone_oid = OLD.oid; end;");
            db.execSQL("CREATE UNIQUE INDEX favorite__burglar_zone_oid on favorite(burglar_zone_oid);");
            db.execSQL("CREATE UNIQUE INDEX environment_device__burglar_zone_oid on environment_device(environment_oid, burglar_zone_oid);");

            db.execSQL("CREATE INDEX dry_contact__sort on dry_contact(sort);");
            // Same cascade as the other device tables, keyed on dry_contact's implicit rowid.
            db.execSQL("CREATE TRIGGER dry_contact__beforedelete before delete on dry_contact for each row begin delete from favorite where favorite.dry_contact_oid = OLD.oid; delete from environment_device where environment_device.dry_contact_oid = OLD.oid; end;");
            // Unique here, but created plain by upgrade step 32.
            db.execSQL("CREATE UNIQUE INDEX favorite__dry_contact_oid on favorite(dry_contact_oid);");
            db.execSQL("CREATE UNIQUE INDEX environment_device__dry_contact_oid on environment_device(environment_oid, dry_contact_oid);");

            // Unlike the device triggers, this one keeps the commands and only sets their
            // gateway_oid to NULL.
            db.execSQL("CREATE TRIGGER plant_gateway__beforedelete before delete on plant_gateway for each row begin update command set gateway_oid = NULL where command.gateway_oid = OLD.oid; end;");



            db.setVersion(DATABASE_VERSION);

        }

        /**
         * Each step is an independent check on oldVersion, and the steps run in ascending order.
         * For example, oldVersion 30 with DATABASE_VERSION 39 runs steps 31 through 39, and
         * oldVersion 24 runs every step. newversion is not read, so each step may assume that all
         * lower-numbered steps have already run.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newversion) {
            // Columns added by ALTER have no default, so existing rows get NULL in them.
            if (oldVersion < 25) {
                // TEXT here and VARCHAR in onCreate both give TEXT affinity, so old and new files
                // store the same values.
                db.execSQL("ALTER TABLE `cam` ADD COLUMN password TEXT;");
                db.execSQL("ALTER TABLE `plant` ADD COLUMN hideenergy INTEGER;");
                db.execSQL("ALTER TABLE `plant` ADD COLUMN energyorder INTEGER;");
            }
            if ( oldVersion < 26) {
                // The table is created without password, which step 39 adds later. Creating the
                // table and adding the favorite and environment_device columns must come before
                // the trigger that refers to them.
                db.execSQL("CREATE TABLE `energy_meter` (`address` VARCHAR , `mode` INTEGER , `unitmeasure` INTEGER , `sort` INTEGER DEFAULT -1 , `oid` INTEGER PRIMARY KEY AUTOINCREMENT , `title` VARCHAR )");
                db.execSQL("CREATE INDEX energy_meter__sort on energy_meter(sort);");
                db.execSQL("ALTER TABLE `favorite` ADD COLUMN energy_meter_oid INTEGER;");
                db.execSQL("ALTER TABLE `environment_device` ADD COLUMN energy_meter_oid INTEGER;");
                db.execSQL("CREATE TRIGGER energy_meter__beforedelete before delete on energy_meter for each row begin delete from favorite where favorite.energy_meter_oid = OLD.oid; delete from environment_device where environment_device.energy_meter_oid = OLD.oid; end;");
                db.execSQL("CREATE INDEX favorite__energy_meter_oid on favorite(energy_meter_oid);");
                db.execSQL("CREATE INDEX environment_device__energy_meter_oid on environment_device(environment_oid, energy_meter_oid);");
            }

            // Adds the plant password that onCreate declares inline.
            if ( oldVersion < 27) {
                db.execSQL("ALTER TABLE `plant` ADD COLUMN password TEXT;");
            }

            // Rewrites each scenario address in place while reading the same table through a
            // cursor on this connection.
            if ( oldVersion < 28) {
                // Each row gives oid and address. Both are read as strings, so oid can be bound
                // directly as an update argument.
                Cursor c= db.rawQuery("SELECT oid,address FROM scenario ", null);
                try {
                if (c.moveToFirst()) {
                    do {
                        String oid=c.getString(0);
                        String address=c.getString(1);
                        String newAddress=address;
                        // "0" and any "#"-prefixed value become "0001". The values 1 to 9 become
                        // "000N", so "7" or "07" becomes "0007". The values 10 to 99 get a zero
                        // before each digit, so "42" becomes "0402". Values of 100 or more, and
                        // negative values, stay the same. Other text makes Integer.valueOf throw
                        // NumberFormatException, a NULL address throws NullPointerException, and
                        // either error leaves onUpgrade after the finally block closes the cursor.
                        if (address.compareTo("0")==0)
                            newAddress="0001";
                        else if (address.startsWith("#"))
                            newAddress="0001";
                        else if (Integer.valueOf(address)>0 && Integer.valueOf(address)<10)
                            newAddress=String.format("000%d", Integer.valueOf(address));
                        else if (Integer.valueOf(address)>9 && Integer.valueOf(address)<100)
                            newAddress=String.format("0%c0%c", address.charAt(0), address.charAt(1));
                        // Only rows whose value changed are written back. An address that is
                        // already "0001" parses to 1, formats to "0001" again and is skipped.
                        if (address.compareTo(newAddress)!=0) {
                            ContentValues newValues = new ContentValues();
                            newValues.put("address", newAddress);
                            // A one-element selectionArgs array fills the single ? in "oid=?".
                            final String[] val =  {
                                    oid, };

                            db.update("scenario", newValues, "oid=?", val);
                        }
                    } while (c.moveToNext());
                }
                } finally {
                    // Closes the cursor even when parsing an address throws.
                    c.close();
                }


            }

            if (oldVersion < 29) {
                // ADD COLUMN without DEFAULT leaves existing rows NULL, so the UPDATE sets them to
                // 0 to match onCreate's DEFAULT 0. Rows inserted later on upgraded files without a
                // pul value still get NULL.
                db.execSQL("ALTER TABLE `light` ADD COLUMN pul INTEGER;");
                db.execSQL("UPDATE `light` SET pul=0;");
                db.execSQL("ALTER TABLE `automation` ADD COLUMN pul INTEGER;");
                db.execSQL("UPDATE `automation` SET pul=0;");
            }

            if (oldVersion < 30) {
                // Same backfill as pul: existing lights and automations get radio 0.
                db.execSQL("ALTER TABLE `light` ADD COLUMN radio INTEGER;");
                db.execSQL("UPDATE `light` SET radio=0;");
                db.execSQL("ALTER TABLE `automation` ADD COLUMN radio INTEGER;");
                db.execSQL("UPDATE `automation` SET radio=0;");
            }

            if (oldVersion < 31) {
                // The plant settings for the new burglar category are added before its tables.
                db.execSQL("ALTER TABLE `plant` ADD COLUMN hideburglar INTEGER;");
                db.execSQL("ALTER TABLE `plant` ADD COLUMN burglarorder INTEGER;");
                // Same definition as in onCreate. Without an oid column, its rows are identified
                // by rowid.
                db.execSQL("CREATE TABLE `burglar_unit` ("
                        + "`title` VARCHAR);");
                db.execSQL("ALTER TABLE `favorite` ADD COLUMN burglar_unit_oid INTEGER;");
                db.execSQL("ALTER TABLE `environment_device` ADD COLUMN burglar_unit_oid INTEGER;");
                db.execSQL("CREATE TRIGGER burglar_unit__beforedelete before delete on burglar_unit for each row begin delete from favorite where favorite.burglar_unit_oid = OLD.oid; delete from environment_device where environment_device.burglar_unit_oid = OLD.oid; end;");

                // Plain indexes, where onCreate's same-named indexes are unique.
                db.execSQL("CREATE INDEX favorite__burglar_unit_oid on favorite(burglar_unit_oid);");
                db.execSQL("CREATE INDEX environment_device__burglar_unit_oid on environment_device(environment_oid, burglar_unit_oid);");

                // address is VARCHAR here and char(2) in onCreate; both have TEXT affinity.
                db.execSQL("CREATE TABLE `burglar_zone` ("
                        + "`title` VARCHAR, "
                        + "`address` VARCHAR, "
                        + "`sort` INTEGER);");
                db.execSQL("CREATE INDEX burglar_zone__sort on burglar_zone(sort);");
                db.execSQL("ALTER TABLE `favorite` ADD COLUMN `burglar_zone_oid` INTEGER;");
                db.execSQL("ALTER TABLE `environment_device` ADD COLUMN `burglar_zone_oid` INTEGER;");
                // OLD.oid resolves to burglar_zone's implicit rowid.
                db.execSQL("CREATE TRIGGER burglar_zone__beforedelete before delete on burglar_zone for each row begin delete from favorite where favorite.burglar_zone_oid = OLD.oid; delete from environment_device where environment_device.burglar_zone_oid = OLD.oid; end;");
                db.execSQL("CREATE INDEX favorite__burglar_zone_oid on favorite(burglar_zone_oid);");
                db.execSQL("CREATE INDEX environment_device__burglar_zone_oid on environment_device(environment_oid, burglar_zone_oid);");
            }
            if (oldVersion < 32) {
                db.execSQL("ALTER TABLE `plant` ADD COLUMN hidedrycontact INTEGER;");
                db.execSQL("ALTER TABLE `plant` ADD COLUMN drycontactorder INTEGER;");
                // Created without invert, which step 36 adds and sets to 0.
                db.execSQL("CREATE TABLE `dry_contact` ("
                        + "`title` VARCHAR, "
                        + "`address` VARCHAR, "
                        + "`sort` INTEGER);");
                db.execSQL("CREATE INDEX dry_contact__sort on dry_contact(sort);");
                db.execSQL("ALTER TABLE `favorite` ADD COLUMN dry_contact_oid INTEGER;");
                db.execSQL("ALTER TABLE `environment_device` ADD COLUMN dry_contact_oid INTEGER;");

                db.execSQL("CREATE TRIGGER dry_contact__beforedelete before delete on dry_contact for each row begin delete from favorite where favorite.dry_contact_oid = OLD.oid; delete from environment_device where environment_device.dry_contact_oid = OLD.oid; end;");

                db.execSQL("CREATE INDEX favorite__dry_contact_oid on favorite(dry_contact_oid);");
                db.execSQL("CREATE INDEX environment_device__dry_contact_oid on environment_device(environment_oid, dry_contact_oid);");
            }
            if (oldVersion < 33) {
                // A declared type of DATA gets NUMERIC affinity, where onCreate's BLOB gets none.
                // Blobs are stored unchanged under either, and selectAll reads image with getBlob.
                db.execSQL("ALTER TABLE `environment` ADD COLUMN image DATA;");
                db.execSQL("UPDATE `environment` SET image=NULL;");
            }
            if (oldVersion < 34) {
                // Existing plants get startupdefault 0, which onCreate gives new rows through its
                // DEFAULT.
                db.execSQL("ALTER TABLE `plant` ADD COLUMN startupdefault INTEGER;");
                db.execSQL("UPDATE `plant` SET startupdefault=0;");
            }

            if (oldVersion < 35) {
                db.execSQL("ALTER TABLE `plant` ADD COLUMN speechlanguage INTEGER;");
                db.execSQL("UPDATE `plant` SET speechlanguage=0;");
                // The speechname columns get no backfill, so existing rows keep NULL, which
                // selectAll returns as null.
                db.execSQL("ALTER TABLE `light` ADD COLUMN speechname TEXT;");
                db.execSQL("ALTER TABLE `command` ADD COLUMN speechname TEXT;");
                db.execSQL("ALTER TABLE `scenario` ADD COLUMN speechname TEXT;");
                db.execSQL("ALTER TABLE `automation` ADD COLUMN speechname TEXT;");
            }

            if (oldVersion < 36) {
                // smartwatch and invert are set to 0 on existing rows so they match onCreate's
                // defaults where present.
                db.execSQL("ALTER TABLE `plant` ADD COLUMN smartwatch INTEGER;");
                db.execSQL("UPDATE `plant` SET smartwatch=0;");
                db.execSQL("ALTER TABLE `dry_contact` ADD COLUMN invert INTEGER;");
                db.execSQL("UPDATE `dry_contact` SET invert=0;");
            }

            if (oldVersion < 37) {
                // The gateway table is created before the command column and the trigger that
                // refer to it.
                db.execSQL("CREATE TABLE `plant_gateway` ("
                        + "`title` VARCHAR, "
                        + "`hostname` VARCHAR, "
                        + "`password` VARCHAR, "
                        + "`mode` INTEGER, "
                        + "`sort` INTEGER);");
                // Existing commands get NULL gateway_oid.
                db.execSQL("ALTER TABLE `command` ADD COLUMN gateway_oid INTEGER;");

                db.execSQL("CREATE TRIGGER plant_gateway__beforedelete before delete on plant_gateway for each row begin update command set gateway_oid = NULL where command.gateway_oid = OLD.oid; end;");
            }

            if(oldVersion < 38){
                // Existing cams keep NULL options, which selectAll returns as null and not as 0.
                db.execSQL("ALTER TABLE `cam` ADD COLUMN options INTEGER;");
            }
            
            if(oldVersion < 39){
            	// If energy_meter already has a password column, the ALTER throws SQLException.
            	// The empty catch lets the rest of the upgrade commit in that case.
            	try{
                db.execSQL("ALTER TABLE `energy_meter` ADD COLUMN password VARCHAR;");
            	} catch(SQLException e){

            	}
            }
        }

    }

    /**
     * The order matters: the static name and version must be set before OpenHelper is built,
     * because its super call reads them. getWritableDatabase then runs onCreate or onUpgrade as
     * needed and throws if the file cannot be opened or a migration fails.
     */
    public AHSQLiteDatabaseHelper(String dbname, int version, Context context) throws SQLException {
        this.context = context;
        DATABASE_NAME = dbname;
        DATABASE_VERSION = version;
        OpenHelper openHelper = new OpenHelper(this.context);
        // Only the database is kept, not the helper, so close() on the database is the only
        // release path.
        this.db = openHelper.getWritableDatabase();
    }

    /**
     * Returns the shared connection itself, so closing it through this reference also ends this
     * helper's use of it.
     */
    public SQLiteDatabase getDb() {
        return this.db;
    }

    /**
     * A null where clause deletes every row. Because the tables have BEFORE DELETE triggers, those
     * triggers fire for each row; deleteAll("light_page") also deletes every light whose page_oid
     * matched a deleted page.
     */
    public void deleteAll(String table_name) {
        db.delete(table_name, null, null);
    }

    /**
     * SQLiteOpenHelper compares this user_version value with DATABASE_VERSION on the next open. A
     * lower value makes onUpgrade run again from that version, and a higher one reaches the
     * default onDowngrade, which throws.
     */
    public void setPragmaVersion(int version){
        db.setVersion(version);
    }

    /**
     * Only moveToFirst is called, so the list holds at most one value, and with no ORDER BY,
     * "first" is SQLite's scan order. The method returns null for an empty table or a NULL title.
     * It throws SQLiteException if the table has no title column.
     */
    public String selectTitle(String table_name) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = db.query(table_name, new String[] {"title"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            list.add( cursor.getString(0));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if(list.size() == 1){
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same first-row read as selectTitle, for the hostname column.
     */
    public String selectHostName(String table_name) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = db.query(table_name, new String[] {"hostname"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            list.add( cursor.getString(0));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if(list.size() == 1){
            return list.get(0);
        } else {
            return null;
        }
    }
    /**
     * Same first-row read as selectTitle, for the password column. An empty table and a NULL
     * password both give null.
     */
    public String selectPassword(String table_name) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = db.query(table_name, new String[] {"password"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            list.add( cursor.getString(0));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if(list.size() == 1){
            return list.get(0);
        } else {
            return null;
        }
    }
    /**
     * Returns the first row's imported value as an Integer. It returns null when the table is
     * empty or the value is NULL, and throws NumberFormatException when the stored text is not an
     * integer.
     */
    public Integer selectImported(String table_name) {
        Integer imp = null;
        Cursor cursor = db.query(table_name, new String[]{"imported"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
        	if(cursor.getString(0) != null) {
        		imp = Integer.parseInt(cursor.getString(0));
        	}
        }
        if ( cursor != null && !cursor.isClosed() ) {
            cursor.close();
        }
        return imp;
    }

    public int getPragmaVersion(){
        return db.getVersion();
    }

    /**
     * Returns the first row's oid, or -1 for an empty table. It also works on tables that declare
     * no oid, such as plant_gateway, because SQLite resolves oid to the rowid.
     */
    public int selectId(String table_name){
        int id = -1;

        Cursor cursor = db.query(table_name, new String[] {"oid"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            id = Integer.parseInt(cursor.getString(0));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return id;
    }

    /**
     * The connection close command
     */
    public void close() {
        // Ends the connection held since construction. Any later call on this helper that uses db
        // throws.
        db.close();
    }


    /**
     * This method returns the values of the "name" column of the given table,
     * ordered by name descending.
     */
    public List<String> selectAll(String table_name) {
        // Produces one String per row. A NULL name becomes a null entry, and SQLite sorts NULLs
        // last under DESC. The query throws SQLiteException when the table has no name column, and
        // an empty table gives an empty list.
        List<String> list = new ArrayList<String>();
        Cursor cursor = db.query(table_name, new String[] {"name"}, null, null, null, null, "name desc");
        if (cursor.moveToFirst()) {
            do {
                list.add( cursor.getString( 0 ));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns false for any SQLiteException raised while querying every column, with a missing
     * table being the usual case, and true otherwise.
     */
    public boolean checkIfTableExist(String table) {

        boolean isCreated=true;



        Cursor cursor = null;

        try {

            // The cursor is closed at once without reading rows; only whether the query compiles
            // matters.
            cursor = db.query(table, new String[] {"*"}, null, null, null, null, null);

            cursor.close();



        } catch (SQLiteException e) {

            if (cursor != null) cursor.close();

            isCreated = false;

        }

        return isCreated;

    }

    /**
     * An unknown column makes the query throw "no such column", which gives false. When the query
     * succeeds, getColumnIndex confirms the name. For example, checkIfColumnExist("plant",
     * "hideenergy") is true on any file past step 25. "oid" is true on every rowid table, even
     * where it is not declared.
     */
    public boolean checkIfColumnExist(String table,String col) {

        boolean isCreated=false;



        Cursor cursor = null;

        try {

            cursor = db.query(table, new String[] {col}, null, null, null, null, null);

            if ( cursor != null ) {

                if (cursor.getColumnIndex(col)==-1) {

                    isCreated = false;

                    cursor.close();

                } else {

                    isCreated = true;

                    cursor.close();

                }

            }



        } catch (SQLiteException e) {

            isCreated = false;

        }

        return isCreated;

    }

    /**
     * Returns one List<Object> per row, in the order of the requested columns; a null columns
     * array selects every column. The values are typed by exact, case-sensitive column name:
     * listed names become Integer, image becomes byte[], and all others become String.
     */
    public List<List<Object>> selectAll(String table_name, String []columns) {
        List<List<Object>> ls = new ArrayList<List<Object>>();

        List<Object> list = null;
        Cursor cursor = db.query(table_name, columns, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                list = null;
                // The row list is created lazily inside the loop, so a result with zero columns
                // adds nothing to ls.
                for (int i=0;i<cursor.getColumnCount();i++) {
                    if(list == null){
                        list = new ArrayList<Object>();
                    }
                    // NULL is checked first because getInt returns 0 for NULL, which would turn a
                    // missing sort or options into a real 0.
                    if (cursor.isNull(i)) {
                        list.add(null);
                    }
                    else if (cursor.getColumnName(i).compareTo("mode")==0 ||
                            cursor.getColumnName(i).compareTo("unitmeasure")==0 ||
                            cursor.getColumnName(i).compareTo("page_oid")==0 ||
                            cursor.getColumnName(i).compareTo("oid")==0 ||
                            cursor.getColumnName(i).compareTo("options")==0 ||
                            cursor.getColumnName(i).compareTo("timing")==0 ||
                            cursor.getColumnName(i).compareTo("sort")==0 ||
                            cursor.getColumnName(i).compareTo("icon")==0 ||
                            cursor.getColumnName(i).compareTo("parent_oid")==0 ||
                            cursor.getColumnName(i).compareTo("automation_oid")==0 ||
                            cursor.getColumnName(i).compareTo("scenario_oid")==0 ||
                            cursor.getColumnName(i).compareTo("light_oid")==0 ||
                            cursor.getColumnName(i).compareTo("cam_oid")==0 ||
                            cursor.getColumnName(i).compareTo("thermoregulation_zone_oid")==0 ||
                            cursor.getColumnName(i).compareTo("thermoregulation_unit_oid")==0 ||
                            cursor.getColumnName(i).compareTo("command_oid")==0 ||
                            cursor.getColumnName(i).compareTo("energy_meter_oid")==0 ||
                            cursor.getColumnName(i).compareTo("environment_oid")==0 ||
                            cursor.getColumnName(i).compareTo("thermoregulation_slave_probe_oid")==0 ||
                            cursor.getColumnName(i).compareTo("thermoregulation_external_probe_oid")==0 ||
                            cursor.getColumnName(i).compareTo("soundsystem_ambient_oid")==0 ||
                            cursor.getColumnName(i).compareTo("soundsystem_amplifier_oid")==0 ||
                            cursor.getColumnName(i).compareTo("imported")==0 ||
                            cursor.getColumnName(i).compareTo("environmentsastabs")==0 ||
                            cursor.getColumnName(i).compareTo("energyorder")==0 ||
                            cursor.getColumnName(i).compareTo("hideenergy")==0 ||
                            cursor.getColumnName(i).compareTo("grouppages")==0 ||
                            cursor.getColumnName(i).compareTo("hidelights")==0 ||
                            cursor.getColumnName(i).compareTo("automationsorder")==0 ||
                            cursor.getColumnName(i).compareTo("hidecams")==0 ||
                            cursor.getColumnName(i).compareTo("hidescenarios")==0 ||
                            cursor.getColumnName(i).compareTo("hideautomations")==0 ||
                            cursor.getColumnName(i).compareTo("hideburglar")==0 ||
                            cursor.getColumnName(i).compareTo("burglarorder")==0 ||
                            cursor.getColumnName(i).compareTo("pul")==0 ||
                            cursor.getColumnName(i).compareTo("gateway_oid")==0 ||
                            cursor.getColumnName(i).compareTo("hidedrycontact")==0 ||
                            cursor.getColumnName(i).compareTo("drycontactorder")==0 ||
                            cursor.getColumnName(i).compareTo("radio")==0 ||
                            cursor.getColumnName(i).compareTo("burglar_unit_oid")==0 ||
                            cursor.getColumnName(i).compareTo("invert")==0 ||
                            cursor.getColumnName(i).compareTo("startupdefault")==0 ||
                            cursor.getColumnName(i).compareTo("speechlanguage")==0 ||
                            cursor.getColumnName(i).compareTo("smartwatch")==0 ||
                            cursor.getColumnName(i).compareTo("burglar_zone_oid")==0 ||
                            cursor.getColumnName(i).compareTo("dry_contact_oid")==0 ||
                            cursor.getColumnName(i).compareTo("scenariosorder")==0 ||
                            cursor.getColumnName(i).compareTo("lightsorder")==0 ||
                            cursor.getColumnName(i).compareTo("hidethermoregulation")==0 ||
                            cursor.getColumnName(i).compareTo("hidecommands")==0 ||
                            cursor.getColumnName(i).compareTo("camsorder")==0 ||
                            cursor.getColumnName(i).compareTo("commandsorder")==0 ||
                            cursor.getColumnName(i).compareTo("thermoregulationorder")==0 ||
                            cursor.getColumnName(i).compareTo("environmentsorder")==0 ||
                            cursor.getColumnName(i).compareTo("plant_oid")==0 ||
                            cursor.getColumnName(i).compareTo("soundsystemorder")==0 ||
                            cursor.getColumnName(i).compareTo("hidesoundsystem")==0 ||
                            cursor.getColumnName(i).compareTo("favoritesorder")==0 ||
                            cursor.getColumnName(i).compareTo("rowid") == 0) {
                        // A column whose name is in the list above, for example "sort" 3 or "oid"
                        // 12, is read with getInt and boxed to Integer. An alias or a name in
                        // different case falls to the String branch.
                        list.add(cursor.getInt(i));
                    }
                    else if (cursor.getColumnName(i).compareTo("image")==0) {
                        // image columns come back as raw byte arrays for every table that has one.
                        list.add(cursor.getBlob(i));
                    }
                    else {
                        // Unlisted columns such as title, address, hostname, password or the
                        // thermoregulation program columns come back as String, even when they
                        // hold digits; a "0402" address stays "0402".
                        list.add(cursor.getString(i));
                    }
                }
                // list is null only when the cursor has no columns.
                if (list!=null) ls.add(list);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ls;
    }

}
