/*
 * Base for list adapters that show energy values from a meter connection. It holds the context,
 * the connection, a calendar for the selected date, the unit name and a two-decimal value
 * formatter. setCurrentDate moves the calendar and asks the list to redraw. Subclasses supply the
 * count, the items and the row views.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionEnergy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseEnergyListAdapter extends BaseAdapter 
{
	protected final Context context;
	protected final AHOpenWebNetConnectionEnergy meterDevice;
	protected DecimalFormat valueFormatter;
	protected final Calendar calendar;
	protected String unitMeasureName;
	protected SimpleDateFormat dateFormatter;
	
	public BaseEnergyListAdapter(Context context, AHOpenWebNetConnectionEnergy meterDevice,String unitMeasureName) 
	{
		this.context = context;
		this.meterDevice = meterDevice;
		this.calendar = Calendar.getInstance();
		
		// This is the default locale's number format with exactly two fraction digits, so 3.5
		// prints as "3.50" or "3,50" depending on the locale.
		valueFormatter = (DecimalFormat) DecimalFormat.getInstance();
		valueFormatter.setMinimumFractionDigits(2);
	    valueFormatter.setMaximumFractionDigits(2);
	    
		this.unitMeasureName = unitMeasureName;
	}
	
	/**
	 * The calendar is changed in place, and notifyDataSetChanged makes the attached list rebind
	 * its rows for the new date.
	 */
	public void setCurrentDate(Date currentDate) 
	{
		this.calendar.setTime(currentDate);
		this.notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		// Each row's id is simply its position.
		return position;
	}
	
	/**
	 * Caches the three text views of a row so they are not looked up again on every bind.
	 */
	static class EnergyDetailHolder {
		TextView value;
		TextView measure;
		TextView unit;
	}
}
