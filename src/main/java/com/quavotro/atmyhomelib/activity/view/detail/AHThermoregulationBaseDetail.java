/*
 * Shared view setup for the thermoregulation detail screens. onCreateView lets the superclass
 * build its view, then inflates the thermoregulation layout into basicContentLayout and looks up
 * the knob labels, scroll containers, temperature, title and description views by id. It also
 * prepares the number and time formatters and a default set temperature. Subclasses call
 * super.onCreateView first and then read these fields. update and setImageDetail do nothing here,
 * so a subclass that needs live data or an image must override them.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHObjectEntity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Observable;

public abstract class AHThermoregulationBaseDetail<T extends AHObjectEntity> extends AHAbstractBaseDetail<T> {

	// View components
	protected LinearLayout tempMainLayout;

	protected LinearLayout detailLayout;
	protected TextView modeDescriptionText;
	protected TextView dateDescriptionText;
	protected TextView setPointTemperatureText;
	protected TextView setTemperatureText;
	
    /**
     * Not assigned here; the subclasses look it up in onActivityCreated.
     */
    protected View disabledView;
    protected FrameLayout section;
    
    protected LinearLayout knobLayout;
    
    // Labels
    protected TextView minus3, minus2, minus1, zero, plus1, plus2, plus3;
    protected TextView titleLabel;
    
	// Formatters and number
    protected DecimalFormat temperatureFormatter;
    protected SimpleDateFormat timeFormatter;
    protected SimpleDateFormat dateFormatter;
    protected Double setTemperature;
    
    // Status
    protected ImageView statusImage;
	
	// Scroll Contents
    protected ScrollView scrollContent;
	protected ScrollView scrollContent2;
	protected ScrollView scrollContent3;
	protected ScrollView scrollContent4;
	protected ScrollView scrollContent5;
	
	protected ImageView mImageDetail;
	
	protected TextView temperatureView;

	protected TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
        View v = super.onCreateView(inflater,container,savedInstanceState);
       
        // The third argument true attaches the inflated children to basicContentLayout right away,
        // which the id lookups through v below rely on.
        inflater.inflate(R.layout.thermo_base_layout, basicContentLayout, true);   
        
        detailLayout = (LinearLayout) v.findViewById(R.id.detailLayout);
        scrollContent = (ScrollView) v.findViewById(R.id.scrollContent);
     	scrollContent2 = (ScrollView) v.findViewById(R.id.scrollContent2);
     	scrollContent3 = (ScrollView) v.findViewById(R.id.scrollContent3);
     	scrollContent4 = (ScrollView) v.findViewById(R.id.scrollContent4);
     	scrollContent5 = (ScrollView) v.findViewById(R.id.scrollContent5);
     	
     	knobLayout = (LinearLayout) v.findViewById(R.id.knobLayout);
     	tempMainLayout = (LinearLayout) v.findViewById(R.id.tempMainLayout);
     	
     	minus3 = (TextView) v.findViewById(R.id.minus3);
        minus2 = (TextView) v.findViewById(R.id.minus2);
        minus1 = (TextView) v.findViewById(R.id.minus1);
        zero = (TextView) v.findViewById(R.id.zero);
        plus1 = (TextView) v.findViewById(R.id.plus1);
        plus2 = (TextView) v.findViewById(R.id.plus2);
        plus3 = (TextView) v.findViewById(R.id.plus3);
        
        temperatureView = (TextView) v.findViewById(R.id.tempText); 
        titleView = (TextView) v.findViewById(R.id.titleView);
        
        setPointTemperatureText = (TextView) v.findViewById(R.id.setTempText);
        modeDescriptionText = (TextView) v.findViewById(R.id.modeDescriptionText);
        dateDescriptionText = (TextView) v.findViewById(R.id.dateDescriptionText);
        
        mImageDetail = (ImageView)v.findViewById(R.id.imageDetail);

        // The symbols start from the default locale, and only the decimal separator is forced to a
        // comma.
        DecimalFormatSymbols ds = new DecimalFormatSymbols();
        ds.setDecimalSeparator(',');
        // The pattern always writes one fraction digit plus a literal degree sign. With the
        // default half-even rounding, 21.46 gives "21,5°" and 20 gives "20,0°".
        temperatureFormatter = new DecimalFormat("0.0°", ds);
        // This forces a plain hyphen whatever the locale's minus sign, so -3 gives "-3,0°".
        temperatureFormatter.setNegativePrefix("-");
        
        // Starting set temperature, used until a subclass stores a device value.
        setTemperature =  new Double(21.0);
        
        // 24-hour clock: a time of 14:05 prints "14:05", not "2:05".
        timeFormatter = new SimpleDateFormat("HH:mm");
        
        return v;
    }

    /**
     * A no-op observer hook; the probe subclasses override it to react to connection messages.
     */
    @Override
    public void update(Observable observable, Object data) {
    }
    
    @Override
    protected void setImageDetail(){
	}

}
