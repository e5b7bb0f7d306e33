/*
 * Feeds status frames straight into an AHOpenWebNetConnectionEnergy subclass and checks what it
 * stores: the live reading for each meter mode, the hourly, daily and monthly totals, and which
 * periods may be requested. Frames go in through Meter.feed in the order given. In the tests that
 * need it, the gateway date frame DATE comes first, because the year of a period whose frame
 * carries no year, and the request windows, are judged from that date. The second test also hands
 * the fed meter to the daily, monthly and yearly list adapters and reads their rows back through
 * row(), so stored totals are checked as the user sees them.
 */
package com.quavotro.atmyhomelib.energy;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.view.detail.EnergyListDailyAdapter;
import com.quavotro.atmyhomelib.activity.view.detail.EnergyListMonthlyAdapter;
import com.quavotro.atmyhomelib.activity.view.detail.EnergyListYearlyAdapter;
import com.quavotro.atmyhomelib.model.AHEntity.EnergyMeterMode;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionEnergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;

/** How a meter's frames become readings and period totals, and which periods may be asked for. */
@RunWith(RobolectricTestRunner.class)
public class EnergyRulesTest {

    /** A meter at address 12 ("512"), fed the frames its sessions pass on. */
    static class Meter extends AHOpenWebNetConnectionEnergy {
        /**
         * Address "12" is what makes the meter take frames for 512 and pass over those for 513, as
         * the first test checks.
         */
        Meter(EnergyMeterMode mode) {
            super("127.0.0.1", "12345", 1000, "12", mode);
        }

        /**
         * Hands each frame to analyzeReceivedStatus in the given order and returns the same meter,
         * so construction, feeding and the assertion chain in one expression.
         */
        Meter feed(String... frames) {
            for (String frame : frames) analyzeReceivedStatus(frame);
            return this;
        }
    }

    // the gateway's date: Friday 15 March 2024
    private static final String DATE = "*#13**1*05*15*03*2024##";

    @Test
    public void electricityTotalsAreKiloAndOtherMetersKeepTheirUnit() {
        // For electricity, totals are divided by a thousand but the live reading is not: 1200 in
        // the hour frame reads 1.2, 4500 in the day frame 4.5 and 77000 in the month frame 77. The
        // last frame is for 513, another address, so it leaves the 2500 reading alone.
        Meter e = new Meter(EnergyMeterMode.EnergyMeterModeElectricity).feed(DATE,
                "*#18*512*113*2500##", "*#18*512*511#3#15*7*1200##", "*#18*512*513#3*14*4500##",
                "*#18*512*52#23#11*77000##", "*#18*512*513#3*13*4294967295##", "*#18*513*113*9##");
        assertEquals(2500f, e.acquiredValue, 0); // the live reading stays in W
        // Arguments run hour, day, month, year, so this is hour 7 of the day named in the frame.
        assertEquals(1.2f, e.hourDataForHour(7, 15, 3, 2024).value, 1e-6);
        assertEquals(4.5f, e.dayDataForDay(14, 3, 2024).value, 1e-6);
        // The month frame names its year in two digits, 23 here, and the total is stored under the
        // full year.
        assertEquals(77f, e.monthDataForMonth(11, 2023).value, 1e-6);
        assertNull(e.dayDataForDay(13, 3, 2024).value); // the meter's "no value"

        // Gas keeps raw values, so 770 and 45 are stored as they came. The 113 frame that
        // electricity reads does not change the gas reading.
        Meter gas = new Meter(EnergyMeterMode.EnergyMeterModeGas).feed(DATE,
                "*#18*512*1130*31##", "*#18*512*113*7##", "*#18*512*52#24#2*770##", "*#18*512*513#3*14*45##");
        assertEquals(31f, gas.acquiredValue, 0); // an electricity reading is not a gas one
        assertEquals(770f, gas.monthDataForMonth(2, 2024).value, 0);
        assertEquals(45f, gas.dayDataForDay(14, 3, 2024).value, 0);

        // Heating/cooling passes over the 1134 frame, so its reading stays null until the 1132
        // frame arrives; hot water, like water, takes 1134.
        Meter heat = new Meter(EnergyMeterMode.EnergyMeterModeHeatingCooling).feed("*#18*512*1134*5##");
        assertNull(heat.acquiredValue);
        assertEquals(6f, heat.feed("*#18*512*1132*6##").acquiredValue, 0);
        assertEquals(8f, new Meter(EnergyMeterMode.EnergyMeterModeHotWater).feed("*#18*512*1134*8##").acquiredValue, 0);
    }

    @Test
    public void packedDaysAndHoursFillTheirPeriodsAndTheLists() {
        // Packed frames carry a month and day or hour slots but no year, so the year comes from
        // the gateway date. A month later than the gateway's month is taken as last year, which is
        // why day 1 of May is found in 2023 and not in 2024.
        Meter w = new Meter(EnergyMeterMode.EnergyMeterModeWater).feed(DATE,
                "*#18*512*510#5*1*0*3##",        // part 1: day 1; May comes after March, so 2023
                "*#18*512*510#3*3*4*0*300##",    // part 3: days 3 and 4, 255 and up is no value
                "*#18*512*510#3*21*30*0*31##",   // part 21: days 30 and 31
                "*#18*512*56#3#15*2*5*6*7##",    // part 2: hours 2, 3 and 4
                "*#18*512*56#3#15*9*23*24*0##",  // part 9: hours 23 and 24
                "*#18*512*52#23#5*120##");
        assertEquals(3f, w.dayDataForDay(1, 5, 2023).value, 0);
        assertNull(w.dayDataForDay(1, 5, 2024).value);
        assertEquals(31f, w.dayDataForDay(31, 3, 2024).value, 0);
        // Hour 24 is a valid slot, filled from part 9.
        assertEquals(24f, w.hourDataForHour(24, 15, 3, 2024).value, 0);

        // Month index 2 is March in GregorianCalendar, the gateway's month.
        Date march = new GregorianCalendar(2024, 2, 15).getTime();
        EnergyListMonthlyAdapter days = new EnergyListMonthlyAdapter(RuntimeEnvironment.getApplication(), w, "m3");
        days.setCurrentDate(march);
        // The monthly adapter lists one row per day of the chosen month, 31 for March. Row i shows
        // day i + 1 with its weekday.
        assertEquals(31, days.getCount());
        assertEquals("Sunday, 3 4.00 m3", row(days, 2));
        // Day 4 held a value of 255 or more, which is stored as no value, and its row shows 0.00.
        assertEquals("Monday, 4 0.00 m3", row(days, 3));
        assertEquals("Saturday, 30 30.00 m3", row(days, 29));

        EnergyListDailyAdapter hours = new EnergyListDailyAdapter(RuntimeEnvironment.getApplication(), w, "m3");
        hours.setCurrentDate(march);
        // Hour rows start at 1:00, so row i is hour i + 1. Hour 1 was never fed and reads 0.00,
        // and row 3 shows the 7 from part 2.
        assertEquals("1:00 0.00 m3", row(hours, 0));
        assertEquals("4:00 7.00 m3", row(hours, 3));
        assertEquals("23:00 23.00 m3", row(hours, 22));

        EnergyListYearlyAdapter months = new EnergyListYearlyAdapter(RuntimeEnvironment.getApplication(), w, "m3");
        // Yearly rows are the months of the current date's year, so May's 120 from the 23#5 month
        // frame sits in row 4.
        months.setCurrentDate(new GregorianCalendar(2023, 0, 1).getTime());
        assertEquals("May 120.00 m3", row(months, 4));
        // With the current date on day 31, row 1 must still be labelled February and not roll over
        // into the next month, as a day-31 calendar moved into February would.
        months.setCurrentDate(new GregorianCalendar(2023, 0, 31).getTime());
        assertTrue(row(months, 1).startsWith("February "));
    }

    @Test
    public void periodsThatMayBeAskedFollowTheGatewayDate() {
        Meter m = new Meter(EnergyMeterMode.EnergyMeterModeElectricity);
        assertFalse(m.canRequestDailyValuesForDate(day(2024, 3, 10))); // no gateway date yet
        assertFalse(m.canRequestYearlyValuesForDate(day(2024, 3, 10)));
        m.feed(DATE);
        // Daily requests run up to the gateway's day but not the next, and back into last year.
        // There, a day in the gateway's month is refused but one in the following month is
        // accepted. Monthly requests cover the months from the one after the gateway's month last
        // year through its month. Yearly requests cover the gateway's year and the four before it.
        assertTrue(m.canRequestDailyValuesForDate(day(2024, 3, 15)));
        assertTrue(m.canRequestDailyValuesForDate(day(2024, 2, 28)));
        assertTrue(m.canRequestDailyValuesForDate(day(2023, 4, 20)));
        assertFalse(m.canRequestDailyValuesForDate(day(2024, 3, 16)));
        assertTrue(m.canRequestDailyValuesForDate(day(2023, 12, 1)));
        assertFalse(m.canRequestDailyValuesForDate(day(2023, 3, 20)));
        assertTrue(m.canRequestMonthlyValuesForDate(day(2023, 4, 1)));
        assertTrue(m.canRequestMonthlyValuesForDate(day(2024, 3, 31)));
        assertFalse(m.canRequestMonthlyValuesForDate(day(2023, 3, 31)));
        assertFalse(m.canRequestMonthlyValuesForDate(day(2024, 4, 1)));
        assertTrue(m.canRequestYearlyValuesForDate(day(2020, 1, 1)));
        assertTrue(m.canRequestYearlyValuesForDate(day(2024, 12, 31)));
        assertFalse(m.canRequestYearlyValuesForDate(day(2019, 12, 31)));
        assertFalse(m.canRequestYearlyValuesForDate(day(2025, 1, 1)));
    }

    private static Date day(int year, int month, int day) {
        // Takes a month counted from 1 and passes month - 1, since GregorianCalendar counts months
        // from 0. The time of day is midnight.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    private static String row(BaseAdapter adapter, int position) {
        // Builds the row with no view to reuse and no parent, then joins its unit, value and
        // measure texts with single spaces, giving strings such as "May 120.00 m3".
        View r = adapter.getView(position, null, null);
        return ((TextView) r.findViewById(R.id.unit)).getText() + " " + ((TextView) r.findViewById(R.id.value)).getText()
                + " " + ((TextView) r.findViewById(R.id.measure)).getText();
    }
}
