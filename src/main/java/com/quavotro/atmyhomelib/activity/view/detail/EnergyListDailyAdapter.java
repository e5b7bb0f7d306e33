/*
 * Lists one row per hour of the day held in the inherited calendar, showing each hour's energy
 * reading from the meter device as an hour label, a formatted value and a unit in a recycled row
 * layout. getCount fixes the list at 24 rows, getItem turns a row position into a one-based hour
 * plus the calendar's day, month and year, and getView renders the record that lookup returns.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHEnergyMeterHourData;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionEnergy;

import java.util.Calendar;

public class EnergyListDailyAdapter extends BaseEnergyListAdapter {
	// Constructor
	public EnergyListDailyAdapter(Context mContext, AHOpenWebNetConnectionEnergy device, String unitMeasureName) {
		super(mContext, device, unitMeasureName);
	}
	
	// CREATING THE LIST VIEW MANAGEMENT
	
	@Override
	public int getCount() {
		// Always 24 rows, one per hour; the calendar's date has no effect on the count.
		return 24;
	}

	@Override
	public Object getItem(int position) {
		// Positions are zero-based but hours are one-based, and Calendar.MONTH is zero-based: with
		// the calendar on 5 March, position 0 asks for hour 1, day 5, month 3.
		return this.meterDevice.hourDataForHour(position+1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EnergyDetailHolder holder;
		View rowView = convertView;
		// The three text views are looked up only when a row is first inflated; recycled rows
		// reuse the holder stored in their tag.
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
		
		// When the lookup returns anything other than hour data, the row is returned without new
		// text.
		if(getItem(position) instanceof AHEnergyMeterHourData) {
			AHEnergyMeterHourData  hourData = (AHEnergyMeterHourData) getItem(position);
			// The label counts from 1, so the last row reads "24:00".
			holder.unit.setText(String.format("%d:00",position+1));
			// A missing value is shown as zero rather than left blank.
			if(hourData.value != null) {
				holder.value.setText(valueFormatter.format(hourData.value));
			} else {
				holder.value.setText(valueFormatter.format(0f));
			}
			holder.measure.setText(this.unitMeasureName);
		}
		
		return rowView;
	}
}
