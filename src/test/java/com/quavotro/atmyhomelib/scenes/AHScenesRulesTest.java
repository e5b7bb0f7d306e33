package com.quavotro.atmyhomelib.scenes;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.quavotro.atmyhomelib.AHTestSupport;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.detail.AHCommandDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHScenarioDetail;
import com.quavotro.atmyhomelib.model.AHCommand;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection.OpenWebNetConnectionStatus;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionCenPlusScenario;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionCommand;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionImprovedScenario;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionScenario;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand;
import com.quavotro.atmyhomelib.model.AHScenario;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import gateway.GatewayStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AHScenesRulesTest {

    private GatewayStandIn gateway;
    private int port;

    @After
    public void stop() throws Exception {
        if (gateway != null) gateway.stop();
    }

    @Test
    public void scenarioFramesPerKind() {
        AHScenario s = new AHScenario();
        // These four values feed every frame below. Address 0588 becomes 05 and keyStart 0312
        // becomes 03 in the normal and improved frames.
        s.address = "0588";
        s.key = "5";
        s.keyStart = "0312";
        s.keyStop = "07";
        // normal: only start, the key as stored, the address cut to two digits
        assertEquals("*0*5*05##", frame(s, OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStart, 0));
        // A normal scenario has no stop frame at all: the call returns null rather than a pair.
        assertNull(AHOpenWebNetConnectionScenario.getMessageAndAck(s, Pair.create(OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStop, "")));
        // improved: keys cut and padded to two digits; an interface other than the main bus is added
        assertEquals("*15*03*05##", frame(s, OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStart, 1));
        // The interface stays set for the rest of the test. The CEN+ frames below therefore show
        // that CEN+ leaves it out, not merely that it was empty.
        s.inter = "01";
        assertEquals("*0*5*05#4#01##", frame(s, OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStart, 0));
        assertEquals("*15*07*05#4#01##", frame(s, OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStop, 1));
        // CEN+: the whole address and the keys without leading zeros, no interface
        s.address = "07";
        assertEquals("*25*21#3*27##", frame(s, OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStart, 2));
        assertEquals("*25*21#7*27##", frame(s, OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStop, 2));
    }

    /**
     * Kind 0 picks the normal class, 1 the improved class, and any other value the CEN+ class. The
     * assertion requires the expected answer to equal the frame sent, so every scenario frame is
     * acknowledged by its own echo.
     */
    private static String frame(AHScenario s, OpenWebNetScenarioCommand command, int kind) {
        Pair<OpenWebNetScenarioCommand, String> c = Pair.create(command, "");
        Pair<String, String> p = kind == 0 ? AHOpenWebNetConnectionScenario.getMessageAndAck(s, c)
                : kind == 1 ? AHOpenWebNetConnectionImprovedScenario.getMessageAndAck(s, c)
                : AHOpenWebNetConnectionCenPlusScenario.getMessageAndAck(s, c);
        assertEquals(p.first, p.second);
        return p.first;
    }

    @Test
    public void scenarioDetailOffersTheConfiguredKeysOnly() throws Exception {
        AHMainActivity a = begin();
        // start and stop only: enable and disable hidden
        View d = scenario(a, AHEntity.ScenarioMode.ScenarioModeImproved, "-1", "02", "03", "-1");
        assertEquals(View.GONE, d.findViewById(R.id.btn_enable).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_stop).getVisibility());
        // enable and start: stop and disable stay off once the gateway is ready
        d = scenario(a, AHEntity.ScenarioMode.ScenarioModeCenPlus, "01", "02", "-1", "-1");
        assertTrue(d.findViewById(R.id.btn_enable).isEnabled());
        assertFalse(d.findViewById(R.id.btn_stop).isEnabled());
        assertFalse(d.findViewById(R.id.btn_disable).isEnabled());
        // a normal scenario has start alone, whatever its other keys hold
        d = scenario(a, AHEntity.ScenarioMode.ScenarioModeNormal, "01", "02", "03", "04");
        // The normal layout has no stop view at all, so findViewById gives null even though all
        // four keys are set.
        assertNull(d.findViewById(R.id.btn_stop));
    }

    /**
     * Each call stores a new scenario in the same database, with address 07 and key 1, then opens
     * its detail by passing the new row id as objectId. It returns only once start is enabled,
     * which these tests use as the sign that the detail's connection is ready.
     */
    private static View scenario(AHMainActivity a, AHEntity.ScenarioMode mode, String... keys) throws Exception {
        AHScenario s = new AHScenario();
        s.title = mode.name();
        s.address = "07";
        s.key = "1";
        s.setMode(mode);
        s.keyEnable = keys[0];
        s.keyStart = keys[1];
        s.keyStop = keys[2];
        s.keyDisable = keys[3];
        a.getHelper().getScenarioDao().create(s);
        Bundle b = new Bundle();
        b.putInt("objectId", s.id);
        View d = AHTestSupport.open(a, new AHScenarioDetail(), b).getView();
        AHTestSupport.waitFor(d.findViewById(R.id.btn_start)::isEnabled);
        return d;
    }

    @Test
    public void commandAnswersMoveItsFramesOn() throws Exception {
        begin();
        // a refused frame, a status request and a command: each answer sends the next
        AHOpenWebNetConnectionCommand c = new AHOpenWebNetConnectionCommand("127.0.0.1:" + port,
                "*9##*#1*22##*1*1*22##", "12345", 15000);
        // Before connect the connection cannot send, and the call reports false.
        assertFalse(c.sendDeviceCommand());
        c.connect();
        AHTestSupport.waitFor(() -> c.getStatus() == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
        // Once Ready, the first call starts the sequence and returns true.
        assertTrue(c.sendDeviceCommand());
        // A call made straight after, while the answers are still coming, returns false. The wait
        // after it lasts until all three frames have been answered and the status is Ready again.
        assertFalse(c.sendDeviceCommand());
        AHTestSupport.waitFor(() -> c.getStatus() == OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
        assertEquals(Arrays.asList("*9##", "*#1*22##", "*1*1*22##"), gateway.received());
        assertEquals("1", gateway.state("1", "22"));
        c.disconnect();
    }

    @Test
    public void commandDetailTellsWhenTheGatewayIsUnreachable() throws Exception {
        AHMainActivity a = begin();
        gateway.stop();
        AHCommand c = new AHCommand();
        c.title = "Hall";
        c.frame = "*1*1*22##";
        a.getHelper().getCommandDao().create(c);
        Bundle b = new Bundle();
        b.putInt("objectId", c.id);
        // The set-up at the start showed its own progress dialog: the detail's is a later one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        View d = AHTestSupport.open(a, new AHCommandDetail(), b).getView();
        AHTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(a.getString(R.string.UnableToConnectToServer),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With no connection the start button stays disabled and the disableView overlay stays
        // visible.
        assertFalse(d.findViewById(R.id.btn_start).isEnabled());
        assertEquals(View.VISIBLE, d.findViewById(R.id.disableView).getVisibility());
    }

    private AHMainActivity begin() throws Exception {
        gateway = new GatewayStandIn(0, "12345");
        port = gateway.start();
        return AHTestSupport.start("127.0.0.1:" + port, "12345");
    }
}
