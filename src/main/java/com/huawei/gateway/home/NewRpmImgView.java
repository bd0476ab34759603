/*
 * Draws a half-circle level gauge with three labels (1.5, 2.5, 3.5), a name text, and a rotating
 * centre icon. init fixes a 180-degree track starting at 180 degrees and computes three label
 * points. drawBackgroud draws the rings, track, labels and tick marks. drawSpecial draws the name
 * and rpm_lable texts plus a progress arc of 0, 90 or 180 degrees chosen from mCurrentLv. setValue
 * stores a level clamped to at most 3 and invalidates. addTIcon creates the icon and its endless
 * rotation, and must run before the first draw because drawRate sets that animation's duration.
 */
package com.huawei.gateway.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.rumate.R;

/**
 * Rpm
 *
 */
public class NewRpmImgView extends BaseCircleView {

    private final String TAG = "NewRpmImgView";
    
    public static final int SCALE_TX_SIZE = 11;
    
    private static final int PERCEN_TX_SIZE = 9;
    
    public static final int OFFSET = 1;

    /**
     * Multiplied by 360 to give the rotation period in milliseconds, so lv at RPM_ANGLE_LV_1 means
     * 2160 ms per turn.
     */
    public static final long RPM_ANGLE_LV_1 = 6L;
    
    public static final long RPM_ANGLE_LV_2 = 3L;
    
    public static final long RPM_ANGLE_LV_3 = 1L;
    
    /**
     * Mutable copy of bg_icon; its size sets the centre icon's layout and the vertical positions
     * of the texts above and below it.
     */
    Bitmap tBitmap;
    
    long lv = RPM_ANGLE_LV_1;

    protected Point[] mScales;

    protected float[] mScaleValues;

    /**
     * Created only in addTIcon; drawRate calls setDuration on it during every draw.
     */
    private Animation animation;

    protected String mName = "";

    protected String mRpmLv = "";
    /**
     * Selects both the progress sweep in drawSpecial and the highlighted label in getRpmPaint.
     */
    protected int mCurrentLv = 1;

    public NewRpmImgView(Context context, String name,int bg) {
        super(context, bg);
        tBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.bg_icon).copy(Bitmap.Config.ARGB_8888, true);
        mName = name;
    }

    @Override
    public void init() {
        // The track begins at 180 degrees and sweeps 180, which is the upper half of the circle,
        // since canvas angles run clockwise from the positive x axis.
        mDeAngle = 90;
        mBgStartAngle = 180;
        mBgSweepAngle = 180;
        mStartAngle = 180;
        mSweepAngle = 0;
        mProMargin = 6;
        mProgressWidth=dip2px(3);
        // The extra 2dp over the outer diameter leaves room for the outer ring's stroke at the
        // view edge.
        mLayoutWidth=(int) (getResources().getDimension(R.dimen.home_rpm_outer_radiu)+dip2px(2));
        mLayoutHeight =mLayoutWidth;;
        mCenter = new Point();
        mCenter.set(mLayoutWidth / 2, mLayoutWidth / 2);
        mPaint = new Paint();
        mMaxR = (int) (getResources().getDimension(R.dimen.home_rpm_outer_radiu)/2);
        mScaleR = (int) (getResources().getDimension(R.dimen.home_rpm_scale_radiu)/2);
        initScales();
    }
    
    protected void initScales() {
        mScales = new Point[3];
        // Label values 1.5, 2.5 and 3.5 go to the points at getPoint angles 90, 180 and 270, in
        // that order.
        int incre = 90;
        for (int i = 0; i < mScales.length; i++) {
            mScales[i] = getPoint(mCenter, mScaleR, mDeAngle + (incre * i));
        }
        mScaleValues = new float[3];
        mScaleValues[0] = 1.5f;
        mScaleValues[1] = 2.5f;
        mScaleValues[2] = 3.5f;
    }
    
    @Override
    public void drawBackgroud() {
        if (mCanvas != null) {
            int outerRadius = (int) (getResources().getDimension(R.dimen.home_rpm_outer_radiu) / 2);
            int innerRadius = (int) (getResources().getDimension(R.dimen.home_rpm_inner_radiu) / 2);
            // The track is drawn 1dp inside the edge of the filled inner disc.
            mProR=innerRadius- dip2px(1);
            mProgressWidth=dip2px(2);
            setCirclePaint();
            mPaint.setColor(getResources().getColor(R.color.white_20alpha));
            drawCircle(mCenter, outerRadius, dip2px(1));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(getResources().getColor(R.color.white_10alpha));
            drawCircle(mCenter, innerRadius);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(getResources().getColor(R.color.white_50alpha));
            drawArc(mCenter, mProR, mBgStartAngle, mBgSweepAngle, mProgressWidth);
            drawScale();
        }
    }

    @Override
    public void drawSpecial() {
        drawRate();
        // Level 2 fills half the track and level 3 fills all of it. Level 1, and any stored value
        // that is not 2 or 3, leaves it empty.
        switch (mCurrentLv) {
            case 2:
                mSweepAngle = 90;
                break;
            case 3:
                mSweepAngle = 180;
                break;
            default:
                mSweepAngle = 0;
                break;
        }
        setProPaint();
        mPaint.setColor(getResources().getColor(R.color.rate_pro_color));
        drawArc(mCenter, mProR, mBgStartAngle, mSweepAngle, mProgressWidth);
    }
    
    @Override
    public void setValue(int value) {
        mCurrentLv = value;
        // Clamps only from above; a value of 0 or less is stored unchanged and is drawn like level
        // 1.
        if (value >= 3) {
            mCurrentLv = 3;
        }
        invalidate();
    }

    /**
     * Places mName above the icon and the rpm_lable text below it. For view height H and icon
     * height b, the name baseline is (H - b - 10)/2, 10 px above the icon top set in addTIcon. The
     * label baseline is (H + 2b + 10)/2, which is b/2 below the icon bottom. For example, H 200
     * and b 40 give baselines 75 and 145 around an icon spanning 85 to 125.
     */
    public void drawRate() {
        mRpmLv = getContext().getResources().getString(R.string.rpm_lable);
        int rateX = mCenter.x;
        Paint nP = getRateRpmPaint();
        float tw = getStringW(nP, mName);
        int nameTop = getH() - tBitmap.getHeight();
        nameTop -= 10;
        nameTop /= 2;
        int rateY = nameTop;
        int tx = (int) (rateX - tw / 2);
        mCanvas.drawText(mName, tx, rateY, getRateRpmPaint());
        Paint rp = getRateRpmPaint();
        float rw = getStringW(nP, mRpmLv);
        int rpmTop = getH() + tBitmap.getHeight() * 2;
        rpmTop += 10;
        rpmTop /= 2;
        tx = (int) (rateX - rw / 2);
        mCanvas.drawText(mRpmLv, tx, rpmTop, rp);
        // Reapplies lv times 360 ms as the rotation period on every draw.
        animation.setDuration(lv * 360);
    }
    
    public void drawScale() {
        for (int i = 0; i < mScales.length; i++) {
            Paint p = getRpmPaint(i);
            // Centres each label horizontally on its point; the baseline drops by a quarter of the
            // text height.
            int offsetx = (int) getStringW(p, String.valueOf(mScaleValues[i])) / 2;
            int offsety = (int) getStringH(p) / 4;
            int x = mScales[i].x - offsetx;
            int y = mScales[i].y + offsety;
            mCanvas.drawText(String.valueOf(mScaleValues[i]), x, y, getRpmPaint(i));
        }
        // Tick marks at 180, 270 and 360 degrees mark the left end, top and right end of the
        // track.
        drawLine(180f);
        drawLine(270f);
        drawLine(360f);
    }

    /**
     * Maps the level to a label index (1 or lower gives 0, 2 gives 1, 3 gives 2) and paints that
     * label in rate_pro_color and the others in white. A new Paint is built on every call.
     */
    protected Paint getRpmPaint(int currentPosition) {
        int position = 0;
        if (mCurrentLv <= 1) {
            position = 0;
        } else if (mCurrentLv <= 2) {
            position = 1;
        } else if (mCurrentLv <= 3) {
            position = 2;
        }
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setColor(getResources().getColor(currentPosition == position ? R.color.rate_pro_color : R.color.white));
        p.setTextSize(dip2px(SCALE_TX_SIZE));
        return p;
    }

    private Paint getRateRpmPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setColor(getResources().getColor(R.color.white_65alpha));
        p.setTextSize(dip2px(PERCEN_TX_SIZE));
        return p;
    }
    
    private void drawLine(float angle) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.white_50alpha));
        paint.setStrokeWidth(dip2px(2));
        // Each tick runs radially from 4dp inside to 1dp outside the track radius. Because screen
        // y grows downward, adding the sine puts 270 degrees directly above the centre.
        float lx = mProR - dip2px(4);
        float rx = mProR + dip2px(1);
        int x1 = (int) (mCenter.x + lx * Math.cos(Math.PI * angle / 180.0));
        int y1 = (int) (mCenter.y + lx * Math.sin(Math.PI * angle / 180.0));
        int x2 = (int) (mCenter.x + rx * Math.cos(Math.PI * angle / 180.0));
        int y2 = (int) (mCenter.y + rx * Math.sin(Math.PI * angle / 180.0));
        mCanvas.drawLine(x1, y1, x2, y2, paint);
    }
    
    public void addTIcon() {
        TextView tV = new TextView(getContext());
        // Sized to the bitmap and centred horizontally. The +10 puts the icon 5 px below vertical
        // centre, matching the offsets drawRate uses for the texts.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tBitmap.getWidth(), tBitmap.getHeight());
        lp.leftMargin = (getW() - tBitmap.getWidth()) / 2;
        lp.topMargin = (getH() - tBitmap.getHeight() + 10) / 2;
        tV.setBackgroundResource(R.drawable.bg_icon);
        addView(tV, lp);
        LinearInterpolator lin = new LinearInterpolator();
        // This constructor takes absolute pixel pivots, so the icon spins about its own centre. A
        // repeat count of -1 (Animation.INFINITE) with a linear interpolator keeps it turning
        // continuously at a steady rate.
        animation = new RotateAnimation(0,360, tBitmap.getWidth() / 2,tBitmap.getHeight() / 2);
        animation.setInterpolator(lin);
        animation.setFillAfter(true);
        animation.setRepeatCount(-1);
        animation.setDuration(lv * 360);
        tV.startAnimation(animation);
    }

}
