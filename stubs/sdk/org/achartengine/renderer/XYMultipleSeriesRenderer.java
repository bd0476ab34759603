// Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer (library not
// served): axis ranges, margins and colours of an XY chart. Titles, labels, legends, points and
// gestures are not drawn or handled by this stand-in, so their setters keep nothing.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();

    /**
     * Unset, the four ranges stay 0 and GraphicalView draws nothing, unlike achartengine, which
     * fits an unset range to the data.
     */
    private double mXMin;

    private double mXMax;

    private double mYMin;

    private double mYMax;

    /** Top, left, bottom, right, in pixels. */
    private int[] mMargins = {20, 30, 10, 20};

    private int mMarginsColor = 0;

    private boolean mAntialiasing = true;

    private boolean mShowAxes = true;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public void setXAxisMin(double min) {
        mXMin = min;
    }

    public double getXAxisMin() {
        return mXMin;
    }

    public void setXAxisMax(double max) {
        mXMax = max;
    }

    public double getXAxisMax() {
        return mXMax;
    }

    public void setYAxisMin(double min) {
        mYMin = min;
    }

    public double getYAxisMin() {
        return mYMin;
    }

    public void setYAxisMax(double max) {
        mYMax = max;
    }

    public double getYAxisMax() {
        return mYMax;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public int[] getMargins() {
        return mMargins;
    }

    /** Paints the margins around the plot; 0 (transparent) leaves them unpainted. */
    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    public void setAntialiasing(boolean antialiasing) {
        mAntialiasing = antialiasing;
    }

    public boolean isAntialiasing() {
        return mAntialiasing;
    }

    public void setShowAxes(boolean show) {
        mShowAxes = show;
    }

    public boolean isShowAxes() {
        return mShowAxes;
    }

    /**
     * Always light grey with no setter, where achartengine lets setAxesColor change it.
     */
    public int getAxesColor() {
        return Color.LTGRAY;
    }

    /**
     * Ignored here, whereas achartengine turns a VERTICAL chart on its side.
     */
    public void setOrientation(Orientation orientation) {
    }

    /**
     * Ignored here, whereas the library then fills the chart with its background colour.
     */
    public void setApplyBackgroundColor(boolean apply) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setLegendTextSize(float size) {
    }

    public void setLegendHeight(int height) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setShowLabels(boolean show) {
    }

    public void setLabelsColor(int color) {
    }

    public void setXLabelsColor(int color) {
    }

    public void setYLabelsColor(int scale, int color) {
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setXLabelsPadding(float padding) {
    }

    public void setYLabelsPadding(float padding) {
    }

    public void setPointSize(float size) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setClickEnabled(boolean enabled) {
    }
}
