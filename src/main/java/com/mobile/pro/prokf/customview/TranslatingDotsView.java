/*
 * Draws three gray dots centred in the view, each bouncing up 30 px and back on its own endlessly
 * repeating animator, with the three starts staggered. Each animator's update listener writes its
 * dot's offset into dotOffsets and invalidates, and onDraw reads those offsets. The animating flag
 * records that start() was called, so reattaching to a window restarts animators that detaching
 * cancelled. stop() clears the flag, cancels the animators and returns the dots to the centre
 * line.
 */
package com.mobile.pro.prokf.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TranslatingDotsView extends View {

    private static final int DOT_COUNT = 3;
    private static final int DOT_RADIUS = 5;
    private static final int DOT_SPACING = 6;
    private static final int ANIMATION_DURATION = 800;

    private Paint paint;
    /**
     * Vertical offset per dot in pixels, where 0 is the centre line and negative is up; it is
     * written only by the animators and by stop().
     */
    private float[] dotOffsets = new float[DOT_COUNT];
    private ValueAnimator[] animators = new ValueAnimator[DOT_COUNT];
    private boolean animating = false;

    public TranslatingDotsView(Context context) {
        super(context);
        init();
    }

    public TranslatingDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF888888); // Gray color

        // Setup animators with staggered delays
        for (int i = 0; i < DOT_COUNT; i++) {
            // Negative values move a dot up, because canvas y grows downward.
            animators[i] = ValueAnimator.ofFloat(0, -30, 0); // Up and down
            animators[i].setDuration(ANIMATION_DURATION);
            animators[i].setRepeatCount(ValueAnimator.INFINITE);
            // Delays are 0, 120 and 240 ms; a start delay applies only to the first run, so the
            // gaps between the dots persist across repeats.
            animators[i].setStartDelay(i * 120); // Stagger by 120ms

            final int index = i;
            animators[i].addUpdateListener(animation -> {
                dotOffsets[index] = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerY = getHeight() / 2;
        // With the constants, 3 * 10 + 2 * 6 = 42 px spans all dots and gaps.
        int totalWidth = (DOT_COUNT * DOT_RADIUS * 2) + ((DOT_COUNT - 1) * DOT_SPACING);
        // Adding the radius turns the left edge into the first centre: for width 100, (100 - 42) /
        // 2 + 5 = 34, so centres fall at 34, 50 and 66.
        int startX = (getWidth() - totalWidth) / 2 + DOT_RADIUS;

        for (int i = 0; i < DOT_COUNT; i++) {
            int cx = startX + (i * (DOT_RADIUS * 2 + DOT_SPACING));
            float cy = centerY + dotOffsets[i];
            canvas.drawCircle(cx, cy, DOT_RADIUS, paint);
        }
    }

    public void start() {
        // Prevents restarting animators that are already running, which would reset their phase.
        if (animating) return;
        animating = true;
        for (ValueAnimator animator : animators) {
            animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            for (ValueAnimator animator : animators) {
                if (!animator.isStarted()) animator.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels without clearing animating, so onAttachedToWindow can resume the animation
        // later.
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void stop() {
        animating = false;
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        // Reset positions
        for (int i = 0; i < DOT_COUNT; i++) {
            dotOffsets[i] = 0;
        }
        invalidate();
    }
}
