/*
 * Draws a circular speed gauge. init sets up the geometry, nine scale points and their values.
 * drawBackgroud paints the rings and a grey 280-degree track, and drawSpecial adds the scale
 * labels, the coloured progress arc and the centre readout. setValue stores its argument times 8
 * in mRate, which calcSweepAngle and drawRateText both read, then invalidates. setOnlineState
 * toggles mIsOnline; when it is false, only the outer disc is drawn. The scale is piecewise: each
 * of the eight 35-degree segments covers one step between adjacent mScaleValue entries, so low
 * rates get far more arc than high ones.
 */
package com.huawei.gateway.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;

import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

/**
 * 网速表
 *
 */
public class NewRateImgView extends BaseCircleView {

    
    private static final String TAG = "NewRateImgView";
    
    /**
     * Holds the rate after setValue's multiplication by 8. drawRateText labels it Kb/s, and
     * calcSweepAngle compares it against mScaleValue entries times 1024.
     */
    protected int mRate=0;
    
    /**
     * Nine label anchor points, each paired with the mScaleValue entry at the same index.
     */
    protected Point[] mScales;
    
    /**
     * Scale thresholds in units of 1024 of mRate, ascending from 0 to 100; calcSweepAngle depends
     * on that ascending order.
     */
    protected float[] mScaleValue;
    
    protected int mRateSize=40;
    
    protected int mRateUintSize = 10;
    
    /**
     * Starts true, so a new gauge draws in full until setOnlineState(false) is called.
     */
    protected boolean mIsOnline=true;

    public NewRateImgView(Context context) {
        super(context);
    }

    public NewRateImgView(Context context, int bg) {
        super(context, bg);
    }
    
    @Override
    public void init() {
        // initData must run first because initScales reads mCenter, mScaleR, mDeAngle and
        // mBgSweepAngle, which are set there.
        initData();
        initScales();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getContext().getResources().getColor(R.color.white_70alpha));
    }
    
    private void initData() {
        // The extra 2dp over the outer diameter leaves 1dp per side for the outer ring's 2dp
        // stroke.
        mLayoutWidth=(int) (getResources().getDimension(R.dimen.home_rate_first_radiu) + dip2px(2));
        mLayoutHeight=mLayoutWidth;
        mProMargin=10;
        mDeAngle=40;
        mProCount=8;
        // With mDeAngle at 40, the track starts at 130 degrees and sweeps 280. This leaves an
        // 80-degree gap at the bottom, centred on 90 degrees in canvas angles.
        mBgStartAngle=mDeAngle+90;
        mBgSweepAngle=360-mDeAngle*2;
        mStartAngle=mBgStartAngle;
        mRateSize=40;
        mMaxR = (int) (getResources().getDimension(R.dimen.home_rate_first_radiu)/2);
        mScaleR = (int) (getResources().getDimension(R.dimen.home_rate_scale_radiu)/2);
        mCenter = new Point();
        mCenter.set(mLayoutWidth / 2, mLayoutWidth / 2);
        mProgressWidth=dip2px(4);
    }
    
    private void initScales() {
        mScales=new Point[9];
        // 280/8 gives 35 degrees between points, so the nine angles passed to getPoint are 40, 75,
        // and so on up to 320.
        int incre=mBgSweepAngle/8;
        for(int i=0;i<mScales.length;i++){
            mScales[i]=getPoint(mCenter, mScaleR, mDeAngle+(incre*i));
            LogUtil.d(TAG, "mScales[i] x = "+mScales[i].x+" mScales[i] y = "+mScales[i].y);
        }
        mScaleValue=new float[9];
        mScaleValue[0]=0;
        mScaleValue[1]=0.5f;
        mScaleValue[2]=1;
        mScaleValue[3]=2;
        mScaleValue[4]=5;
        mScaleValue[5]=10;
        mScaleValue[6]=20;
        mScaleValue[7]=50;
        mScaleValue[8]=100;
    }
    
    /**
     * Finds the first threshold above the rate, adds 35 degrees for each whole segment below it,
     * and interpolates within that segment. For example, rate 1536 stops at i=3 (threshold 2048),
     * giving 2*35 + 512*35/1024 = 70 + 17 = 87 degrees. Rates below 1 give 0, and rates at or
     * above 100*1024 give the full 280.
     */
    private int calcSweepAngle(int rate) {
        int distSweepDegree=mBgSweepAngle/(mScales.length-1);
        if(rate<1) {
            return 0;
        }
        for(int i=1;i<mScaleValue.length;i++){
            if(rate<mScaleValue[i]*1024){
                int r=(i-1)*distSweepDegree;
                int tmp=(int) (rate-mScaleValue[i-1]*1024);
                int dst=(int) ((mScaleValue[i]-mScaleValue[i-1])*1024);
                // Multiplying before dividing keeps the integer division from truncating the
                // fraction to zero. tmp is below dst, which is at most 51200, so the product stays
                // well within int range.
                r+=tmp*distSweepDegree/dst;
                // A tiny rate such as 10 yields 10*35/512 = 0, so it is raised to 1 degree to show
                // some progress.
                if(rate!=0&&r==0) {
                    r=1;
                }
                return r;
            }
        }
        return mBgSweepAngle;
    }

    @Override
    public void drawBackgroud() {
        if(mCanvas!=null){
            int outerRadius = (int) (getResources().getDimension(R.dimen.home_rate_first_radiu) / 2);
            int secondeRadius = (int) (getResources().getDimension(R.dimen.home_rate_second_radiu) / 2);
            int thirdRadius = (int) (getResources().getDimension(R.dimen.home_rate_third_radiu) / 2);
            int innerRadius = (int) (getResources().getDimension(R.dimen.home_rate_inner_radiu) / 2);
            // The progress radius lies midway between the outer and second rings.
            mProR=(outerRadius+secondeRadius)/2;
            setCirclePaint();
            // Draws the outer ring as a 2dp stroke, then fills the same disc with 10% white; this
            // part is drawn even when offline.
            drawCircle(mCenter, outerRadius, dip2px(2));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(getResources().getColor(R.color.white_10alpha));
            drawCircle(mCenter, outerRadius);
            if (mIsOnline) {
                setCirclePaint();
                drawCircle(mCenter, secondeRadius, dip2px(2));
                // Four 86-degree arcs placed a quarter-turn apart leave 4-degree gaps centred on
                // 45, 135, 225 and 315 degrees.
                drawArc(mCenter, thirdRadius,47,86,dip2px(1));
                drawArc(mCenter, thirdRadius,137,86,dip2px(1));
                drawArc(mCenter, thirdRadius,227,86,dip2px(1));
                drawArc(mCenter, thirdRadius,317,86,dip2px(1));
                setProPaint();
                // Grey full-length track; drawSpecial paints the coloured progress over it on the
                // same radius and start angle.
                drawArc(mCenter, mProR, mBgStartAngle, mBgSweepAngle, mProgressWidth);
            }
        }
    }

    @Override
    public void drawSpecial() {
        if (mIsOnline) {
            int angle=8;
            setTextPaint();
            mPaint.setColor(getResources().getColor(R.color.white_65alpha));
            mPaint.setTextSize(dip2px(angle));
            for(int i=0;i<mScales.length&&i<mScaleValue.length;i++) {
                // Centres each label on its anchor: shifts left by half its width and moves the
                // baseline down by half the text height.
                int offsetx=(int) getStringW(mPaint, String.valueOf(mScaleValue[i]))/2;
                int offsety=(int) getStringH(mPaint)/2;
                // Only 0.5 keeps its decimal; every other value is cast to int, so labels read 0,
                // 1, 2 rather than 0.0, 1.0, 2.0.
                if(mScaleValue[i]==0.5) {
                    mCanvas.drawText(String.valueOf(mScaleValue[i]),mScales[i].x-offsetx,mScales[i].y+offsety, mPaint);
                }else{
                    mCanvas.drawText(String.valueOf((int)mScaleValue[i]),mScales[i].x-offsetx,mScales[i].y+offsety, mPaint);
                }
            }
            // Recomputed from mRate on every draw, so setValue only has to invalidate.
            mSweepAngle=calcSweepAngle(mRate);
            setProPaint();
            mPaint.setColor(getResources().getColor(R.color.rate_pro_color));
            drawArc(mCenter, mProR, mBgStartAngle, mSweepAngle, mProgressWidth);
            drawRateText();
        }
    }
    
    public void drawRateText() {
        int rateSize=50;
        int rateUnitSize = 10;
        String value="";
        String unit="";
        // The numeric readout is used when the device chain or its capability is null, or when
        // getSupportWanRate returns true. Only a bound device reporting false shows the
        // net_connect string instead.
        if(DeviceManager.getInstance() == null
                ||DeviceManager.getInstance().getBindDevice() == null
                ||DeviceManager.getInstance().getBindDevice().getDeviceCapability() == null
                ||DeviceManager.getInstance().getBindDevice().getDeviceCapability().getSupportWanRate()==true){
            value=String.valueOf(mRate);
            unit=" Kb/s";
            // Runs at most once because of the break. At 1024 or more it switches to Mb/s with one
            // decimal, so mRate 1536 shows as 1.5 Mb/s.
            while(mRate>=1024){
                value=String.format("%.1f",mRate/1024.0);
                unit=" Mb/s";
                break;
            }
            setTextPaint();
            mPaint.setColor(getResources().getColor(R.color.white));
            mPaint.setTextSize(dip2px(rateSize));
            int valueW=(int) getStringW(mPaint, value);
            int valueH=(int) getStringH(mPaint);
            int valueL=(int)(mCenter.x-valueW/2);
            // Placing the baseline a quarter of the text size below the centre roughly centres the
            // digits vertically on the dial.
            int valueT=(int) (mCenter.y+dip2px(rateSize)/4);
            mCanvas.drawText(value, valueL, valueT, mPaint);
            
            mPaint.setColor(getResources().getColor(R.color.black));
            mCanvas.drawPoint(mCenter.x, mCenter.y, mPaint);
            
            // Decoded on every call and copied into a mutable ARGB_8888 bitmap.
            Bitmap bitmap=BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_rate_download).copy(Bitmap.Config.ARGB_8888,true);;
            mPaint.setColor(getResources().getColor(R.color.white));
            mPaint.setTextSize(dip2px(rateUnitSize));
            int downIconW= bitmap.getWidth();
            int downIconH= bitmap.getHeight();
            int unitW = (int) getStringW(mPaint, unit);
            int unitH = (int) getStringH(mPaint);
            // Icon and unit are centred as one group: the icon's left edge is the centre minus
            // half their combined width, and the unit text starts at the icon's right edge. The
            // icon top is 10dp below the value baseline, and the unit baseline sits at the icon's
            // bottom.
            int downIconL = (int) (mCenter.x-(downIconW+unitW)/2);
            int downIconT = (int) (valueT + dip2px(10));
            int unitB = downIconT + downIconH;
            int unitL = downIconL + downIconW;
            mCanvas.drawBitmap(bitmap, downIconL, downIconT, mPaint);
            mCanvas.drawText(unit, unitL ,unitB, mPaint);
        } else {
            value = getResources().getString(R.string.net_connect);
            setTextPaint();
            mPaint.setColor(getResources().getColor(R.color.white));
            mPaint.setTextSize(dip2px(14));
            int valueW = (int) getStringW(mPaint, value);
            int valueH = (int) getStringH(mPaint);
            int valueL = mCenter.x-valueW/2;
            int valueT = (int) (mCenter.y+dip2px(14)/4);
            mCanvas.drawText(value, valueL, valueT,mPaint);
        }
    }
    
    @Override
    public void setValue(int rate){
        // Scaled by 8 before storing. For example, 128 becomes 1024, which shows as 1.0 Mb/s and
        // maps to 70 degrees.
        mRate=rate*8;
        invalidate();
    }

    /**
     * When false, drawBackgroud keeps only the outer disc and drawSpecial draws nothing.
     */
    public void setOnlineState(boolean isOnline) {
        this.mIsOnline = isOnline;
        invalidate();
    }
}
