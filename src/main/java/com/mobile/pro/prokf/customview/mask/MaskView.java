/*
 * Draws a camera viewfinder overlay: the area outside a rounded frame is dimmed, the frame is
 * outlined, an optional tip is drawn below it and an optional scan line sweeps down it.
 * getMaskRect recomputes the frame from the current view size, offset and mask size on each call,
 * and onDraw uses that same rectangle for every part. As a result, callers see exactly the frame
 * that was drawn. Each setter stores its value and calls invalidate.
 */
package com.mobile.pro.prokf.customview.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mobile.pro.prokf.utils.DrawInfo;

/**
 * 拍照识别的取景框：框外半透明遮罩，框线、框下方的提示文字，可选上下移动的扫描线。
 * 框默认居中，setMaskOffset 相对中心偏移。
 */
public class MaskView extends View implements MaskViewImpl {

    private Paint maskPaint;
    private Paint linePaint;
    private Paint textPaint;
    /**
     * Both sizes stay 0 until setMaskSize is called, which gives an empty frame: the whole view is
     * dimmed and no scan line runs.
     */
    private int maskWidth;
    private int maskHeight;
    private int offsetX = 0;
    private int offsetY = 0;
    private int maskRadius;
    private String tipText;
    private boolean showScanLine = true;
    /**
     * Distance of the scan line below the frame top, in px, kept between draws so the sweep
     * carries on.
     */
    private float scanLineY = 0;
    /**
     * getMaskRect reuses this object, so its value changes on every call; copy it to keep a value.
     */
    private RectF maskRect = new RectF();

    public MaskView(Context context) {
        super(context);
        init(context);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 0x99 is about 60% opaque black.
        maskPaint.setColor(0x99000000);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DrawInfo.dip2px(context, 1));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DrawInfo.dip2px(context, 14));
        maskRadius = DrawInfo.dip2px(context, 8);
    }

    public void setMaskSize(int width, int height) {
        maskWidth = width;
        maskHeight = height;
        invalidate();
    }

    public void setMaskOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        invalidate();
    }

    public void setMaskRadius(int radius) {
        maskRadius = radius;
        invalidate();
    }

    public void setMaskLineWidth(int width) {
        linePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    public void setShowScanLine(boolean showScanLine) {
        this.showScanLine = showScanLine;
        invalidate();
    }

    @Override
    public View getMaskView() {
        return this;
    }

    /**
     * 取景框在本控件中的位置
     */
    @Override
    public RectF getMaskRect() {
        // Example: a 1080x1920 view with an 800x500 frame and no offset gives left 140 and top
        // 710.
        float left = (getWidth() - maskWidth) / 2f + offsetX;
        float top = (getHeight() - maskHeight) / 2f + offsetY;
        maskRect.set(left, top, left + maskWidth, top + maskHeight);
        return maskRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = getMaskRect();
        Path path = new Path();
        // With EVEN_ODD, the round rect inside the full-view rect becomes a hole, so only the area
        // outside the frame is dimmed.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRoundRect(rect, maskRadius, maskRadius, Path.Direction.CW);
        canvas.drawPath(path, maskPaint);
        canvas.drawRoundRect(rect, maskRadius, maskRadius, linePaint);
        if (tipText != null) {
            // The baseline sits two text sizes below the frame and is centred under it, because
            // textPaint aligns CENTER.
            canvas.drawText(tipText, rect.centerX(), rect.bottom + textPaint.getTextSize() * 2, textPaint);
        }
        // The height check keeps the modulo below off a zero divisor, which would give NaN.
        if (showScanLine && rect.height() > 0) {
            // The line moves down by 1/100 of the frame each frame and starts over at the top.
            scanLineY = (scanLineY + rect.height() / 100) % rect.height();
            canvas.drawLine(rect.left, rect.top + scanLineY, rect.right, rect.top + scanLineY, linePaint);
            // Schedules the next frame about 16 ms later, so the view keeps redrawing while the
            // scan line shows; setShowScanLine(false) ends the loop at the next draw.
            postInvalidateDelayed(16);
        }
    }
}
