/*
 * Draws a scrolling, smoothed line chart of rate samples with AChartEngine and fills this
 * LinearLayout with the chart view. The constructors build one series of 61 zero points spaced 5
 * apart on a fixed 0–300 by 0–100 axis, with axes, labels, legend, zoom and touch turned off.
 * mData keeps the raw rates. Each addData call drops the oldest rate, appends the new one, pads a
 * zero tail and rebuilds the plotted series through update, which maps a rate onto a piecewise Y
 * scale. clearAllData returns to the all-zero state.
 */
package com.huawei.gateway.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.gateway.util.LogUtil;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BandwidthView extends LinearLayout {
    private Context mContext;
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    private XYSeries mCurrSeries;
    private XYSeriesRenderer mCurrRenderer;
    /**
     * Raw rates in plot order, kept in step with mCurrSeries: index k is drawn at x = k * 5, so 61
     * entries span 0 to 300. After construction, addData or clearAllData, indices 57 to 60 hold
     * zeros that form the tail of the line.
     */
    private ArrayList<Double> mData = new ArrayList<Double>();
    private int MAX_AXES_X = 300;
    private int MAX_AXES_Y = 100;
    private View mChartView;

    public BandwidthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initChartEngine();    
    }
    
    public BandwidthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initChartEngine();    
    }

    public BandwidthView(Context context) {
        super(context);
        mContext = context;
        initChartEngine();
    }
    
    private void initChartEngine(){
        String[] titles = new String[] { "First" };

        buildDataset(titles);

        int[] colors = new int[] { Color.GREEN };
        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE};
        
        buildRenderer(true);

        setChartSettings(mRenderer, 0, MAX_AXES_X, 0, MAX_AXES_Y);

        // The float argument is AChartEngine's smoothness for the cubic line.
        mChartView = ChartFactory.getCubeLineChartView(mContext, mDataset, mRenderer, 0.3f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.BOTTOM;
        addView(mChartView, lp);
        // Consuming every touch keeps the chart from reacting to gestures, in addition to pan,
        // zoom and click being switched off in the renderer.
        mChartView.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });    
    }

    protected XYMultipleSeriesDataset buildDataset(String[] titles) {
        
        mCurrSeries = new XYSeries(""); 
        // 61 points at x = 0, 5, ..., 300 fill the whole X range; mData gets the matching zero
        // rates.
        for(int k=0; k<61; k++){
            mData.add(0.0);
            mCurrSeries.add(k * 5, 0);
        }
        mDataset.addSeries(mCurrSeries);
        return mDataset;
    }

    protected XYMultipleSeriesRenderer buildRenderer(boolean fillPoint) {
        int[] colors = new int[] { Color.argb(102, 35, 55, 93), Color.argb(102, 19, 31, 54) };
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        drawable.setGradientRadius(0);
        
        mCurrRenderer = new XYSeriesRenderer();
        mCurrRenderer.setColor(Color.rgb(0, 255, 120));
        mCurrRenderer.setPointStyle(PointStyle.CIRCLE);
        mCurrRenderer.setFillPoints(fillPoint);
        mCurrRenderer.setPointStrokeWidth(0);
        mCurrRenderer.setFillBelowLine(true);
        // 204/4 is integer division, so the fill alpha is 51.
        mCurrRenderer.setFillBelowLineColor(Color.argb(204/4, 19, 31, 54));
        mCurrRenderer.setShowLegendItem(false);
        mCurrRenderer.setLineWidth(dip2px(1));
        mRenderer.addSeriesRenderer(mCurrRenderer);
        
        return mRenderer;
    }

    protected void setChartSettings(XYMultipleSeriesRenderer renderer, double xMin,
            double xMax, double yMin, double yMax) {
        renderer.setChartTitleTextSize(0);
        renderer.setAntialiasing(true);
        renderer.setApplyBackgroundColor(false);
        // Only the third margin is nonzero: 20dp in pixels, for example 60 at density 3.0.
        renderer.setMargins(new int[] {0, 0, dip2px(20), 0});
        renderer.setLegendTextSize(0);
        renderer.setYLabelsPadding(0f);
        renderer.setXLabelsPadding(0);
        
        renderer.setMarginsColor(Color.argb(204/4, 19, 31, 54));
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        renderer.setZoomEnabled(false);
        renderer.setClickEnabled(false);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setXLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsColor(0, Color.TRANSPARENT);
        renderer.setXLabelsColor(Color.TRANSPARENT);
        renderer.setShowLegend(false);
        renderer.setLegendHeight(0);
        renderer.setPointSize(0);
        renderer.setPanEnabled(false, false);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax); 
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        
        renderer.setShowAxes(false);
        renderer.setShowLabels(false);
        renderer.setLabelsColor(Color.TRANSPARENT);
    }
    
    public void addData(int rate){
        
        if(mCurrSeries != null)
        {
            // The series is taken out of the dataset while it is rebuilt and added back at the
            // end, so the dataset holds just this one series when it is drawn.
            mDataset.removeSeries(mCurrSeries);
            mCurrSeries.clear();
            
            // Removing from the highest index down keeps the lower indices valid. Indices 60 to 57
            // are the previous zero tail, then index 0 is the oldest sample, which leaves 56
            // entries.
            if(mData.size() >= 61){
                mData.remove(60);
                mData.remove(59);
                mData.remove(58);
                mData.remove(57);//we add 4 spare points, so we have to remove the previous spare points.
                mData.remove(0);
            }
            
            // The new rate lands at index 56, and the four inserts put zeros at 57 to 60,
            // restoring 61 entries. The latest rate is drawn at x = 280, and the line drops to
            // zero by x = 300.
            mData.add((double)rate);
            mData.add(57, 0.0);
            mData.add(58, 0.0);
            mData.add(59, 0.0);
            mData.add(60, 0.0);//add four points which will be the tail of the view
            
            LogUtil.d("speed", "rate = "+ rate + ", degree" + update(rate));
            
            // Every stored rate is mapped through update again on each call, so a change to the
            // scale affects all points on the next redraw.
            for(int k=0; k<mData.size(); k++){
                mCurrSeries.add(k * 5, update(mData.get(k)));
            }
            mDataset.addSeries(mCurrSeries);
            mChartView.invalidate();
        }
        
    }
    
    /**
     * Converts dp to pixels with the screen density, rounding to nearest: 1dp at density 1.5 gives
     * (int)(1.5 + 0.5) = 2.
     */
    private int dip2px(float dpValue){
        final float scale = mContext.getResources().getDisplayMetrics().density; 
        
        return (int) (dpValue * scale + 0.5f);
    }
    
    // maps the rate onto a piecewise scale of the Y axis
    public double update(double rate)
    { 
        // The rate is multiplied by 8 and then placed in bands whose edges are multiples of 1024.
        // Values up to 1024 fill the first quarter of the axis. Each later band, ending at 2, 5,
        // 10, 20, 50 and 100 times 1024, adds an eighth, interpolated linearly. For example, rate
        // 128 gives 1024 and y = 25; rate 384 gives 3072, in the 2–5 band, so y = (3 - 2) / 3 *
        // 12.5 + 37.5 ≈ 41.7.
        double value = 8;
        value = value * rate;
        
        if(value <= 0)
        {
            value = 0;
        }
        else if(value > 0 & value <= 1024)
        {
            value = value/1024;
            value = value * MAX_AXES_Y * 0.25;
        }
        else if(value > 1024 & value <= 2*1024)
        {
            // Each band starts where the previous one ended: 1024 maps to 25 in both this band and
            // the first, so the curve has no jumps at band edges.
            value = (value/1024 - 1)/1.0 * MAX_AXES_Y * 0.125 + 0.25 * MAX_AXES_Y;
        }
        else if(value > 2*1024 & value <= 5*1024)
        {
            value = (value/1024 - 2)/3.0 * MAX_AXES_Y * 0.125 + 0.375 * MAX_AXES_Y;
        }
        else if(value > 5*1024 & value <= 10*1024)
        {
            value = (value/1024 - 5)/5.0 * MAX_AXES_Y * 0.125 + 0.5 * MAX_AXES_Y;
        }
        else if(value > 10*1024 & value <= 20*1024)
        {
            value = (value/1024 - 10)/10.0 * MAX_AXES_Y * 0.125 + 0.625 * MAX_AXES_Y;
        }
        else if(value > 20*1024 & value <= 50*1024)
        {
            value = (value/1024 - 20)/30.0 * MAX_AXES_Y * 0.125 + 0.75 * MAX_AXES_Y;
        }
        else if(value > 50*1024 & value <= 100*1024)
        {
            // At 100 * 1024 this gives exactly MAX_AXES_Y, meeting the top value used for anything
            // larger.
            value = (value/1024 - 50)/50.0 * MAX_AXES_Y * 0.125 + 0.875 * MAX_AXES_Y;
        }
        else 
        {
            // show on the top if the speed is beyond the scale
            value = MAX_AXES_Y;
        }
        
        if(value > MAX_AXES_Y){
            value = MAX_AXES_Y;//ensure larger than MAX_AXES_Y will not exceed it
        }
        
        return value;
    }    
    
    /**
     * Rebuilds mData as 61 zeros and redraws, the same state as right after construction. Does
     * nothing if the series was never built.
     */
    public void clearAllData(){
        if(mCurrSeries != null){
            mDataset.removeSeries(mCurrSeries);
            mCurrSeries.clear();
            mData.clear();
            for(int i=0; i<61; i++){
                mData.add(0.0);
            }
            for(int k=0; k<mData.size(); k++){
                mCurrSeries.add(k * 5, update(mData.get(k)));
            }
            mDataset.addSeries(mCurrSeries);
            mChartView.invalidate();
        }
    }

}
