// Stand-in for achartengine's org.achartengine.chart.PointStyle (library not served).
package org.achartengine.chart;

/**
 * Only CIRCLE exists here, while achartengine also has X, TRIANGLE, SQUARE, DIAMOND and POINT
 * styles.
 */
public enum PointStyle {
    CIRCLE
}
