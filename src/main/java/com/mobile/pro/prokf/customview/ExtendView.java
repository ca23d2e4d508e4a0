/*
 * Paged grid of extension actions for a panel: items are collected through addExtend, then
 * initData splits them into pages of eight in a four-column grid, sets them on a ViewPager, and
 * shows a page indicator only when there is more than one page. A tap on a cell passes its
 * ExtenBean to the OnExtendItemClick receiver, if one is set.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.EmojiPageAdaper;
import com.mobile.pro.prokf.adpter.ExtendGridAdapter;
import com.mobile.pro.prokf.model.ExtenBean;

import java.util.ArrayList;
import java.util.List;

public class ExtendView extends LinearLayout {

    private ViewPager view_pager;
    private IndicatorView indicator;
    private Context mcontext;
    private List<ExtenBean> extenBeans;
    private EmojiPageAdaper emojiPageAdaper;
    /**
     * Guards the page listener so that calling initData again does not register a second one.
     */
    private boolean pageListenerAdded;
    public ExtendView(Context context) {
        super(context);
        init(context);
    }

    public ExtendView(Context context,AttributeSet attrs){
        super(context,attrs);
        init(context);
    }

    public ExtendView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mcontext=context;
        this.setGravity(Gravity.CENTER);
        if (extenBeans ==null){
            extenBeans =new ArrayList<>();
        }
        View rootView= LayoutInflater.from(mcontext).inflate(R.layout.extend_view_layout,this,true);
        view_pager=rootView.findViewById(R.id.view_pager);
        indicator=rootView.findViewById(R.id.indicator);
    }

    /**
     * Items added after initData do not appear until initData runs again and rebuilds the pages.
     */
    public void addExtend(List<ExtenBean> list){
        extenBeans.addAll(list);
    }

    public void addExtend(ExtenBean bean){
        extenBeans.add(bean);
    }

    /**
     * Rebuilds every page from the current item list and replaces the pager adapter.
     */
    public void initData(){
        List<View> views=getGridViews();
        indicator.setCount(views.size());
        // A single page, or none when the list is empty, needs no indicator, so it is hidden but
        // still takes up its layout space.
        if (views.size()>1){
            indicator.setVisibility(View.VISIBLE);
        }else{
            indicator.setVisibility(View.INVISIBLE);
        }
        emojiPageAdaper=new EmojiPageAdaper(views);
        view_pager.setAdapter(emojiPageAdaper);
        initListener();
    }

    private void initListener(){
        if (pageListenerAdded){
            return;
        }
        pageListenerAdded=true;
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A hidden indicator is not updated, since there is only one page to show.
                if (indicator.getVisibility()==View.VISIBLE){
                    indicator.selected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Pages hold eight items each; for example 10 items give pages of 8 and 2, and an empty list
     * gives no pages.
     */
    private List<View> getGridViews(){

        List<View> views=new ArrayList<>();
        //一页8条
        int pageSize;
        if (extenBeans.size()%8==0){
            pageSize=extenBeans.size()/8;
        }else {
            pageSize=extenBeans.size()/8+1;
        }
        for (int i=0;i<pageSize;i++){
            View view= LayoutInflater.from(mcontext).inflate(R.layout.extend_grid_layout,null);
            final GridView grid_view=view.findViewById(R.id.grid_view);
            // Four columns make each full page of eight two rows high.
            grid_view.setNumColumns(4);
            //icon
            List<ExtenBean> list=new ArrayList<>();
            // Every page but the last takes a full slice of eight; the last takes the rest.
            if (i!=pageSize-1){
                list.addAll(extenBeans.subList(i*8,(i+1)*8));
            }else {
                list.addAll(extenBeans.subList(i*8,extenBeans.size()));
            }
            final ExtendGridAdapter extendGridAdapter=new ExtendGridAdapter(mcontext,list);
            grid_view.setAdapter(extendGridAdapter);
            // The adapter is captured per page, so the tapped position maps into that page's own
            // item list.
            grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ExtenBean bean=extendGridAdapter.getItem(position);
                    if (onExtendItemClick!=null){
                        onExtendItemClick.onItemClick(bean);
                    }
                }
            });
            views.add(view);
        }
        return views;
    }

    public interface OnExtendItemClick{
        void onItemClick(ExtenBean bean);
    }

    private OnExtendItemClick onExtendItemClick;

    public void setOnExtendItemClick(OnExtendItemClick onExtendItemClick){
        this.onExtendItemClick=onExtendItemClick;
    }

}
