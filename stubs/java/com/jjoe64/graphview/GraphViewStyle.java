/*
 * Stand-in for the outside library com.jjoe64.graphview 3.x (GraphViewStyle), written for this
 * project: colours, text sizes and label counts that GraphView draws with. A label count of 0
 * lets GraphView choose one from the space it has.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {

    private int gridColor = Color.DKGRAY;
    private int horizontalLabelsColor = Color.WHITE;
    private int verticalLabelsColor = Color.WHITE;
    private float textSize = 30f;
    private float horizontalTextSize = 30f;
    private int numHorizontalLabels;
    private int numVerticalLabels;

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int c) {
        gridColor = c;
    }

    public int getHorizontalLabelsColor() {
        return horizontalLabelsColor;
    }

    public void setHorizontalLabelsColor(int c) {
        horizontalLabelsColor = c;
    }

    public int getVerticalLabelsColor() {
        return verticalLabelsColor;
    }

    public void setVerticalLabelsColor(int c) {
        verticalLabelsColor = c;
    }

    /** Size of the title, the legend and the vertical labels. */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    /** Size of the horizontal labels. */
    public float getHorizontalTextSize() {
        return horizontalTextSize;
    }

    public void setHorizontalTextSize(float size) {
        horizontalTextSize = size;
    }

    public int getNumHorizontalLabels() {
        return numHorizontalLabels;
    }

    public void setNumHorizontalLabels(int n) {
        numHorizontalLabels = n;
    }

    public int getNumVerticalLabels() {
        return numVerticalLabels;
    }

    public void setNumVerticalLabels(int n) {
        numVerticalLabels = n;
    }
}
