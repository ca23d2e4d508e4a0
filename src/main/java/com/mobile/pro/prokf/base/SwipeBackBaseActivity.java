/*
 * Adds its own SwipeBackActivityHelper on top of BaseActivity. The helper is created after the
 * parent onCreate and finishes its setup in onPostCreate, and its layout then backs
 * getSwipeBackLayout and the gesture methods. The swipe edge is widened, and view lookup falls
 * back to the helper.
 */
package com.mobile.pro.prokf.base;

import android.os.Bundle;
import android.view.View;

import com.mobile.pro.prokf.utils.DrawInfo;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class SwipeBackBaseActivity extends BaseActivity implements SwipeBackActivityBase {
    /**
     * Null until the parent onCreate has returned.
     */
    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();

        // Replaces the edge set by BaseActivity: with a width of 1080, 1080 * 0.8f gives 864
        // instead of 432, before px2dip.
        int touchEdgeSize = DrawInfo.px2dip(this, DrawInfo.sys_width * 0.8f);
        getSwipeBackLayout().setEdgeSize(touchEdgeSize);//touch the edge of the screen,can move
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // The fallback applies only once the helper exists.
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // The window is made translucent first, so the activity underneath can show while this one
        // slides away.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
