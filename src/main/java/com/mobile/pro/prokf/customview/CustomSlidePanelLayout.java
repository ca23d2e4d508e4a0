/*
 * Keeps a sliding pane from taking horizontal drags away from scrollable children. When a drag
 * that began beyond the edge slop moves over content that can scroll, the closed pane is handed a
 * cancel event instead of the real move. Drags that start at the edge still open the pane
 * normally.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public class CustomSlidePanelLayout extends SlidingPaneLayout {
	private float mInitialMotionX;
	private float mInitialMotionY;
	private float mEdgeSlop;

	public CustomSlidePanelLayout(Context context) {
		this(context, null);
	}

	public CustomSlidePanelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomSlidePanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Density-scaled edge width in pixels, taken from the system configuration.
		mEdgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionX = ev.getX();
			mInitialMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float x = ev.getX();
			final float y = ev.getY();
			// For example, with an edge slop of 24px, a touch down at x=200 that moves to 180 asks
			// whether a descendant under (180, y) can scroll by -20. If one can, the pane never
			// starts dragging.
			if (mInitialMotionX > mEdgeSlop && !isOpen()
					&& canScroll(this, false, Math.round(x - mInitialMotionX), Math.round(x), Math.round(y))) {
				final MotionEvent cancelEvent = MotionEvent.obtain(ev);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				// The cancel copy makes SlidingPaneLayout reset its drag tracking, and returning
				// its result leaves this move with the child.
				return super.onInterceptTouchEvent(cancelEvent);
			}
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}
}
