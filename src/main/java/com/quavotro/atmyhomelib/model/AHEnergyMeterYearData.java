/*
 * Holds one year of energy-meter readings as a list of month entries. monthDataForMonth returns
 * the first entry whose month matches, or appends a new one stamped with this object's year.
 * total() sums the month values.
 */
package com.quavotro.atmyhomelib.model;

import java.util.ArrayList;
import java.util.List;

public class AHEnergyMeterYearData {

    public Integer year;
    public Float value;
    public Float total;
    public List<AHEnergyMeterMonthData> months;

    public AHEnergyMeterYearData() {
        months = new ArrayList<AHEnergyMeterMonthData>();
    }

    public AHEnergyMeterMonthData monthDataForMonth(Integer month) {
        AHEnergyMeterMonthData monthData = null;
        for (AHEnergyMeterMonthData m:months) {
            // The stored month and the argument must both be non-null, or compareTo throws
            // NullPointerException.
            if (m.month.compareTo(month)==0) {
                monthData = m;
                break;
            }
        }
        if (monthData == null) {
            monthData = new AHEnergyMeterMonthData();
            monthData.year = year;
            monthData.month = month;
            months.add(monthData);
        }
        return monthData;
    }

    public Float total() {
        Float res = null;
        // An empty month list gives null rather than 0, while months whose values are all null
        // give 0.
        if (months!=null && !months.isEmpty()) {
            res = 0f;
            for (AHEnergyMeterMonthData md:months) {
                res += (md.value!=null)?md.value:0f;
            }
        }
        return res;
    }

}
