/*
 * Holds a single ImageView, which both constructors build in code through init, so no layout
 * resource is needed; setPhotoBitmap changes the bitmap shown.
 */
package com.quavotro.atmyhomelib.layout.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The photo of the object under edit, shown above its fields.
 */
public class AHGenericPhotoEditorViewLayout extends LinearLayout {
	private ImageView mPhotoView;

	public AHGenericPhotoEditorViewLayout(Context context) {
		super(context);
		init(context);
	}

	public AHGenericPhotoEditorViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mPhotoView = new ImageView(context);
		// Adjusting the view bounds makes the image view take the bitmap's aspect ratio instead of
		// keeping its own box.
		mPhotoView.setAdjustViewBounds(true);
		addView(mPhotoView);
	}

	public void setPhotoBitmap(Bitmap bitmap) {
		mPhotoView.setImageBitmap(bitmap);
	}
}
