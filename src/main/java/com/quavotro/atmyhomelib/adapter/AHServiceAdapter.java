package com.quavotro.atmyhomelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;

import javax.jmdns.ServiceInfo;

/**
 * A custom array adpater for showing a list of ServiceInfo objects; display provide only names.
 *
 */
public class AHServiceAdapter extends ArrayAdapter<ServiceInfo> {
	
	private LayoutInflater mInflater;
	
	/**
	 * Default constructor.
	 * @param context Application context.
	 * @param textViewResourceId Resoure id of text view.
	 */
	public AHServiceAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Return single view containing item data given its list position.
	 * @param convertView Convert view to bind fields at runtime.
	 */
	 public View getView(int position, View convertView, ViewGroup parent) {
	        ServiceInfo value = (ServiceInfo) getItem(position);
	        if (convertView == null) {
	            // The cast assumes the root of this layout is a TextView. It is inflated without a
	            // parent.
	            convertView = (TextView)mInflater.inflate(R.layout.simple_list_item_1, null);
	        }
	        // A null item leaves a recycled view showing the name it had before.
	        if (value != null) ((TextView) convertView).setText(value.getName());
	                
	        return convertView;
	    }
}
