/*
 * Drives a thermoregulation central unit with star-delimited text frames. Public send methods
 * build command strings and pass them to the inherited sendCommand or sendCommands, while
 * prepareMessagesToSend queues the status requests whose replies analyzeReceivedStatus parses. The
 * address part of every frame depends on the AHThermoregulationUnit's plantMode:
 * ThermoregulationPlantMode4Zones appends the numeric unit.address as "#0#<n>", and any other mode
 * uses plain "#0". Parsed replies update the public status, mode, date, hour and setpoint fields
 * through private setters, which notify observers only when a value really changes.
 * sendScenariosTo reads unitMode, so it sends nothing until a status reply has set the mode.
 */
package com.quavotro.atmyhomelib.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

// connessione per supporto dispositivi di tipo central unit
public class AHOpenWebNetConnectionThermoUnit extends AHOpenWebNetBaseConnection
{

    /**
     * Operating states decoded from the what field of "*4*" frames in analyzeReceivedStatus.
     * Unknow is the value the constructor sets, and the parser never sets it again.
     */
    public enum OpenWebNetThermoregulationUnitStatus
    {
        OpenWebNetThermoregulationUnitStatusUnknow,
        OpenWebNetThermoregulationUnitStatusOff,
        OpenWebNetThermoregulationUnitStatusProtection,
        OpenWebNetThermoregulationUnitStatusTimed,
        OpenWebNetThermoregulationUnitStatusManual,
        OpenWebNetThermoregulationUnitStatusHoliday,
        OpenWebNetThermoregulationUnitStatusWeekHoliDay,
        OpenWebNetThermoregulationUnitStatusWeekly,
        OpenWebNetThermoregulationUnitStatusScenario
    }

    /**
     * Heating or cooling side of the unit, taken from the what code in analyzeReceivedStatus:
     * codes starting with 1 set Heating and codes starting with 2 set Cooling. sendScenariosTo
     * picks its 12 or 22 prefix from this value.
     */
    public enum OpenWebNetThermoregulationUnitMode
    {
        OpenWebNetThermoregulationUnitModeUnknow,
        OpenWebNetThermoregulationUnitModeCooling,
        OpenWebNetThermoregulationUnitModeHeating
    }

    /**
     * Returns true unconditionally, overriding the base connection's hook with no condition of its
     * own.
     */
    @Override
    protected boolean needMonitor()
    {
        return true;
    }

    /**
     * Source of configuration for every frame. plantMode picks the address form, and in 4-zone
     * mode address must parse as an int, because Integer.parseInt throws NumberFormatException
     * otherwise. The program and scenario name fields feed modeDescription.
     */
    private AHThermoregulationUnit unit;

    /**
     * Formats dates as day*month*year, so the result fills three star-separated protocol fields
     * directly, as sendHoliday does for the "#30" dimension.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Uses pattern "000.0" with '*' as decimal separator, so 21.5 becomes "021*5". sendTimedTo and
     * sendManualTo split that on '*' and join the parts into the four-digit field "0215".
     */
    private NumberFormat temperatureFormatter;

    /**
     * Last decoded status and mode. Inside this class they are written only through setUnitStatus
     * and setUnitMode, so observers hear about each change.
     */
    public OpenWebNetThermoregulationUnitStatus unitStatus;
    public OpenWebNetThermoregulationUnitMode unitMode;

    /**
     * End date parsed from dimension 30 replies. It is null when the reply lacks exactly the day,
     * month and year fields.
     */
    public Date statusEndDate;
    /**
     * Time of day from dimension 31 replies, placed on the current date taken from
     * Calendar.getInstance.
     */
    public Date statusEndHour;
    /**
     * Time of day from dimension 32 replies, built the same way as statusEndHour.
     */
    public Date statusMissingHour;
    /**
     * Setpoint decoded from manual and timed what codes. Every other status branch passes null.
     */
    public Double setPointTemperature;
    /**
     * Name copied from the unit's program or scenario field that matches the code. It is null when
     * no name matches.
     */
    public String modeDescription;

    /**
     * Stores the unit and builds both formatters once. Mode and status start as Unknow, so
     * sendScenariosTo returns false until a status frame has been parsed.
     */
    public AHOpenWebNetConnectionThermoUnit(String hostAddress, String password, int timeout, AHThermoregulationUnit aoUnit)
    {
        super(hostAddress, password, timeout);
        unit = aoUnit;
        dateFormatter = new SimpleDateFormat("dd*MM*yyyy");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('*');
        temperatureFormatter = new DecimalFormat("000.0", symbols);

        unitMode = OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeUnknow;
        unitStatus = OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusUnknow;
    }

    /**
     * Sends what code 303. In 4-zone mode with address "3" the frame is "*4*303*#0#3##", and
     * otherwise it is "*4*303*#0##". The result of the inherited sendCommand is returned as is.
     */
    public boolean sendCommandOff()
    {
        String message;
        // Integer.parseInt drops leading zeros, so an address of "03" still yields "#0#3" in the
        // frame.
        if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
            message = String.format("*4*303*#0#%d##", Integer.parseInt(unit.address));
        else
            message = "*4*303*#0##";
        return this.sendCommand(message);
    }

    /**
     * Same frame shape as sendCommandOff, with what code 302.
     */
    public boolean sendCommandProtection()
    {
        String message;
        if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
            message = String.format("*4*302*#0#%d##", Integer.parseInt(unit.address));
        else
            message = "*4*302*#0##";
        return this.sendCommand(message);
    }

    /**
     * Same frame shape as sendCommandOff, with what code 0. sendHeating sends code 1 the same way.
     */
    public boolean sendCooling()
    {
        String message;
        if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
            message = String.format("*4*0*#0#%d##", Integer.parseInt(unit.address));
        else
            message = "*4*0*#0##";
        return this.sendCommand(message);
    }

    /**
     * Builds a scenario code from unitMode: prefix 22 when cooling or 12 when heating, followed by
     * the two-digit address. Example: heating, address 5, single-zone gives "*4*1205*#0##", which
     * analyzeReceivedStatus reads back as scenariow5. While the mode is still Unknow, nothing is
     * sent and false is returned.
     */
    public boolean sendScenariosTo(int address)
    {
        boolean ret = false;
        if (unitMode != OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeUnknow)
        {
            String message = null;
            // %02d pads to two digits, so addresses 1 to 9 become 01 to 09 and match the
            // two-character scenario index that analyzeReceivedStatus checks. Values above 99
            // produce a wider field.
            String dimension = String.format("%02d", address);
            if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
            {
                if (unitMode == OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling)
                    message = "*4*22%s*#0#%d##";
                else if (unitMode == OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating)
                    message = "*4*12%s*#0#%d##";

                // message has been set by one of the two mode branches above, because the outer
                // test already excluded Unknow.
                message = String.format(message, dimension, Integer.parseInt(unit.address));
            }
            else
            {
                if (unitMode == OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling)
                    message = "*4*22%s*#0##";
                else if (unitMode == OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating)
                    message = "*4*12%s*#0##";

                message = String.format(message, dimension);
            }

            ret = this.sendCommand(message);
        }
        return ret;
    }

    /**
     * Sends what code 31 followed by the two-digit address. For example, address 2 gives
     * "*4*3102*#0##" in single-zone mode. Unlike sendScenariosTo, it does not depend on unitMode.
     */
    public boolean sendWeeklyTo(int address)
    {
        String message;
        String dimension = String.format("%02d", address);
        if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
        {
            message = "*4*31%s*#0#%d##";
            message = String.format(message, dimension, Integer.parseInt(unit.address));
        }
        else
        {
            message = "*4*31%s*#0##";
            message = String.format(message, dimension);
        }
        return this.sendCommand(message);
    }

    /**
     * Turns the temperature into four digits and sends what code 312#<digits>#<hour>. Example:
     * 21.5 with hour 18, single-zone, gives "*4*312#0215#18*#0##". The hour is written with plain
     * %d, without padding.
     */
    public boolean sendTimedTo(Double temperature, int hour, int minute)
    {
        boolean ret = false;
        // Splitting on '*' separates the integer digits from the tenth digit of the formatter
        // output. The loop below joins them again without the separator, for example "021" and "5"
        // into "0215".
        String[] tmps = temperatureFormatter.format(temperature).split("\\*");
        if (tmps.length != 0)
        {
            String dimension = new String();
            for (int i = 0; i < tmps.length; i++)
            {
                dimension = dimension + tmps[i];
            }
            String message;
            if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
            {
                // In 4-zone mode the address comes after "#0#" in the where part, as in the other
                // 4-zone frames.
                message = "*4*312#%s#%d*#0#%d##";
                message = String.format(message, dimension, hour, Integer.parseInt(unit.address));
            }
            else
            {
                message = "*4*312#%s#%d*#0##";
                message = String.format(message, dimension, hour);
            }
            ret = this.sendCommand(message);
        }
        return ret;
    }

    /**
     * Sends three frames in one sendCommands call: what code 33003#31 plus the two-digit address,
     * then a "#30" dimension write carrying the date, then a "#31" write carrying hour and
     * minutes. Example: address 3, hour 7, minutes 5 in single-zone mode gives first frame
     * "*4*33003#3103*#0##" and last frame "*#4*#0*#31*07*05##". The list order is the order handed
     * to sendCommands.
     */
    public boolean sendHoliday(Date untilDate, int hour, int minutes, int address)
    {
        boolean ret;
        // The dd*MM*yyyy output fills three star-separated fields, so the "#30" frame splits into
        // four values, which is the count analyzeSentCommand requires to build a date.
        String until = dateFormatter.format(untilDate);
        String firstDimension = String.format("%02d", address);
        String hourDimension = String.format("%02d", hour);
        String minutesDimension = String.format("%02d", minutes);
        if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
        {
            // In 4-zone mode the first frame carries the address in its where part, while the two
            // dimension writes carry it inside "*#4*#0#<n>*".
            ArrayList<String> arr = new ArrayList<String>();
            String message1 = "*4*33003#31%s*#0#%d##";
            message1 = String.format(message1, firstDimension, Integer.parseInt(unit.address));
            arr.add(message1);
            String message2 = "*#4*#0#%d*#30*%s##";
            message2 = String.format(message2, Integer.parseInt(unit.address), until);
            arr.add(message2);
            String message3 = "*#4*#0#%d*#31*%s*%s##";
            message3 = String.format(message3, Integer.parseInt(unit.address), hourDimension, minutesDimension);
            arr.add(message3);
            ret = this.sendCommands(arr);
        }
        else
        {
            ArrayList<String> arr = new ArrayList<String>();
            String message1 = "*4*33003#31%s*#0##";
            message1 = String.format(message1, firstDimension);
            arr.add(message1);
            String message2 = "*#4*#0*#30*%s##";
            message2 = String.format(message2, until);
            arr.add(message2);
            String message3 = "*#4*#0*#31*%s*%s##";
            message3 = String.format(message3, hourDimension, minutesDimension);
            arr.add(message3);
            ret = this.sendCommands(arr);
        }
        return ret;
    }

    /**
     * Same three-frame sequence as sendHoliday, with the same padding and order. Only the first
     * what code differs: 315#31 plus the two-digit address instead of 33003#31.
     */
    public boolean sendWeekHoliday(Date untilDate, int hour, int minutes, int address)
    {
        boolean ret;
        String until = dateFormatter.format(untilDate);
        String firstDimension = String.format("%02d", address);
        String hourDimension = String.format("%02d", hour);
        String minutesDimension = String.format("%02d", minutes);
        if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
        {
            ArrayList<String> arr = new ArrayList<String>();
            String message1 = "*4*315#31%s*#0#%d##";
            message1 = String.format(message1, firstDimension, Integer.parseInt(unit.address));
            arr.add(message1);
            String message2 = "*#4*#0#%d*#30*%s##";
            message2 = String.format(message2, Integer.parseInt(unit.address), until);
            arr.add(message2);
            String message3 = "*#4*#0#%d*#31*%s*%s##";
            message3 = String.format(message3, Integer.parseInt(unit.address), hourDimension, minutesDimension);
            arr.add(message3);
            ret = this.sendCommands(arr);
        }
        else
        {
            ArrayList<String> arr = new ArrayList<String>();
            String message1 = "*4*315#31%s*#0##";
            message1 = String.format(message1, firstDimension);
            arr.add(message1);
            String message2 = "*#4*#0*#30*%s##";
            message2 = String.format(message2, until);
            arr.add(message2);
            String message3 = "*#4*#0*#31*%s*%s##";
            message3 = String.format(message3, hourDimension, minutesDimension);
            arr.add(message3);
            ret = this.sendCommands(arr);
        }
        return ret;
    }

    /**
     * Sends a "#14" dimension write with the four-digit temperature followed by a 3. Example: 21.5
     * in 4-zone mode with address "3" gives "*#4*#0#3*#14*0215*3##", and single-zone gives
     * "*#4*#0*#14*0215*3##".
     */
    public boolean sendManualTo(Double temperature)
    {
        boolean ret = false;
        String[] tmps = temperatureFormatter.format(temperature).split("\\*");
        if (tmps.length != 0)
        {
            String dimension = new String();
            for (int i = 0; i < tmps.length; i++)
            {
                dimension = dimension + tmps[i];
            }
            String message;
            if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
            {
                // The literal 0 fills the first %d, producing the same "#0#<address>" shape that
                // the other 4-zone frames use.
                message = "*#4*#%d#%d*#14*%s*3##";
                message = String.format(message, 0, Integer.parseInt(unit.address), dimension);
            }
            else
            {
                message = "*#4*#0*#14*%s*3##";
                message = String.format(message, dimension);
            }
            ret = this.sendCommand(message);
        }
        return ret;
    }

    /**
     * Same frame shape as sendCommandOff, with what code 1.
     */
    public boolean sendHeating()
    {
        String message;
        if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
            message = String.format("*4*1*#0#%d##", Integer.parseInt(unit.address));
        else
            message = "*4*1*#0##";
        return this.sendCommand(message);
    }

    /**
     * Queues four requests through addRequestToMessages: the plain unit query, then queries for
     * dimensions 30, 31 and 32. These are the same dimension numbers that the first block of
     * analyzeReceivedStatus matches.
     */
    protected void prepareMessagesToSend()
    {
        // preparazione comandi da inviare all'impianto
        if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
        {
            addRequestToMessages(String.format("*#4*#0#%d##", Integer.parseInt(unit.address)));
            addRequestToMessages(String.format("*#4*#0#%d*30##", Integer.parseInt(unit.address)));
            addRequestToMessages(String.format("*#4*#0#%d*31##", Integer.parseInt(unit.address)));
            addRequestToMessages(String.format("*#4*#0#%d*32##", Integer.parseInt(unit.address)));
        }
        else
        {
            addRequestToMessages("*#4*#0##");
            addRequestToMessages("*#4*#0*30##");
            addRequestToMessages("*#4*#0*31##");
            addRequestToMessages("*#4*#0*32##");
        }
    }

    /**
     * Parses dimension writes shaped like those built by sendHoliday and sendWeekHoliday, where
     * the dimension field carries a leading '#' ("#30", "#31", "#32"). The parsed values are
     * stored through the same setters that analyzeReceivedStatus uses.
     */
    protected void analyzeSentCommand(String message)
    {
        // The address part must match the one used when sending, so 4-zone frames for other
        // addresses fail the prefix test and are ignored.
        String realAddress = new String();
        if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
            realAddress = String.format("#0#%d", Integer.parseInt(unit.address));
        else
            realAddress = "#0";

        String startMessage = String.format("*#4*%s*", realAddress);
        if (message.startsWith(startMessage) && message.endsWith("##"))
        {
            // Cuts the payload between the prefix and the first "##". For "*#4*#0*#31*07*05##"
            // that payload is "#31*07*05", which splits into ["#31","07","05"].
            String messageSbstr = message.substring(startMessage.length(), message.indexOf("##"));

            String values[] = messageSbstr.split("\\*");
            if (values.length > 0)
            {
                String dimension = values[0];
                if (dimension.compareTo("#30") == 0)
                {
                    Date newStatusEndDate = null;
                    // Only the exact day, month and year layout yields a date. Any other field
                    // count passes null, which clears statusEndDate.
                    if (values.length == 4)
                    {
                        String year = values[3];
                        String month = values[2];
                        String day = values[1];

                        // The calendar keeps the current time of day, and only year, month and day
                        // are replaced. The month is reduced by one because Calendar months start
                        // at 0.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
                        newStatusEndDate = cal.getTime();
                    }
                    setStatusEndDate(newStatusEndDate);
                }
                else if (dimension.compareTo("#31") == 0)
                {
                    Date newStatusEndHour = null;
                    // Hour and minute replace those of the current moment, leaving today's date
                    // and the current seconds in place.
                    if (values.length == 3)
                    {
                        String hour = values[1];
                        String minute = values[2];

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                        cal.set(Calendar.MINUTE, Integer.parseInt(minute));
                        newStatusEndHour = cal.getTime();
                    }
                    setStatusEndHour(newStatusEndHour);
                }
                else if (dimension.compareTo("#32") == 0)
                {
                    Date newStatusMissingHour = null;
                    if (values.length == 3)
                    {
                        String hour = values[1];
                        String minute = values[2];

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                        cal.set(Calendar.MINUTE, Integer.parseInt(minute));
                        newStatusMissingHour = cal.getTime();
                    }
                    setStatusMissingHour(newStatusMissingHour);
                }
            }
        }
    }

    /**
     * Runs two independent checks on every incoming frame. A "*#4*<address>*" dimension reply
     * updates the end date, end hour or missing hour. A "*4*<what>*<where>##" frame for this
     * unit's address updates status, mode, setpoint and mode description. A frame can match at
     * most one block, because neither prefix starts with the other.
     */
    protected void analyzeReceivedStatus(String message)
    {
        String realAddress = new String();
        if (unit.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones)
            realAddress = String.format("#0#%d", Integer.parseInt(unit.address));
        else
            realAddress = "#0";

        String startMessage = String.format("*#4*%s*", realAddress);

        if (message.startsWith(startMessage) && message.endsWith("##"))
        {
            // Example: "*#4*#0*31*07*45##" leaves "31*07*45", which splits into ["31","07","45"]
            // and yields today's date at 07:45:00.000.
            String messageSbstr = message.substring(startMessage.length(), message.indexOf("##"));

            String values[] = messageSbstr.split("\\*");
            if (values.length > 0)
            {
                String dimension = values[0];
                // Dimension numbers arrive here without a leading '#'.
                if (dimension.compareTo("30") == 0)
                {
                    Date newStatusEndDate = null;
                    if (values.length == 4)
                    {
                        String year = values[3];
                        String month = values[2];
                        String day = values[1];

                        Calendar cal = Calendar.getInstance();
                        // Clearing first zeroes every time field, so the Date is midnight of the
                        // parsed day, and repeated identical replies compare equal in
                        // setStatusEndDate.
                        cal.clear();
                        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
                        newStatusEndDate = cal.getTime();
                    }
                    setStatusEndDate(newStatusEndDate);
                }
                else if (dimension.compareTo("31") == 0)
                {
                    Date newStatusEndHour = null;
                    if (values.length == 3)
                    {
                        String hour = values[1];
                        String minute = values[2];

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                        cal.set(Calendar.MINUTE, Integer.parseInt(minute));
                        // Seconds and milliseconds are zeroed, so on the same day two replies with
                        // equal hour and minute produce equal Dates and setStatusEndHour stays
                        // silent.
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        newStatusEndHour = cal.getTime();
                    }
                    setStatusEndHour(newStatusEndHour);
                }
                else if (dimension.compareTo("32") == 0)
                {
                    Date newStatusMissingHour = null;
                    if (values.length == 3)
                    {
                        String hour = values[1];
                        String minute = values[2];

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                        cal.set(Calendar.MINUTE, Integer.parseInt(minute));
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        newStatusMissingHour = cal.getTime();
                    }
                    setStatusMissingHour(newStatusMissingHour);
                }
            }
        }

        // Second pass over the same message: state frames use the plain "*4*" prefix.
        startMessage = "*4*";
        if (message.startsWith(startMessage) && message.endsWith("##"))
        {
            String messageSbstr = message.substring(startMessage.length(), message.indexOf("##"));

            String values[] = messageSbstr.split("\\*");
            // Exactly two fields are required, the what code and the where address. Example:
            // "*4*1101*#0##" gives ["1101","#0"].
            if (values.length == 2)
            {
                String where = values[1];
                // where must equal the address built above, either "#0" or "#0#<n>", so frames for
                // other zones are skipped.
                if (where.compareTo(realAddress) == 0)
                {
                    String what = values[0];
                    // The order of the tests matters: codes containing '#' are tested before the
                    // bare "110" and "210" prefixes, so "110#0215" is read as a manual setpoint
                    // and not as a weekly program.
                    if (what.compareTo("103") == 0) // off inverno
                    {
                        // Each setter notifies on its own, so one frame can raise up to four
                        // observer notifications, and observers may see the new status before the
                        // new mode.
                        setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusOff);
                        setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating);
                        setPointTemperature(null);
                        setModeDescription(null);
                    }
                    else if (what.compareTo("203") == 0) // off estate
                    {
                        setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusOff);
                        setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling);
                        setPointTemperature(null);
                        setModeDescription(null);
                    }
                    else if (what.compareTo("102") == 0) // protezione inverno
                    {
                        setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusProtection);
                        setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating);
                        setPointTemperature(null);
                        setModeDescription(null);
                    }
                    else if (what.compareTo("202") == 0) // protezione estate
                    {
                        setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusProtection);
                        setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling);
                        setPointTemperature(null);
                        setModeDescription(null);
                    }
                    else if (what.compareTo("203") == 0) // off estate
                    {
                        setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusOff);
                        setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling);
                        setPointTemperature(null);
                        setModeDescription(null);
                    }
                    else if (what.startsWith("115#") || what.startsWith("215#")) // week holi day
                    {
                        String newModeDescription = null;
                        if (what.startsWith("115#")) // week holi day inverno
                        {
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusWeekHoliDay);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating);
                            setPointTemperature(null);
                        }
                        else // week holi day estate
                        {
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusWeekHoliDay);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling);
                            setPointTemperature(null);
                        }
                        // The part after '#' must be exactly four characters. For example,
                        // "115#1102" gives "1102" and picks programw2. An unmatched program leaves
                        // the description null.
                        int index = what.indexOf("#");
                        if (index != -1)
                        {
                            String program = what.substring(index + 1);
                            if (program.length() == 4)
                            {
                                if (what.startsWith("115#"))
                                {
                                    if (program.compareTo("1101") == 0)
                                        newModeDescription = unit.programw1;
                                    else if (program.compareTo("1102") == 0)
                                        newModeDescription = unit.programw2;
                                    else if (program.compareTo("1103") == 0)
                                        newModeDescription = unit.programw3;
                                }
                                else
                                {
                                    if (program.compareTo("2101") == 0)
                                        newModeDescription = unit.programs1;
                                    else if (program.compareTo("2102") == 0)
                                        newModeDescription = unit.programs2;
                                    else if (program.compareTo("2103") == 0)
                                        newModeDescription = unit.programs3;
                                }
                            }
                        }
                        setModeDescription(newModeDescription);
                    }
                    else if (what.startsWith("110#") || what.startsWith("210#") || what.startsWith("112#") || what.startsWith("212#")) // manuale inverno/estate
                    {
                        // Manual and timed codes carry a setpoint and never a description.
                        setModeDescription(null);
                        if (what.startsWith("110#"))// manuale inverno
                        {
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusManual);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating);
                        }
                        else if (what.startsWith("210#")) // manuale estate
                        {
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusManual);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling);
                        }
                        else if (what.startsWith("112#")) // timed inverno
                        {
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusTimed);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating);
                        }
                        else if (what.startsWith("212#")) // timed estate
                        {
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusTimed);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling);
                        }

                        Double newSetPointTemperature = null;

                        int index = what.indexOf("#");
                        if (index != -1)
                        {
                            String temperature = what.substring(index + 1);
                            // Four characters: a sign digit, two integer digits and one tenth.
                            // Example: "0215" gives 21 + 5/10 = 21.5, and a leading '1' gives
                            // -21.5. Any other sign digit leaves the setpoint null.
                            if (temperature.length() == 4)
                            {
                                // Double.parseDouble throws NumberFormatException if these
                                // positions are not numeric.
                                Double integerPart = Double.parseDouble(temperature.substring(1,3));
                                Double decimalPart = Double.parseDouble(temperature.substring(3,4));
                                Double temperatureValue = integerPart + (decimalPart / 10);
                                if (temperature.charAt(0) == '0')
                                    newSetPointTemperature = temperatureValue.doubleValue();
                                else if (temperature.charAt(0) == '1')
                                    newSetPointTemperature = (-1) * temperatureValue;
                            }
                        }
                        setPointTemperature(newSetPointTemperature);
                    }
                    else if (what.startsWith("110")) // programma inverno
                    {
                        // Weekly program codes have four characters, and the last digit, 1 to 3,
                        // chooses among the unit's program names; "1103" selects programw3. A code
                        // of any other length changes nothing.
                        if (what.length() == 4)
                        {
                            String newModeDescription = null;
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusWeekly);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating);
                            setPointTemperature(null);
                            if (what.charAt(3) == '1')
                                newModeDescription = unit.programw1;
                            else if (what.charAt(3) == '2')
                                newModeDescription = unit.programw2;
                            else if (what.charAt(3) == '3')
                                newModeDescription = unit.programw3;
                            setModeDescription(newModeDescription);
                        }
                    }
                    else if (what.startsWith("210")) // programma estate
                    {
                        if (what.length() == 4)
                        {
                            String newModeDescription = null;
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusWeekly);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling);
                            setPointTemperature(null);
                            if (what.charAt(3) == '1')
                                newModeDescription = unit.programs1;
                            else if (what.charAt(3) == '2')
                                newModeDescription = unit.programs2;
                            else if (what.charAt(3) == '3')
                                newModeDescription = unit.programs3;
                            setModeDescription(newModeDescription);
                        }
                    }
                    else if (what.startsWith("13")) // holi day inverno
                    {
                        // Holiday codes are accepted only at five characters, and they clear
                        // setpoint and description.
                        if (what.length() == 5)
                        {
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusHoliday);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating);
                            setPointTemperature(null);
                            setModeDescription(null);
                        }
                    }
                    else if (what.startsWith("23")) // holi day estate
                    {
                        if (what.length() == 5)
                        {
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusHoliday);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling);
                            setPointTemperature(null);
                            setModeDescription(null);
                        }
                    }
                    else if (what.startsWith("12")) // scenario inverno
                    {
                        // Scenario codes are "12" plus a two-digit index from 01 to 16; "1207"
                        // selects scenariow7. An index outside that range still sets Scenario
                        // status but leaves the description null.
                        if (what.length() == 4)
                        {
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusScenario);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeHeating);
                            setPointTemperature(null);

                            String newModeDescription = null;
                            if (what.charAt(2) == '0' && what.charAt(3) == '1')
                                newModeDescription = unit.scenariow1;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '2')
                                newModeDescription = unit.scenariow2;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '3')
                                newModeDescription = unit.scenariow3;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '4')
                                newModeDescription = unit.scenariow4;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '5')
                                newModeDescription = unit.scenariow5;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '6')
                                newModeDescription = unit.scenariow6;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '7')
                                newModeDescription = unit.scenariow7;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '8')
                                newModeDescription = unit.scenariow8;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '9')
                                newModeDescription = unit.scenariow9;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '0')
                                newModeDescription = unit.scenariow10;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '1')
                                newModeDescription = unit.scenariow11;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '2')
                                newModeDescription = unit.scenariow12;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '3')
                                newModeDescription = unit.scenariow13;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '4')
                                newModeDescription = unit.scenariow14;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '5')
                                newModeDescription = unit.scenariow15;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '6')
                                newModeDescription = unit.scenariow16;
                            setModeDescription(newModeDescription);
                        }
                    }
                    else if (what.startsWith("22")) // scenario estate
                    {
                        // Cooling counterpart of the scenario branch, mapping "2201" through
                        // "2216" onto the scenarios name fields.
                        if (what.length() == 4)
                        {
                            setUnitStatus(OpenWebNetThermoregulationUnitStatus.OpenWebNetThermoregulationUnitStatusScenario);
                            setUnitMode(OpenWebNetThermoregulationUnitMode.OpenWebNetThermoregulationUnitModeCooling);
                            setPointTemperature(null);

                            String newModeDescription = null;
                            if (what.charAt(2) == '0' && what.charAt(3) == '1')
                                newModeDescription = unit.scenarios1;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '2')
                                newModeDescription = unit.scenarios2;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '3')
                                newModeDescription = unit.scenarios3;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '4')
                                newModeDescription = unit.scenarios4;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '5')
                                newModeDescription = unit.scenarios5;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '6')
                                newModeDescription = unit.scenarios6;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '7')
                                newModeDescription = unit.scenarios7;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '8')
                                newModeDescription = unit.scenarios8;
                            else if (what.charAt(2) == '0' && what.charAt(3) == '9')
                                newModeDescription = unit.scenarios9;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '0')
                                newModeDescription = unit.scenarios10;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '1')
                                newModeDescription = unit.scenarios11;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '2')
                                newModeDescription = unit.scenarios12;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '3')
                                newModeDescription = unit.scenarios13;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '4')
                                newModeDescription = unit.scenarios14;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '5')
                                newModeDescription = unit.scenarios15;
                            else if (what.charAt(2) == '1' && what.charAt(3) == '6')
                                newModeDescription = unit.scenarios16;
                            setModeDescription(newModeDescription);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reference comparison is enough for enum constants. Observers are notified only on a real
     * change, each time with an AHObserverMessage built from 9 and this connection.
     */
    private void setUnitMode(OpenWebNetThermoregulationUnitMode newMode)
    {
        if (unitMode != newMode)
        {
            unitMode = newMode;

            this.setChanged();
            this.notifyObservers(new AHObserverMessage(9, this));
        }
    }

    /**
     * Same change-only notification as setUnitMode, applied to unitStatus.
     */
    private void setUnitStatus(OpenWebNetThermoregulationUnitStatus newStatus)
    {
        if (unitStatus != newStatus)
        {
            unitStatus = newStatus;

            this.setChanged();
            this.notifyObservers(new AHObserverMessage(9, this));
        }
    }

    /**
     * Notifies when a non-null value replaces null or replaces a different string. Passing null
     * clears the field without a notification, and an equal string changes nothing.
     */
    private void setModeDescription(String newModeDescription)
    {
        if (modeDescription != null)
        {
            if (newModeDescription != null)
            {
                if (modeDescription.compareTo(newModeDescription) != 0)
                {
                    modeDescription = newModeDescription;

                    this.setChanged();
                    this.notifyObservers(new AHObserverMessage(9, this));
                }
            }
            else
                modeDescription = null;
        }
        else
        {
            if (newModeDescription != null)
            {
                modeDescription = newModeDescription;

                this.setChanged();
                this.notifyObservers(new AHObserverMessage(9, this));
            }
        }
    }

    /**
     * Same null-aware rule as setModeDescription, with Dates compared through compareTo, so only a
     * first value or a different instant notifies.
     */
    private void setStatusEndDate(Date newDate)
    {
        if (statusEndDate != null)
        {
            if (newDate != null)
            {
                if (statusEndDate.compareTo(newDate) != 0)
                {
                    statusEndDate = newDate;

                    this.setChanged();
                    this.notifyObservers(new AHObserverMessage(9, this));
                }
            }
            else
                statusEndDate = null;
        }
        else
        {
            if (newDate != null)
            {
                statusEndDate = newDate;

                this.setChanged();
                this.notifyObservers(new AHObserverMessage(9, this));
            }
        }
    }

    /**
     * Same rule as setStatusEndDate, applied to statusEndHour.
     */
    private void setStatusEndHour(Date newDate)
    {
        if (statusEndHour != null)
        {
            if (newDate != null)
            {
                if (statusEndHour.compareTo(newDate) != 0)
                {
                    statusEndHour = newDate;

                    this.setChanged();
                    this.notifyObservers(new AHObserverMessage(9, this));
                }
            }
            else
                statusEndHour = null;
        }
        else
        {
            if (newDate != null)
            {
                statusEndHour = newDate;

                this.setChanged();
                this.notifyObservers(new AHObserverMessage(9, this));
            }
        }
    }

    /**
     * Same rule as setStatusEndDate, applied to statusMissingHour.
     */
    private void setStatusMissingHour(Date newDate)
    {
        if (statusMissingHour != null)
        {
            if (newDate != null)
            {
                if (statusMissingHour.compareTo(newDate) != 0)
                {
                    statusMissingHour = newDate;

                    this.setChanged();
                    this.notifyObservers(new AHObserverMessage(9, this));
                }
            }
            else
                statusMissingHour = null;
        }
        else
        {
            if (newDate != null)
            {
                statusMissingHour = newDate;

                this.setChanged();
                this.notifyObservers(new AHObserverMessage(9, this));
            }
        }
    }

    /**
     * Same rule applied to the setpoint. Double.compareTo returns 0 for 21.5 against 21.5, so a
     * repeated reply is silent.
     */
    private void setPointTemperature(Double newTemperature)
    {
        if (setPointTemperature != null)
        {
            if (newTemperature != null)
            {
                if (setPointTemperature.compareTo(newTemperature) != 0)
                {
                    setPointTemperature = newTemperature;

                    this.setChanged();
                    this.notifyObservers(new AHObserverMessage(9, this));
                }
            }
            else
                setPointTemperature = null;
        }
        else
        {
            if (newTemperature != null)
            {
                setPointTemperature = newTemperature;

                this.setChanged();
                this.notifyObservers(new AHObserverMessage(9, this));
            }
        }
    }

}
