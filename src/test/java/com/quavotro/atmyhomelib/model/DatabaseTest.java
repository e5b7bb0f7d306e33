/*
 * Checks the app's database helper under Robolectric. The first test stores a page, an automation
 * linked to it and an energy meter through the helper's DAOs, reads them back with their modes,
 * then deletes the page. The second test edits the stored file with plain SQLite so it has an
 * older schema and version, then reopens it through the helper. Each test gets its helper from
 * getHelper and closes it at the end, and the set-up closes whatever getHelper returns before each
 * test.
 */
package com.quavotro.atmyhomelib.model;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void noHelperLeftByAnEarlierTest() {
        // A test that fails before its own close call leaves its helper open. Closing here means
        // neither test starts on another test's open helper.
        AHDatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).close();
    }

    @Test
    public void theSchemaStoresEntitiesAndItsTriggersFollowDeletes() throws Exception {
        AHDatabaseHelper helper = AHDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        AHAutomationPage page = new AHAutomationPage();
        page.title = "Ground floor";
        helper.getAutomationPageDao().create(page);
        AHAutomation shutter = new AHAutomation();
        shutter.title = "Kitchen";
        shutter.address = "31";
        // page.id is read after create has stored the page, so the page has to be created before
        // the automation that points at it.
        shutter.page_oid = page.id;
        shutter.setMode(AHEntity.AutomationMode.AutomationModeTilting);
        helper.getAutomationDao().create(shutter);
        AHEnergyMeter meter = new AHEnergyMeter();
        meter.title = "Water";
        meter.address = "51";
        meter.setMode(AHEntity.EnergyMeterMode.EnergyMeterModeWater);
        helper.getEnergyMeterDao().create(meter);

        AHAutomation read = helper.getAutomationDao().queryForId(shutter.id);
        assertEquals("Kitchen", read.title);
        assertEquals(page.id, read.page_oid);
        assertEquals(AHEntity.AutomationMode.AutomationModeTilting, read.getMode());
        assertEquals(AHEntity.EnergyMeterMode.EnergyMeterModeWater,
                helper.getEnergyMeterDao().queryForId(meter.id).getMode());

        // Only the page is deleted by this call. This test created one automation, so a countOf of
        // 0 shows the linked automation went with its page.
        page.delete(helper);
        assertEquals(0, helper.getAutomationDao().countOf());
        helper.close();
    }

    @Test
    public void anUpgradeFromTheLastVersionKeepsTheRowsAndAddsTheColumn() throws Exception {
        AHDatabaseHelper helper = AHDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        AHEnergyMeter meter = new AHEnergyMeter();
        meter.title = "Heating";
        meter.address = "52";
        helper.getEnergyMeterDao().create(meter);
        // The name is taken before closing, so that the raw open below finds the same file the
        // helper wrote.
        String name = helper.getDatabaseName();
        helper.close();

        // The file as version 38 left it: the meter table without its password column.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(name);
        // The file is opened with plain SQLite rather than through the helper, so none of the
        // helper's own set-up runs on it. Version 38 is written after the column is dropped, so
        // the next getHelper finds an older version on disk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("ALTER TABLE energy_meter DROP COLUMN password");
        db.setVersion(38);
        db.close();

        helper = AHDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        AHEnergyMeter read = helper.getEnergyMeterDao().queryForId(meter.id);
        assertEquals("Heating", read.title);
        // Writing the password and reading it back only works if reopening the file put the column
        // back. The earlier assertion on title shows the row itself survived.
        read.password = "secret";
        helper.getEnergyMeterDao().update(read);
        assertEquals("secret", helper.getEnergyMeterDao().queryForId(meter.id).password);
        helper.close();
    }
}
