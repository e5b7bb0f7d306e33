/*
 * Detail fragment that extends the shared detail layout with an image area and extra content
 * containers. It builds on the parent's onCreateView, then inflates a second layout into the
 * parent's content container and binds its views.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHObjectEntity;

public abstract class AHBaseDetail<T extends AHObjectEntity> extends AHAbstractBaseDetail<T> {

    protected LinearLayout detailLayout;
    protected ImageView mImageDetail;
    protected LinearLayout tempMainLayout;
    protected LinearLayout mContentPlus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView, which assigns basicContentLayout; with attach set to
        // true the inflated children join the tree, so the findViewById calls on v below can reach
        // them.
        inflater.inflate(R.layout.basic_content_layout, basicContentLayout, true);
        mImageDetail = (ImageView) v.findViewById(R.id.imageDetail);
        detailLayout = (LinearLayout) v.findViewById(R.id.detailLayout);
        tempMainLayout = (LinearLayout) v.findViewById(R.id.tempMainLayout);
        mContentPlus = (LinearLayout) v.findViewById(R.id.actionDetailPlus);
        return v;
    }

}
