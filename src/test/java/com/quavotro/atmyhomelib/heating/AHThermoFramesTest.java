package com.quavotro.atmyhomelib.heating;

import com.quavotro.atmyhomelib.model.AHEntity.ThermoregulationPlantMode;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoExternalProbe;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoSlaveProbe;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoUnit;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoZone;
import com.quavotro.atmyhomelib.model.AHThermoregulationExternalProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationSlaveProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationUnit;
import com.quavotro.atmyhomelib.model.AHThermoregulationZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import gateway.GatewayStandIn;

import static com.quavotro.atmyhomelib.AHTestSupport.waitFor;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection.OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoUnit.OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoUnit.OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoUnit.OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusManual;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoZone.OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobMinus2;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoZone.OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobProtection;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoZone.OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnAutomatic;
import static com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoZone.OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnManual;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How the heating connections write temperatures into frames and read them back, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AHThermoFramesTest {
    private GatewayStandIn g;
    private String host;

    @Before
    public void start() throws Exception {
        g = new GatewayStandIn(0, "12345");
        host = "127.0.0.1:" + g.start();
    }

    @After
    public void stop() throws Exception {
        g.stop();
    }

    @Test
    public void temperaturesAreEncodedIntoFrames() throws Exception {
        // Zone 05 in a 99-zone plant uses the bare where 5 in its status request and its commands,
        // as the expected list shows.
        AHOpenWebNetConnectionThermoZone zone = connected(new AHOpenWebNetConnectionThermoZone(host, "12345", 15000,
                zone("05", ThermoregulationPlantMode.ThermoregulationPlantMode99Zones)));
        send(zone, () -> zone.sendManualTo(21.5));
        // Only tenths are kept, so 5.25 is written 0052 and the zone keeps 5.2 as its set point,
        // which is checked at the end.
        send(zone, () -> zone.sendManualTo(5.25));
        AHThermoregulationUnit unit = new AHThermoregulationUnit();
        unit.address = "2";
        // In a 4-zone plant, the unit at address 2 is addressed as #0#2 in every frame below.
        unit.plantMode = ThermoregulationPlantMode.ThermoregulationPlantMode4Zones;
        AHOpenWebNetConnectionThermoUnit u = connected(new AHOpenWebNetConnectionThermoUnit(host, "12345", 15000, unit));
        send(u, () -> u.sendManualTo(7.0));
        send(u, () -> u.sendTimedTo(21.5, 2, 30));
        // Refused before the unit has reported cooling, and no frame for this call appears in the
        // received list.
        assertFalse(u.sendScenariosTo(3));
        g.bus("*4*2101*#0#2##");
        waitFor(() -> u.unitMode == OpenWebNetThermoregulationUnitModeCooling);
        send(u, () -> u.sendScenariosTo(3));
        // For the zone, a status request appears before, between and after the two manual set
        // points 0215 and 0052. For the unit, four status requests precede its 7.0 set point
        // (0070), then come the timed command carrying 0215 and scenario 3.
        assertEquals(Arrays.asList("*#4*5##", "*#4*#5*#14*0215*3##", "*#4*5##", "*#4*#5*#14*0052*3##", "*#4*5##",
                "*#4*#0#2##", "*#4*#0#2*30##", "*#4*#0#2*31##", "*#4*#0#2*32##",
                "*#4*#0#2*#14*0070*3##", "*4*312#0215#2*#0#2##", "*4*2203*#0#2##"), g.received());
        assertEquals(Double.valueOf(5.2), zone.setPointTemperature);
    }

    @Test
    public void temperaturesAreDecodedFromFrames() throws Exception {
        AHOpenWebNetConnectionThermoZone zone = connected(new AHOpenWebNetConnectionThermoZone(host, "12345", 15000,
                zone("05", ThermoregulationPlantMode.ThermoregulationPlantMode99Zones)));
        // 1005 is sign 1 followed by 005 tenths, so the acquired temperature becomes -0.5.
        g.bus("*#4*5*0*1005##");
        waitFor(() -> Double.valueOf(-0.5).equals(zone.acquiredTemperature));
        // With a sign digit of 2, the acquired temperature stays -0.5. The set point frame that
        // follows, ending in *1, leaves setPointTemperature null; both are asserted below.
        g.bus("*#4*5*0*2215##");
        g.bus("*#4*5*14*0215*1##");
        // Knob value 12 gives the minus-2 position and a local offset of -2.0.
        g.bus("*#4*5*13*12##");
        waitFor(() -> zone.knobPosition == OpenWebNetThermoregulationZoneKnobMinus2);
        assertEquals(Double.valueOf(-0.5), zone.acquiredTemperature);
        assertNull(zone.setPointTemperature);
        assertEquals(Double.valueOf(-2.0), zone.localOffset);
        // Knob value 5 is the protection position. The 110 status frame then puts the zone in
        // manual with the knob locked, and the 1 frame returns it to automatic and unlocks it.
        g.bus("*#4*5*13*5##");
        g.bus("*4*110*#5##");
        waitFor(() -> zone.zoneStatus == OpenWebNetThermoregulationZoneStatusOnManual);
        assertTrue(zone.lockedFrameKnob);
        assertEquals(OpenWebNetThermoregulationZoneKnobProtection, zone.knobPosition);
        g.bus("*4*1*5##");
        waitFor(() -> zone.zoneStatus == OpenWebNetThermoregulationZoneStatusOnAutomatic);
        assertFalse(zone.lockedFrameKnob);

        AHThermoregulationUnit unit = new AHThermoregulationUnit();
        unit.plantMode = ThermoregulationPlantMode.ThermoregulationPlantMode99Zones;
        AHOpenWebNetConnectionThermoUnit u = connected(new AHOpenWebNetConnectionThermoUnit(host, "12345", 15000, unit));
        // A unit in a 99-zone plant is addressed as #0. The command frame's 1030 gives a -3.0 set
        // point with manual status and heating mode, and the second frame carries the day, month
        // and year of the status end date.
        g.bus("*4*110#1030*#0##");
        g.bus("*#4*#0*30*25*12*2030##");
        waitFor(() -> u.statusEndDate != null);
        assertEquals(OpenWebNetThermoregulationUnitStatusManual, u.unitStatus);
        assertEquals(OpenWebNetThermoregulationUnitModeHeating, u.unitMode);
        assertEquals(Double.valueOf(-3.0), u.setPointTemperature);
        assertEquals("25/12/2030", new SimpleDateFormat("dd/MM/yyyy").format(u.statusEndDate));

        AHThermoregulationExternalProbe outside = new AHThermoregulationExternalProbe();
        outside.address = "05";
        AHOpenWebNetConnectionThermoExternalProbe e = connected(new AHOpenWebNetConnectionThermoExternalProbe(host, "12345", 15000, outside));
        AHThermoregulationSlaveProbe cellar = new AHThermoregulationSlaveProbe();
        cellar.address = "03";
        cellar.slave_address = "01";
        AHOpenWebNetConnectionThermoSlaveProbe s = connected(new AHOpenWebNetConnectionThermoSlaveProbe(host, "12345", 15000, cellar));
        // The where 500 frame gives the external probe at 05 its 21.5. The last where 103 frame,
        // 1052, matches the -5.2 read by slave 01 under 03.
        g.bus("*#4*500*15*1*0215*1##");
        g.bus("*#4*103*0*0215*1##");
        g.bus("*#4*103*0*1052##");
        waitFor(() -> s.getAcquiredTemperature() != null && e.getAcquiredTemperature() != null);
        assertEquals(Double.valueOf(21.5), e.getAcquiredTemperature());
        assertEquals(Double.valueOf(-5.2), s.getAcquiredTemperature());
    }

    /**
     * Builds the zone model a zone connection is constructed from.
     */
    private static AHThermoregulationZone zone(String address, ThermoregulationPlantMode mode) {
        AHThermoregulationZone zone = new AHThermoregulationZone();
        zone.address = address;
        zone.plantMode = mode;
        return zone;
    }

    /** Connected, its first requests answered, and its monitor session open. */
    private static <C extends AHOpenWebNetBaseConnection> C connected(C c) throws InterruptedException {
        // connect() must return true; the helper then blocks until the status is Ready, so the
        // caller's first command goes out on a ready connection.
        assertTrue(c.connect());
        waitFor(() -> c.getStatus() == OpenWebNetConnectionStatusReady);
        return c;
    }

    private static void send(AHOpenWebNetBaseConnection c, BooleanSupplier command) throws InterruptedException {
        assertTrue(command.getAsBoolean());
        waitFor(() -> c.getStatus() == OpenWebNetConnectionStatusReady);
    }
}
