/*
 * Draws 27 index letters spaced evenly down the view and turns a touch position into one of them.
 * Each down or move event picks the letter under the finger. It then unwraps the list's adapter if
 * it is a HeaderViewListAdapter, searches its SectionIndexer sections for an equal string, and
 * jumps the list to that section's position. The list must be given through setListView first.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.mobile.pro.prokf.utils.DrawInfo;

/**
 * 通讯录右侧的字母索引条，按住某个字母时列表跳到该字母分组的第一行。列表的适配器需实现 SectionIndexer。
 */
public class Sidebar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private Paint paint;
    private ListView listView;

    public Sidebar(Context context) {
        super(context);
        init(context);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DrawInfo.dip2px(context, 11));
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float letterHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Each baseline sits at the bottom of its slot, raised by half the space left over
            // after the text size. Example: a height of 540 gives 20 px slots, and with 11 px text
            // the first baseline is at 20 - 4.5 = 15.5.
            canvas.drawText(LETTERS[i], getWidth() / 2f, letterHeight * (i + 1) - (letterHeight - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(0x33000000);
                // Example: with a height of 540, a touch at y 100 gives 100 / 540 * 27 = 5, letter
                // F. The clamp maps touches above or below the view to A or #.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(index, LETTERS.length - 1));
                selectLetter(LETTERS[index]);
                return true;
            // Returning true for every action, including ACTION_DOWN, claims the whole gesture so
            // move events keep arriving. Up and cancel land here and clear the highlight.
            default:
                setBackgroundColor(Color.TRANSPARENT);
                return true;
        }
    }

    /**
     * 列表跳到字母 letter 所在分组，适配器中没有该分组时不动
     */
    private void selectLetter(String letter) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        // XListView wraps the adapter to add its header and footer rows.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        // Sections are compared to the letter strings with equals, so a section only matches if it
        // is a String equal to that letter.
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            if (letter.equals(sections[i])) {
                listView.setSelection(indexer.getPositionForSection(i));
                return;
            }
        }
    }
}
