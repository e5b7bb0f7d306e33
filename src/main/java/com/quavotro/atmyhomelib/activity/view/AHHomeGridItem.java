package com.quavotro.atmyhomelib.activity.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A tile of the home grid, the root of griditem_layout: the home button with its image, text and
 * the section it opens. The grid handles the click (AHHomeGridActivity), so the tile itself takes
 * neither touch nor focus.
 */
public class AHHomeGridItem extends AHHomeButtonWidget
{
	public AHHomeGridItem(Context context)
	{
		super(context);
	}

	public AHHomeGridItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		setClickable(false);
		setFocusable(false);
	}
}
