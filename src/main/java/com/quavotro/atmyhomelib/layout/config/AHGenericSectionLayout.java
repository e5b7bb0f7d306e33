package com.quavotro.atmyhomelib.layout.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHSection;

/**
 * One section of an editor screen, built in code: an optional title above the field rows that
 * inflateLayout adds.
 */
public class AHGenericSectionLayout extends AHGenericEditorViewLayout<AHEntity> {
	public TextView mTitleView;

	public AHGenericSectionLayout(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);

		mTitleView = new TextView(context);
		mTitleView.setId(View.generateViewId());
		addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout fields = new LinearLayout(context);
		fields.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(BELOW, mTitleView.getId());
		addView(fields, params);
		mFields = fields;
	}

	/**
	 * A null title hides the title row; an icon id of -1 means no icon.
	 */
	public void init(AHSection section) {
		if (section.title != null) {
			mTitleView.setText(section.title);
			mTitleView.setVisibility(VISIBLE);
		} else {
			mTitleView.setVisibility(GONE);
		}
		if (section.iconRes > -1) {
			mTitleView.setCompoundDrawablesWithIntrinsicBounds(section.iconRes, 0, 0, 0);
		}
	}
}
