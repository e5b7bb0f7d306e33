/*
 * Lists one row per month of the calendar's year, with that month's energy reading shown as a full
 * month name, a formatted value and a unit. getItem maps a position to a one-based month. getView
 * points the inherited calendar at the first day of the row's month before formatting its name, so
 * rendering a row changes the shared calendar's month and day.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHEnergyMeterMonthData;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionEnergy;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EnergyListYearlyAdapter extends BaseEnergyListAdapter {
	// Constructor
		public EnergyListYearlyAdapter(Context mContext, AHOpenWebNetConnectionEnergy device, String unitMeasureName) {
			super(mContext, device, unitMeasureName);
			// Month rows are labelled with the full month name.
			dateFormatter = new SimpleDateFormat("MMMM");
		}
		
		// CREATING THE LIST VIEW MANAGEMENT
		
		@Override
		public int getCount() {
			// Always twelve rows, one per calendar month.
			return 12;
		}

		@Override
		public Object getItem(int position) {
			// Months are passed one-based: position 0 asks for month 1 of the calendar's year.
			return this.meterDevice.monthDataForMonth(position + 1, calendar.get(Calendar.YEAR));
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

			if(getItem(position) instanceof AHEnergyMeterMonthData) {
				AHEnergyMeterMonthData monthData = (AHEnergyMeterMonthData) getItem(position);
				// The day is reset to 1 before the month is changed; otherwise a calendar on the
				// 31st moved to a 30-day month or to February would roll into the next month and
				// print the wrong name.
				this.calendar.set(Calendar.DAY_OF_MONTH, 1);
				// Calendar.MONTH is zero-based, so the position is used as it stands.
				this.calendar.set(Calendar.MONTH,  position);
				holder.unit.setText(dateFormatter.format(calendar.getTime()));
				// A missing value is shown as zero rather than left blank.
				if(monthData.value != null) {
					holder.value.setText(valueFormatter.format(monthData.value));
				} else {
					holder.value.setText(valueFormatter.format(0f));
				}
				holder.measure.setText(this.unitMeasureName);	
			}
			
			return rowView;
		}
}
