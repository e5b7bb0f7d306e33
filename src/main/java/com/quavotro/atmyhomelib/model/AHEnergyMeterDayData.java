package com.quavotro.atmyhomelib.model;

import java.util.ArrayList;
import java.util.List;

public class AHEnergyMeterDayData {

    public Integer year;
    public Integer month;
    public Integer day;
    public Float value;
    public List<AHEnergyMeterHourData> hours;

    public AHEnergyMeterDayData() {
        hours = new ArrayList<AHEnergyMeterHourData>();
    }

    /**
     * Returns the entry for the given hour, appending a new one stamped with this day, month and
     * year when none exists, so repeated calls for one hour return the same entry.
     */
    public AHEnergyMeterHourData hourDataForHour(Integer hour) {
        AHEnergyMeterHourData hourData = null;
        for (AHEnergyMeterHourData h:hours) {
            if (h.hour.compareTo(hour)==0) {
                hourData = h;
                break;
            }
        }
        if (hourData == null) {
            hourData = new AHEnergyMeterHourData();
            hourData.year = year;
            hourData.month = month;
            hourData.day = day;
            hourData.hour = hour;
            hours.add(hourData);
        }
        return hourData;
    }

}
