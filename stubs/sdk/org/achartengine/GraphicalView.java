// Stand-in for achartengine's org.achartengine.GraphicalView (library not served): draws the
// dataset's series as smoothed lines in the renderer's ranges, margins and colours, optionally
// filled below and with axes. It draws on each invalidate().
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {

    private final XYMultipleSeriesDataset mDataset;

    private final XYMultipleSeriesRenderer mRenderer;

    private final float mSmoothness;

    private final Paint mPaint = new Paint();

    /**
     * achartengine's GraphicalView constructor takes the chart object to draw, but here
     * ChartFactory passes the dataset, renderer and smoothness instead.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mSmoothness = smoothness;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = mRenderer.getMargins();
        float left = m[1];
        float top = m[0];
        float right = getWidth() - m[3];
        float bottom = getHeight() - m[2];
        mPaint.setAntiAlias(mRenderer.isAntialiasing());
        if (mRenderer.getMarginsColor() != 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mRenderer.getMarginsColor());
            canvas.drawRect(0, 0, getWidth(), top, mPaint);
            canvas.drawRect(0, bottom, getWidth(), getHeight(), mPaint);
            canvas.drawRect(0, top, left, bottom, mPaint);
            canvas.drawRect(right, top, getWidth(), bottom, mPaint);
        }
        double xSpan = mRenderer.getXAxisMax() - mRenderer.getXAxisMin();
        double ySpan = mRenderer.getYAxisMax() - mRenderer.getYAxisMin();
        int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
        for (int s = 0; s < count && xSpan > 0 && ySpan > 0; s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            int n = series.getItemCount();
            if (n < 2) {
                continue;
            }
            PointF[] p = new PointF[n];
            for (int i = 0; i < n; i++) {
                p[i] = new PointF(
                        (float) (left + (series.getX(i) - mRenderer.getXAxisMin()) / xSpan * (right - left)),
                        (float) (bottom - (series.getY(i) - mRenderer.getYAxisMin()) / ySpan * (bottom - top)));
            }
            Path line = curve(p);
            XYSeriesRenderer r = mRenderer.getSeriesRendererAt(s);
            if (r.isFillBelowLine()) {
                Path fill = new Path(line);
                fill.lineTo(p[n - 1].x, bottom);
                fill.lineTo(p[0].x, bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(r.getFillBelowLineColor());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(r.getLineWidth());
            mPaint.setColor(r.getColor());
            canvas.drawPath(line, mPaint);
        }
        if (mRenderer.isShowAxes()) {
            mPaint.setStrokeWidth(1);
            mPaint.setColor(mRenderer.getAxesColor());
            canvas.drawLine(left, top, left, bottom, mPaint);
            canvas.drawLine(left, bottom, right, bottom, mPaint);
        }
    }

    /** A curve through the points; each control point follows its neighbours' slope. */
    private Path curve(PointF[] p) {
        Path path = new Path();
        path.moveTo(p[0].x, p[0].y);
        for (int i = 1; i < p.length; i++) {
            PointF before = p[Math.max(i - 2, 0)];
            PointF after = p[Math.min(i + 1, p.length - 1)];
            path.cubicTo(p[i - 1].x + (p[i].x - before.x) * mSmoothness,
                    p[i - 1].y + (p[i].y - before.y) * mSmoothness,
                    p[i].x - (after.x - p[i - 1].x) * mSmoothness,
                    p[i].y - (after.y - p[i - 1].y) * mSmoothness, p[i].x, p[i].y);
        }
        return path;
    }
}
