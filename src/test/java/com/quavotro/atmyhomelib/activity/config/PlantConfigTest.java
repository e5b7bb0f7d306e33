/*
 * Tests the plant editor inside a running app. Adding a plant from an empty editor must create a
 * new current database while the first one stays listed. The editor's gateway test must report how
 * far it got: connection, session, then gateway query. Screens are opened through AHTestSupport,
 * and results are awaited by polling the main looper, because saving and the gateway's answers
 * complete off the main thread.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.view.View;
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
        // start() finishes the first-run set-up, so a plant and its database already exist here;
        // the first database's name is kept for the comparison at the end.
        AHMainActivity activity = AHTestSupport.start("127.0.0.1:20000", "12345");
        String first = AHDatabaseHelper.getDbName(activity);
        // As the plant list's Add opens it: no arguments.
        AHPlantConfig config = AHTestSupport.open(activity, new AHPlantConfig(), null);

        // Done enables only once title, host and password are all filled: a title alone leaves it
        // disabled, and emptying the host disables it again.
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
        // The count is read through the activity's current helper and reaches 1 once the new
        // database holds its single plant. Any exception while reading, for example while the
        // helper is being swapped, just means not done yet.
        AHTestSupport.waitFor(() -> {
            try {
                return activity.getHelper().getPlantDao().countOf() == 1;
            } catch (Exception e) {
                return false;
            }
        });

        // The current database changed, yet the first one is still enumerated, so the new plant
        // got a fresh database and did not overwrite the old one.
        assertNotEquals(first, AHDatabaseHelper.getDbName(activity));
        assertTrue(AHDatabaseHelper.enumerateDatabases(activity).contains(first));
        AHPlant plant = activity.getHelper().getPlantDao().queryForAll().get(0);
        assertEquals("Holiday house", plant.title);
        assertEquals("127.0.0.1:20001", plant.hostname);
        assertEquals("12345", plant.password);
    }

    /** The editor's gateway test on the host and password typed in: the status rows the screen shows. */
    private static String testGateway(AHMainActivity activity, String host, String password) throws Exception {
        // Passing the first plant's id as objectId opens the editor on that existing plant instead
        // of a new one.
        Bundle args = new Bundle();
        args.putInt("objectId", activity.getHelper().getPlantDao().queryForAll().get(0).id);
        AHPlantConfig config = AHTestSupport.open(activity, new AHPlantConfig(), args);
        config.mHostNameView.setText(host);
        config.mPasswordView.setText(password);
        // The menu action is fed straight to onOptionsItemSelected, as if it had been picked from
        // the options menu.
        config.onOptionsItemSelected(new RoboMenuItem(R.id.testGateway));
        AHTestSupport.idle();
        String queried = activity.getString(R.string.GatewayQueried);
        String failed = activity.getString(R.string.UnableToOpenTheConnection);
        String refused = activity.getString(R.string.UnableToOpenTheSession);
        // The wait ends on the first final state: the gateway was queried (full success), the
        // connection failed, or the session was refused.
        AHTestSupport.waitFor(() -> queried.contentEquals(((TextView) activity.findViewById(R.id.gateway_label)).getText())
                || failed.contentEquals(((TextView) activity.findViewById(R.id.connection_label)).getText())
                || refused.contentEquals(((TextView) activity.findViewById(R.id.session_label)).getText()));
        String shown = "";
        // Each pair is {row whose visibility is checked, label whose text is read}; the connection
        // label serves as both. A full success gives "Connection established / Session opened /
        // Gateway queried".
        for (int[] row : new int[][] { { R.id.connection_label, R.id.connection_label }, { R.id.session_row, R.id.session_label },
                { R.id.gateway_row, R.id.gateway_label } }) {
            if (activity.findViewById(row[0]).getVisibility() == View.VISIBLE)
                shown += (shown.isEmpty() ? "" : " / ") + ((TextView) activity.findViewById(row[1])).getText();
        }
        return shown;
    }

    @Test
    public void theGatewayTestReachesTheGatewayAndReportsAWrongPassword() throws Exception {
        // Port 0 lets the system choose a free port, which start() returns; the gateway accepts
        // the password "12345".
        GatewayStandIn gateway = new GatewayStandIn(0, "12345");
        String host = "127.0.0.1:" + gateway.start();
        try {
            AHMainActivity activity = AHTestSupport.start(host, "12345");
            assertEquals("Connection established / Session opened / Gateway queried", testGateway(activity, host, "12345"));
            // The gateway refuses a wrong password and closes: the connection stays shown as established.
            assertEquals("Connection established / Unable to open the session", testGateway(activity, host, "54321"));
            // A port that is no number keeps the default one, where nothing answers here.
            assertEquals("Unable to open the connection", testGateway(activity, "127.0.0.1:gateway", "12345"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            gateway.stop();
        }
    }
}
