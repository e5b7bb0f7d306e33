package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.widget.TextView;

import com.quavotro.atmyhomelib.AHTestSupport;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHPlant;

import gateway.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlantConfigTest {

    @Test
    public void aNewPlantGetsItsOwnDatabaseOnceTitleAndHostAreFilled() throws Exception {
        AHMainActivity activity = AHTestSupport.start();
        String first = AHDatabaseHelper.getDbName(activity);
        // As the plant list's Add opens it: no arguments.
        AHPlantConfig config = AHTestSupport.open(activity, new AHPlantConfig(), null);

        assertFalse(config.doneButton.isEnabled());
        config.mTitleView.setText("Holiday house");
        assertFalse(config.doneButton.isEnabled());
        config.mHostNameView.setText("127.0.0.1:20001");
        config.mPasswordView.setText("12345");
        assertTrue(config.doneButton.isEnabled());
        config.mHostNameView.setText("");
        assertFalse(config.doneButton.isEnabled());
        config.mHostNameView.setText("127.0.0.1:20001");
        config.doneButton.performClick();
        AHTestSupport.waitFor(() -> {
            try {
                return activity.getHelper().getPlantDao().countOf() == 1;
            } catch (Exception e) {
                return false;
            }
        });

        assertNotEquals(first, AHDatabaseHelper.getDbName(activity));
        assertTrue(AHDatabaseHelper.enumerateDatabases(activity).contains(first));
        AHPlant plant = activity.getHelper().getPlantDao().queryForAll().get(0);
        assertEquals("Holiday house", plant.title);
        assertEquals("127.0.0.1:20001", plant.hostname);
        assertEquals("12345", plant.password);
    }

    private static String testGateway(String password) throws Exception {
        GatewayStandIn gateway = new GatewayStandIn(0, "12345");
        int port = gateway.start();
        try {
            AHMainActivity activity = AHTestSupport.start();
            AHPlant plant = AHTestSupport.plant(activity, "127.0.0.1:" + port, password);
            Bundle args = new Bundle();
            args.putInt("objectId", plant.id);
            AHPlantConfig config = AHTestSupport.open(activity, new AHPlantConfig(), args);
            config.onOptionsItemSelected(new RoboMenuItem(R.id.testGateway));
            AHTestSupport.idle();
            TextView gatewayLabel = (TextView) activity.findViewById(R.id.gateway_label);
            TextView sessionLabel = (TextView) activity.findViewById(R.id.session_label);
            String queried = activity.getString(R.string.GatewayQueried);
            String refused = activity.getString(R.string.UnableToOpenTheSession);
            AHTestSupport.waitFor(() -> queried.contentEquals(gatewayLabel.getText())
                    || refused.contentEquals(sessionLabel.getText()));
            return sessionLabel.getText() + " / " + gatewayLabel.getText();
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void theGatewayTestReachesTheGatewayAndReportsAWrongPassword() throws Exception {
        assertTrue(testGateway("12345").endsWith("Gateway queried"));
        assertTrue(testGateway("54321").startsWith("Unable to open the session"));
    }
}
