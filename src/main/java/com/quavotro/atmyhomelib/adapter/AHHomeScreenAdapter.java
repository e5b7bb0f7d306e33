/*
 * Shows home screen entries as rows with a checkbox and an image, and lets callers remove, insert
 * or swap entries in the adapter's own copy of the given collection. Each row is a LinearLayout
 * built in code around an inflated layout. The row's checkbox carries its entry as a tag and
 * writes the checked state straight back to that entry's isChecked field. The image comes from the
 * entry's drawable resource or, when that is -1, from its drawable name through
 * getDrawableFromPreferences.
 */
package com.quavotro.atmyhomelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHHomeScreen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AHHomeScreenAdapter extends BaseAdapter{
	private List<AHHomeScreen> mItems;
	private LayoutInflater mInflater;
	private Context	mContext;
	
	public AHHomeScreenAdapter(Context context, Collection<AHHomeScreen> items ) {
		
		mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		mItems = new ArrayList<AHHomeScreen>();
		mItems.addAll(items);
		mContext = context;
		
		
	}
	
	public int getCount() {
		return mItems.size();
	}
	
	/**
	 * Removes by equality and refreshes the list only when an entry was actually removed.
	 */
	public boolean removeItem(Object obj) {
		boolean remove = mItems.remove(obj);
		if (remove)
			notifyDataSetChanged();
		
		return remove;
	}
	
	/**
	 * Swaps the two entries in place, and indexes outside the list make Collections.swap throw.
	 * The list is not refreshed here and false is always returned, so callers must refresh it
	 * themselves.
	 */
	public boolean swapPosition(int fromIndex, int toIndex) {
		Collections.swap(mItems, fromIndex, toIndex);
		return false;
	}
	
	public void insertItem(AHHomeScreen obj, int position) {
		// A position equal to the size appends at the end; any other out-of-range position is
		// ignored without error.
		if (position >= 0 && position <= mItems.size()) {	
			mItems.add(position, obj);
			notifyDataSetChanged();
		}
	}
	
	public Object getItem(int position) {
		return mItems.get( position );
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout oldViewLayout = null;
		if (convertView == null) {
			// A new row gets match-parent width and wrap-content height as list layout params, and
			// the home screen layout is inflated inside it.
			oldViewLayout = new LinearLayout(mContext);
			
			oldViewLayout.setId(R.id.home_widget_layout);
			AbsListView.LayoutParams params;
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			oldViewLayout.setLayoutParams(params);
			mInflater.inflate(R.layout.home_screen_layout1, oldViewLayout);
		}
		else{
			oldViewLayout = (LinearLayout) convertView;
		}
		
		 CheckBox cb = (CheckBox) oldViewLayout.findViewById(R.id.home_widget_checkbox);
	     // The tag is set before the listener and before setChecked, so on a recycled row the
	     // callback fired by setChecked updates the entry now shown rather than the one the row
	     // held before.
	     cb.setTag(mItems.get(position));
	     cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            	if (buttonView.getTag() instanceof AHHomeScreen) {
	            		AHHomeScreen sc = (AHHomeScreen) buttonView.getTag();
	            		sc.isChecked = isChecked;
	            	}
	            }
	        }
	        );
		
	     ImageView imageView = (ImageView) oldViewLayout.findViewById(R.id.homeImage);
	     // -1 marks an entry whose image is named by text instead of by resource id.
	     if(mItems.get(position).drawable!=-1)
	    	 imageView.setImageResource(mItems.get(position).drawable);
	     else
	    	 imageView.setImageResource(getDrawableFromPreferences(mItems.get(position).drawableTxt));
	     
		 cb.setChecked(mItems.get(position).isChecked);
		 
		 return oldViewLayout;
	}
	
	/**
	 * Maps a drawable name to its resource by exact string match, so "appenergy_small_black" gives
	 * R.drawable.appenergy_small_black; any name not listed returns -1.
	 */
	public int getDrawableFromPreferences(String pref){
		
		if(pref.compareTo("appillum_small_black")==0)
			return R.drawable.appillum_small_black;
		else if (pref.compareTo("appmov_small_black")==0)
			return R.drawable.appmov_small_black;
		else if (pref.compareTo("appamb_small_black")==0)
			return R.drawable.appamb_small_black;
		else if (pref.compareTo("appscen_small_black")==0)
			return R.drawable.appscen_small_black;
		else if (pref.compareTo("appsound_small_black")==0)
			return R.drawable.appsound_small_black;
		else if (pref.compareTo("apptemp_small_black")==0)
			return R.drawable.apptemp_small_black;
		else if (pref.compareTo("apptelec_small_black")==0)
			return R.drawable.apptelec_small_black;
		else if (pref.compareTo("appcustom_small_black")==0)
			return R.drawable.appcustom_small_black;
		else if (pref.compareTo("appimp_small_black")==0)
			return R.drawable.appimp_small_black;
		else if (pref.compareTo("apppref_small_black")==0)
			return R.drawable.apppref_small_black;
		else if (pref.compareTo("appopz_small_black")==0)
			return R.drawable.appopz_small_black;
		else if (pref.compareTo("appenergy_small_black")==0)
			return R.drawable.appenergy_small_black;
		else return -1;
	}

}
