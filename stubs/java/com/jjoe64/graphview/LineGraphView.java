/*
 * Stand-in for the outside library com.jjoe64.graphview 3.x (LineGraphView), written for this
 * project: joins each series' points with lines, optionally filling the area below them.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Builds each series' line as one Path in pixel space with GraphView's xPixel and yPixel, closing
 * a copy down to the area's bottom edge for the fill. It resets the shared paint to FILL with a
 * zero stroke width afterwards.
 */
public class LineGraphView extends GraphView {

    private boolean drawBackground;

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewSeries s) {
        if (s.values.length == 0) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < s.values.length; i++) {
            float x = xPixel(s.values[i].valueX);
            float y = yPixel(s.values[i].valueY);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (drawBackground) {
            Path fill = new Path(line);
            fill.lineTo(xPixel(s.values[s.values.length - 1].valueX), area.bottom);
            fill.lineTo(xPixel(s.values[0].valueX), area.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor((s.style.color & 0x00FFFFFF) | 0x40000000);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(s.style.thickness);
        paint.setColor(s.style.color);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
    }
}
