/*
 * Adapts a list of object entities to one-line list rows showing each entity's title, with an icon
 * on the left when the entity has a drawable resource. The constructor copies the given collection
 * into the adapter's own list, and every count, item and view lookup reads that list by position.
 */
package com.quavotro.atmyhomelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavotro.atmyhomelib.model.AHObjectEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AHAddExistingObjectAdapter extends BaseAdapter {

	/** Remember our context so we can use it when constructing views. */
	private Context mContext;

	private List<AHObjectEntity> mItems;

	private LayoutInflater mInflater;

	public AHAddExistingObjectAdapter(Context context,
			Collection<? extends AHObjectEntity> items) {

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Copying keeps later changes to the caller's collection out of this list.
		mItems = new ArrayList<AHObjectEntity>();
		mItems.addAll(items);
		mContext = context;

	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		// Row ids are the entity's id converted to an int.
		return mItems.get(position).id.intValue();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AHObjectEntity value = (AHObjectEntity) getItem(position);

		if (convertView == null) {
			// The platform one-line layout has a TextView as its root, which is why the row is
			// cast directly.
			convertView = mInflater.inflate(
					android.R.layout.simple_list_item_1, null);
		}

		((TextView) convertView).setText(value.title);
		
		// A resource id of -1 means no icon; the else branch clears the drawables so a recycled
		// row does not keep the previous entity's icon.
		if(value.getResId() != -1) {
			((TextView) convertView).setCompoundDrawablePadding(10);
			((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(value.getResId()), null, null, null);
		} else
			((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		return convertView;

	}

}
