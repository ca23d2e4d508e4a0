// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib): holds the edge size and gesture switch
// of its activity and finishes it on scrollToFinishActivity(). It is not put into the window and
// has no drag gesture.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private int mEdgeSize;
    private boolean mEnable = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEdgeSize(int size) {
        mEdgeSize = size;
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void scrollToFinishActivity() {
        ((Activity) getContext()).finish();
    }
}
