package com.quavotro.atmyhomelib.lights;

import android.util.Pair;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.AHAutomationActivity;
import com.quavotro.atmyhomelib.model.AHAutomation;
import com.quavotro.atmyhomelib.model.AHEntity.AutomationMode;
import com.quavotro.atmyhomelib.model.AHEntity.SwitchTiming;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionAutomation;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionAutomation.OpenWebNetAutomationCommand;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionAutomation.OpenWebNetAutomationStatus;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.quavotro.atmyhomelib.AHTestSupport.*;
import static com.quavotro.atmyhomelib.lights.Screens.*;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionAutomation.OpenWebNetAutomationStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutomationTest {
    /**
     * Set by startOn in the screen tests only; the builder and parser tests leave it null, which
     * is why stop() checks it.
     */
    private GatewayStandIn g;

    @After
    public void stop() throws Exception {
        if (g != null) g.stop();
    }

    @Test
    public void shutterFromTheStart() throws Exception {
        AHMainActivity a = startOn(g = new GatewayStandIn(0, "12345"));
        tile(a, AHAutomationActivity.class);
        // Address 2.2 becomes where 22 in every frame, and the first frame is the WHO 2 status
        // request.
        add(a, R.id.addAutomation, "Living", "Address 2.2", "Shutter", null);
        row(a, "Living");
        ready(a);
        assertEquals("*#2*22##", g.received().get(0));
        assertEquals(R.drawable.default_tappa, background(a, R.id.btn_light));

        // Up; while it moves up the same button stops it. Then down.
        press(a, R.id.btn_on, g);
        // While the shutter moves up, the up button turns into a stop button and the indicator
        // shows the open drawable.
        waitFor(() -> background(a, R.id.btn_on) == R.drawable.default_bt_stop);
        assertEquals(R.drawable.default_tappao, background(a, R.id.btn_light));
        // Pressing it again sends stop (*2*0) and brings back the up drawable.
        press(a, R.id.btn_on, g);
        waitFor(() -> background(a, R.id.btn_on) == R.drawable.default_bt_up);
        press(a, R.id.bnt_off, g);
        waitFor(() -> background(a, R.id.bnt_off) == R.drawable.default_bt_stop);
        assertEquals(R.drawable.default_tappac, background(a, R.id.btn_light));
        press(a, R.id.bnt_off, g);
        // After the initial status request come up, stop, down, stop, in press order.
        assertEquals("[*#2*22##, *2*1*22##, *2*0*22##, *2*2*22##, *2*0*22##]", g.received().toString());

        // Moved from a wall switch: the detail follows.
        g.bus("*2*1*22##");
        waitFor(() -> background(a, R.id.btn_on) == R.drawable.default_bt_stop);
    }

    @Test
    public void timedFanAndTheLimitedCap() throws Exception {
        AHMainActivity a = startOn(g = new GatewayStandIn(0, "12345"));
        tile(a, AHAutomationActivity.class);
        // With the 2-minute timing, the on button sends the timed code *1*12 instead of *1*1.
        add(a, R.id.addAutomation, "Fan", "Address 2.3", "Fan", "2 minutes");
        row(a, "Fan");
        ready(a);
        assertEquals("*#1*23##", g.received().get(0));
        assertEquals(R.drawable.default_ventoff, background(a, R.id.btn_light));
        press(a, R.id.btn_on, g);
        waitFor(() -> background(a, R.id.btn_light) == R.drawable.default_venton);
        press(a, R.id.bnt_off, g);
        waitFor(() -> background(a, R.id.btn_light) == R.drawable.default_ventoff);
        assertEquals("[*#1*23##, *1*12*23##, *1*0*23##]", g.received().toString());

        a.onBackPressed();
        idle();
        // Limited mode (the licence is refused): no pages, two automations, no third.
        menu(a, R.id.addPage);
        // The add-page menu item leaves the automation screen current, so no page was opened.
        assertTrue(current(a) instanceof AHAutomationActivity);
        add(a, R.id.addAutomation, "Gate", "Address 2.4", "Gate", null);
        // A third add attempt opens no editor: the screen stays, the limited-version alert
        // appears, and the DAO still counts two rows.
        menu(a, R.id.addAutomation);
        assertTrue(current(a) instanceof AHAutomationActivity);
        assertEquals(a.getString(R.string.ThisIsALimitedVersionOnlyOneItemIsAllowed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(2, a.getHelper().getAutomationDao().countOf());
    }

    @Test
    public void framesPerKind() {
        // Address 0203 gives where 23 and interface 02 appends #4#02. Replacing that suffix with a
        // space leaves only the WHO and WHAT of each frame.
        AHAutomation aut = new AHAutomation();
        aut.address = "0203";
        aut.inter = "02";
        String frames = "";
        // Each mode, in declaration order, contributes its three command frames followed by "| ",
        // giving eight groups.
        for (AutomationMode mode : AutomationMode.values()) {
            aut.setMode(mode);
            for (OpenWebNetAutomationCommand c : OpenWebNetAutomationCommand.values()) {
                Pair<String, String> m = AHOpenWebNetConnectionAutomation.getMessageAndAck(aut, new Pair<>(c, null));
                // For every mode and command, the expected ack is the same frame as the message.
                assertEquals(m.first, m.second);
                frames += m.first.replace("*23#4#02##", " ");
            }
            frames += "| ";
        }
        // Motors (WHO 2): stop, up, down; switched loads (WHO 1): off, on.
        assertEquals("*2*0 *2*1 *2*2 | *2*0 *2*1 *2*2 | *2*0 *2*1 *2*2 | *1*0 *1*1 *1*2 | *1*0 *1*1 *1*2 | "
                + "*1*0 *1*1 *1*2 | *2*0 *2*1 *2*2 | *1*0 *1*1 *1*2 | ", frames);

        // A timed load switches on with its timing's code; a motor ignores the timing.
        aut.inter = "00";
        // With interface 00 no #4 part is appended, so the suffix is just *23##.
        String codes = "";
        // There are nine timings. For irrigation, the first gives *1*1 and the rest give *1*11 to
        // *1*18; the gate sends *2*1 every time.
        for (SwitchTiming t : SwitchTiming.values()) {
            aut.setTiming(t);
            for (AutomationMode mode : new AutomationMode[] {AutomationMode.AutomationModeIrrigation, AutomationMode.AutomationModeGate}) {
                aut.setMode(mode);
                codes += AHOpenWebNetConnectionAutomation.getMessageAndAck(aut,
                        new Pair<>(OpenWebNetAutomationCommand.OpenWebNetAutomationCommandUpOn, null)).first.replace("*23##", " ");
            }
        }
        assertEquals("*1*1 *2*1 *1*11 *2*1 *1*12 *2*1 *1*13 *2*1 *1*14 *2*1 *1*15 *2*1 *1*16 *2*1 *1*17 *2*1 *1*18 *2*1 ", codes);
    }

    /** Reaches the connection's own reading of frames. */
    static class Point extends AHOpenWebNetConnectionAutomation {
        Point(String address, AutomationMode mode) {
            super("127.0.0.1", "", 1000, "00", address, mode, SwitchTiming.LightTimingNone);
        }

        /**
         * deviceStatus keeps its value between calls, so a frame for another point, WHO or
         * interface leaves the last status in place.
         */
        OpenWebNetAutomationStatus report(String frame) {
            analyzeReceivedStatus(frame);
            return deviceStatus;
        }
    }

    @Test
    public void statusParsingPerKind() {
        // A shutter at 0203 follows WHO 2 where 23. The WHO 1 frame and the frame for point 24
        // keep the earlier Down.
        Point shutter = new Point("0203", AutomationMode.AutomationModeShutter);
        assertEquals(OpenWebNetAutomationStatusDown, shutter.report("*2*2*23##"));
        assertEquals(OpenWebNetAutomationStatusDown, shutter.report("*1*1*23##"));
        assertEquals(OpenWebNetAutomationStatusDown, shutter.report("*2*1*24##"));
        assertEquals(OpenWebNetAutomationStatusUp, shutter.report("*2*1*23##"));
        assertEquals(OpenWebNetAutomationStatusStop, shutter.report("*2*0*23##"));

        // A lock follows WHO 1 at where 1012, so the WHO 2 frame leaves its status at the initial
        // Unknow.
        Point lock = new Point("1012", AutomationMode.AutomationModeLock);
        assertEquals(OpenWebNetAutomationStatusUnknow, lock.report("*2*1*1012##"));
        assertEquals(OpenWebNetAutomationStatusUp, lock.report("*1*1*1012##"));

        // For a group address, even a frame with the matching group where leaves the status at
        // Unknow.
        Point group = new Point("#003", AutomationMode.AutomationModeShutter);
        assertEquals(OpenWebNetAutomationStatusUnknow, group.report("*2*1*#3##"));
    }
}
