package com.quavotro.atmyhomelib.model;

import java.util.ArrayList;
import java.util.List;

public class AHEnergyMeterMonthData {

    public Integer year;
    public Integer month;
    public Float value;
    public List<AHEnergyMeterDayData> days;

    public AHEnergyMeterMonthData() {
        days = new ArrayList<AHEnergyMeterDayData>();
    }

    /**
     * Returns the entry for the given day, appending a new one stamped with this month and year
     * when none exists, so repeated calls for one day return the same entry.
     */
    public AHEnergyMeterDayData dayDataForDay(Integer day) {
        AHEnergyMeterDayData dayData = null;
        for (AHEnergyMeterDayData d:days) {
            if (d.day.compareTo(day)==0) {
                dayData = d;
                break;
            }
        }
        if (dayData == null) {
            dayData = new AHEnergyMeterDayData();
            dayData.year = year;
            dayData.month = month;
            dayData.day = day;
            days.add(dayData);
        }
        return dayData;
    }

}
