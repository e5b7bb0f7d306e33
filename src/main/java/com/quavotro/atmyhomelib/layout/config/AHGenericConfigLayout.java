/*
 * Configuration page layout that finds its header, name editor, photo editor and general section
 * views by id after inflation, then fills the header from a delta value passed to init.
 * onFinishInflate must run before init or setPhotoBitmap, since both use the views it caches. The
 * page title falls back to a generic string when the value's page name id is negative or names no
 * resource.
 */
package com.quavotro.atmyhomelib.layout.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.config.AHObjectAHBaseConfig;

public class AHGenericConfigLayout extends LinearLayout 
{
    public LayoutInflater mInflater;
    public AHGenericPhotoEditorViewLayout mPhoto;
    public AHGenericEditorViewLayout mName;
	public boolean mIsSourceReadOnly;
    public ViewGroup mGeneral;

    // header section
    public ImageView mHeaderColorBar;
    public TextView mHeaderPageDescription;
    public ImageView mHeaderIcon;
    public View mSecondaryDivider;

    /**
     * Stays false until init gets a non-null value, so hasPhotoEditor reports false before then.
     */
    protected boolean mHasPhotoEditor = false;
	
	public AHGenericConfigLayout(Context context) 
	{
		super(context);
	}
	
	public AHGenericConfigLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
    protected void onFinishInflate() 
    {
        super.onFinishInflate();

        // The lookups run here because child views exist only once inflation finishes; an id
        // missing from the inflated XML leaves its field null.
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPhoto = (AHGenericPhotoEditorViewLayout)findViewById(R.id.edit_photo);
        mName = (AHGenericEditorViewLayout)findViewById(R.id.edit_name);
        mGeneral = (ViewGroup)findViewById(R.id.sect_general);
        mHeaderColorBar = (ImageView)findViewById(R.id.header_color_bar);
        mHeaderIcon = (ImageView)findViewById(R.id.header_icon);
        mHeaderPageDescription = (TextView)findViewById(R.id.heder_page_description);
        mSecondaryDivider = (View)findViewById(R.id.head_secondary_divider);
    }
	
    public AHGenericPhotoEditorViewLayout getPhotoEditor()
    {
    	return mPhoto;
    }

	public boolean hasPhotoEditor() 
	{
		return mHasPhotoEditor;
	}

	public void setPhotoBitmap(Bitmap bitmap) 
	{
		mPhoto.setPhotoBitmap(bitmap);
	}

	public void init(AHObjectAHBaseConfig.AHDeltaValue value) 
	{
		// A null value leaves every view and the photo editor flag as they were.
		if (value != null)
		{
            int pagenameid = value.getPageNameId();
            String pagename = null;
            // A negative id means there is no page name. For example, -1 skips the lookup and the
            // header shows the plain Page string.
            if (pagenameid > -1)
            {
            	try
            	{
                    pagename = getResources().getString(value.getPageNameId());
            	}
            	catch (Resources.NotFoundException resnotfound)
            	{
            		// resource not found, no big deal, just leave null the pagename
            	}
            }
            
            if (pagename != null)
            {
                // The page name is passed as the format argument of the header_description string.
                mHeaderPageDescription.setText(getContext().getString(R.string.header_description, pagename));
            }
            else
            {
            	mHeaderPageDescription.setText(getResources().getString(R.string.Page));
            }

            int resourceid = value.getResId();
            // A negative id keeps whatever icon the layout already shows.
            if (resourceid > -1)
            {
            	mHeaderIcon.setImageResource(resourceid);
            }
            
            mHasPhotoEditor = value.hasPhotoEditor();
            // The divider and the photo editor follow the same flag, so they are shown or hidden
            // together.
            mSecondaryDivider.setVisibility(mHasPhotoEditor ? VISIBLE : GONE);
            mPhoto.setVisibility(mHasPhotoEditor ? VISIBLE : GONE);
            
            // always display the General layout and the Name editor
    		mGeneral.setVisibility(VISIBLE);
    		mName.setVisibility(VISIBLE);		
		}
	}
}
