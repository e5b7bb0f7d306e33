/*
 * Tracks one energy meter behind an OpenWebNet gateway by building request frames for its live
 * reading and its daily, monthly and yearly history, and by parsing status frames back into a tree
 * of values held under years. The meter's where-field is "5" followed by the given address. The
 * fixed mode chooses the numeric codes inside frames and the divisor applied to history values. A
 * #13 status frame sets gatewayDate, and nothing else does in this class. Until it is set, every
 * canRequest check fails and history frames that carry no year are dropped, because those are
 * placed relative to the gateway's month. Each write to the stored values is followed by an
 * AHObserverMessage built with 13 and this connection, and the request methods send one right
 * after they send.
 */
package com.quavotro.atmyhomelib.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The request side and the parse side share realAddress, mode and gatewayDate. Mode is assigned
 * only in the constructor and is read by every frame builder and by the value divisor, so one
 * instance serves one kind of meter for its whole life.
 */
public class AHOpenWebNetConnectionEnergy extends AHOpenWebNetBaseConnection {

    /**
     * Latest live reading, stored exactly as parsed from a four-field reply whose what-field
     * equals statusTypeFromMode(). Unlike the history values it is never divided by
     * rateFromMode(), so a raw 4500 stays 4500.0 even in electricity mode. It is null until such a
     * reply arrives or a caller sets it.
     */
    public Float acquiredValue;
    /**
     * Day reported in a #13 frame. Its time of day is whatever the clock showed when the frame was
     * parsed, because Calendar.set(year, month, day) leaves the time fields alone. While it is
     * null, all three canRequest methods return false and the single-argument monthDataForMonth
     * returns null.
     */
    public Date gatewayDate;
    /**
     * Where-field of this meter, "5" plus the constructor's address, so address "12" gives "512".
     * It is placed in every request frame, and #18 replies are processed only when their field 1
     * equals it character for character.
     */
    private String realAddress;
    /**
     * Root of the history tree. It starts empty and grows only through yearDataForYear, which
     * appends on a miss; nothing in this class removes entries, and a plain read such as
     * hourDataForHour can add a year.
     */
    public List<AHEnergyMeterYearData> years;
    /**
     * Chooses the request codes, the what-code matched against live-reading replies, and the
     * divisor for history values.
     */
    private AHEntity.EnergyMeterMode mode;

    /**
     * Host, password and timeout go to the base connection. The address survives only inside
     * realAddress, so the bare address cannot be read back from this class.
     */
    public AHOpenWebNetConnectionEnergy(String host, String password, int timeout, String address, AHEntity.EnergyMeterMode mode) {
        super(host, password, timeout);

        // The %s conversion means an address of "07" becomes "507" with its leading zero kept, and
        // replies must then carry "507" exactly.
        this.realAddress = String.format("5%s", address);

        // Starts empty, so the first history frame for each year creates that year's entry.
        this.years = new ArrayList<>();

        this.mode = mode;
    }

    /**
     * Divisor applied to history values before they are stored: 1000 for electricity and 1 for
     * every other mode. A raw 2500 therefore becomes 2.5 for electricity and 2500.0 for water, gas
     * or heating.
     */
    private float rateFromMode() {

        return (this.mode == AHEntity.EnergyMeterMode.EnergyMeterModeElectricity ? 1000.0f : 1.0f);
    }

    /**
     * Type number written after #1200# in the frames from prepareMessagesToSend and
     * getLastMessageBeforeDisconnect. Gas gives 2, heating/cooling 3, water 4 and hot water 5.
     * Electricity, or any other value including a null mode, falls through to 1 because each ==
     * comparison fails.
     */
    private int typeFromMode() {

        return (this.mode == AHEntity.EnergyMeterMode.EnergyMeterModeGas ? 2 :
                this.mode == AHEntity.EnergyMeterMode.EnergyMeterModeHeatingCooling ? 3 :
                this.mode == AHEntity.EnergyMeterMode.EnergyMeterModeWater ? 4 :
                this.mode == AHEntity.EnergyMeterMode.EnergyMeterModeHotWater ? 5 : 1);
    }

    /**
     * What-code used both to build the live-reading request and to recognise its reply in
     * analyzeReceivedStatus, so the two stay in step only while both call this method. Water and
     * hot water share "1134", and electricity or any unmatched mode gets "113".
     */
    private String statusTypeFromMode() {

        return (this.mode == AHEntity.EnergyMeterMode.EnergyMeterModeGas ? "1130" :
                this.mode == AHEntity.EnergyMeterMode.EnergyMeterModeHeatingCooling ? "1132" :
                this.mode == AHEntity.EnergyMeterMode.EnergyMeterModeWater ? "1134" :
                this.mode == AHEntity.EnergyMeterMode.EnergyMeterModeHotWater ? "1134" : "113");
    }

    /**
     * Hands three frames to addRequestToMessages in a fixed order. First comes a #13 frame of the
     * same kind as the #13 frames that analyzeReceivedStatus turns into gatewayDate. Second is a
     * frame with realAddress, #1200, the type from typeFromMode and a final 255. Last is the
     * live-reading request. With address "12" in gas mode they are "*#13**1##",
     * "*#18*512*#1200#2*255##" and "*#18*512*1130##".
     */
    @Override
    protected void prepareMessagesToSend() {

        this.addRequestToMessages("*#13**1##");

        // The final field here is 255, while getLastMessageBeforeDisconnect builds the same frame
        // with 0. A change to the address or type part of one frame needs the same change in the
        // other.
        this.addRequestToMessages(String.format("*#18*%s*#1200#%d*255##", this.realAddress, this.typeFromMode()));
        // A reply to this frame comes back as four fields whose field 2 is the same what-code, and
        // the parser stores it as acquiredValue.
        this.addRequestToMessages(String.format("*#18*%s*%s##", this.realAddress, this.statusTypeFromMode()));
    }

    /**
     * Days can be requested only up to the gateway date. Allowed are earlier days of the gateway's
     * month, any day of an earlier month in the same year, and any day of a later month in the
     * previous year. With the gateway at 15 March 2024, the dates 10 March 2024, 28 February 2024,
     * 10 April 2023 and 1 December 2023 pass. The dates 16 March 2024 and any day of March 2023
     * fail. Returns false until the gateway date is known.
     */
    public boolean canRequestDailyValuesForDate(Date date) {

        // Starting at true lets the accepting branches leave ret untouched, so only the rejecting
        // paths assign it.
        boolean ret = true;

        if (this.gatewayDate == null) {

            ret = false;
        }
        else {

            // Both dates are read through a Calendar in the default time zone, so a Date just
            // after midnight UTC can fall on the previous or next local day. Only the year, month
            // and day fields take part in the checks.
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(date);

            Calendar gwCalendar = Calendar.getInstance();
            gwCalendar.setTime(this.gatewayDate);

            // Same month and year: the gateway's own day passes as well, because only a strictly
            // greater day is rejected. With the gateway at 15 March 2024, 15 March passes and 16
            // March fails.
            if (dateCalendar.get(Calendar.MONTH) == gwCalendar.get(Calendar.MONTH) &&
                    dateCalendar.get(Calendar.YEAR) == gwCalendar.get(Calendar.YEAR)) {
                if (dateCalendar.get(Calendar.DAY_OF_MONTH) > gwCalendar.get(Calendar.DAY_OF_MONTH)) {

                    ret = false;
                }
            }
            else if (dateCalendar.get(Calendar.MONTH) < gwCalendar.get(Calendar.MONTH) &&
                    dateCalendar.get(Calendar.YEAR) == gwCalendar.get(Calendar.YEAR)) {

                // earlier months of the gateway's current year are always available
            }
            else if (dateCalendar.get(Calendar.MONTH) > gwCalendar.get(Calendar.MONTH) &&
                    dateCalendar.get(Calendar.YEAR) == gwCalendar.get(Calendar.YEAR) - 1) {

                // later months of the previous year lie inside the one-year window, so any of
                // their days is available
            }
            else {

                // This branch rejects any later year, any year two or more back, and earlier
                // months of the previous year, as well as the gateway's own month a year back.
                // With the gateway at 15 March 2024, 20 February 2023 and 1 January 2025 both
                // fail.
                ret = false;
            }
        }

        // A single return keeps the null-date case and every calendar case on one exit.
        return ret;
    }

    /**
     * Sends one command for the date's month and day only when canRequestDailyValuesForDate allows
     * it. Otherwise nothing is sent and observers hear nothing. For 10 March with realAddress
     * "512", electricity sends "*18*57#3#10*512##" and every other mode sends "*18*52#3#10*512##".
     * The year is not part of the frame.
     */
    public void requestDailyValuesForDate(Date date) {

        if (this.canRequestDailyValuesForDate(date)) {

            Calendar calendar = Calendar.getInstance();
            // A fresh Calendar is filled from the argument, so the caller's Date is never
            // modified.
            calendar.setTime(date);

            if (this.mode == AHEntity.EnergyMeterMode.EnergyMeterModeElectricity) {

                // Calendar.MONTH counts from 0, hence the +1, so March goes out as 3.
                this.sendCommand(String.format("*18*57#%d#%d*%s##", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), this.realAddress));
            }
            else {

                this.sendCommand(String.format("*18*52#%d#%d*%s##", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), this.realAddress));
            }
            // Observers are told right after the send, before any reply is parsed. A listener can
            // therefore see the request itself as a change, with no new values yet.
            this.setChanged();
            this.notifyObservers(new AHObserverMessage(13, this));
        }
    }

    /**
     * Allows a twelve-month window that ends at the gateway's month. With the gateway at 15 March
     * 2024, January to March 2024 and April to December 2023 pass, while April 2024 and March 2023
     * fail. The day of month is ignored. The result is false while gatewayDate is null.
     */
    public boolean canRequestMonthlyValuesForDate(Date date) {

        boolean ret = false;

        if (this.gatewayDate != null) {

            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(date);

            Calendar gwCalendar = Calendar.getInstance();
            gwCalendar.setTime(this.gatewayDate);

            // This branch includes the gateway's own month. The previous-year branch below
            // excludes it, so the window never holds the same month twice.
            if ((dateCalendar.get(Calendar.MONTH)) <= gwCalendar.get(Calendar.MONTH) &&
                    dateCalendar.get(Calendar.YEAR) == gwCalendar.get(Calendar.YEAR)) {

                ret = true;
            }
            else if (dateCalendar.get(Calendar.MONTH) > gwCalendar.get(Calendar.MONTH) &&
                    dateCalendar.get(Calendar.YEAR) == gwCalendar.get(Calendar.YEAR) - 1) {

                ret = true;
            }
        }

        return ret;
    }

    /**
     * For March with realAddress "512" this sends "*18*59#3*512##" for electricity and
     * "*18*56#3*512##" for every other mode. Only the month goes into the frame. Nothing is sent
     * and nobody is notified when the window check fails.
     */
    public void requestMonthlyValuesForDate(Date date) {

        if (this.canRequestMonthlyValuesForDate(date)) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            if (this.mode == AHEntity.EnergyMeterMode.EnergyMeterModeElectricity) {

                this.sendCommand(String.format("*18*59#%d*%s##", calendar.get(Calendar.MONTH) + 1, this.realAddress));
            }
            else {

                this.sendCommand(String.format("*18*56#%d*%s##", calendar.get(Calendar.MONTH) + 1, this.realAddress));
            }
            // As with the daily request, observers are told at send time and not when values
            // arrive.
            this.setChanged();
            this.notifyObservers(new AHObserverMessage(13, this));
        }
    }

    /**
     * Accepts the gateway's year and the four years before it. With the gateway in 2024, 2020 to
     * 2024 pass, while 2019 and 2025 fail. Month and day are ignored, and the result is false
     * while gatewayDate is null.
     */
    public boolean canRequestYearlyValuesForDate(Date date) {

        boolean ret = false;

        if (this.gatewayDate != null) {

            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(date);

            Calendar gwCalendar = Calendar.getInstance();
            gwCalendar.setTime(this.gatewayDate);

            // The strict comparison with gateway year minus 5 keeps the window at five years, not
            // six.
            if (dateCalendar.get(Calendar.YEAR) <= gwCalendar.get(Calendar.YEAR) &&
                    dateCalendar.get(Calendar.YEAR) > gwCalendar.get(Calendar.YEAR) - 5) {

                ret = true;
            }
        }

        return ret;
    }

    /**
     * Builds twelve query frames, one for each month from 1 to 12, all carrying the date's
     * two-digit year, and hands them to sendCommands together. For 2024 and realAddress "512" they
     * run from "*#18*512*52#24#1##" to "*#18*512*52#24#12##". That 52#yy#month shape is the one
     * the four-field branch of analyzeReceivedStatus files into month data under 2000 plus yy.
     */
    public void requestYearlyValuesForDate(Date date) {

        if (this.canRequestYearlyValuesForDate(date)) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // One list collects every frame, so the whole year goes out in a single sendCommands
            // call rather than twelve separate sends.
            ArrayList<String> array = new ArrayList<>();

            for (int i = 0; i < 12; i++) {

                // The year is read again on each pass, but the calendar never changes inside the
                // loop, so all twelve frames carry the same year.
                Integer year = calendar.get(Calendar.YEAR);

                // Two-digit year: 2024 gives 24 and 1998 gives 98. The %02d below pads single
                // digits, so 2005 is sent as "05".
                if (year >= 2000) {

                    year = year - 2000;
                }
                else {

                    year = year - 1900;
                }

                // The month is i + 1, giving 1 to 12 and never the 0-based Calendar value.
                array.add(String.format("*#18*%s*52#%s#%d##", this.realAddress, String.format("%02d", year), i + 1));
            }

            if (!array.isEmpty()) {

                this.sendCommands(array);
            }
            // Observers are told once for the whole batch of twelve frames, not once per month.
            this.setChanged();
            this.notifyObservers(new AHObserverMessage(13, this));
        }
    }

    /**
     * Stores the live reading and notifies observers only when the != test sees a difference. That
     * test compares Float object references rather than numbers. A separately parsed Float with
     * the same number therefore still notifies, while passing the very object already held, or
     * null when the field is already null, does nothing.
     */
    public void setAcquiredValue(Float acquiredValue) {

        if (this.acquiredValue != acquiredValue) {

            this.acquiredValue = acquiredValue;
            this.setChanged();
            this.notifyObservers(new AHObserverMessage(13, this));
        }
    }

    /**
     * Walks year, month and day through the lookups below with an explicit year, so it does not
     * depend on gatewayDate. Any year it touches is created in years if absent. Unlike
     * analyzeReceivedStatus, it does not check the day entry for null before asking it for the
     * hour.
     */
    public AHEnergyMeterHourData hourDataForHour(Integer hour, Integer day, Integer month, Integer year) {

        AHEnergyMeterDayData energyMeterDayData = this.dayDataForDay(day, month, year);

        return energyMeterDayData.hourDataForHour(hour);
    }

    /**
     * Month and day are passed on unchanged, so callers must use the numbering the parser stores:
     * months and days as they appear in frames, starting at 1.
     */
    public AHEnergyMeterDayData dayDataForDay(Integer day, Integer month, Integer year) {

        AHEnergyMeterYearData energyMeterYearData = this.yearDataForYear(year);
        // yearDataForYear never returns null, so the month lookup always has a year entry to work
        // on.
        AHEnergyMeterMonthData energyMeterMonthData = energyMeterYearData.monthDataForMonth(month);

        return energyMeterMonthData.dayDataForDay(day);
    }

    /**
     * The four-field 52 branch of the parser uses this overload with 2000 plus the frame's
     * two-digit year, so a frame year of 24 lands under 2024 whatever the gateway date is.
     */
    public AHEnergyMeterMonthData monthDataForMonth(Integer month, Integer year) {

        AHEnergyMeterYearData energyMeterYearData = this.yearDataForYear(year);

        return energyMeterYearData.monthDataForMonth(month);
    }

    /**
     * Linear search with compareTo. On a miss it appends a new entry with only the year set, so it
     * never returns null and never adds a second entry for a year it can already find. Because
     * reads create entries, asking about an unseen year leaves an empty year behind in years.
     */
    public AHEnergyMeterYearData yearDataForYear(Integer year){

        AHEnergyMeterYearData energyMeterYearData = null;

        for (AHEnergyMeterYearData yearData : this.years) {

            // compareTo compares the numbers, whereas == on two Integer objects would compare
            // references.
            if (yearData.year.compareTo(year) == 0) {

                energyMeterYearData = yearData;

                break;
            }
        }

        // A null here means no entry matched, so a new year entry is built.
        if (energyMeterYearData == null) {

            energyMeterYearData = new AHEnergyMeterYearData();
            energyMeterYearData.year = year;
            // Appending makes the next lookup for this year find the same object, so values
            // written through it stay reachable from years.
            this.years.add(energyMeterYearData);
        }

        return energyMeterYearData;
    }

    /**
     * Places a month that arrives without a year inside the twelve months that end at the
     * gateway's month. With the gateway at 15 March 2024, months 1 to 3 map to 2024 and months 4
     * to 12 map to 2023. It returns null and creates nothing while gatewayDate is null, which is
     * why every parser branch that uses it checks for null.
     */
    AHEnergyMeterMonthData monthDataForMonth(Integer month) {

        AHEnergyMeterMonthData energyMeterMonthData;

        // With no gateway date the year cannot be chosen, so years is left untouched.
        if (this.gatewayDate == null) {

            energyMeterMonthData = null;
        }
        else {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.gatewayDate);

            // Starts from the gateway's year and steps back at most once.
            Integer year = calendar.get(Calendar.YEAR);

            // The gateway month is 0-based and the frame month is 1-based, so March gives 2 + 1 =
            // 3. Month 4 then goes back a year and month 3 stays. With the gateway in January only
            // month 1, and month 0, stay in the gateway's year.
            if (month > calendar.get(Calendar.MONTH) + 1) {

                year--;
            }

            // This call can create the year entry, so a first frame for a month in the previous
            // year adds that year to years.
            AHEnergyMeterYearData yearData = this.yearDataForYear(year);

            energyMeterMonthData = yearData.monthDataForMonth(month);
        }

        return energyMeterMonthData;
    }

    /**
     * Parses one status frame. The body is the text between the first "*" and the first "##",
     * split on "*" into fields. Field 0 picks the #13 date branch or the #18 meter branch, #18
     * frames for other addresses are ignored, and the field count then picks the live reading or a
     * history layout. Frames that match no branch, or carry numbers outside the checked ranges,
     * are dropped without notifying. A field that fails to parse as a number throws out of this
     * method, in two-day pieces after the first day has already been stored.
     */
    @Override
    protected void analyzeReceivedStatus(String status) {

        AHRange range = new AHRange();

        // range marks the first "*", which opens the body. A status with no "*" at all is ignored.
        range.position = status.indexOf("*");
        range.length = "*".length();

        if (range.position != -1) {

            AHRange range2 = new AHRange();

            // The first "##" ends the body, and a status without one is ignored.
            range2.position = status.indexOf("##");
            range2.length = "##".length();

            if (range2.position != -1) {

                AHRange range3 = new AHRange();

                // For "*#18*512*113*4500##" the "*" is at 0 and "##" at 17, so the body starts at
                // 1 with length 17 - 0 - 1 = 16 and reads "#18*512*113*4500".
                range3.position = range.position + range.length;
                range3.length = range2.position - range.position - range.length;

                String str = status.substring(range3.position, range3.position + range3.length);

                if (str != null) {

                    // split drops trailing empty fields but keeps inner ones. A body starting
                    // "#13**1" therefore keeps an empty field 1, and the fixed field indexes below
                    // still line up.
                    String[] array = str.split("\\*");

                    // Field 0 keeps its leading "#" because the body starts after the first "*",
                    // so the branches compare against "#13" and "#18".
                    String typeStr = array[0];

                    if (typeStr.compareTo("#13") == 0) {

                        // Only seven-field #13 bodies whose field 2 is "1" are read, with fields
                        // 4, 5 and 6 taken as day, month and year. Other #13 bodies leave
                        // gatewayDate as it was.
                        if (array.length == 7) {

                            String typeStr2 = array[2];

                            if (typeStr2.compareTo("1") == 0) {

                                Calendar calendar = Calendar.getInstance();
                                // Fields 4, 5 and 6 of 15, 3 and 2024 give 15 March 2024, with the
                                // month reduced by one for Calendar. Each new #13 frame replaces
                                // the previous gatewayDate, and with it the window used by the
                                // canRequest methods and by gateway-relative month placement.
                                calendar.set(Integer.parseInt(array[6]), Integer.parseInt(array[5]) - 1, Integer.parseInt(array[4]));
                                this.gatewayDate = calendar.getTime();

                                this.setChanged();
                                this.notifyObservers(new AHObserverMessage(13, this));
                            }
                        }
                    }
                    else if (typeStr.compareTo("#18") == 0) {

                        // Field 1 must equal realAddress exactly, so "512" matches, while "0512"
                        // or another meter's address does not.
                        String whereStr = array[1];

                        if (whereStr.compareTo(this.realAddress) == 0) {

                            // Field 2 is the what-field. In the history layouts it is split on "#"
                            // to find the layout code and its month, day or year.
                            String what = array[2];

                            // Four fields mean either the live reading or a month total that
                            // carries its own year.
                            if (array.length == 4) {

                                // In electricity mode the body "#18*512*113*4500" matches "113"
                                // and stores 4500.0 as acquiredValue, with no division by
                                // rateFromMode.
                                if (what.compareTo(this.statusTypeFromMode()) == 0) {

                                    // Float.valueOf accepts both "4500" and "45.5".
                                    Float value = Float.valueOf(array[3]);

                                    this.setAcquiredValue(value);
                                }
                                else {

                                    // Any other four-field body must have a what-field that splits
                                    // on "#" into 52, a two-digit year and a month.
                                    String[] array2 = what.split("#");

                                    if (array2.length == 3) {

                                        if (array2[0].compareTo("52") == 0) {

                                            // Integer.valueOf reads "24" as 24 and "05" as 5.
                                            Integer year = Integer.valueOf(array2[1]);

                                            // The year is an offset from 2000, so 0 to 99 covers
                                            // 2000 to 2099.
                                            if (year >= 0 && year <= 99) {

                                                Integer month = Integer.valueOf(array2[2]);

                                                // The month checks here and in every branch below
                                                // accept 0 to 12.
                                                if (month >= 0 && month <= 12) {

                                                    Float value = Float.valueOf(array[3]);

                                                    // For what-field "52#24#3" with value "125000" in
                                                    // electricity mode, this stores 125.0 under March
                                                    // 2024. Because it uses the explicit year, it works
                                                    // before gatewayDate is known.
                                                    AHEnergyMeterMonthData energyMeterMonthData = this.monthDataForMonth(month, 2000 + year);

                                                    if (energyMeterMonthData != null) {

                                                        // Values at or above 4.2949673E9 are stored as null
                                                        // rather than divided, so the month reads as having
                                                        // no value.
                                                        if (value >= 4.2949673E9f) {

                                                            energyMeterMonthData.value = null;
                                                        }
                                                        else {

                                                            // Division happens only on this path, so the null
                                                            // case never goes through rateFromMode.
                                                            energyMeterMonthData.value = value / this.rateFromMode();
                                                        }

                                                        // One notification follows each stored month total.
                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else if (array.length == 5) {

                                // Five fields: what-field 513#month carries a day total and
                                // 511#month#day carries an hour value. In both, field 3 is the day
                                // or the hour and field 4 is the value.
                                String[] array3 = what.split("#");

                                if (array3.length == 2) {

                                    // With the gateway in March 2024, what-field "513#3" with
                                    // field 3 of "10" and field 4 of "2500" stores 2.5 for 10
                                    // March 2024 in electricity mode. Month 5 in the same frame
                                    // would go to May 2023.
                                    if (array3[0].compareTo("513") == 0) {

                                        Integer month = Integer.valueOf(array3[1]);

                                        if (month >= 0 && month <= 12) {

                                            Integer day = Integer.valueOf(array[3]);

                                            // Days 0 to 31 pass. If the day lookup returns null,
                                            // the frame is dropped without notifying.
                                            if (day >= 0 && day <= 31) {

                                                Float value = Float.valueOf(array[4]);

                                                // Gateway-relative placement means this branch
                                                // stores nothing until a #13 frame has set
                                                // gatewayDate.
                                                AHEnergyMeterMonthData energyMeterMonthData = this.monthDataForMonth(month);

                                                if (energyMeterMonthData != null) {

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(day);

                                                    if (energyMeterDayData != null) {

                                                        // The cutoff is the same 4.2949673E9 used for month
                                                        // totals. The six- and seven-field layouts below use
                                                        // 255 instead.
                                                        if (value >= 4.2949673E9f) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else if (array3.length == 3) {

                                    // What-field "511#3#10" with field 3 of "14" and field 4 of
                                    // "500" stores 0.5 as hour 14 of 10 March 2024 in electricity
                                    // mode. That holds when the gateway date lies between March
                                    // and December 2024; a February 2024 gateway would file it
                                    // under 2023.
                                    if (array3[0].compareTo("511") == 0) {

                                        Integer month = Integer.valueOf(array3[1]);

                                        if (month >= 0 && month <= 12) {

                                            Integer day = Integer.valueOf(array3[2]);

                                            if (day >= 0 && day <= 31) {

                                                Integer hour = Integer.valueOf(array[3]);

                                                // Hours 0 to 24 pass here, while the 56 layout below
                                                // writes only hours 1 to 24.
                                                if (hour >= 0 && hour <= 24) {

                                                    Float value = Float.valueOf(array[4]);

                                                    AHEnergyMeterMonthData energyMeterMonthData = this.monthDataForMonth(month);

                                                    if (energyMeterMonthData != null) {

                                                        AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(day);

                                                        if (energyMeterDayData != null) {

                                                            // A null at any level of the month, day and hour
                                                            // chain drops the frame without notifying.
                                                            AHEnergyMeterHourData energyMeterHourData = energyMeterDayData.hourDataForHour(hour);

                                                            if (energyMeterHourData != null) {

                                                                // Hour values use the same 4.2949673E9 cutoff as day
                                                                // and month totals in the four- and five-field
                                                                // layouts.
                                                                if (value >= 4.2949673E9f) {

                                                                    energyMeterHourData.value = null;
                                                                }
                                                                else {

                                                                    energyMeterHourData.value = value / this.rateFromMode();
                                                                }

                                                                this.setChanged();
                                                                this.notifyObservers(new AHObserverMessage(13, this));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else if (array.length == 6 || array.length == 7) {

                                // Six or seven fields: what-field 510#month carries the days of a
                                // month in numbered pieces, and 56#month#day carries the hours of
                                // a day. Field 3 is the piece number in both.
                                String[] array2 = what.split("#");

                                if (array2.length == 2) {

                                    // Pieces 1 to 21 cover days 1 to 31. Piece 1 and each even
                                    // piece hold one day in field 5. Each odd piece from 3 on
                                    // holds two days in fields 4 and 6. An even piece n maps to
                                    // day 3n/2 - 1 and an odd piece n from 3 on starts at day 3(n
                                    // - 1)/2. Values of 255 or more are stored as null.
                                    if (array2[0].compareTo("510") == 0) {

                                        Integer month = Integer.valueOf(array2[1]);

                                        if (month >= 0 && month <= 12) {

                                            // Gateway-relative placement, so the whole frame is
                                            // dropped while gatewayDate is null.
                                            AHEnergyMeterMonthData energyMeterMonthData = this.monthDataForMonth(month);

                                            if (energyMeterMonthData != null) {

                                                if (array[3].compareTo("1") == 0) {

                                                    // Piece 1 writes day 1 from field 5. Fields 4 and 6
                                                    // are not read for this piece.
                                                    Float value = Float.valueOf(array[5]);

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(1);

                                                    if (energyMeterDayData != null) {

                                                        // The no-value cutoff in this layout is 255, far
                                                        // below the one used for day totals in the
                                                        // five-field layout. In electricity mode a raw 254
                                                        // still stores 0.254, and 255 stores null.
                                                        if (value >= 255) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                                else if (array[3].compareTo("2") == 0) {

                                                    // Piece 2 writes day 2 from field 5, the same
                                                    // single-day shape as piece 1, since 3 × 2 / 2 - 1 =
                                                    // 2.
                                                    Float value = Float.valueOf(array[5]);

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(2);

                                                    if (energyMeterDayData != null) {

                                                        if (value >= 255) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                                else if (array[3].compareTo("3") == 0) {

                                                    // Piece 3 is the first two-day piece: day 3 from
                                                    // field 4 and day 4 from field 6, skipping field 5.
                                                    // A six-field body throws at field 6 after day 3 has
                                                    // been stored.
                                                    Float value1 = Float.valueOf(array[4]);

                                                    AHEnergyMeterDayData energyMeterDayData1 = energyMeterMonthData.dayDataForDay(3);

                                                    if (energyMeterDayData1 != null) {

                                                        if (value1 >= 255) {

                                                            energyMeterDayData1.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData1.value = value1 / this.rateFromMode();
                                                        }
                                                    }

                                                    // Field 6 is parsed only after day 3 has been
                                                    // written.
                                                    Float value2 = Float.valueOf(array[6]);

                                                    AHEnergyMeterDayData energyMeterDayData2 = energyMeterMonthData.dayDataForDay(4);

                                                    if (energyMeterDayData2 != null) {

                                                        if (value2 >= 255) {

                                                            energyMeterDayData2.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData2.value = value2 / this.rateFromMode();
                                                        }
                                                    }

                                                    // One notification covers both days. Unlike the
                                                    // single-day pieces, it is sent even when both day
                                                    // lookups returned null.
                                                    this.setChanged();
                                                    this.notifyObservers(new AHObserverMessage(13, this));
                                                }
                                                else if (array[3].compareTo("4") == 0) {

                                                    // Piece 4 writes day 5 from field 5, since 3 × 4 / 2
                                                    // - 1 = 5.
                                                    Float value = Float.valueOf(array[5]);

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(5);

                                                    if (energyMeterDayData != null) {

                                                        if (value >= 255) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                                else if (array[3].compareTo("5") == 0) {

                                                    // Piece 5 writes days 6 and 7 from fields 4 and 6,
                                                    // since 3 × (5 - 1) / 2 = 6.
                                                    Float value1 = Float.valueOf(array[4]);

                                                    AHEnergyMeterDayData energyMeterDayData1 = energyMeterMonthData.dayDataForDay(6);

                                                    if (energyMeterDayData1 != null) {

                                                        if (value1 >= 255) {

                                                            energyMeterDayData1.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData1.value = value1 / this.rateFromMode();
                                                        }
                                                    }

                                                    Float value2 = Float.valueOf(array[6]);

                                                    AHEnergyMeterDayData energyMeterDayData2 = energyMeterMonthData.dayDataForDay(7);

                                                    if (energyMeterDayData2 != null) {

                                                        if (value2 >= 255) {

                                                            energyMeterDayData2.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData2.value = value2 / this.rateFromMode();
                                                        }
                                                    }

                                                    this.setChanged();
                                                    this.notifyObservers(new AHObserverMessage(13, this));
                                                }
                                                else if (array[3].compareTo("6") == 0) {

                                                    // Piece 6 writes day 8 from field 5, since 3 × 6 / 2
                                                    // - 1 = 8.
                                                    Float value = Float.valueOf(array[5]);

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(8);

                                                    if (energyMeterDayData != null) {

                                                        if (value >= 255) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                                else if (array[3].compareTo("7") == 0) {

                                                    // Piece 7 writes day 9 from field 4 and day 10 from
                                                    // field 6.
                                                    Float value1 = Float.valueOf(array[4]);

                                                    AHEnergyMeterDayData energyMeterDayData1 = energyMeterMonthData.dayDataForDay(9);

                                                    if (energyMeterDayData1 != null) {

                                                        if (value1 >= 255) {

                                                            energyMeterDayData1.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData1.value = value1 / this.rateFromMode();
                                                        }
                                                    }

                                                    Float value2 = Float.valueOf(array[6]);

                                                    AHEnergyMeterDayData energyMeterDayData2 = energyMeterMonthData.dayDataForDay(10);

                                                    if (energyMeterDayData2 != null) {

                                                        if (value2 >= 255) {

                                                            energyMeterDayData2.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData2.value = value2 / this.rateFromMode();
                                                        }
                                                    }

                                                    this.setChanged();
                                                    this.notifyObservers(new AHObserverMessage(13, this));
                                                }
                                                else if (array[3].compareTo("8") == 0) {

                                                    // Piece 8 writes day 11 from field 5, so a raw 120
                                                    // in electricity mode stores 0.12.
                                                    Float value = Float.valueOf(array[5]);

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(11);

                                                    if (energyMeterDayData != null) {

                                                        if (value >= 255) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                                else if (array[3].compareTo("9") == 0) {

                                                    // Piece 9 writes days 12 and 13 from fields 4 and 6.
                                                    // Each day has its own 255 check, so one can end up
                                                    // null while the other holds a value.
                                                    Float value1 = Float.valueOf(array[4]);

                                                    AHEnergyMeterDayData energyMeterDayData1 = energyMeterMonthData.dayDataForDay(12);

                                                    if (energyMeterDayData1 != null) {

                                                        if (value1 >= 255) {

                                                            energyMeterDayData1.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData1.value = value1 / this.rateFromMode();
                                                        }
                                                    }

                                                    Float value2 = Float.valueOf(array[6]);

                                                    AHEnergyMeterDayData energyMeterDayData2 = energyMeterMonthData.dayDataForDay(13);

                                                    if (energyMeterDayData2 != null) {

                                                        if (value2 >= 255) {

                                                            energyMeterDayData2.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData2.value = value2 / this.rateFromMode();
                                                        }
                                                    }

                                                    this.setChanged();
                                                    this.notifyObservers(new AHObserverMessage(13, this));
                                                }
                                                else if (array[3].compareTo("10") == 0) {

                                                    // Piece 10 writes day 14 from field 5.
                                                    Float value = Float.valueOf(array[5]);

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(14);

                                                    if (energyMeterDayData != null) {

                                                        if (value >= 255) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                                else if (array[3].compareTo("11") == 0) {

                                                    // Piece 11 writes days 15 and 16 from fields 4 and
                                                    // 6.
                                                    Float value1 = Float.valueOf(array[4]);

                                                    AHEnergyMeterDayData energyMeterDayData1 = energyMeterMonthData.dayDataForDay(15);

                                                    if (energyMeterDayData1 != null) {

                                                        if (value1 >= 255) {

                                                            energyMeterDayData1.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData1.value = value1 / this.rateFromMode();
                                                        }
                                                    }

                                                    Float value2 = Float.valueOf(array[6]);

                                                    AHEnergyMeterDayData energyMeterDayData2 = energyMeterMonthData.dayDataForDay(16);

                                                    if (energyMeterDayData2 != null) {

                                                        if (value2 >= 255) {

                                                            energyMeterDayData2.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData2.value = value2 / this.rateFromMode();
                                                        }
                                                    }

                                                    this.setChanged();
                                                    this.notifyObservers(new AHObserverMessage(13, this));
                                                }
                                                else if (array[3].compareTo("12") == 0) {

                                                    // Piece 12 writes day 17 from field 5, since 3 × 12
                                                    // / 2 - 1 = 17.
                                                    Float value = Float.valueOf(array[5]);

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(17);

                                                    if (energyMeterDayData != null) {

                                                        if (value >= 255) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                                else if (array[3].compareTo("13") == 0) {

                                                    // Piece 13 writes days 18 and 19 from fields 4 and
                                                    // 6.
                                                    Float value1 = Float.valueOf(array[4]);

                                                    AHEnergyMeterDayData energyMeterDayData1 = energyMeterMonthData.dayDataForDay(18);

                                                    if (energyMeterDayData1 != null) {

                                                        if (value1 >= 255) {

                                                            energyMeterDayData1.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData1.value = value1 / this.rateFromMode();
                                                        }
                                                    }

                                                    Float value2 = Float.valueOf(array[6]);

                                                    AHEnergyMeterDayData energyMeterDayData2 = energyMeterMonthData.dayDataForDay(19);

                                                    if (energyMeterDayData2 != null) {

                                                        if (value2 >= 255) {

                                                            energyMeterDayData2.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData2.value = value2 / this.rateFromMode();
                                                        }
                                                    }

                                                    this.setChanged();
                                                    this.notifyObservers(new AHObserverMessage(13, this));
                                                }
                                                else if (array[3].compareTo("14") == 0) {

                                                    // Piece 14 writes day 20 from field 5.
                                                    Float value = Float.valueOf(array[5]);

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(20);

                                                    if (energyMeterDayData != null) {

                                                        if (value >= 255) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                                else if (array[3].compareTo("15") == 0) {

                                                    // Piece 15 writes days 21 and 22 from fields 4 and
                                                    // 6, since 3 × (15 - 1) / 2 = 21.
                                                    Float value1 = Float.valueOf(array[4]);

                                                    AHEnergyMeterDayData energyMeterDayData1 = energyMeterMonthData.dayDataForDay(21);

                                                    if (energyMeterDayData1 != null) {

                                                        if (value1 >= 255) {

                                                            energyMeterDayData1.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData1.value = value1 / this.rateFromMode();
                                                        }
                                                    }

                                                    Float value2 = Float.valueOf(array[6]);

                                                    AHEnergyMeterDayData energyMeterDayData2 = energyMeterMonthData.dayDataForDay(22);

                                                    if (energyMeterDayData2 != null) {

                                                        if (value2 >= 255) {

                                                            energyMeterDayData2.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData2.value = value2 / this.rateFromMode();
                                                        }
                                                    }

                                                    this.setChanged();
                                                    this.notifyObservers(new AHObserverMessage(13, this));
                                                }
                                                else if (array[3].compareTo("16") == 0) {

                                                    // Piece 16 writes day 23 from field 5.
                                                    Float value = Float.valueOf(array[5]);

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(23);

                                                    if (energyMeterDayData != null) {

                                                        if (value >= 255) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                                else if (array[3].compareTo("17") == 0) {

                                                    // Piece 17 writes days 24 and 25 from fields 4 and
                                                    // 6.
                                                    Float value1 = Float.valueOf(array[4]);

                                                    AHEnergyMeterDayData energyMeterDayData1 = energyMeterMonthData.dayDataForDay(24);

                                                    if (energyMeterDayData1 != null) {

                                                        if (value1 >= 255) {

                                                            energyMeterDayData1.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData1.value = value1 / this.rateFromMode();
                                                        }
                                                    }

                                                    Float value2 = Float.valueOf(array[6]);

                                                    AHEnergyMeterDayData energyMeterDayData2 = energyMeterMonthData.dayDataForDay(25);

                                                    if (energyMeterDayData2 != null) {

                                                        if (value2 >= 255) {

                                                            energyMeterDayData2.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData2.value = value2 / this.rateFromMode();
                                                        }
                                                    }

                                                    this.setChanged();
                                                    this.notifyObservers(new AHObserverMessage(13, this));
                                                }
                                                else if (array[3].compareTo("18") == 0) {

                                                    // Piece 18 writes day 26 from field 5.
                                                    Float value = Float.valueOf(array[5]);

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(26);

                                                    if (energyMeterDayData != null) {

                                                        if (value >= 255) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                                else if (array[3].compareTo("19") == 0) {

                                                    // Piece 19 writes days 27 and 28 from fields 4 and
                                                    // 6.
                                                    Float value1 = Float.valueOf(array[4]);

                                                    AHEnergyMeterDayData energyMeterDayData1 = energyMeterMonthData.dayDataForDay(27);

                                                    if (energyMeterDayData1 != null) {

                                                        if (value1 >= 255) {

                                                            energyMeterDayData1.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData1.value = value1 / this.rateFromMode();
                                                        }
                                                    }

                                                    Float value2 = Float.valueOf(array[6]);

                                                    AHEnergyMeterDayData energyMeterDayData2 = energyMeterMonthData.dayDataForDay(28);

                                                    if (energyMeterDayData2 != null) {

                                                        if (value2 >= 255) {

                                                            energyMeterDayData2.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData2.value = value2 / this.rateFromMode();
                                                        }
                                                    }

                                                    this.setChanged();
                                                    this.notifyObservers(new AHObserverMessage(13, this));
                                                }
                                                else if (array[3].compareTo("20") == 0) {

                                                    // Piece 20 writes day 29 from field 5, whatever the
                                                    // length of the month, because no day here is
                                                    // checked against the calendar.
                                                    Float value = Float.valueOf(array[5]);

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(29);

                                                    if (energyMeterDayData != null) {

                                                        if (value >= 255) {

                                                            energyMeterDayData.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData.value = value / this.rateFromMode();
                                                        }

                                                        this.setChanged();
                                                        this.notifyObservers(new AHObserverMessage(13, this));
                                                    }
                                                }
                                                else if (array[3].compareTo("21") == 0) {

                                                    // Piece 21 is the last: days 30 and 31 from fields 4
                                                    // and 6, written for any month. Piece numbers above
                                                    // 21 match no branch and are dropped without
                                                    // notifying.
                                                    Float value1 = Float.valueOf(array[4]);

                                                    AHEnergyMeterDayData energyMeterDayData1 = energyMeterMonthData.dayDataForDay(30);

                                                    if (energyMeterDayData1 != null) {

                                                        if (value1 >= 255) {

                                                            energyMeterDayData1.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData1.value = value1 / this.rateFromMode();
                                                        }
                                                    }

                                                    Float value2 = Float.valueOf(array[6]);

                                                    AHEnergyMeterDayData energyMeterDayData2 = energyMeterMonthData.dayDataForDay(31);

                                                    if (energyMeterDayData2 != null) {

                                                        if (value2 >= 255) {

                                                            energyMeterDayData2.value = null;
                                                        }
                                                        else {

                                                            energyMeterDayData2.value = value2 / this.rateFromMode();
                                                        }
                                                    }

                                                    // With this notification every piece from 1 to 21
                                                    // has produced exactly one notification, apart from
                                                    // single-day pieces whose day lookup returned null.
                                                    this.setChanged();
                                                    this.notifyObservers(new AHObserverMessage(13, this));
                                                }
                                            }
                                        }
                                    }
                                }
                                else if (array2.length == 3) {

                                    // Hours layout: what-field 56#month#day names the day, and
                                    // field 3 is a piece from 1 to 9 covering hours 1 to 24. Piece
                                    // 1 holds hour 1 in field 5. Pieces 2 to 8 hold three hours in
                                    // fields 4, 5 and 6. Piece 9 holds hours 23 and 24 in fields 4
                                    // and 5.
                                    if (array2[0].compareTo("56") == 0) {

                                        Integer month3 = Integer.valueOf(array2[1]);

                                        if (month3 >= 0 && month3 <= 12) {

                                            // Days 0 to 31 pass. Month and day are placed through
                                            // the gateway-relative lookup, so nothing is stored
                                            // before gatewayDate is known.
                                            Integer day = Integer.valueOf(array2[2]);

                                            if (day >= 0 && day <= 31) {

                                                AHEnergyMeterMonthData energyMeterMonthData = this.monthDataForMonth(month3);

                                                if (energyMeterMonthData != null) {

                                                    AHEnergyMeterDayData energyMeterDayData = energyMeterMonthData.dayDataForDay(day);

                                                    if (energyMeterDayData != null) {

                                                        // Fields 4 and 5 are parsed before the piece is
                                                        // known, so a bad number in either throws before any
                                                        // hour is written, even for piece 1, which never
                                                        // uses field 4.
                                                        Float value1 = Float.valueOf(array[4]);
                                                        Float value2 = Float.valueOf(array[5]);

                                                        // Piece 1 writes hour 1 from field 5, and is the
                                                        // only piece that a six-field body can carry.
                                                        if (array[3].compareTo("1") == 0) {

                                                            // The hour entry is checked for null, and
                                                            // notification happens only when it exists.
                                                            AHEnergyMeterHourData energyMeterHourData = energyMeterDayData.hourDataForHour(1);

                                                            if (energyMeterHourData != null) {

                                                                if (value2 >= 255) {

                                                                    energyMeterHourData.value = null;
                                                                }
                                                                else {

                                                                    energyMeterHourData.value = value2 / this.rateFromMode();
                                                                }

                                                                this.setChanged();
                                                                this.notifyObservers(new AHObserverMessage(13, this));
                                                            }
                                                        }
                                                        else if (array.length >= 7) {

                                                            // Every other piece needs seven fields, so a
                                                            // six-field body with piece 2 to 9 is ignored. Field
                                                            // 6 is parsed here even for piece 9, which does not
                                                            // store it.
                                                            Float value3 = Float.valueOf(array[6]);

                                                            // Piece 2 writes hours 2, 3 and 4 from fields 4, 5
                                                            // and 6. A piece n from 2 to 9 starts at hour 3n -
                                                            // 4.
                                                            if (array[3].compareTo("2") == 0) {

                                                                AHEnergyMeterHourData energyMeterHourData1 = energyMeterDayData.hourDataForHour(2);

                                                                if (energyMeterHourData1 != null) {

                                                                    if (value1 >= 255) {

                                                                        energyMeterHourData1.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData1.value = value1 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData2 = energyMeterDayData.hourDataForHour(3);

                                                                if (energyMeterHourData2 != null) {

                                                                    if (value2 >= 255) {

                                                                        energyMeterHourData2.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData2.value = value2 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData3 = energyMeterDayData.hourDataForHour(4);

                                                                if (energyMeterHourData3 != null) {

                                                                    if (value3 >= 255) {

                                                                        energyMeterHourData3.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData3.value = value3 / this.rateFromMode();
                                                                    }
                                                                }

                                                                // One notification covers all three hours, and it is
                                                                // sent even if every hour lookup returned null.
                                                                this.setChanged();
                                                                this.notifyObservers(new AHObserverMessage(13, this));
                                                            }
                                                            else if (array[3].compareTo("3") == 0) {

                                                                // Piece 3 writes hours 5, 6 and 7, since 3 × 3 - 4 =
                                                                // 5.
                                                                AHEnergyMeterHourData energyMeterHourData1 = energyMeterDayData.hourDataForHour(5);

                                                                if (energyMeterHourData1 != null) {

                                                                    if (value1 >= 255) {

                                                                        energyMeterHourData1.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData1.value = value1 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData2 = energyMeterDayData.hourDataForHour(6);

                                                                if (energyMeterHourData2 != null) {

                                                                    if (value2 >= 255) {

                                                                        energyMeterHourData2.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData2.value = value2 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData3 = energyMeterDayData.hourDataForHour(7);

                                                                if (energyMeterHourData3 != null) {

                                                                    if (value3 >= 255) {

                                                                        energyMeterHourData3.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData3.value = value3 / this.rateFromMode();
                                                                    }
                                                                }

                                                                this.setChanged();
                                                                this.notifyObservers(new AHObserverMessage(13, this));
                                                            }
                                                            else if (array[3].compareTo("4") == 0) {

                                                                // Piece 4 writes hours 8, 9 and 10 from fields 4, 5
                                                                // and 6.
                                                                AHEnergyMeterHourData energyMeterHourData1 = energyMeterDayData.hourDataForHour(8);

                                                                if (energyMeterHourData1 != null) {

                                                                    if (value1 >= 255) {

                                                                        energyMeterHourData1.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData1.value = value1 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData2 = energyMeterDayData.hourDataForHour(9);

                                                                if (energyMeterHourData2 != null) {

                                                                    if (value2 >= 255) {

                                                                        energyMeterHourData2.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData2.value = value2 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData3 = energyMeterDayData.hourDataForHour(10);

                                                                if (energyMeterHourData3 != null) {

                                                                    if (value3 >= 255) {

                                                                        energyMeterHourData3.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData3.value = value3 / this.rateFromMode();
                                                                    }
                                                                }

                                                                this.setChanged();
                                                                this.notifyObservers(new AHObserverMessage(13, this));
                                                            }
                                                            else if (array[3].compareTo("5") == 0) {

                                                                // Piece 5 writes hours 11, 12 and 13. In water mode
                                                                // a raw 40 stores 40.0, because the divisor is 1.
                                                                AHEnergyMeterHourData energyMeterHourData1 = energyMeterDayData.hourDataForHour(11);

                                                                if (energyMeterHourData1 != null) {

                                                                    if (value1 >= 255) {

                                                                        energyMeterHourData1.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData1.value = value1 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData2 = energyMeterDayData.hourDataForHour(12);

                                                                if (energyMeterHourData2 != null) {

                                                                    if (value2 >= 255) {

                                                                        energyMeterHourData2.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData2.value = value2 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData3 = energyMeterDayData.hourDataForHour(13);

                                                                if (energyMeterHourData3 != null) {

                                                                    if (value3 >= 255) {

                                                                        energyMeterHourData3.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData3.value = value3 / this.rateFromMode();
                                                                    }
                                                                }

                                                                this.setChanged();
                                                                this.notifyObservers(new AHObserverMessage(13, this));
                                                            }
                                                            else if (array[3].compareTo("6") == 0) {

                                                                // Piece 6 writes hours 14, 15 and 16, since 3 × 6 -
                                                                // 4 = 14.
                                                                AHEnergyMeterHourData energyMeterHourData1 = energyMeterDayData.hourDataForHour(14);

                                                                if (energyMeterHourData1 != null) {

                                                                    if (value1 >= 255) {

                                                                        energyMeterHourData1.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData1.value = value1 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData2 = energyMeterDayData.hourDataForHour(15);

                                                                if (energyMeterHourData2 != null) {

                                                                    if (value2 >= 255) {

                                                                        energyMeterHourData2.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData2.value = value2 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData3 = energyMeterDayData.hourDataForHour(16);

                                                                if (energyMeterHourData3 != null) {

                                                                    if (value3 >= 255) {

                                                                        energyMeterHourData3.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData3.value = value3 / this.rateFromMode();
                                                                    }
                                                                }

                                                                this.setChanged();
                                                                this.notifyObservers(new AHObserverMessage(13, this));
                                                            }
                                                            else if (array[3].compareTo("7") == 0) {

                                                                // Piece 7 writes hours 17, 18 and 19 from fields 4,
                                                                // 5 and 6.
                                                                AHEnergyMeterHourData energyMeterHourData1 = energyMeterDayData.hourDataForHour(17);

                                                                if (energyMeterHourData1 != null) {

                                                                    if (value1 >= 255) {

                                                                        energyMeterHourData1.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData1.value = value1 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData2 = energyMeterDayData.hourDataForHour(18);

                                                                if (energyMeterHourData2 != null) {

                                                                    if (value2 >= 255) {

                                                                        energyMeterHourData2.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData2.value = value2 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData3 = energyMeterDayData.hourDataForHour(19);

                                                                if (energyMeterHourData3 != null) {

                                                                    if (value3 >= 255) {

                                                                        energyMeterHourData3.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData3.value = value3 / this.rateFromMode();
                                                                    }
                                                                }

                                                                this.setChanged();
                                                                this.notifyObservers(new AHObserverMessage(13, this));
                                                            }
                                                            else if (array[3].compareTo("8") == 0) {

                                                                // Piece 8 writes hours 20, 21 and 22, the last
                                                                // three-hour piece.
                                                                AHEnergyMeterHourData energyMeterHourData1 = energyMeterDayData.hourDataForHour(20);

                                                                if (energyMeterHourData1 != null) {

                                                                    if (value1 >= 255) {

                                                                        energyMeterHourData1.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData1.value = value1 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData2 = energyMeterDayData.hourDataForHour(21);

                                                                if (energyMeterHourData2 != null) {

                                                                    if (value2 >= 255) {

                                                                        energyMeterHourData2.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData2.value = value2 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData3 = energyMeterDayData.hourDataForHour(22);

                                                                if (energyMeterHourData3 != null) {

                                                                    if (value3 >= 255) {

                                                                        energyMeterHourData3.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData3.value = value3 / this.rateFromMode();
                                                                    }
                                                                }

                                                                this.setChanged();
                                                                this.notifyObservers(new AHObserverMessage(13, this));
                                                            }
                                                            else if (array[3].compareTo("9") == 0) {

                                                                // Piece 9 writes hours 23 and 24 from fields 4 and
                                                                // 5. Hours in this layout run from 1 to 24, and hour
                                                                // 0 is never written. Piece numbers above 9 match
                                                                // nothing and are dropped.
                                                                AHEnergyMeterHourData energyMeterHourData1 = energyMeterDayData.hourDataForHour(23);

                                                                if (energyMeterHourData1 != null) {

                                                                    if (value1 >= 255) {

                                                                        energyMeterHourData1.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData1.value = value1 / this.rateFromMode();
                                                                    }
                                                                }

                                                                AHEnergyMeterHourData energyMeterHourData2 = energyMeterDayData.hourDataForHour(24);

                                                                if (energyMeterHourData2 != null) {

                                                                    if (value2 >= 255) {

                                                                        energyMeterHourData2.value = null;
                                                                    }
                                                                    else {

                                                                        energyMeterHourData2.value = value2 / this.rateFromMode();
                                                                    }
                                                                }

                                                                this.setChanged();
                                                                // With this notification each piece from 2 to 9 has
                                                                // produced exactly one notification.
                                                                this.notifyObservers(new AHObserverMessage(13, this));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true for every mode and in every state of this object.
     */
    @Override
    protected boolean needMonitor() {

        return true;
    }

    /**
     * Returns false for every mode, whatever gatewayDate holds.
     */
    @Override
    public boolean needGatewayType() {

        return false;
    }

    /**
     * Same frame as the second one from prepareMessagesToSend, but with a final field of 0 instead
     * of 255. For address "12" in gas mode it reads "*#18*512*#1200#2*0##".
     */
    @Override
    protected String getLastMessageBeforeDisconnect() {

        return String.format("*#18*%s*#1200#%d*0##", this.realAddress, this.typeFromMode());
    }
}
