/*
 * Stand-in for the outside library com.jjoe64.graphview 3.x (BarGraphView), written for this
 * project: one bar per point, in equal slots across the width, labels under the slot centres.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;

public class BarGraphView extends GraphView {

    public BarGraphView(Context context, String title) {
        super(context, title);
    }

    /** The centre of the slot of an x value: the first point's slot to the last point's. */
    @Override
    protected float xPixel(double x) {
        int slots = Math.max(1, maxPoints);
        float slot = area.width() / slots;
        double range = maxX - minX;
        double index = range == 0 ? 0 : (x - minX) / range * (slots - 1);
        return area.left + slot * (float) (index + 0.5);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewSeries s) {
        float half = area.width() / Math.max(1, maxPoints) / 2;
        float gap = Math.min(half / 5, s.style.thickness + 1);
        float base = yPixel(Math.max(minY, Math.min(0, maxY)));
        paint.setColor(s.style.color);
        for (GraphView.GraphViewData d : s.values) {
            float x = xPixel(d.valueX);
            float y = Math.max(area.top, Math.min(area.bottom, yPixel(d.valueY)));
            canvas.drawRect(x - half + gap, Math.min(y, base), x + half - gap, Math.max(y, base), paint);
        }
    }
}
