/*
 * Stand-in for the outside library com.jjoe64.graphview 3.x (GraphView), written for this
 * project: a View that draws its title, legend, grid, axis labels (through the
 * CustomLabelFormatter) and series; LineGraphView and BarGraphView draw the series themselves.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the whole graph again on every onDraw. It recomputes the x and y ranges from all series,
 * or takes the y range from setManualYAxisBounds, then sizes the plotting area around the measured
 * label widths, the title and the horizontal labels. It draws the grid and labels next, then each
 * series through the subclass's drawSeries, and the legend last. The shared paint's text size,
 * alignment and colour change during this pass, so drawSeries must set whatever it relies on. The
 * maximum y value gets the top grid line, and the minimum gets the bottom one.
 */
public abstract class GraphView extends View {

    public static class GraphViewData {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    public enum LegendAlign {
        TOP, MIDDLE, BOTTOM
    }

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The plotting area and the value ranges it shows, set at the start of each onDraw. */
    protected final RectF area = new RectF();
    protected double minX, maxX, minY, maxY;
    /** The largest number of points in one series. */
    protected int maxPoints;

    private final String title;
    private final GraphViewStyle style = new GraphViewStyle();
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final NumberFormat defaultFormat = NumberFormat.getNumberInstance();
    private CustomLabelFormatter labelFormatter;
    private boolean showLegend;
    private LegendAlign legendAlign = LegendAlign.MIDDLE;
    private boolean showHorizontalLabels = true;
    private boolean manualYAxis;
    private double manualMaxY, manualMinY;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title == null ? "" : title;
        defaultFormat.setMaximumFractionDigits(2);
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    public void removeAllSeries() {
        series.clear();
        invalidate();
    }

    public void setCustomLabelFormatter(CustomLabelFormatter formatter) {
        labelFormatter = formatter;
        invalidate();
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
        invalidate();
    }

    public void setLegendAlign(LegendAlign align) {
        legendAlign = align;
        invalidate();
    }

    public void setShowHorizontalLabels(boolean show) {
        showHorizontalLabels = show;
        invalidate();
    }

    /** Fixes the vertical axis: the maximum first, the minimum second. */
    public void setManualYAxisBounds(double max, double min) {
        manualMaxY = max;
        manualMinY = min;
        manualYAxis = true;
        invalidate();
    }

    /** Draws one series inside {@link #area}. */
    protected abstract void drawSeries(Canvas canvas, GraphViewSeries s);

    /** The horizontal pixel of an x value. */
    protected float xPixel(double x) {
        double range = maxX - minX;
        return area.left + (float) (range == 0 ? 0.5 : (x - minX) / range) * area.width();
    }

    /** The vertical pixel of a y value. */
    protected float yPixel(double y) {
        double range = maxY - minY;
        return area.bottom - (float) (range == 0 ? 0.5 : (y - minY) / range) * area.height();
    }

    private String label(double value, boolean isValueX) {
        String text = labelFormatter == null ? null : labelFormatter.formatLabel(value, isValueX);
        return text != null ? text : defaultFormat.format(value);
    }

    private void computeRanges() {
        boolean first = true;
        maxPoints = 0;
        for (GraphViewSeries s : series) {
            maxPoints = Math.max(maxPoints, s.values.length);
            for (GraphViewData d : s.values) {
                if (first) {
                    minX = maxX = d.valueX;
                    minY = maxY = d.valueY;
                    first = false;
                }
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (manualYAxis) {
            minY = manualMinY;
            maxY = manualMaxY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeRanges();
        float textSize = style.getTextSize();
        float hTextSize = style.getHorizontalTextSize();
        float border = textSize / 2;

        int numV = style.getNumVerticalLabels() > 0 ? style.getNumVerticalLabels()
                : Math.max(2, (int) (getHeight() / (textSize * 3)));
        paint.setTextSize(textSize);
        float labelWidth = 0;
        for (int i = 0; i < numV; i++) {
            labelWidth = Math.max(labelWidth, paint.measureText(label(vLabelValue(i, numV), false)));
        }
        // Room for half a label above the top line and beside the last horizontal label.
        float top = border + textSize / 2 + (title.length() > 0 ? textSize + border : 0);
        float bottom = getHeight() - border - (showHorizontalLabels ? hTextSize + border : 0);
        paint.setTextSize(hTextSize);
        float right = showHorizontalLabels ? Math.max(border, paint.measureText(label(maxX, true)) / 2) : border;
        paint.setTextSize(textSize);
        area.set(labelWidth + 2 * border, top, getWidth() - right, bottom);

        if (title.length() > 0) {
            paint.setColor(style.getHorizontalLabelsColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, getWidth() / 2f, border + textSize, paint);
        }

        // Grid and vertical labels, the maximum at the top.
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < numV; i++) {
            float y = area.top + i * area.height() / (numV - 1);
            paint.setColor(style.getGridColor());
            canvas.drawLine(area.left, y, area.right, y, paint);
            paint.setColor(style.getVerticalLabelsColor());
            canvas.drawText(label(vLabelValue(i, numV), false), area.left - border, y + textSize / 3, paint);
        }

        if (showHorizontalLabels) {
            int numH = style.getNumHorizontalLabels() > 0 ? style.getNumHorizontalLabels()
                    : Math.max(2, (int) (area.width() / (hTextSize * 4)));
            paint.setTextSize(hTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < numH; i++) {
                double value = numH == 1 ? minX : minX + i * (maxX - minX) / (numH - 1);
                float x = xPixel(value);
                paint.setColor(style.getGridColor());
                canvas.drawLine(x, area.top, x, area.bottom, paint);
                paint.setColor(style.getHorizontalLabelsColor());
                canvas.drawText(label(value, true), x, getHeight() - border, paint);
            }
        }

        for (GraphViewSeries s : series) {
            drawSeries(canvas, s);
        }

        if (showLegend && !series.isEmpty()) {
            drawLegend(canvas, textSize, border);
        }
    }

    private double vLabelValue(int i, int numV) {
        return maxY - i * (maxY - minY) / (numV - 1);
    }

    private void drawLegend(Canvas canvas, float textSize, float border) {
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float width = 0;
        for (GraphViewSeries s : series) {
            width = Math.max(width, paint.measureText(s.description == null ? "" : s.description));
        }
        float lineHeight = textSize + border / 2;
        float height = series.size() * lineHeight + border;
        width += textSize + 2 * border;
        float left = area.right - width - border;
        float top = legendAlign == LegendAlign.TOP ? area.top + border
                : legendAlign == LegendAlign.BOTTOM ? area.bottom - height - border
                : area.centerY() - height / 2;
        paint.setColor(0x80000000);
        canvas.drawRect(left, top, left + width, top + height, paint);
        for (int i = 0; i < series.size(); i++) {
            GraphViewSeries s = series.get(i);
            float y = top + border / 2 + i * lineHeight;
            paint.setColor(s.style.color);
            canvas.drawRect(left + border / 2, y + border / 4, left + border / 2 + textSize * 0.75f, y + textSize, paint);
            paint.setColor(style.getVerticalLabelsColor());
            canvas.drawText(s.description == null ? "" : s.description, left + border + textSize, y + textSize * 0.85f, paint);
        }
    }
}
