/*
 * An energy meter's value for one hour, which AHEnergyMeterDayData.hourDataForHour creates and
 * finds by hour.
 */
package com.quavotro.atmyhomelib.model;

public class AHEnergyMeterHourData {

    public Integer year;
    public Integer month;
    public Integer day;
    public Integer hour;
    public Float value;

}
