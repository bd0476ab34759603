/*
 * Paints a textured background, either one bitmap resource drawn at the canvas origin or, when the
 * resource id is zero, a frame built from four texture bitmaps chosen by orientation. The
 * constructor decodes the bitmaps and wraps them as child drawables. Each draw lays the children
 * out from the current bounds and then paints them. setTop can turn off the caps and strip so that
 * only the tiled body fills the bounds. recycle frees the bitmaps of whichever mode is active.
 */
package com.huawei.hwid.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.huawei.hwid.core.utils.ResourceLoader;

public class CustomDrawable extends ShapeDrawable {

    // 竖屏
    private static int TOP_LEFT_INDEX = 0;

    /**
     * Portrait slots index the four-element arrays: 0 is the top-left cap, 1 the top strip, 2 the
     * top-right cap and 3 the tiled body.
     */
    private static int TOP_CENTER_INDEX = TOP_LEFT_INDEX + 1;

    private static int TOP_RIGHT_INDEX = TOP_LEFT_INDEX + 2;

    private static int TOP_MIDDLE_CENTER_INDEX = TOP_LEFT_INDEX + 3;

    /**
     * When false, updateBounds gives slot 3 the whole bounds and draw paints only that slot.
     */
    private boolean mHasTop = true;

    // 横屏
    private static int LEFT_BOTTOM_INDEX = 0;

    /**
     * Landscape uses the same indices 0 to 3: slot 0 (cs_wenli_five) is the bottom cap, 1 the
     * vertical strip, 2 the top cap and 3 the body.
     */
    private static int LEFT_CENTER_INDEX = LEFT_BOTTOM_INDEX + 1;

    private static int LEFT_TOP_INDEX = LEFT_BOTTOM_INDEX + 2;

    private static int LEFT_MIDDLE_CENTER_INDEX = LEFT_BOTTOM_INDEX + 3;

    // 设置旋转标志
    private boolean isPort = true;

    private Drawable[] mDrawables;

    private Bitmap[] mBitmaps;

    private int[] mResIds = null;

    /**
     * A nonzero value selects single-bitmap mode, in which mResIds, mDrawables and mBitmaps stay
     * null.
     */
    private int mResourceId = 0;

    private Bitmap upBGBitmap;

    public CustomDrawable(Context context, boolean isPort, int resourceId) {
        this.isPort = isPort;
        if (resourceId != 0) {
            this.upBGBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            mResourceId = resourceId;
        } else {
            if (isPort) {
                mResIds = new int[] {
                        ResourceLoader.loadDrawableResourceId(context, "cs_wenli_one"),
                        ResourceLoader.loadDrawableResourceId(context, "cs_wenli_two"),
                        ResourceLoader.loadDrawableResourceId(context, "cs_wenli_three"),
                        ResourceLoader.loadDrawableResourceId(context, "cs_wenli_four") };
            } else {
                mResIds = new int[] {
                        ResourceLoader.loadDrawableResourceId(context, "cs_wenli_five"),
                        ResourceLoader.loadDrawableResourceId(context, "cs_wenli_six"),
                        ResourceLoader.loadDrawableResourceId(context, "cs_wenli_seven"),
                        ResourceLoader.loadDrawableResourceId(context, "cs_wenli_four") };
            }
            mDrawables = new Drawable[mResIds.length];
            mBitmaps = new Bitmap[mResIds.length];
            makeBGMapDown(context);
        }
    }

    public void setTop(boolean hasTop) {
        this.mHasTop = hasTop;
    }

    /**
     * Decodes every bitmap before wrapping any. Caps become BitmapDrawables at their intrinsic
     * size. The strip and body become ShapeDrawables whose shader tiles the bitmap across whatever
     * bounds they get.
     */
    private void makeBGMapDown(Context context) {
        for (int i = 0; i < mResIds.length; i++) {
            mBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), mResIds[i]);
        }
        if (isPort) {
            mDrawables[TOP_LEFT_INDEX] = new BitmapDrawable(context.getResources(),
                    mBitmaps[TOP_LEFT_INDEX]);
            // Repeats across the width and clamps down the height, so the strip keeps the caps'
            // row height.
            mDrawables[TOP_CENTER_INDEX] = new ShapeDrawable(new CustomShape(new BitmapShader(
                    mBitmaps[TOP_CENTER_INDEX], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP)));
            mDrawables[TOP_RIGHT_INDEX] = new BitmapDrawable(context.getResources(),
                    mBitmaps[TOP_RIGHT_INDEX]);
            mDrawables[TOP_MIDDLE_CENTER_INDEX] = new ShapeDrawable(new CustomShape(new BitmapShader(
                    mBitmaps[TOP_MIDDLE_CENTER_INDEX], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)));
        } else {
            mDrawables[TOP_LEFT_INDEX] = new BitmapDrawable(context.getResources(),
                    mBitmaps[TOP_LEFT_INDEX]);
            // The landscape strip is rotated: it clamps across the width and repeats down the
            // height.
            mDrawables[TOP_CENTER_INDEX] = new ShapeDrawable(new CustomShape(new BitmapShader(
                    mBitmaps[TOP_CENTER_INDEX], Shader.TileMode.CLAMP, Shader.TileMode.REPEAT)));
            mDrawables[TOP_RIGHT_INDEX] = new BitmapDrawable(context.getResources(),
                    mBitmaps[TOP_RIGHT_INDEX]);
            // LEFT_MIDDLE_CENTER_INDEX is 3, the same slot as the portrait body.
            mDrawables[LEFT_MIDDLE_CENTER_INDEX] = new ShapeDrawable(new CustomShape(new BitmapShader(
                    mBitmaps[LEFT_MIDDLE_CENTER_INDEX], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)));
        }
    }

    /**
     * Portrait example: bounds (0,0,500,800), top-left cap 40x60, top-right cap 40 wide. This
     * gives the cap (0,0,40,60), the strip (40,0,460,60), the right cap (460,0,500,60) and the
     * body (0,59,500,800).
     */
    private void updateBounds() {
        Rect rect = getBounds();

        if (isPort) {
            int width = mDrawables[TOP_LEFT_INDEX].getIntrinsicWidth();
            int height = mDrawables[TOP_LEFT_INDEX].getIntrinsicHeight();
            int w = mDrawables[TOP_RIGHT_INDEX].getIntrinsicWidth();

            if (mHasTop) {
                mDrawables[TOP_LEFT_INDEX].setBounds(rect.left, rect.top, rect.left + width,
                        rect.top + height);
                mDrawables[TOP_CENTER_INDEX].setBounds(rect.left + width, rect.top, rect.right - w,
                        rect.top + height);
                mDrawables[TOP_RIGHT_INDEX].setBounds(rect.right - w, rect.top, rect.right,
                        rect.top + height);
                // The body starts one pixel above the bottom of the top row, so the two overlap by
                // a single row.
                mDrawables[TOP_MIDDLE_CENTER_INDEX].setBounds(rect.left,
                        rect.top + height - 1, rect.right, rect.bottom);
            } else {
                mDrawables[TOP_MIDDLE_CENTER_INDEX].setBounds(rect.left, rect.top, rect.right,
                        rect.bottom);
            }
        } else {
            // All three left pieces take their width from the top cap, and the strip fills the
            // height left between the two caps.
            int height = mDrawables[LEFT_BOTTOM_INDEX].getIntrinsicHeight();
            int width = mDrawables[LEFT_TOP_INDEX].getIntrinsicWidth();
            int h = mDrawables[LEFT_TOP_INDEX].getIntrinsicHeight();
            if (mHasTop) {
                mDrawables[LEFT_BOTTOM_INDEX].setBounds(rect.left, rect.bottom - height, rect.left
                        + width, rect.bottom);
                mDrawables[LEFT_CENTER_INDEX].setBounds(rect.left, rect.top + h, rect.left + width,
                        rect.bottom - height);
                mDrawables[LEFT_TOP_INDEX].setBounds(rect.left, rect.top, rect.left + width,
                        rect.top + h);
                // The body starts one pixel inside the left column, so they overlap by a single
                // column.
                mDrawables[LEFT_MIDDLE_CENTER_INDEX].setBounds(rect.left + width - 1,
                        rect.top, rect.right, rect.bottom);
            } else {
                mDrawables[LEFT_MIDDLE_CENTER_INDEX].setBounds(rect.left, rect.top, rect.right,
                        rect.bottom);
            }
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // In single-bitmap mode the bitmap is drawn at (0,0) at its own size, and getBounds() is
        // not used.
        if (mResourceId != 0) {
            canvas.drawBitmap(upBGBitmap, 0, 0, new Paint());
        } else {
            // Bounds are recomputed on every draw, so later setBounds or setTop calls take effect
            // without any other call.
            updateBounds();
            for (int i = 0; i < mDrawables.length; i++) {
                // Both constants equal 3, so with mHasTop false only the body draws. With it true,
                // all four draw in index order, and the body is painted last over the one-pixel
                // overlap.
                if (mHasTop
                        || (i == TOP_MIDDLE_CENTER_INDEX && i == LEFT_MIDDLE_CENTER_INDEX)) {
                    mDrawables[i].draw(canvas);
                }
            }
        }
    }

    /*
     * 回收drawable
     */
    public void recycle() {
        // The isRecycled checks let a repeated call pass without recycling a bitmap twice.
        if (mResourceId != 0) {
            if (!upBGBitmap.isRecycled()) {
                upBGBitmap.recycle();
            }
        } else {
            for (int i = 0; i < mBitmaps.length; i++) {
                if (!mBitmaps[i].isRecycled()) {
                    mBitmaps[i].recycle();
                }
            }
        }
    }

    /**
     * RectShape that fills its whole rect with a fixed shader, using the paint that the owning
     * ShapeDrawable passes in.
     */
    static class CustomShape extends RectShape {
        private Shader mShader;

        public CustomShape(Shader shader) {
            this.mShader = shader;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            if (this.mShader != null) {
                // The shader is set on the passed paint on each draw. A null shader means nothing
                // is drawn.
                paint.setShader(this.mShader);
                canvas.drawRect(rect(), paint);
            }
        }
    }
}
