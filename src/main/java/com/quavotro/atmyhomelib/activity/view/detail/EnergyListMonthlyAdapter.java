/*
 * Lists one row per day of the month held in the inherited calendar, with each day's energy
 * reading shown as a weekday-and-day label, a formatted value and a unit. The row count follows
 * the month's real length, and getItem maps a position to a one-based day. getView moves the
 * shared calendar's day field to the row's day so the date formatter prints that date, which means
 * rendering a row changes the calendar's day.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHEnergyMeterDayData;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionEnergy;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EnergyListMonthlyAdapter extends BaseEnergyListAdapter {
	// Constructor
		public EnergyListMonthlyAdapter(Context mContext, AHOpenWebNetConnectionEnergy device, String unitMeasureName) {
			super(mContext, device, unitMeasureName);
			// Replaces the inherited date formatter with one giving the full weekday name and day
			// number, such as "Monday, 5".
			dateFormatter = new SimpleDateFormat("EEEE, d");
		}
		
		// CREATING THE LIST VIEW MANAGEMENT
		
		@Override
		public int getCount() {
			// Follows the calendar's month length, for example 30 for April or 29 for a leap-year
			// February.
			return this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Object getItem(int position) {
			// Only the calendar's month and year are read here, so the day that getView writes
			// into the calendar does not change which month is fetched.
			return this.meterDevice.dayDataForDay(position + 1, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EnergyDetailHolder holder;
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.energy_detail_list_item_layout, parent, false);
				// configure view holder
				holder = new EnergyDetailHolder();

				holder.unit = (TextView) rowView.findViewById(R.id.unit);
				holder.value = (TextView) rowView.findViewById(R.id.value);
				holder.measure = (TextView) rowView.findViewById(R.id.measure);

				rowView.setTag(holder);
			} else {
				holder = (EnergyDetailHolder) rowView.getTag();
			}

			if(getItem(position) instanceof AHEnergyMeterDayData) {
				AHEnergyMeterDayData dayData = (AHEnergyMeterDayData) getItem(position);
				// Moves the shared calendar to the row's day so that calendar.getTime() formats as
				// that date: position 4 becomes day 5.
				this.calendar.set(Calendar.DAY_OF_MONTH,  position+1);
				holder.unit.setText(dateFormatter.format(calendar.getTime()));
				// A missing value is shown as zero rather than left blank.
				if(dayData.value != null) {
					holder.value.setText(valueFormatter.format(dayData.value));
				} else {
					holder.value.setText(valueFormatter.format(0f));
				}
				holder.measure.setText(this.unitMeasureName);
			}
			
			return rowView;
		}
}
