package com.quavotro.atmyhomelib.activity.view;

import android.content.Context;
import android.widget.GridView;

import com.quavotro.atmyhomelib.AHTestSupport;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHPlant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Object current(AHMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startsOnTheHomeGridOfTheRefusedLicenceAndATileOpensItsSection() {
        AHMainActivity activity = AHTestSupport.start();

        assertEquals(AHMainActivity.License.NotLicensed, activity.license());
        assertEquals(AHMainActivity.License.NotLicensed.ordinal(),
                activity.getSharedPreferences("license", Context.MODE_PRIVATE).getInt("license_type", -1));
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        List<String> tiles = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++)
            tiles.add(((AHHomeGridItem) grid.getChildAt(i)).getClassName().getSimpleName());
        assertEquals("[AHSwitchActivity, AHAutomationActivity, AHCamActivity, AHScenarioActivity, AHPlantActivity, AHFavoriteActivity]",
                tiles.toString());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AHTestSupport.idle();
        assertTrue(current(activity) instanceof AHSwitchActivity);
    }

    @Test
    public void pickingAPlantMakesItsDatabaseCurrent() throws Exception {
        AHMainActivity activity = AHTestSupport.start();
        String first = AHDatabaseHelper.getDbName(activity);
        AHTestSupport.plant(activity, "127.0.0.1:20000", "");
        activity.getHelper().close();
        activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("DEFAULT_DB_CODE", AHDatabaseHelper.getNewDbName()).commit();
        activity.restart();
        AHTestSupport.idle();
        assertEquals(0, activity.getHelper().getPlantDao().queryForAll().size());

        AHPlantActivity plants = AHTestSupport.open(activity, new AHPlantActivity(), null);
        int position = -1;
        for (int i = 0; i < plants.listView.getAdapter().getCount(); i++) {
            Object item = plants.listView.getAdapter().getItem(i);
            if (item instanceof AHPlant && ((AHPlant) item).db.equals(first)) position = i;
        }
        plants.listView.performItemClick(null, position, 0);
        AHTestSupport.idle();

        assertEquals(first, AHDatabaseHelper.getDbName(activity));
        assertEquals("Home", activity.getHelper().getPlantDao().queryForAll().get(0).title);
        assertEquals("Home", activity.plantTitle().getText().toString());
    }
}
