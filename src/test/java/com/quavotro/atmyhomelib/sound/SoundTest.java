/*
 * Robolectric tests for the sound-system screens and for the ambient and amplifier connections.
 * The first test works through AHMainActivity against a local GatewayStandIn: it configures a
 * multi-channel ambient with two sources and an amplifier, opens the amplifier detail, and checks
 * three things. After pause and resume the ambient is asked again, frames pushed on the bus update
 * the views, and button clicks change what the gateway records. The second test feeds frames
 * straight into small subclasses that expose the protected parser, so no network is involved. The
 * third drives a real ambient connection through two source switches. The helpers at the end
 * locate visible fields, pick dialog entries and read back texts and backgrounds.
 */
package com.quavotro.atmyhomelib.sound;

import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.AHSoundActivity;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSoundAmbient;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSoundAmplifier;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmbient;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmplifier;
import com.quavotro.atmyhomelib.model.AHSoundSystemSource;

import androidx.test.platform.app.InstrumentationRegistry;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.quavotro.atmyhomelib.AHTestSupport.*;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierStatus.*;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private final GatewayStandIn g = new GatewayStandIn(0, "12345");
    /**
     * Stays 0 in the frame-parsing test, which never starts g, so tearDown knows whether there is
     * anything to stop.
     */
    private int port;

    @After
    public void tearDown() throws Exception {
        if (port != 0) g.stop();
    }

    @Test
    public void amplifierDetailFromTheStartSwitchesSetsVolumeAndSourceAndReadsThemBack() throws Exception {
        port = g.start();
        AHMainActivity a = start("127.0.0.1:" + port, "12345");
        AHSoundActivity list = open(a, new AHSoundActivity(), null);
        // Config screens are filled by position with field(), which recomputes the visible fields
        // on every call. A choice that shows or hides fields therefore shifts the later indices,
        // and the positions used here are those after each preceding choice.
        shadowOf(a).clickMenuItem(R.id.addChannel);
        idle();
        View v = current(a).getView();
        field(v, 0).setText("Living");
        choose(field(v, 1), "Multi channel");
        choose(field(v, 2), "Address 2");
        choose(field(v, 3), "Radio");
        // The names typed for the two sources are what sound_source_title shows later, "FM" first
        // and "CD" after btn_avanti.
        field(v, 4).setText("FM");
        choose(field(v, 5), "Aux");
        field(v, 6).setText("CD");
        click(v, "Accept");
        shadowOf(a).clickMenuItem(R.id.addAmplifier);
        idle();
        v = current(a).getView();
        field(v, 0).setText("Kitchen");
        // The "Address 2.3" choice is what makes the amplifier appear as "23" in the gateway's
        // records and in the frames checked below.
        choose(field(v, 2), "Address 2.3");
        click(v, "Accept");
        // Accepting returns to the same list fragment instance, which openAmplifier needs in order
        // to reach its ListView.
        assertSame(list, current(a));

        View d = openAmplifier(a, list);
        assertEquals("Living", text(d, R.id.titleViewPlus));
        assertEquals("FM", text(d, R.id.sound_source_title));
        // The screen off for a second and on again: the detail asks the ambient again and follows its changes.
        long asked = ambientRequests();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        Thread.sleep(1000);
        idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        // Comparing against the count taken before the pause proves that a fresh request was sent
        // after resume; requests from the first opening do not satisfy the wait.
        waitFor(() -> ambientRequests() > asked && d.findViewById(R.id.btn_avanti).isEnabled());
        // The pushed frequency 101500 is shown as "101.500", the same mapping the parsing test
        // asserts.
        g.bus("*#16*101*#6*0*101500##");
        waitFor(() -> "101.500".equals(text(d, R.id.optionalText)));
        d.findViewById(R.id.btn_on).performClick();
        // The wait also requires btn_on to be enabled again, so the next click is not made while
        // the switch-on is still in flight.
        waitFor(() -> "3".equals(g.state("16", "23")) && d.findViewById(R.id.btn_on).isEnabled());
        // A pushed volume of 20 shows as level 5. One click on the right button makes the gateway
        // store 21, which shows as level 6, so each click moves the volume by one step.
        g.bus("*#16*23*#1*20##");
        waitFor(() -> bg(d, R.id.btn_sound_amplifier_dx) == R.drawable.default_bt_sound_amplifier_dx_on_5);
        d.findViewById(R.id.btn_sound_amplifier_dx).performClick();
        waitFor(() -> bg(d, R.id.btn_sound_amplifier_dx) == R.drawable.default_bt_sound_amplifier_dx_on_6);
        assertEquals("21", g.dimension("16", "23", "1"));
        d.findViewById(R.id.bnt_off).performClick();
        // Switching off keeps the level, so the background becomes the "off" drawable of level 6
        // rather than resetting.
        waitFor(() -> bg(d, R.id.btn_sound_amplifier_sx) == R.drawable.default_bt_sound_amplifier_sx_off_6);
        assertEquals("13", g.state("16", "23"));

        d.findViewById(R.id.btn_cycle).performClick();
        // The detail disables btn_avanti while the cycle command is pending; waiting for it to be
        // enabled keeps the next click from being dropped.
        waitFor(() -> g.received().contains("*16*6001*121##") && d.findViewById(R.id.btn_avanti).isEnabled());
        d.findViewById(R.id.btn_avanti).performClick();
        // Asserted without waiting: moving to the next source only changes the title locally, and
        // no gateway round-trip is involved.
        assertEquals("CD", text(d, R.id.sound_source_title));
        d.findViewById(R.id.bnt_sound_on).performClick();
        // Turning the shown source on makes the gateway list 2 at this ambient's position, and the
        // switch frame is the last frame the gateway received.
        waitFor(() -> "0*2*0*0*0*0*0*0".equals(g.dimension("16", "1000", "11")));
        assertEquals("*16*3*122##", g.received().get(g.received().size() - 1));

        a.onBackPressed();
        idle();
        // A fresh detail view must read source and amplifier state back from the gateway, because
        // the earlier view is gone after going back.
        View e = openAmplifier(a, list);
        waitFor(() -> "CD".equals(text(e, R.id.sound_source_title))
                && bg(e, R.id.btn_sound_amplifier_dx) == R.drawable.default_bt_sound_amplifier_dx_off_6);
    }

    @Test
    public void framesAreParsedIntoSourceRadioStatusAndVolume() {
        AHSoundSystemAmbient amb = ambient(AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMulti, "3");
        // The connection is never connected; before any frame, getSource() is the ambient's first
        // source, "1".
        Ambient c = new Ambient(amb);
        assertEquals("1", c.getSource().address);
        // A status list of seven values is ignored, while the eight-value list that follows is
        // read at the ambient's own position (the third value for ambient "3").
        c.feed("*#16*1000*11*1*2*3*0*0*0*0##");
        assertEquals("1", c.getSource().address);
        c.feed("*#16*1000*11*1*2*2*0*0*0*0*0##");
        assertEquals("2", c.getSource().address);
        c.feed("*16*0*101##");
        assertEquals("1", c.getSource().address);
        // This switch frame leaves no current source, so getSource() returns null rather than
        // keeping the old one.
        c.feed("*16*3*104##");
        assertNull(c.getSource());
        c.feed("*#16*101*6*0*87500##");
        assertEquals("87.500", c.getFrequency());
        c.feed("*#16*101*6*0*101500##");
        assertEquals("101.500", c.getFrequency());
        // A frequency frame with 1 in the field before the value is ignored, so the earlier
        // 101.500 stays.
        c.feed("*#16*101*6*1*87500##");
        assertEquals("101.500", c.getFrequency());
        c.feed("*#16*101*8*82*32*65*73##");
        assertEquals("RAI", c.getRds());
        // An RDS frame carrying a single code clears the text to null.
        c.feed("*#16*101*8*32##");
        assertNull(c.getRds());

        Ambient general = new Ambient(ambient(AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMulti, "0"));
        // For ambient "0", the same switch frame is ignored in multi mode (source stays "1") but
        // followed in mono mode (source becomes "2").
        general.feed("*16*0*102##");
        assertEquals("1", general.getSource().address);
        Ambient mono = new Ambient(ambient(AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMono, "0"));
        mono.feed("*16*0*102##");
        assertEquals("2", mono.getSource().address);

        assertEquals("*16*3*132##", AHOpenWebNetConnectionSoundAmbient.getMessageAndAck(amb,
                new Pair<>(AHOpenWebNetConnectionSoundAmbient.OpenWebNetSoundAmbientCommand.OpenWebNetSoundAmbientCommandSwitchSource, "2")).first);
        // Switching source on ambient "0" in multi mode expands into nine frames, one for each
        // middle digit from 0 to 8, joined into one string.
        assertEquals("*16*3*102##*16*3*112##*16*3*122##*16*3*132##*16*3*142##*16*3*152##*16*3*162##*16*3*172##*16*3*182##",
                AHOpenWebNetConnectionSoundAmbient.getMessageAndAck(ambient(AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMulti, "0"),
                        new Pair<>(AHOpenWebNetConnectionSoundAmbient.OpenWebNetSoundAmbientCommand.OpenWebNetSoundAmbientCommandSwitchSource, "2")).first);

        Amplifier amp = new Amplifier("23");
        amp.feed("*16*3*23##");
        assertEquals(OpenWebNetSoundAmplifierStatusOn, amp.deviceStatus);
        // After On, a later frame turns the same amplifier Off, showing that status follows the
        // latest frame.
        amp.feed("*16*10*23##");
        assertEquals(OpenWebNetSoundAmplifierStatusOff, amp.deviceStatus);
        amp.feed("*#16*23*1*4##");
        assertEquals(OpenWebNetSoundAmplifierVolume1, amp.deviceVolume);
        amp.feed("*#16*23*1*5##");
        assertEquals(OpenWebNetSoundAmplifierVolume2, amp.deviceVolume);
        amp.feed("*#16*23*1*31##");
        assertEquals(OpenWebNetSoundAmplifierVolume8, amp.deviceVolume);
        // 32 is past the highest level, and a frame for amplifier 24 belongs to another device, so
        // neither changes the stored Volume8.
        amp.feed("*#16*23*1*32##");
        amp.feed("*#16*24*1*0##");
        assertEquals(OpenWebNetSoundAmplifierVolume8, amp.deviceVolume);
        Amplifier area = new Amplifier("3");
        area.feed("*16*3*#3##");
        // An area amplifier keeps the Unknow status after this frame.
        assertEquals(OpenWebNetSoundAmplifierStatusUnknow, area.deviceStatus);
        AHSoundSystemAmplifier two = new AHSoundSystemAmplifier();
        two.address = "2";
        Pair<String, String> to = AHOpenWebNetConnectionSoundAmplifier.getMessageAndAck(two,
                new Pair<>(AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierCommand.OpenWebNetSoundAmplifierCommandTo, "20"));
        // For CommandTo, the sent frame has "#1" where the expected acknowledgement has "1"; the
        // acknowledgement is returned as the pair's second element.
        assertEquals("*#16*#2*#1*20##", to.first);
        assertEquals("*#16*#2*1*20##", to.second);
    }

    @Test
    public void aMonoAmbientReportingItsSourceLosesNoLaterSwitch() throws Exception {
        port = g.start();
        start("127.0.0.1:" + port, "12345");
        AHOpenWebNetConnectionSoundAmbient c = new AHOpenWebNetConnectionSoundAmbient("127.0.0.1:" + port, "12345", 5000,
                ambient(AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMono, "0"));
        c.connect();
        waitFor(() -> c.getStatus() == AHOpenWebNetBaseConnection.OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
        // Each switch waits for the status to return to Ready before the next, so the second
        // switch is only sent once the first has been reported back.
        assertTrue(c.switchSource("2"));
        waitFor(() -> "2".equals(c.getSource().address) && c.getStatus() == AHOpenWebNetBaseConnection.OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
        assertTrue(c.switchSource("1"));
        waitFor(() -> "1".equals(c.getSource().address) && c.getStatus() == AHOpenWebNetBaseConnection.OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
        List<String> frames = g.received();
        // Both switch frames reach the gateway, in order, as the last two frames it received.
        assertEquals("[*16*3*102##, *16*3*101##]", frames.subList(frames.size() - 2, frames.size()).toString());
        c.disconnect();
    }

    private static class Ambient extends AHOpenWebNetConnectionSoundAmbient {
        Ambient(AHSoundSystemAmbient amb) {
            super("127.0.0.1:1", "12345", 1000, amb);
        }

        void feed(String frame) {
            analyzeReceivedStatus(frame);
        }
    }

    /**
     * Note the constructor order host, address, password, timeout, which differs from the
     * ambient's host, password, timeout, ambient.
     */
    private static class Amplifier extends AHOpenWebNetConnectionSoundAmplifier {
        Amplifier(String address) {
            super("127.0.0.1:1", address, "12345", 1000);
        }

        void feed(String frame) {
            analyzeReceivedStatus(frame);
        }
    }

    /**
     * Builds sources "1" to "3", with the first in radio mode and the others in aux mode; the
     * parsing assertions on addresses and nulls depend on exactly these three.
     */
    private static AHSoundSystemAmbient ambient(AHEntity.SoundSystemPlantMode mode, String address) {
        AHSoundSystemAmbient amb = new AHSoundSystemAmbient();
        amb.setMode(mode);
        amb.address = address;
        for (int i = 1; i <= 3; i++) {
            AHSoundSystemSource s = new AHSoundSystemSource();
            s.address = "" + i;
            s.setMode(i == 1 ? AHEntity.SoundSystemSourceMode.SoundSystemSourceModeRadio : AHEntity.SoundSystemSourceMode.SoundSystemSourceModeAux);
            amb.addSource(s);
        }
        return amb;
    }

    /** Opens the first amplifier of the list and waits until both connections are ready. */
    private View openAmplifier(AHMainActivity a, AHSoundActivity list) throws InterruptedException {
        ((ListView) list.getView().findViewById(R.id.listview)).performItemClick(null, 1, 0);
        idle();
        View d = current(a).getView();
        // "*#16*23*1##" is the amplifier's volume request; together with both enabled buttons it
        // shows that the amplifier and ambient connections have completed their first exchange.
        waitFor(() -> g.received().contains("*#16*23*1##") && d.findViewById(R.id.btn_on).isEnabled()
                && d.findViewById(R.id.btn_avanti).isEnabled());
        return d;
    }

    private long ambientRequests() {
        // Counts every sent frame with this prefix since the gateway started, so callers compare
        // the count before and after an action.
        return g.received().stream().filter(f -> f.startsWith("*#16*10")).count();
    }

    private static int bg(View d, int id) {
        // Returns the resource id the background was inflated from, so assertions compare drawable
        // ids rather than rendered images.
        return shadowOf(d.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String text(View d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The n-th field a user sees on a config screen. */
    private static EditText field(View v, int n) {
        return edits(v, new ArrayList<EditText>()).get(n);
    }

    /**
     * Depth-first, in child order, which gives the on-screen order that field() indexes. A field
     * counts only when it and its direct parent are both VISIBLE.
     */
    private static List<EditText> edits(View v, List<EditText> out) {
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE)
            out.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Clicking the field opens a selection dialog; every entry whose title matches exactly is
     * clicked. When none matches, nothing is chosen and no error is raised.
     */
    private static void choose(EditText field, String title) {
        field.performClick();
        idle();
        ListView l = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.selectListView);
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (((AHDictionary) l.getAdapter().getItem(i)).title.equals(title)) l.performItemClick(null, i, i);
        idle();
    }

    private static void click(View v, String text) {
        ArrayList<View> out = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case.
        // The first match is clicked, and no match throws IndexOutOfBoundsException.
        v.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        out.get(0).performClick();
        idle();
    }

    private static Fragment current(AHMainActivity a) {
        // The fragment in fragment_container is the screen currently shown, which is how the tests
        // follow navigation.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
