/*
 * Checks the app's start-up paths. A first run shows the plant set-up. The home grid shows its
 * tiles under the stored licence state. A tile whose stored screen value was changed opens
 * nothing. Every detail screen opens with an unknown object id. Picking a plant from the plant
 * list changes the current database. Each test starts the launcher activity through AHTestSupport,
 * which first closes any database helper left over from an earlier test.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.quavotro.atmyhomelib.AHTestSupport;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.config.AHPlantConfig;
import com.quavotro.atmyhomelib.activity.view.detail.AHAutomationDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHCamDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHEnergyDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHScenarioDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHSoundAmplifierDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHSwitchDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationExternalProbeDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationSlaveProbeDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationUnitDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationZoneDetail;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHPlant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quavotro.atmyhomelib.AHTestSupport.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aFirstStartSetsThePlantUpInTheCurrentDatabase() throws Exception {
        // launch() does not fill in the set-up, so with no plant stored the set-up is the current
        // screen.
        AHMainActivity activity = AHTestSupport.launch();
        String db = AHDatabaseHelper.getDbName(activity);
        assertTrue(current(activity) instanceof AHPlantConfig);
        // Back leaves the app from the set-up, as from the home grid: no home grid without a plant.
        activity.onBackPressed();
        AHTestSupport.idle();
        assertTrue(activity.isFinishing());
        assertTrue(current(activity) instanceof AHPlantConfig);

        // This time the set-up is filled in and accepted. The database list must still hold only
        // the original database, so the plant was saved into the database that was already
        // current.
        activity = AHTestSupport.start("127.0.0.1:20000", "12345");
        assertTrue(current(activity) instanceof AHHomeGridActivity);
        assertEquals("Home", activity.plantTitle().getText().toString());
        assertEquals(Arrays.asList(db), AHDatabaseHelper.enumerateDatabases(activity));
        AHPlant plant = activity.getHelper().getPlantDao().queryForAll().get(0);
        assertEquals("Home 127.0.0.1:20000 12345", plant.title + " " + plant.hostname + " " + plant.password);
    }

    @Test
    public void startsOnTheHomeGridOfTheRefusedLicenceAndATileOpensItsSection() throws Exception {
        AHMainActivity activity = AHTestSupport.start("127.0.0.1:20000", "12345");

        // The licence is NotLicensed and is persisted in the "license" preferences under
        // "license_type" as the enum's ordinal. The default of -1 would show if nothing had been
        // stored.
        assertEquals(AHMainActivity.License.NotLicensed, activity.license());
        assertEquals(AHMainActivity.License.NotLicensed.ordinal(),
                activity.getSharedPreferences("license", Context.MODE_PRIVATE).getInt("license_type", -1));
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        List<String> tiles = new ArrayList<String>();
        // Tiles are read from the grid's laid-out children, in display order, by the class each
        // tile opens.
        for (int i = 0; i < grid.getChildCount(); i++)
            tiles.add(((AHHomeGridItem) grid.getChildAt(i)).getClassName().getSimpleName());
        assertEquals("[AHSwitchActivity, AHAutomationActivity, AHCamActivity, AHScenarioActivity, AHPlantActivity, AHFavoriteActivity]",
                tiles.toString());

        // A click on the first tile, position 0, must replace the home grid with the switch
        // section.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AHTestSupport.idle();
        assertTrue(current(activity) instanceof AHSwitchActivity);
    }

    @Test
    public void aTileWithAStaleStoredScreenOpensNothing() throws Exception {
        AHMainActivity activity = AHTestSupport.start("127.0.0.1:20000", "12345");
        // The value 0 is stored under "home_res_1", and the app is started again so the grid is
        // built from it. A click on the first tile then leaves the home grid as the current
        // screen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("home_res_1", 0).commit();
        activity = AHTestSupport.start("127.0.0.1:20000", "12345");
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AHTestSupport.idle();
        assertTrue(current(activity) instanceof AHHomeGridActivity);
    }

    @Test
    public void aDetailWhoseDeviceIsGoneOpensEmpty() throws Exception {
        AHMainActivity activity = AHTestSupport.start("127.0.0.1:20000", "12345");
        Bundle args = new Bundle();
        // No device has id 999. Each detail must still be the fragment that was pushed and must
        // reach the resumed state.
        args.putInt("objectId", 999);
        for (Fragment detail : new Fragment[] { new AHSwitchDetail(), new AHAutomationDetail(), new AHCamDetail(),
                new AHScenarioDetail(), new AHSoundAmplifierDetail(), new AHEnergyDetail(), new AHThermoregulationUnitDetail(),
                new AHThermoregulationZoneDetail(), new AHThermoregulationSlaveProbeDetail(), new AHThermoregulationExternalProbeDetail() }) {
            assertSame(detail, AHTestSupport.open(activity, detail, args));
            assertTrue(detail.isResumed());
        }
    }

    @Test
    public void pickingAPlantMakesItsDatabaseCurrent() throws Exception {
        AHMainActivity activity = AHTestSupport.start("127.0.0.1:20000", "");
        String first = AHDatabaseHelper.getDbName(activity);
        // The helper is closed before DEFAULT_DB_CODE is changed, so restart() opens a helper on
        // the new, empty database name.
        activity.getHelper().close();
        activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("DEFAULT_DB_CODE", AHDatabaseHelper.getNewDbName()).commit();
        // The new database has no plant yet, so after the restart the set-up replaces the home
        // grid.
        activity.restart();
        AHTestSupport.idle();
        // A database without a plant: the set-up takes the home grid's place.
        assertTrue(current(activity) instanceof AHPlantConfig);

        AHPlantActivity plants = AHTestSupport.open(activity, new AHPlantActivity(), null);
        int position = -1;
        // This finds the list row whose plant lives in the first database; the plant list spans
        // every database, not only the current one.
        for (int i = 0; i < plants.listView.getAdapter().getCount(); i++) {
            Object item = plants.listView.getAdapter().getItem(i);
            if (item instanceof AHPlant && ((AHPlant) item).db.equals(first)) position = i;
        }
        plants.listView.performItemClick(null, position, 0);
        AHTestSupport.idle();

        // Picking the row makes its database current again, and both the stored plant and the
        // title shown read "Home".
        assertEquals(first, AHDatabaseHelper.getDbName(activity));
        assertEquals("Home", activity.getHelper().getPlantDao().queryForAll().get(0).title);
        assertEquals("Home", activity.plantTitle().getText().toString());
    }
}
