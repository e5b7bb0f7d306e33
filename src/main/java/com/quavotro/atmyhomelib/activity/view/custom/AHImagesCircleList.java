/*
 * Draws a row of small filled circles as a page indicator, one per item, with the selected index
 * in white and the others dark gray. setSize and setSelectedCircle store the count and index and
 * call invalidate so onDraw repaints, while onMeasure derives the view's size from the count
 * alone.
 */
package com.quavotro.atmyhomelib.activity.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AHImagesCircleList extends View {

    /**
     * Radius and gap are used directly as canvas pixels, with no density scaling.
     */
    private int radius = 4;
    private int spacing = 8;
    private int mSize;
    private int mSelectedCircle;

    public AHImagesCircleList(Context context) {
        super(context);
        init();
    }

    public AHImagesCircleList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AHImagesCircleList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mSize = 1;
        mSelectedCircle = 0;
    }

    /**
     * Set the size of the circle list
     */
    public void setSize(int size) {
        mSize = size;
        invalidate();
    }

    /**
     * Set the position of the selected circle
     */
    public void setSelectedCircle(int selectedCircle) {
        mSelectedCircle = selectedCircle;
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        // Width is one diameter per circle plus a gap between neighbours, and height leaves one
        // gap above and below; with mSize 3 that gives 3*8 + 2*8 = 40 by 8 + 16 = 24, whatever the
        // parent's specs.
        setMeasuredDimension(mSize * (radius * 2) + (mSize-1) * spacing, radius * 2 + spacing * 2);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // With a count of one or less nothing is painted, though onMeasure still reserves space.
        if (mSize > 1) {
            Paint mCirclePaint = new Paint();
            mCirclePaint.setStyle(Paint.Style.FILL);
            int rx = radius;
            for (int i = 0; i < mSize; i++) {
                // An index outside 0..mSize-1 leaves every circle gray.
                if (i == mSelectedCircle) mCirclePaint.setColor(Color.WHITE);
                else mCirclePaint.setColor(Color.DKGRAY);
                // The centre sits radius + spacing below the top padding, so the row is vertically
                // centred in the measured height.
                canvas.drawCircle(getPaddingLeft() + rx, getPaddingTop() + radius + spacing, radius, mCirclePaint);
                // Advance by one diameter plus one gap: 4, 20, 36 for the defaults.
                rx += radius * 2 + spacing;
            }
        }
    }
}
