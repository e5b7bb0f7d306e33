/*
 * Tracks one thermoregulation zone over an OpenWebNet connection and sends it commands.
 * prepareMessagesToSend queues a status request for the zone address. analyzeReceivedStatus turns
 * each reply frame into zone status, measured temperature, knob position, local offset and set
 * point. The send methods build command frames and skip sending when the plant mode is the
 * four-zone one. Every field change goes through a private setter that notifies observers only
 * when the stored value actually differs, and a null parse result never clears a value that is
 * already known.
 */
package com.quavotro.atmyhomelib.model;

import android.util.Pair;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * One connection per zone: the zone address is re-parsed as an integer in every frame, so "03" and
 * "3" produce the same frames, and a non-numeric address throws NumberFormatException from any
 * method that builds a frame.
 */
public class AHOpenWebNetConnectionThermoZone extends AHOpenWebNetBaseConnection {

    /**
     * Zone state derived from status frames; it stays Unknow until a recognised frame arrives, and
     * an unrecognised frame leaves the previous value in place.
     */
    public enum OpenWebNetThermoregulationZoneStatus {
        OpenWebNetThermoregulationZoneStatusUnknow,
        OpenWebNetThermoregulationZoneStatusOff,
        OpenWebNetThermoregulationZoneStatusProtection,
        OpenWebNetThermoregulationZoneStatusOnManual,
        OpenWebNetThermoregulationZoneStatusOnAutomatic,
        OpenWebNetThermoregulationZoneStatusOnTemporary
    }

    /**
     * Knob state decoded from the two-character offset field of the `*#4*<addr>*13*` reply, or
     * from the single characters "5" and "4" for the locked positions.
     */
    public enum OpenWebNetThermoregulationZoneKnob {
        OpenWebNetThermoregulationZoneKnobUnknow,
        OpenWebNetThermoregulationZoneKnobMinus3,
        OpenWebNetThermoregulationZoneKnobMinus2,
        OpenWebNetThermoregulationZoneKnobMinus1,
        OpenWebNetThermoregulationZoneKnob0,
        OpenWebNetThermoregulationZoneKnobPlus1,
        OpenWebNetThermoregulationZoneKnobPlus2,
        OpenWebNetThermoregulationZoneKnobPlus3,
        OpenWebNetThermoregulationZoneKnobProtection,
        OpenWebNetThermoregulationZoneKnobOff
    }

    /**
     * Copied from the zone once in the constructor and not refreshed by anything shown; it selects
     * which frame syntax is matched and whether commands are sent at all.
     */
    public AHEntity.ThermoregulationPlantMode plantMode;

    public OpenWebNetThermoregulationZoneStatus zoneStatus;

    public OpenWebNetThermoregulationZoneKnob knobPosition;
    /**
     * True only after a `13` reply carrying "5" or "4"; status frames `*4*0*`, `*4*1*` and, in
     * 99-zone mode, an echoed unlock command reset it to false.
     */
    public boolean lockedFrameKnob;

    /**
     * These three stay null until a valid reply is parsed, because the setters below ignore null
     * and so never clear a known reading.
     */
    public Double localOffset;
    public Double acquiredTemperature;
    public Double setPointTemperature;

    /**
     * Produces a five-character reading with '*' as decimal separator, which sendManualTo strips
     * to the four digits the protocol expects.
     */
    private NumberFormat temperatureFormatter;
    /**
     * Source of the address and initial plant mode; must be non-null because the constructor
     * dereferences it.
     */
    private AHThermoregulationZone zone;

    public AHOpenWebNetConnectionThermoZone(String host, String password, int timeout, AHThermoregulationZone zone) {
        super(host, password, timeout);
        this.zone = zone;

        this.lockedFrameKnob = false;
        // Knob and status start as Unknow, so the first parsed reply always differs and triggers a
        // notification.
        this.plantMode = zone.plantMode;
        this.knobPosition = OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobUnknow;
        this.zoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusUnknow;

        // The pattern "000.0" pads to three integer digits and rounds to one decimal with
        // DecimalFormat's default half-even rounding, e.g. 21.5 becomes "021*5" and 7.25 becomes
        // "007*2".
        DecimalFormatSymbols ds = new DecimalFormatSymbols();
        ds.setDecimalSeparator('*');
        this.temperatureFormatter  = new DecimalFormat("000.0", ds);
    }

    /**
     * The queued request has no '#' before the address in either plant mode, e.g. address "3"
     * gives `*#4*3##`.
     */
    protected void prepareMessagesToSend() {
        addRequestToMessages(String.format("*#4*%d##",Integer.parseInt(zone.address)));
    }

    /**
     * Returns false without sending anything in four-zone mode; otherwise returns whatever
     * sendCommand reports. The frame uses the same 303 code that analyzeReceivedStatus maps to the
     * Off status.
     */
    public boolean sendCommandOff() {
        boolean fatto = false;

        // Only the '#'-prefixed address form is built here, the same form the 99-zone branch of
        // analyzeReceivedStatus matches.
        if (plantMode != AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones) {
            String format = "*4*303*#%d##";
            String message = String.format(format, Integer.parseInt(zone.address));
            fatto = sendCommand(message);
        }

        return fatto;
    }

    // *4*311*#%d##
    public boolean sendCommandAuto() {
        // Same guard as sendCommandOff; the sent code 311 is one that analyzeReceivedStatus maps
        // to OnAutomatic.
        boolean fatto = false;

        if (plantMode != AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones) {
            String format = "*4*311*#%d##";
            String message = String.format(format, Integer.parseInt(zone.address));
            fatto = sendCommand(message);
        }

        return fatto;
    }

    //*4*40*%d##
    public boolean sendCommandUnlock() {
        // Unlike the other commands, the address has no '#' prefix. In 99-zone mode
        // analyzeSentCommand recognises this exact frame and clears lockedFrameKnob locally
        // without waiting for a reply.
        boolean fatto = false;

        if (plantMode != AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones) {
            String format = "*4*40*%d##";
            String message = String.format(format, Integer.parseInt(zone.address));
            fatto = sendCommand(message);
        }

        return fatto;
    }

    //*4*302*#%d##
    public boolean sendCommandProtection() {
        // Same guard as sendCommandOff; code 302 is mapped to Protection when it comes back as a
        // status frame.
        boolean fatto = false;

        if (plantMode != AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones) {
            String format = "*4*302*#%d##";
            String message = String.format(format, Integer.parseInt(zone.address));
            fatto = sendCommand(message);
        }

        return fatto;
    }

    /**
     * Writes a set point and then queues a status request in one sendCommands call; returns false
     * when in four-zone mode. The set point is not stored here: it is updated when
     * analyzeSentCommand or analyzeReceivedStatus parses the frame.
     */
    public boolean sendManualTo(Double temperature) {
        boolean fatto = false;
        // Splitting on the literal '*' separates the integer and decimal parts, e.g. 21.5 gives
        // "021*5" and then ["021", "5"].
        String[] tmps = temperatureFormatter.format(temperature).split("\\*");

        // Joining the parts drops the separator, so 21.5 becomes "0215", the four-digit form the
        // parsers below decode back to 21.5.
        if (tmps.length != 0) {
            String stringTemperature = new String();
            for (int i = 0; i < tmps.length; i++) {
                stringTemperature += tmps[i];
            }

            // The set point frame is built with the '#'-prefixed address, e.g. address 3 and 21.5
            // give `*#4*#3*#14*0215*3##`.
            if (plantMode != AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones) {
                String format = "*#4*#%d*#14*%s*3##";

                ArrayList<String> commands = new ArrayList<>();
                commands.add(String.format(format, Integer.parseInt(zone.address), stringTemperature));
                // The second frame is the same status request that prepareMessagesToSend queues,
                // so replies after the write can report the zone's new state.
                commands.add(String.format("*#4*%d##", Integer.parseInt(zone.address)));
                fatto = sendCommands(commands);
            }
        }

        return fatto;
    }

    /**
     * Only the 99-zone mode is handled, and there the outgoing frame is parsed as if it were a
     * reply. A sent set point is then stored at once, e.g. `*#4*#3*#14*0215*3##` sets 21.5.
     */
    protected void analyzeSentCommand(String message) {
        if (plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode99Zones) {
            // The prefix matches the frame built by sendManualTo, including both '#' characters,
            // so a set point frame written in any other form is ignored here.
            String startMessage = String.format("*#4*#%d*#%d*",Integer.parseInt(zone.address), 14);
            if (message.startsWith(startMessage) && message.endsWith("##")) {
                // The text between the prefix and the first "##" must split into exactly two
                // fields, a four-digit temperature and the literal "3"; any other shape leaves the
                // value null.
                String temperaturaStr = message.substring(startMessage.length(), message.indexOf("##"));
                String[] values = temperaturaStr.split("\\*");
                Double tmpSetPointTemperature = null;
                if (values.length == 2) {
                    String temperature = values[0];
                    // Temperature digits are sign, two integer digits, one decimal: "0215" gives
                    // 21 + 5/10 = 21.5 and "1050" gives -5.0. Any other first character leaves the
                    // result null.
                    if (temperature.length() == 4 && values[1].compareTo("3") == 0) {
                        Double p1 = Double.parseDouble(temperature.substring(1, 3));
                        Double p2 = Double.parseDouble(temperature.substring(3, 4));
                        Double t = p1 + (p2 / 10.0);
                        if (temperature.charAt(0) == '0') {
                            tmpSetPointTemperature = t;
                        } else if (temperature.charAt(0) == '1') {
                            tmpSetPointTemperature = -t;
                        }
                    }
                }
                // A null result does nothing in setSetPointTemperature, so a malformed frame keeps
                // the previous set point.
                setSetPointTemperature(tmpSetPointTemperature);
            }

            // Exact match with the frame sendCommandUnlock builds for this address.
            startMessage = String.format("*4*40*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                setLockedFromKnob(false);
            }
        }
    }

    /**
     * Handles each incoming frame in four independent checks: the zone status, then replies with
     * dimension 0, 13 and 14. Each check compares against this zone's address, so frames for other
     * zones leave every field unchanged.
     */
    protected void analyzeReceivedStatus(String message) {
        String startMessage;
        // Starting from the current status means a frame that matches no pattern re-applies the
        // same value, and setZoneStatus then does not notify.
        OpenWebNetThermoregulationZoneStatus newZoneStatus = zoneStatus;
        // The 99-zone patterns carry '#' before the address, e.g. `*4*110*#3##`; the else branch
        // matches the same codes without it, e.g. `*4*110*3##`. Only `*4*0*` and `*4*1*` are the
        // same in both branches.
        if (plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode99Zones) {
            // Each comparison is an exact string match, so at most one pattern can hit per message
            // and the order of the checks does not matter.
            startMessage = String.format("*4*0*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                // Codes 0 and 1 both mean OnAutomatic here and are the only status frames that
                // also clear the knob lock.
                setLockedFromKnob(false);
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnAutomatic;
            }
            startMessage = String.format("*4*1*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                setLockedFromKnob(false);
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnAutomatic;
            }
            // The hundreds digit varies (1xx, 2xx, 3xx) while the last two digits pick the state:
            // 10 Manual, 11 Automatic, 04 Temporary, 02 Protection, 03 Off.
            startMessage = String.format("*4*110*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnManual;
            }
            startMessage = String.format("*4*210*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnManual;
            }
            startMessage = String.format("*4*310*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnManual;
            }
            startMessage = String.format("*4*111*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnAutomatic;
            }
            startMessage = String.format("*4*211*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnAutomatic;
            }
            startMessage = String.format("*4*311*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnAutomatic;
            }
            startMessage = String.format("*4*104*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnTemporary;
            }
            startMessage = String.format("*4*204*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnTemporary;
            }
            startMessage = String.format("*4*304*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnTemporary;
            }
            startMessage = String.format("*4*102*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusProtection;
            }
            startMessage = String.format("*4*202*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusProtection;
            }
            startMessage = String.format("*4*302*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusProtection;
            }
            startMessage = String.format("*4*103*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOff;
            }
            startMessage = String.format("*4*203*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOff;
            }
            startMessage = String.format("*4*303*#%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOff;
            }
        }
        else {
            // Same mapping as the 99-zone branch but for the address without '#'; sendCommandOff
            // and the other senders never build this form.
            startMessage = String.format("*4*0*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                setLockedFromKnob(false);
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnAutomatic;
            }
            startMessage = String.format("*4*1*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                setLockedFromKnob(false);
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnAutomatic;
            }
            startMessage = String.format("*4*110*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnManual;
            }
            startMessage = String.format("*4*210*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnManual;
            }
            startMessage = String.format("*4*310*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnManual;
            }
            startMessage = String.format("*4*111*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnAutomatic;
            }
            startMessage = String.format("*4*211*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnAutomatic;
            }
            startMessage = String.format("*4*311*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnAutomatic;
            }
            startMessage = String.format("*4*104*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnTemporary;
            }
            startMessage = String.format("*4*204*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnTemporary;
            }
            startMessage = String.format("*4*304*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOnTemporary;
            }
            startMessage = String.format("*4*102*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusProtection;
            }
            startMessage = String.format("*4*202*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusProtection;
            }
            startMessage = String.format("*4*302*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusProtection;
            }
            startMessage = String.format("*4*103*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOff;
            }
            startMessage = String.format("*4*203*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOff;
            }
            startMessage = String.format("*4*303*%d##",Integer.parseInt(zone.address));
            if (message.compareTo(startMessage) == 0) {
                newZoneStatus = OpenWebNetThermoregulationZoneStatus.OpenWebNetThermoregulationZoneStatusOff;
            }
        }
        // Called for every message; it notifies only when the status actually changed.
        setZoneStatus(newZoneStatus);

        // Matches the measured temperature reply, e.g. address 3 gives prefix `*#4*3*0*`. The
        // prefix ends with '*', so it does not also match address 31.
        startMessage = String.format("*#4*%d*%d*", Integer.parseInt(zone.address),0);
        if (message.startsWith(startMessage) && message.endsWith("##")) {
            // Exactly one field is expected, e.g. `*#4*3*0*0215##` gives ["0215"], which decodes
            // to 21.5 with the same sign rule as the set point.
            String temperaturaStr = message.substring(startMessage.length(),message.indexOf("##"));
            String[] values = temperaturaStr.split("\\*");
            Double tmpAcquiredTemperature = null;
            if (values.length == 1) {
                String temperature = values[0];
                // A field that is not four characters, or a first character other than '0' or '1',
                // gives null, which leaves the stored reading unchanged. Non-digit characters make
                // parseDouble throw.
                if (temperature.length() == 4) {
                    Double p1 = Double.parseDouble(temperature.substring(1,3));
                    Double p2 = Double.parseDouble(temperature.substring(3,4));
                    Double t = p1 + (p2/10.0);
                    if (temperature.charAt(0) == '0') {
                        tmpAcquiredTemperature = t;
                    } else if (temperature.charAt(0) == '1') {
                        tmpAcquiredTemperature = -t;
                    }
                }
            }
            setAcquiredTemperature(tmpAcquiredTemperature);
        }

        // The knob reply carries one field: either a two-character signed offset or a single
        // character for a locked knob. Anything else resets the lock to false and the knob to
        // Unknow.
        startMessage = String.format("*#4*%d*%d*", Integer.parseInt(zone.address),13);
        if (message.startsWith(startMessage) && message.endsWith("##")) {
            String temperaturaStr = message.substring(startMessage.length(),message.indexOf("##"));
            String[] values = temperaturaStr.split("\\*");
            boolean tmpLocked = false;
            OpenWebNetThermoregulationZoneKnob tmpKnobPosition = OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobUnknow;
            Double tmpLocalOffset = null;
            if (values.length == 1) {
                String offset = values[0];
                // A two-character value always unlocks, even when it matches none of the listed
                // offsets; e.g. "04" gives knob Unknow but still an offset of 4.0.
                if (offset.length() == 2) {
                    tmpLocked = false;
                    if (offset.compareTo("00") == 0) {
                        tmpKnobPosition = OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnob0;
                    }
                    else if (offset.compareTo("01") == 0) {
                        tmpKnobPosition = OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobPlus1;
                    }
                    else if (offset.compareTo("02") == 0) {
                        tmpKnobPosition = OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobPlus2;
                    }
                    else if (offset.compareTo("03") == 0) {
                        tmpKnobPosition = OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobPlus3;
                    }
                    else if (offset.compareTo("11") == 0) {
                        tmpKnobPosition = OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobMinus1;
                    }
                    else if (offset.compareTo("12") == 0) {
                        tmpKnobPosition = OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobMinus2;
                    }
                    else if (offset.compareTo("13") == 0) {
                        tmpKnobPosition = OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobMinus3;
                    }

                    // The second character is the magnitude and the first the sign: "02" gives 2.0
                    // and "12" gives -2.0. A first character other than '0' or '1' gives null,
                    // which keeps the previous offset.
                    Double o = Double.parseDouble(offset.substring(1,2));
                    if (offset.charAt(0) == '0') {
                        tmpLocalOffset = o;
                    } else if (offset.charAt(0) == '1') {
                        tmpLocalOffset = -o;
                    }
                }
                else if (offset.compareTo("5") == 0) {
                    tmpLocked = true;
                    tmpKnobPosition = OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobProtection;
                }
                else if (offset.compareTo("4") == 0) {
                    tmpLocked = true;
                    tmpKnobPosition = OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobOff;
                }
            }

            // All three setters run for every `13` reply, even malformed ones, so an unparseable
            // reply clears the lock and sets the knob to Unknow.
            setLockedFromKnob(tmpLocked);
            setKnobPosition(tmpKnobPosition);
            setLocalOffset(tmpLocalOffset);
        }

        // Unlike analyzeSentCommand this prefix has no '#' characters, e.g. `*#4*3*14*0215*3##`,
        // and it is checked in every plant mode.
        startMessage = String.format("*#4*%d*%d*", Integer.parseInt(zone.address),14);
        if (message.startsWith(startMessage) && message.endsWith("##")) {
            String temperaturaStr = message.substring(startMessage.length(),message.indexOf("##"));
            String[] values = temperaturaStr.split("\\*");
            Double tmpSetPointTemperature = null;
            if (values.length == 2) {
                String temperature = values[0];
                if (temperature.length() == 4 && values[1].compareTo("3") == 0) {
                    Double p1 = Double.parseDouble(temperature.substring(1, 3));
                    Double p2 = Double.parseDouble(temperature.substring(3, 4));
                    Double t = p1 + (p2 / 10.0);
                    if (temperature.charAt(0) == '0') {
                        tmpSetPointTemperature = t;
                    } else if (temperature.charAt(0) == '1') {
                        tmpSetPointTemperature = -t;
                    }
                }
            }
            setSetPointTemperature(tmpSetPointTemperature);
        }
    }

    /**
     * All six setters share this pattern: assign and notify observers only when the value differs,
     * so repeated identical frames cause no notifications.
     */
    private void setLockedFromKnob(boolean locked) {
        if (locked != lockedFrameKnob) {
            lockedFrameKnob = locked;

            setChanged();
            notifyObservers(new AHObserverMessage(10, this));
        }
    }

    /**
     * The three Double setters treat null as "no new reading": a stored value is never replaced by
     * null, and a value is compared with compareTo, so 21.5 followed by 21.5 does not notify.
     */
    private void setLocalOffset(Double newOffset) {
        if (localOffset != null) {
            if (newOffset != null && localOffset.compareTo(newOffset) != 0) {
                localOffset = newOffset;
                setChanged();
                notifyObservers(new AHObserverMessage(10, this));
            }
        } else if (newOffset != null) {
            localOffset = newOffset;
            setChanged();
            notifyObservers(new AHObserverMessage(10, this));
        }
    }

    /**
     * Same rule as setLocalOffset, applied to the reading parsed from the dimension 0 reply.
     */
    private void setAcquiredTemperature(Double newTemperature) {
        if (acquiredTemperature != null) {
            if (newTemperature != null && acquiredTemperature.compareTo(newTemperature) != 0) {
                acquiredTemperature = newTemperature;
                setChanged();
                notifyObservers(new AHObserverMessage(10, this));
            }
        } else if (newTemperature != null) {
            acquiredTemperature = newTemperature;
            setChanged();
            notifyObservers(new AHObserverMessage(10, this));
        }
    }

    /**
     * Fed by both the echoed sent frame and the dimension 14 reply; the same value from both
     * sources notifies only once.
     */
    private void setSetPointTemperature(Double newTemperature) {
        if (setPointTemperature != null) {
            if (newTemperature != null && setPointTemperature.compareTo(newTemperature) != 0) {
                setPointTemperature = newTemperature;
                setChanged();
                notifyObservers(new AHObserverMessage(10, this));
            }
        } else if (newTemperature != null) {
            setPointTemperature = newTemperature;
            setChanged();
            notifyObservers(new AHObserverMessage(10, this));
        }
    }

    /**
     * Enum values are compared by identity, which is sufficient because each constant is a single
     * instance.
     */
    private void setZoneStatus(OpenWebNetThermoregulationZoneStatus newStatus) {
        if (zoneStatus != newStatus) {
            zoneStatus = newStatus;
            setChanged();
            notifyObservers(new AHObserverMessage(10, this));
        }
    }

    /**
     * Receives Unknow for malformed `13` replies, so unlike the Double setters this one can
     * overwrite a known position.
     */
    private void setKnobPosition(OpenWebNetThermoregulationZoneKnob newPosition) {
        if (knobPosition != newPosition) {
            knobPosition = newPosition;
            setChanged();
            notifyObservers(new AHObserverMessage(10, this));
        }
    }

    /**
     * Returns true whatever the zone or plant mode.
     */
    @Override
    protected boolean needMonitor() {
        return true;
    }

    /**
     * Static helper built only from the zone address, without a connection; e.g. address "03"
     * gives ("*#4*3##", "*#4*3*0*").
     */
    public static Pair<String,String> getMessageAndAck(AHThermoregulationZone entity) {
        String realAddress = String.format("%d", Integer.parseInt(entity.address));
        // The second element is the same prefix that analyzeReceivedStatus uses to find the
        // measured temperature reply, so it can serve as the reply prefix for the request in the
        // first element.
        return new Pair<String,String>(String.format("*#4*%s##", realAddress), String.format("*#4*%s*0*",realAddress));
    }
}
