// Stand-in for achartengine's org.achartengine.renderer.XYSeriesRenderer (library not served):
// how one series is drawn. Points, their style and legends are not drawn by this stand-in.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

    private int mColor = Color.BLUE;

    private float mLineWidth = 1;

    private boolean mFillBelowLine = false;

    private int mFillBelowLineColor = Color.argb(125, 0, 0, 200);

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setFillBelowLine(boolean fill) {
        mFillBelowLine = fill;
    }

    public boolean isFillBelowLine() {
        return mFillBelowLine;
    }

    public void setFillBelowLineColor(int color) {
        mFillBelowLineColor = color;
    }

    public int getFillBelowLineColor() {
        return mFillBelowLineColor;
    }

    /**
     * The style is dropped, where achartengine stores it for drawing point markers; the next three
     * setters drop their arguments the same way.
     */
    public void setPointStyle(PointStyle style) {
    }

    public void setFillPoints(boolean fill) {
    }

    public void setPointStrokeWidth(float width) {
    }

    public void setShowLegendItem(boolean show) {
    }
}
