/*
 * Contract for a view that exposes itself together with a mask rectangle.
 */
package com.mobile.pro.prokf.customview.mask;

import android.graphics.RectF;
import android.view.View;

public interface MaskViewImpl {
    View getMaskView();

    RectF getMaskRect();
}
