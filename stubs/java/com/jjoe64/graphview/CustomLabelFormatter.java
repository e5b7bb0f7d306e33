/*
 * Stand-in for the outside library com.jjoe64.graphview 3.x (CustomLabelFormatter), written for
 * this project: the text of an axis label; null keeps GraphView's own label.
 */
package com.jjoe64.graphview;

public interface CustomLabelFormatter {

    String formatLabel(double value, boolean isValueX);
}
