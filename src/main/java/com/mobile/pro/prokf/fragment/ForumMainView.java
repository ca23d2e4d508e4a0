/*
 * Hosts three list pages in a ViewPager and keeps a row of three tab TextViews in step with it.
 * Tapping a tab and finishing a swipe both end in setPostion, which restyles the tabs and moves
 * the pager. SamplePagerAdapter builds each page once and keeps it in a field. During a drag,
 * onPageScrolled cross-fades the backgrounds of the two tabs involved. Category checks from the
 * type page come back through onCheck, and item clicks from the other two pages go straight to the
 * FormMainViewEvent given to the constructor.
 */
package com.mobile.pro.prokf.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.OnCheckListener;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsType;

public class ForumMainView extends LinearLayout implements OnCheckListener {
    private ViewPager forumViewPager;
    private ForumTypeList forumTypeList;
    private ForumMyList forumMyList;
    private ForumRecommendList forumRecommendList;
    private String forumType;
    private String serverAddress;
    private FormMainViewEvent formMainViewEvent;
    private Context mcontext;
    private SamplePagerAdapter adapter = new SamplePagerAdapter();
    private TextView recommend;
    private TextView forumCmsType;
    private TextView myforumbutton;
    /**
     * defaultIcon is passed to the type page, while forumIcon is passed to the recommend and
     * personal pages.
     */
    private int defaultIcon;
    private int forumIcon;
    /**
     * Maps a pager position to its tab (0 recommend, 1 type, 2 personal), so onPageScrolled can
     * find the tab for a page and for the page after it.
     */
    private SparseArray<TextView> sparseArray=new SparseArray<>() ;

    public ForumMainView(Context context, String serverAddress, String forumType, FormMainViewEvent formMainViewEvent, int defaultIcon, int forumIcon) {
        super(context);
        this.serverAddress = serverAddress;
        this.forumType = forumType;
        this.formMainViewEvent = formMainViewEvent;
        this.defaultIcon = defaultIcon;
        this.forumIcon = forumIcon;
        initView(context);
    }

    private void initView(Context context) {
        mcontext=context;
        View view = LayoutInflater.from(context).inflate(R.layout.forum_type_fragment, this, true);
        forumViewPager = view.findViewById(R.id.forumViewPager);
        // Three pages give any page at most two neighbours, so a limit of 3 means the pager never
        // destroys a page while the user moves between tabs.
        forumViewPager.setOffscreenPageLimit(3);
        forumViewPager.setAdapter(adapter);
        myforumbutton = view.findViewById(R.id.myforumbutton);
        recommend = view.findViewById(R.id.recommend);
        forumCmsType = view.findViewById(R.id.forumCmsType);
        // Selects the first tab and page before the listeners and sparseArray are set up;
        // setPostion needs only the three TextViews and the pager.
        setPostion(0);
        recommend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPostion(0);
            }
        });
        forumCmsType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPostion(1);
            }
        });
        myforumbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPostion(2);
            }
        });
        sparseArray.put(0,recommend) ;
        sparseArray.put(1,forumCmsType) ;
        sparseArray.put(2,myforumbutton) ;
        forumViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // cross-fade the tab backgrounds while swiping
                if(positionOffset>0){
                    // While dragging from page position toward position+1, the offset grows from 0
                    // toward 1. The next tab is given the selected colour, and its alpha rises as
                    // the current tab's alpha falls.
                    TextView current=sparseArray.get(position) ;
                    TextView nextTextView=sparseArray.get(position+1) ;
                    nextTextView.setBackgroundColor(ContextCompat.getColor(mcontext,R.color.talbuttonbg));
                    Drawable currentDraw=current.getBackground();

                    // Scales the 0–1 offset to a 0–255 alpha. An offset of 0.5 gives 127 for the
                    // next tab and 255-127 = 128 for the current one.
                    int currentAlpha = (int) ((positionOffset)*2.55*100);
                    int  currentInnalpha=255-currentAlpha ;
                    currentDraw.setAlpha(currentInnalpha);
                    Drawable nextDraw=nextTextView.getBackground();
                    nextDraw.setAlpha(currentAlpha);
                 }
            }
            @Override
            public void onPageSelected(int position) {
                // Restyles the tabs after a swipe. setPostion then calls setCurrentItem with the
                // page that is already shown.
                setPostion(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Returns the three pages in a fixed order. Each page is built on its first request and kept
     * in its field, so a later instantiateItem re-adds the same view, with its list data, instead
     * of building a new one.
     */
    private class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                if (forumRecommendList == null) {
                    forumRecommendList = new ForumRecommendList(mcontext, serverAddress, forumIcon, formMainViewEvent);
                }
                // The page is attached only when a container is given; the cached instance is
                // returned either way.
                if (container != null) {
                    container.addView(forumRecommendList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                return forumRecommendList;
            } else if (position == 1) {
                if (forumTypeList == null) {
                    // Only the type page reports back to this view, as its OnCheckListener.
                    forumTypeList = new ForumTypeList(mcontext, serverAddress, forumType, defaultIcon, ForumMainView.this);
                }
                if (container != null) {
                    container.addView(forumTypeList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                return forumTypeList;
            } else {
                if (forumMyList == null) {
                    forumMyList = new ForumMyList(mcontext, serverAddress, forumIcon, formMainViewEvent);
                }
                if (container != null) {
                    container.addView(forumMyList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                return forumMyList;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page only; the field still holds it for the next instantiateItem.
            container.removeView((View) object);
        }
    }

    public interface FormMainViewEvent {
        void onCmsTypeClick(CmsType cmsType, String serverAddress);

        void cmsItemClick(String serverAddress, CmsItem cmsItem);
    }

    /**
     * Does nothing until the pager has created the type page.
     */
    public void checkLoad() {
        if (forumTypeList != null) {
            forumTypeList.checkLoad();
        }
    }

    @Override
    public void onCheck(Object view, Object value, boolean isChecked) {
        // The checked value must be a CmsType. The view and isChecked arguments are ignored, so an
        // uncheck also fires onCmsTypeClick.
        CmsType cmsType = (CmsType) value;
        if (formMainViewEvent != null) {
            formMainViewEvent.onCmsTypeClick(cmsType, serverAddress);
        }
    }

    /**
     * Exactly one tab gets the selected style. Positions 0 and 1 pick recommend and type, and any
     * other value picks the personal tab. The pager then moves to the same position.
     */
    private void setPostion(int position) {
        if (position == 0) {
            setSelectButonStyle(recommend);
            setNoSelectButonStyle(forumCmsType);
            setNoSelectButonStyle(myforumbutton);
        } else if (position == 1) {
            setNoSelectButonStyle(recommend);
            setSelectButonStyle(forumCmsType);
            setNoSelectButonStyle(myforumbutton);
        } else {
            setNoSelectButonStyle(recommend);
            setNoSelectButonStyle(forumCmsType);
            setSelectButonStyle(myforumbutton);
        }
        forumViewPager.setCurrentItem(position);
    }

    private void setSelectButonStyle(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(mcontext, R.color.talbuttoncolor));
        textView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.talbuttonbg));
        // Alpha is reset to full because onPageScrolled may have left this tab's background partly
        // faded.
        textView.getBackground().setAlpha(255);
    }

    private void setNoSelectButonStyle(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(mcontext, R.color.alpha_black));
        textView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.white));
        // The same reset applies to unselected tabs, so an unfinished fade does not stay visible.
        textView.getBackground().setAlpha(255);
    }
}
