package com.quavotro.atmyhomelib.lights;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.AHSwitchActivity;
import com.quavotro.atmyhomelib.model.AHEntity.SwitchMode;
import com.quavotro.atmyhomelib.model.AHEntity.SwitchTiming;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSwitch;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSwitch.OpenWebNetLightCommand;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus;
import com.quavotro.atmyhomelib.model.AHSwitch;

import androidx.test.platform.app.InstrumentationRegistry;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavotro.atmyhomelib.AHTestSupport.*;
import static com.quavotro.atmyhomelib.lights.Screens.*;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSwitch.OpenWebNetLightStatus.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SwitchTest {
    private GatewayStandIn g;

    @After
    public void stop() throws Exception {
        if (g != null) g.stop();
    }

    @Test
    public void dimmerFromTheStart() throws Exception {
        AHMainActivity a = startOn(g = new GatewayStandIn(0, "12345"));
        tile(a, AHSwitchActivity.class);
        // Address 2.2 gives where 22. The dimmer's status request is on WHO 1, and its left button
        // starts from the off drawable.
        add(a, R.id.addSwitch, "Kitchen", "Address 2.2", "Dimmer", null);
        row(a, "Kitchen");
        ready(a);
        assertEquals("*#1*22##", g.received().get(0));
        assertEquals(R.drawable.default_bt_dimmer_light_sx_off, background(a, R.id.btn_light_dimmer_sx));

        // Pressed, the levels shown are the forecast or the report, whichever comes last.
        press(a, R.id.btn_on, g);
        press(a, R.id.btn_light_dimmer_sx, g);
        assertEquals("9", g.state("1", "22"));
        press(a, R.id.btn_light_dimmer_dx, g);
        assertEquals("10", g.state("1", "22"));
        press(a, R.id.bnt_off, g);
        assertEquals("[*#1*22##, *1*1*22##, *1*31*22##, *1*30*22##, *1*0*22##]", g.received().toString());
        // After off, the left dimmer button returns to its off drawable.
        waitFor(() -> background(a, R.id.btn_light_dimmer_sx) == R.drawable.default_bt_dimmer_light_sx_off);

        // A wall switch elsewhere on the bus: the detail follows.
        g.bus("*1*4*22##");
        // Level 4 from the bus shows the 40 drawable on the right button; a plain on (*1*1) then
        // shows that button's base drawable.
        waitFor(() -> background(a, R.id.btn_light_dimmer_dx) == R.drawable.default_bt_dimmer_light_dx_40);
        g.bus("*1*1*22##");
        waitFor(() -> background(a, R.id.btn_light_dimmer_dx) == R.drawable.default_bt_dimmer_light_dx);
    }

    @Test
    public void timedLightFromTheStart() throws Exception {
        AHMainActivity a = startOn(g = new GatewayStandIn(0, "12345"));
        tile(a, AHSwitchActivity.class);
        // The 1-minute timing makes on send timing code 11.
        add(a, R.id.addSwitch, "Stairs", "Address 2.2", "Normal", "1 minute");
        row(a, "Stairs");
        ready(a);
        assertEquals(R.drawable.default_bt_light_off, background(a, R.id.btn_light));

        press(a, R.id.btn_on, g);
        assertEquals("*1*11*22##", g.received().get(1));
        waitFor(() -> background(a, R.id.btn_light) == R.drawable.default_bt_light);
        press(a, R.id.bnt_off, g);
        assertEquals("*1*0*22##", g.received().get(2));
        waitFor(() -> background(a, R.id.btn_light) == R.drawable.default_bt_light_off);

        // After the off, an on frame from the bus is still followed by the detail.
        g.bus("*1*1*22##");
        waitFor(() -> background(a, R.id.btn_light) == R.drawable.default_bt_light);
    }

    @Test
    public void theDetailFollowsTheBusAfterAPauseAndResume() throws Exception {
        AHMainActivity a = startOn(g = new GatewayStandIn(0, "12345"));
        tile(a, AHSwitchActivity.class);
        add(a, R.id.addSwitch, "Stairs", "Address 2.2", "Normal", null);
        row(a, "Stairs");
        ready(a);
        // The screen off for a second, its connection closed meanwhile, and on again: the detail
        // reconnects and asks the state again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        Thread.sleep(1000);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        // After resume, the detail's repeated status request is the second frame received; a bus
        // frame after that must still change the drawable.
        waitFor(() -> g.received().size() == 2);
        ready(a);
        g.bus("*1*1*22##");
        waitFor(() -> background(a, R.id.btn_light) == R.drawable.default_bt_light);
    }

    @Test
    public void skinPicksTheDetailLayout() throws Exception {
        AHMainActivity a = startOn(g = new GatewayStandIn(0, "12345"));
        // Committed before the list opens, so the detail is built with skin 6: arteor background
        // colour and arteor button drawables.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("skin", "6").commit();
        tile(a, AHSwitchActivity.class);
        add(a, R.id.addSwitch, "Kitchen", "Address 2.2", "Normal", null);
        row(a, "Kitchen");
        ready(a);
        // Two parents up from the title view is the section whose background colour is compared.
        View section = (View) view(a, R.id.titleView).getParent().getParent();
        assertEquals(a.getColor(R.color.skin_arteor), ((ColorDrawable) section.getBackground()).getColor());
        assertEquals(R.drawable.arteor_bt_light_off, background(a, R.id.btn_light));
    }

    /**
     * Builds the frame for one command and checks that the expected ack is that same frame.
     */
    private static String frame(AHSwitch sw, OpenWebNetLightCommand c, String to) {
        Pair<String, String> m = AHOpenWebNetConnectionSwitch.getMessageAndAck(sw, new Pair<>(c, to));
        assertEquals(m.first, m.second);
        return m.first;
    }

    @Test
    public void framesPerAddressInterfaceAndTiming() {
        AHSwitch sw = new AHSwitch();
        // Pairs of address and expected where. 0000 gives 0, #012 gives #12, 10 gives 100, 07
        // gives 7 and 0203 gives 23, while 00, 0215, 1003 and 1012 stay as written.
        String[] where = {"0000", "0", "#012", "#12", "10", "100", "00", "00", "07", "7", "0203", "23", "0215", "0215",
                "1003", "1003", "1012", "1012"};
        for (int i = 0; i < where.length; i += 2) {
            sw.address = where[i];
            assertEquals(where[i], "*1*0*" + where[i + 1] + "##", frame(sw, OpenWebNetLightCommand.OpenWebNetLightCommandOff, null));
        }
        // Groups, areas and the general address have no status to ask.
        sw.address = "#012";
        assertEquals("", AHOpenWebNetConnectionSwitch.getStatusFrame(sw));

        sw.address = "0203";
        // Interface 01 appends #4#01 to the where of both status and command frames.
        sw.inter = "01";
        assertEquals("*#1*23#4#01##", AHOpenWebNetConnectionSwitch.getStatusFrame(sw));
        assertEquals("*1*30*23#4#01##", frame(sw, OpenWebNetLightCommand.OpenWebNetLightCommandMore, null));
        assertEquals("*1*31*23#4#01##", frame(sw, OpenWebNetLightCommand.OpenWebNetLightCommandLess, null));
        // The To command uses its level, here 7, as the WHAT.
        assertEquals("*1*7*23#4#01##", frame(sw, OpenWebNetLightCommand.OpenWebNetLightCommandTo, "7"));

        // A timed light switches on with its timing's code.
        sw.inter = "00";
        String codes = "";
        // Nine timings in declaration order: the first leaves on as *1*1, and the others give
        // codes 11 to 18.
        for (SwitchTiming t : SwitchTiming.values()) {
            sw.setTiming(t);
            codes += frame(sw, OpenWebNetLightCommand.OpenWebNetLightCommandOn, null);
        }
        assertEquals("*1*1*23##*1*11*23##*1*12*23##*1*13*23##*1*14*23##*1*15*23##*1*16*23##*1*17*23##*1*18*23##", codes);
    }

    /** Reaches the connection's own reading of frames. */
    static class Light extends AHOpenWebNetConnectionSwitch {
        Light(String inter, String address, SwitchMode mode) {
            super("127.0.0.1", "", 1000, inter, address, mode, SwitchTiming.LightTimingNone);
        }

        /**
         * Both methods return deviceStatus, which persists between calls, so a frame the parser
         * skips leaves the previous status in place.
         */
        OpenWebNetLightStatus report(String frame) {
            analyzeReceivedStatus(frame);
            return deviceStatus;
        }

        OpenWebNetLightStatus sent(String frame) {
            analyzeSentCommand(frame);
            return deviceStatus;
        }
    }

    @Test
    public void statusParsing() {
        Light dimmer = new Light("01", "0203", SwitchMode.LightModeDimmer);
        // Level 5 reads as On50, and interface 1 in the frame matches the light's 01.
        assertEquals(OpenWebNetLightStatusOn50, dimmer.report("*1*5*23#4#1##"));
        assertEquals(OpenWebNetLightStatusOn, dimmer.report("*1*10*23#4#01##"));
        // Another interface, another point, another WHO, a status request: not this light.
        assertEquals(OpenWebNetLightStatusOn, dimmer.report("*1*0*23##"));
        assertEquals(OpenWebNetLightStatusOn, dimmer.report("*1*0*24#4#01##"));
        assertEquals(OpenWebNetLightStatusOn, dimmer.report("*2*0*23#4#01##"));
        assertEquals(OpenWebNetLightStatusOn, dimmer.report("*#1*23#4#01##"));
        // Only this frame, with matching WHO, point and interface, turns the dimmer off.
        assertEquals(OpenWebNetLightStatusOff, dimmer.report("*1*0*23#4#01##"));
        // A sent command forecasts a level until the report; a timed on forecasts nothing.
        assertEquals(OpenWebNetLightStatusOn20, dimmer.sent("*1*31*23#4#01##"));
        assertEquals(OpenWebNetLightStatusOff, dimmer.sent("*1*0*23#4#01##"));
        // The timed on leaves the status at the off set just before.
        assertEquals(OpenWebNetLightStatusOff, dimmer.sent("*1*12*23#4#01##"));

        Light normal = new Light("00", "0203", SwitchMode.LightModeNormal);
        // A normal light reads level 7 as On.
        assertEquals(OpenWebNetLightStatusOn, normal.report("*1*7*23##"));
        assertEquals(OpenWebNetLightStatusOff, normal.report("*1*0*23##"));
        assertEquals(OpenWebNetLightStatusOn, normal.sent("*1*1*23##"));

        Light group = new Light("00", "#012", SwitchMode.LightModeNormal);
        // For a group address, even the matching group frame leaves the status at Unknow.
        assertEquals(OpenWebNetLightStatusUnknow, group.report("*1*1*#12##"));
    }
}
