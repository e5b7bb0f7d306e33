/*
 * Applies the home screen background once the layout has inflated, choosing between two modes
 * stored in default preferences. With "home_background" set to "0", the child image is hidden and
 * a saved color, or the default home color, fills the layout. With "1", the image view is shown
 * and loaded with back.jpg from the app's files directory through Glide. Any other value changes
 * nothing, and the public method can be called again to reapply the current preferences.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.quavotro.atmyhomelib.R;

import java.io.File;

public class AHHomeLayout extends RelativeLayout {

    private ImageView mBackgroundImage;

    public AHHomeLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public AHHomeLayout(Context context) {
	super(context);
    }

    @Override
    protected void onFinishInflate() {
	super.onFinishInflate();

	// The child lookup only works after inflation, and the result may be null if the layout lacks
	// this id, which is why it is null-checked below.
	mBackgroundImage = (ImageView) findViewById(R.id.background_image);

	setBackgroundColorFromPreferences();
    }

    public void setBackgroundColorFromPreferences() {
	String backgroundType = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("home_background",
		"0");

	if (backgroundType.compareTo("0") == 0) {
	    if (mBackgroundImage != null)
		mBackgroundImage.setVisibility(GONE);

	    int color = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("home_background_color", -1);
	    // Clears any earlier background resource before the color is applied.
	    setBackgroundResource(0);
	    // A stored value of -1, which is also the default when nothing is saved, selects the
	    // R.color.home_background resource instead of a direct color.
	    if (color == -1) {
		setBackgroundResource(R.color.home_background);
	    }
	    else {
		setBackgroundColor(color);
	    }
	}
	else if (backgroundType.compareTo("1") == 0) {
	    if (mBackgroundImage != null) {
		mBackgroundImage.setVisibility(VISIBLE);
		boolean homeColor = false;
		File file = new File(String.format("%s%s%s", getContext().getFilesDir().getAbsoluteFile(), File.separator,
			"back.jpg"));
		// Glide's cache key includes the file's modification time, so overwriting back.jpg at the
		// same path loads the new image instead of a stale cached one.
		Glide.with(getContext()).load(file).centerCrop()
			.signature(new StringSignature(Long.valueOf(file.lastModified()).toString())).into(mBackgroundImage);

		if (homeColor) {
		    setBackgroundResource(R.color.home_background);
		    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("home_background", "0")
			    .commit();
		}
	    }
	}
    }
}
