/*
 * A vertical LinearLayout that fills its parent and keeps its enabled flag in its own field;
 * setEnabled stores the flag and passes it to the subclass's layoutEnabled rather than to the View
 * implementation.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class AHBaseLayout extends LinearLayout {

    public abstract void layoutEnabled(boolean isEnabled);

    private boolean isEnabled = true;

    @Override
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
        layoutEnabled(isEnabled);
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    public AHBaseLayout(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
