/*
 * A home-screen button that styles itself in code once it is inflated from XML and carries a Class
 * reference set by its owner.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quavotro.atmyhomelib.R;

public class AHHomeButtonWidget extends Button
{
	/**
	 * Stored as given and only returned by getClassName; nothing in this class reads it.
	 */
	private Class<?> mClassName;

	public AHHomeButtonWidget(Context context)
	{
		super(context);
	}

	public AHHomeButtonWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		setTextColor(0xffffffff);
		setTypeface(null, Typeface.BOLD);
		// Padding and the drawable gap are in pixels; the width comes from home_widget_width and
		// the height wraps the content, applied as FrameLayout.LayoutParams.
		setPadding(10, 10, 10, 10);
		setCompoundDrawablePadding(10);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) getContext().getResources().getDimension(R.dimen.home_widget_width), FrameLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
	}

	public void setClassName(Class<?> className)
	{
		this.mClassName = className;
	}

	public Class<?> getClassName()
	{
		return mClassName;
	}

	@SuppressWarnings("deprecation")
	public void setImage(Drawable drawable)
	{
		// The drawable is placed above the text at its intrinsic size.
		this.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}
}
