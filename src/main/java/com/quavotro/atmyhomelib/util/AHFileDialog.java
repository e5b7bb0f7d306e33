/*
 * RelativeLayout subclass whose constructors hand the context and any XML attributes to the
 * parent, so layouts can inflate it.
 */
package com.quavotro.atmyhomelib.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AHFileDialog extends RelativeLayout {

	public AHFileDialog(Context context) {
		super(context);
	}

	public AHFileDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {

	}
}
