/*
 * Fragment base that reads the object and page ids from the fragment arguments in onCreate and
 * exposes them to subclasses.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.os.Bundle;

import com.quavotro.atmyhomelib.activity.AHBaseFragment;

public class AHBaseDetailFragment extends AHBaseFragment {
    protected static final String OBJECT_ID = "objectId";

    protected static final String PAGE_ID = "pageId";

    private int objectId;

    private Integer pageId;

    /**
     * Nothing in this class assigns zoneId, so getZoneId returns null here.
     */
    private Integer zoneId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // -1 marks a missing argument, which leaves objectId at 0 and pageId at null.
            int argObjectId = getArguments().getInt(OBJECT_ID, -1);
            if (argObjectId != -1) objectId = argObjectId;

            int argPageId = getArguments().getInt(PAGE_ID, -1);
            if (argPageId != -1) pageId = argPageId;
        }

    }

    /**
     * The int field is boxed, so this returns 0 rather than null when no id was given.
     */
    protected Integer getObjectId() {
        return objectId;
    }

    protected Integer getZoneId() {
        return zoneId;
    }

    protected Integer getPageId() {
        return pageId;
    }

}
