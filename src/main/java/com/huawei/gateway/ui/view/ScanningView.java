package com.huawei.gateway.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.rumate.R;

/**
 * ScanningView
 * <p>
 * Scanning View
 *
 */
public class ScanningView extends View {

    /**
     * Center of the drawn circle, recomputed on every draw so that it always follows the current
     * view size.
     */
    int r_x;

    int r_y;

    /**
     * Half of the shorter side of the scanning bitmap, also recomputed on every draw.
     */
    int radius;

    private int max;

    private int progress;

    private String message;

    private boolean pause;

    private Context mContext;

    private Paint paint;

    // The center of the progress bar color
    private int init;

    // Background Map
    private Bitmap bg;

    // Scanning map
    private Bitmap scpic;

    private float numberSize;

    private float smallnumberSize;

    private boolean finish;

    private Drawable backgroud;

    private Drawable scanImage;

    /*
     * Background map the location of the upper-left corner
     */
    int bg_x, bg_y;

    boolean isOptmizeSize = false;

    public ScanningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One full turn in degrees; the progress is used directly as the rotation angle.
        max = 360;
        message = "0";
        pause = false;
        mContext = context;
        paint = new Paint();
        // Attributes are read by index 0 to 5 of the Scanview styleable, so this order must match
        // the styleable's declaration order.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.Scanview);
        init = mTypedArray.getColor(2, 0);
        backgroud = mTypedArray
                .getDrawable(0);
        scanImage = mTypedArray.getDrawable(1);
        // The sizes are kept in sp, with defaults of 30 and 20, and go through sp2px before they
        // are used as text sizes.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        numberSize = mTypedArray.getDimension(3, 30 * scaledDensity) / scaledDensity;
        smallnumberSize = mTypedArray.getDimension(4, 20 * scaledDensity) / scaledDensity;
        finish = mTypedArray.getBoolean(5, false);
        if (backgroud != null) {
            // The cast requires the attribute to be a bitmap drawable; other drawable types throw
            // ClassCastException here.
            bg = ((BitmapDrawable) backgroud).getBitmap();
        } else {
            // No background set, fall back to a system image
            bg = BitmapFactory.decodeResource(mContext.getResources(),
                    android.R.drawable.stat_notify_error);
        }
        if (scanImage != null) {
            scpic = ((BitmapDrawable) scanImage).getBitmap();
        } else {
            // No scanning image set, fall back to a system image
            scpic = BitmapFactory.decodeResource(mContext.getResources(),
                    android.R.drawable.stat_notify_error);
        }
        // Called only after both bitmaps are taken, because the drawables come from the typed
        // array.
        mTypedArray.recycle();
    }

    public ScanningView(Context context) {
        this(context, null);
    }

    public ScanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*
         * Bitmap up under the background and scanning the size of the processing to display
         * Adaptability for different resolutions
         */
        if (!isOptmizeSize) {
            // This runs on the first draw, when getWidth and getHeight are known; scaling in the
            // constructor would see a size of 0.
            scpic = getAdaptedBitmap(scpic);
            bg = getAdaptedBitmap(bg);
            isOptmizeSize = true;
        }
        // To find the radius based on the circle image
        int x = scpic.getWidth();
        int y = scpic.getHeight();
        // For example, a 120x100 bitmap gives a radius of 50.
        radius = x > y ? y / 2 : x / 2;

        /*
         * To determine the location of the image display of a circle, by default
         * That is the center, the picture if not a circle, the circle is calculated screen
         */
        int w = getWidth();
        int h = getHeight();
        // Both branches place the center at the middle of the view. For example, w=400 and h=300
        // give r_y=150 and r_x=150+50=200.
        if (w > h) {// picture to determine the X-axis according to the picture width and height Y-axis difference evaluation
            r_y = h / 2;
            r_x = r_y + (w - h) / 2;
        } else {
            r_x = w / 2;
            r_y = r_x + (h - w) / 2;
        }
        /*
         * Background map position and size and scanning position of the picture
         * the same, the difference lies in the size difference  
         */
        bg_x = r_x - radius;
        bg_y = r_y - radius;
        // Setting paint color
        paint.setColor(Color.WHITE);
        // Setting anti-aliasing
        paint.setAntiAlias(true);
        // Draw the background
        if (bg != null && !bg.isRecycled()) {
            // The background's top-left corner is offset by the radius from the center, which
            // centers it only when it is about 2*radius wide.
            canvas.drawBitmap(bg, bg_x, bg_y, paint);
        }
        // Set the progress bar text shows that the font color, this othe message is just the background.
        paint.setColor(Color.WHITE);
        paint.setTextSize(sp2px(getNumberSize()));
        paint.measureText(getMessage());
        // Set the alignment of the text is shown based on the X-axis
        paint.setTextAlign(Paint.Align.CENTER);
        // Measure the height of the text
        Rect textBounds = new Rect();
        paint.getTextBounds(getMessage(), 0, getMessage().length(), textBounds);

        int textHeight = textBounds.bottom - textBounds.top;
        // Progress Bar on the text prompts to display, see also where the X-positioning, the position is used for the basic positioning Y
        canvas.drawText(getMessage(), r_x, (r_y) + textHeight / 2, paint);
        // Here we see the text size of the unit, because the size is variable
        // So this is a temporary based rough estimate
        float stextWidth = paint.measureText("%");
        paint.getTextBounds("%", 0, 1, textBounds);

        // Set the font size of the "%" character
        paint.setTextSize(sp2px(getSmallnumberSize()));
        // Position of the font display
        canvas.drawText("%", r_x + (paint.measureText("100") / 2.0f)
                + stextWidth, r_y - getFontHeight(getSmallnumberSize()) / 4,
                paint);
        if (!finish) {
            // Scanning display

            // Scanning did not complete, for the next drawing operation
            Bitmap rotatBitmap = getRotateedBitmap(scpic, getProgress());
            if (rotatBitmap != null && !rotatBitmap.isRecycled()) {
                canvas.drawBitmap(rotatBitmap, r_x - (rotatBitmap.getWidth()
                                / 2),
                        r_y - (rotatBitmap.getHeight() / 2), paint);
            }
            // Scanning speed
            setProgress(getProgress() + 20);
        }
    }

    /**
     * synchronized, thread synchronization
     * Progress Bar in the current case, the thread security
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * Maximum of the progress bar, the maximum progress of the progress bar
     *
     * @param max
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Set progress, the main method of this thread to refresh the interface, the thread security
     *
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max wrap to 0. With max 360, the value 360 is kept and 380 becomes 0.
        if (progress > max) {
            progress = 0;
        }
        if (progress <= max) {
            this.progress = progress;
            if (!pause) {
                postInvalidate();
            }
        }
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
        // Re-applying the current progress posts a redraw, which restarts the loop when pause is
        // cleared.
        setProgress(getProgress());
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public int getInit() {
        return init;
    }

    public void setInit(int init) {
        this.init = init;
    }

    public Bitmap getBg() {
        return bg;
    }

    public void setBg(Bitmap bg) {
        this.bg = bg;
    }

    public Bitmap getScpic() {
        return scpic;
    }

    public void setScpic(Bitmap scpic) {
        this.scpic = scpic;
    }

    public float getNumberSize() {
        return numberSize;
    }

    public void setNumberSize(int numberSize) {
        this.numberSize = numberSize;
    }

    public float getSmallnumberSize() {
        return smallnumberSize;
    }

    public void setSmallnumberSize(int smallnumberSize) {
        this.smallnumberSize = smallnumberSize;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Adaptive processing display content, content mainly scanning the picture and background images, you can use the same method
     *
     * @param src
     * Source picture
     * @return Bitmap
     * returns the picture
     */
    private Bitmap getAdaptedBitmap(Bitmap src) {
        int newWidth = getWidth();
        int newHeight = getHeight();
        int sWidth = src.getWidth();
        int sHeight = src.getHeight();

        // Only shrinks, never enlarges, and keeps the aspect ratio by taking the smaller ratio.
        // For example, a 400x400 bitmap in a 200x100 view uses 0.25 and becomes 100x100.
        if (sWidth > newWidth || sHeight > newHeight) {
            float scaleWidth = ((float) newWidth) / sWidth;
            float scaleHeight = ((float) newHeight) / sHeight;
            float scale = scaleWidth;
            if (scaleWidth > scaleHeight) {
                scale = scaleHeight;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            if (src != null) {
                Bitmap resizedBitmap = null;
                if (!src.isRecycled()) {
                    resizedBitmap = Bitmap.createBitmap(src, 0, 0, sWidth,
                            sHeight, matrix, true);
                    Bitmap.createBitmap(resizedBitmap);
                }
                // Returns null when src is already recycled.
                return resizedBitmap;

            } else {
                return null;
            }

        }
        return src;
    }

    /**
     * Rotation map
     *
     * @param src
     * @param angle
     * @return Bitmap
     */
    private Bitmap getRotateedBitmap(Bitmap src, int angle) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);
        Bitmap.createBitmap(resizedBitmap);
        return resizedBitmap;
    }

    /**
     * Get the minimum height of the font
     *
     * @param fontSize
     * @return int
     */
    private int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(sp2px(fontSize));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Distance from the top of the font to the descent, plus 2 px.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    /**
     * Scalability font size
     *
     * @param spValue
     * @return int
     */
    private int sp2px(float spValue) {
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 rounds to the nearest pixel. For example, 20 sp at a scaled density of 1.5
        // gives 30.5, which becomes 30.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Recycling source image
     */
    public void recylce() {
        if (bg != null && !bg.isRecycled()) {
            bg.recycle();
        }
        if (scpic != null && !scpic.isRecycled()) {
            scpic.recycle();
        }
    }
}
