/*
 * Adapts dictionary entries to list rows whose layout depends on the choice mode given at
 * construction: a checked row, a multiple-choice row or a plain text row. Each row shows the
 * entry's title and, when it has one, a left icon from its resource id. The entries are copied
 * into the adapter's own list, and row ids come from each entry's id.
 */
package com.quavotro.atmyhomelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHChoiceType;
import com.quavotro.atmyhomelib.model.AHDictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AHProveAdapter extends BaseAdapter {
	private List<AHDictionary> mItems;

	private LayoutInflater mInflater;
	
	private Context mContext;

	private AHChoiceType singleChoice;

	public AHProveAdapter(Context context,
			Collection<? extends AHDictionary> items, AHChoiceType singleChoice) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mItems = new ArrayList<AHDictionary>();
		mItems.addAll(items);
		// The mode is fixed for the adapter's lifetime, so every recycled row already has the
		// layout the mode selects.
		this.singleChoice = singleChoice;
		mContext = context;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return mItems.get(position).id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AHDictionary value = (AHDictionary) getItem(position);

		// A layout is chosen only for new rows; recycled rows keep the layout they were created
		// with.
		if (convertView == null) {
			switch (singleChoice) {
			case CHOICE_MODE_SINGLE:
				// Inflated against the parent without being attached, so the list view's layout
				// params apply.
				convertView = mInflater.inflate(
						android.R.layout.simple_list_item_checked, parent,
						false);
				break;
			case CHOICE_MODE_MULTIPLE:
				convertView = mInflater.inflate(
						android.R.layout.simple_list_item_multiple_choice,
						parent, false);
				break;
			case CHOICE_MODE_NONE:
				convertView = mInflater.inflate(
						android.R.layout.simple_list_item_1,
						parent, false);
				break;
			}

		}

		// A child with this library's text1 id gets the text first. Otherwise the root itself is
		// used when it is a TextView, as in the checked, multiple-choice and plain layouts.
		if (convertView.findViewById(R.id.text1) != null
				&& convertView.findViewById(R.id.text1) instanceof TextView) {
			((TextView) convertView.findViewById(R.id.text1)).setText(value.title);
			// A resource id of -1 means no icon; clearing the drawables stops a recycled row from
			// keeping the previous entry's icon.
			if(value.resId != -1) {
				((TextView) convertView.findViewById(R.id.text1)).setCompoundDrawablePadding(10);
				((TextView) convertView.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(value.resId), null, null, null);
			} else
				((TextView) convertView.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			// If there is neither a text1 child nor a TextView root, the row is returned with its
			// old text.
			if (convertView instanceof TextView) {
				((TextView) convertView).setText(value.title);
				if(value.resId != -1) {
					((TextView) convertView).setCompoundDrawablePadding(10);
					((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(value.resId), null, null, null);
				} else
					((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}

		return convertView;

	}

}
