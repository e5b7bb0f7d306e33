/*
 * Checks that AHOpenWebNetPlantConnection reports its status changes, each received frame and that
 * frame's split components as app broadcasts, and that a wrong password ends in an error.
 * connection() starts a GatewayStandIn and registers one AHOpenWebNetReceiver for all three
 * actions before creating the connection, so nothing sent is missed. Every callback appends to
 * heard, and the tests assert the whole sequence in arrival order.
 */
package com.quavotro.atmyhomelib.voice;

import android.app.Application;
import android.content.IntentFilter;

import com.quavotro.atmyhomelib.service.AHOpenWebNetPlantConnection;
import com.quavotro.atmyhomelib.service.AHOpenWebNetPlantConnection.MHPlantStatus;
import com.quavotro.atmyhomelib.service.AHOpenWebNetReceiver;
import com.quavotro.atmyhomelib.service.AHOpenWebNetReceiverDelegate;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quavotro.atmyhomelib.AHTestSupport.waitFor;
import static com.quavotro.atmyhomelib.service.AHOpenWebNetPlantConnection.MHPlantStatus.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlantConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds mixed entries: statuses as enums, frames as strings and components as lists, so its
     * toString gives one line to compare against.
     */
    private final List<Object> heard = new ArrayList<Object>();
    private GatewayStandIn g;
    private int port;

    @After
    public void stop() throws Exception {
        g.stop();
    }

    /** The stand-in started, and a connection to it whose three kinds of broadcast are heard. */
    private AHOpenWebNetPlantConnection connection() throws Exception {
        port = (g = new GatewayStandIn(0, "12345")).start();
        AHOpenWebNetReceiver receiver = new AHOpenWebNetReceiver(new AHOpenWebNetReceiverDelegate() {
            public void analyzeFrame(String frame) {
                heard.add(frame);
            }

            public void analyzeComponents(String[] components) {
                heard.add(Arrays.asList(components));
            }

            public void statusDidChange(MHPlantStatus status) {
                heard.add(status);
            }
        });
        for (String action : new String[] { AHOpenWebNetPlantConnection.STATUS_INTENT,
                AHOpenWebNetPlantConnection.FRAME_INTENT, AHOpenWebNetPlantConnection.COMPONENTS_INTENT }) {
            // The same receiver is registered once per action; each action reaches its own
            // delegate method.
            app.registerReceiver(receiver, new IntentFilter(action));
        }
        return new AHOpenWebNetPlantConnection(app);
    }

    @Test
    public void statusAndFrameBroadcasts() throws Exception {
        AHOpenWebNetPlantConnection plant = connection();
        plant.startWithHostnameAndPassword("127.0.0.1:" + port, "12345");
        waitFor(() -> heard.contains(MHPlantStatusConnected));
        plant.sendFrame("*1*1*22##");
        // Waits on the count rather than the content: four entries means the command sent has been
        // echoed back as both components and frame.
        waitFor(() -> heard.size() == 4);
        g.bus("*#4*1*0*0215##");
        waitFor(() -> heard.size() == 6);
        // The gateway first records the two frames the connection sends while opening, then the
        // command.
        assertEquals("[*#13**15##, *#13**16##, *1*1*22##]", g.received().toString());
        plant.stop();
        waitFor(() -> heard.contains(MHPlantStatusDisconnected));
        // For each received frame, its components arrive before the frame itself.
        assertEquals("[MHPlantStatusConnecting, MHPlantStatusConnected, [1, 1, 22], *1*1*22##, "
                + "[#4, 1, 0, 0215], *#4*1*0*0215##, MHPlantStatusDisconnecting, MHPlantStatusDisconnected]",
                heard.toString());
    }

    @Test
    public void wrongPasswordRefused() throws Exception {
        AHOpenWebNetPlantConnection plant = connection();
        plant.startWithHostnameAndPassword("127.0.0.1:" + port, "54321");
        waitFor(() -> heard.contains(MHPlantStatusDisconnectedWithError));
        // Sent after the error, this frame produces neither a broadcast nor a frame in the
        // gateway's record, as the two assertions below show.
        plant.sendFrame("*1*1*22##");
        assertEquals("[MHPlantStatusConnecting, MHPlantStatusDisconnectedWithError]", heard.toString());
        assertTrue(g.received().isEmpty());
    }
}
