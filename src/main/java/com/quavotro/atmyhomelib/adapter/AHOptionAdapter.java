/*
 * Shows option strings as one-line rows and picks a left icon by comparing each option's text with
 * the localized labels for sharing configurations, importing a configuration and deleting a saved
 * password. ArrayAdapter holds the items, and this class only overrides how a row is rendered.
 */
package com.quavotro.atmyhomelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;

public class AHOptionAdapter extends ArrayAdapter<String> {
	
	/** Remember our context so we can use it when constructing views. */
	private Context context;

	private LayoutInflater mInflater;

	public AHOptionAdapter(Context context, int textViewResourceId) {
		
		super(context, textViewResourceId);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String value = getItem(position);

		if (convertView == null) {
			// Uses this library's own one-line layout, whose root must be a TextView for the casts
			// below.
			convertView = mInflater.inflate(R.layout.simple_list_item_1,null);
		}

		((TextView) convertView).setText ( value );
		((TextView) convertView).setCompoundDrawablePadding(10);
		// Matching is on the displayed text, so an option gets an icon only when its string equals
		// the current locale's label exactly; any other option has its drawables cleared so a
		// recycled row loses its old icon.
		if(value.compareTo(context.getString(R.string.ShareConfigurations))==0)
			((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.appshare_small), null, null, null);
		else if(value.compareTo(context.getString(R.string.ImportConfiguration))==0)
			((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.appdown_small), null, null, null);
		else if(value.compareTo(context.getString(R.string.DeleteSavedPassword))==0)
			((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.apptelec_small), null, null, null);
		else
			((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		
		return convertView;

	}

}
