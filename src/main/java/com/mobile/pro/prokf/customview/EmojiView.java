/*
 * Emoji keyboard panel: each group of icons is split into grid pages, all pages of all groups sit
 * in one ViewPager, and a tab bar plus a page indicator show the current group and the page within
 * it. initData must be called after construction to build the pages, set the adapter and attach
 * listeners. Page indexes are mapped to groups by adding up getPageSize in group order, so the
 * order of emojiGroupEntities must match the order of views. Icon clicks are passed to the
 * OnEmojiItemListener, if one is set.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.EmojiGridAdapter;
import com.mobile.pro.prokf.adpter.EmojiPageAdaper;
import com.mobile.pro.prokf.model.EmojiGroupEntity;
import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.utils.EmojiDataUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiView extends LinearLayout {

    private ViewPager view_emoji_pager;
    private IndicatorView indicator_view;
    private ScrollTabBar scroll_tab_bar;

    private List<EmojiGroupEntity> emojiGroupEntities;
    private List<View> views;
    private EmojiPageAdaper emojiPageAdaper;
    private Context mcontext;
    /**
     * Page count of group 0, used to size the indicator when the pager opens on page 0.
     */
    private int fistGroupPageSize;
    private SparseArray<Integer> sparseArray;

    public EmojiView(Context context) {
        super(context);
        init(context);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mcontext=context;
        if (emojiGroupEntities==null){
            emojiGroupEntities=new ArrayList<>();
        }
        if (views==null){
            views=new ArrayList<>();
        }
        if (sparseArray==null){
            sparseArray=new SparseArray<>();
        }
        View rootView= LayoutInflater.from(mcontext).inflate(R.layout.emoji_view_layout,this,true);
        view_emoji_pager = rootView.findViewById(R.id.view_emoji_pager);
        indicator_view=rootView.findViewById(R.id.indicator_view);
        scroll_tab_bar=rootView.findViewById(R.id.scroll_tab_bar);

    }

    /**
     * Null or empty input is ignored, so no adapter or listeners are set up in that case.
     */
    public void initData(List<EmojiGroupEntity> emojiGroupEntityList){
        if (emojiGroupEntityList==null||emojiGroupEntityList.size()==0){
            return;
        }
        // Only the newly added groups get tabs and pages; groups from earlier calls keep their
        // views.
        int start=emojiGroupEntities.size();
        emojiGroupEntities.addAll(emojiGroupEntityList);
        fistGroupPageSize=getPageSize(emojiGroupEntities.get(0));
        for (int i=start;i<emojiGroupEntities.size();i++){

            EmojiGroupEntity entity=emojiGroupEntities.get(i);
            scroll_tab_bar.addTab(entity.getIcon());

            List<View> list=getGridViews(entity);
            if (i==0){
                fistGroupPageSize=list.size();
            }
            views.addAll(list);
            sparseArray.put(i,list.size());
        }
        // A new adapter is built over the whole accumulated view list, and the pager is reset to
        // show page 0 of group 0.
        emojiPageAdaper=new EmojiPageAdaper(views);
        view_emoji_pager.setAdapter(emojiPageAdaper);
        indicator_view.setCount(fistGroupPageSize);
        indicator_view.selected(0);
        scroll_tab_bar.selectedTo(0);
        initListener();
    }

    /**
     * Page count of a group. A NORMAL group reserves one cell per page for the delete key; for
     * example 3 rows by 7 columns give 20 icons per page, so 45 icons give 2 full pages plus a
     * remainder of 5, that is 3 pages. The cell count must be positive, since a zero divisor
     * throws ArithmeticException.
     */
    public int getPageSize(EmojiGroupEntity entity){
        List<EmojiIcon> iconList=entity.getEmojiIconList();
        int numRow=entity.getNumRows();
        int numColumns=entity.getNumColumns();
        int itemSize=numRow*numColumns;
        int iconSize=iconList.size();
        if (entity.getType()== EmojiIcon.Type.NORMAL){
            itemSize=itemSize-1;
        }
        int remainder=iconSize%itemSize;
        int pageSize=iconSize/itemSize;
        if (remainder!=0){
            pageSize+=1;
        }
        return pageSize;
    }

    /**
     * Builds one grid page per page counted as in getPageSize, inflating a fresh layout for each;
     * a group with no icons yields no pages.
     */
    private List<View> getGridViews(EmojiGroupEntity entity){

        List<View> views=new ArrayList<>();

        List<EmojiIcon> iconList=entity.getEmojiIconList();
        int numRow=entity.getNumRows();
        int numColumns=entity.getNumColumns();
        int itemSize=numRow*numColumns;
        int iconSize=iconList.size();
        if (entity.getType()== EmojiIcon.Type.NORMAL){
            itemSize=itemSize-1;
        }
        int pageSize;
        if (iconSize%itemSize==0){
            pageSize=iconSize/itemSize;
        }else {
            pageSize=iconSize/itemSize+1;
        }
        for (int i=0;i<pageSize;i++){
            View view= LayoutInflater.from(mcontext).inflate(R.layout.emoji_grid_layout,null);

            final GridView grid_view=view.findViewById(R.id.grid_view);
            grid_view.setNumColumns(numColumns);
            //icon
            List<EmojiIcon> list=new ArrayList<>();
            // Every page but the last takes exactly itemSize icons; the last takes whatever is
            // left, so it may be shorter.
            if (i!=pageSize-1){
                list.addAll(iconList.subList(i*itemSize,(i+1)*itemSize));
            }else {
                list.addAll(iconList.subList(i*itemSize,iconSize));
            }
            // The delete icon is appended after the icons, so it is the last cell of each NORMAL
            // page.
            if (entity.getType()==EmojiIcon.Type.NORMAL){
                EmojiIcon deleteIcon=new EmojiIcon();
                deleteIcon.setIconText(EmojiDataUtils.DELETE_ICON);
                deleteIcon.setType(EmojiIcon.Type.NORMAL);
                list.add(deleteIcon);
            }
            final EmojiGridAdapter emojiGridAdapter=new EmojiGridAdapter(mcontext,list);
            grid_view.setAdapter(emojiGridAdapter);
            // The adapter is captured per page, so a position maps to the icon of that page's own
            // list.
            grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EmojiIcon icon=emojiGridAdapter.getItem(position);
                    if (onEmojiItemListener!=null){
                        onEmojiItemListener.itemClick(icon);
                    }
                }
            });
            views.add(view);
        }
        return views;
    }

    /**
     * Appends one group at the end; the adapter is notified only if initData has already created
     * it, and the indicator count is not changed here.
     */
    public void addEmojiconGroup(EmojiGroupEntity emojiGroupEntity){
        emojiGroupEntities.add(emojiGroupEntity);
        List<View> views=getGridViews(emojiGroupEntity);
        this.views.addAll(views);
        scroll_tab_bar.addTab(emojiGroupEntity.getIcon());
        if(emojiPageAdaper !=null){
            emojiPageAdaper.notifyDataSetChanged();
        }
    }


    /**
     * Last selected pager index, compared with the new one to tell whether the user crossed into
     * another group.
     */
    private int previousPagerPosition;//保存上次滑动位置

    private void initListener() {
        //点击tab跳转到指定位置
        scroll_tab_bar.setTabBarItemClickListener(new ScrollTabBar.ScrollTabBarItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Log.d("position",position+"");
                scroll_tab_bar.selectedTo(position);

                // The first page of the tapped group is the sum of the page counts of all earlier
                // groups; with groups of 3 and 2 pages, tab 2 goes to page 5.
                if (view_emoji_pager.getAdapter()!=null&&position>=0&&position<emojiGroupEntities.size()){
                    int count=0;
                    for (int i=0;i<position;i++){
                        Log.d("count",getPageSize(emojiGroupEntities.get(i))+"--");
                        count+=getPageSize(emojiGroupEntities.get(i));
                    }
                    Log.d("count",count+"+");
                    view_emoji_pager.setCurrentItem(count,false);
                }
            }
        });


        view_emoji_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // position1 ends as the index of the group holding the page, and count as that
                // group's first page index.
                int position1=0;
                int count=0;
                for (EmojiGroupEntity entity : emojiGroupEntities) {
                    int size=getPageSize(entity);

                    // With groups of 3 and 2 pages, page 3 skips group 0, leaving count 3 and
                    // group index 1.
                    if (count+size<=position){//当前滑动位置在后一组
                        count+=size;
                        position1++;
                        continue;
                    }
                    // Coming from an earlier group, the indicator is resized to this group's page
                    // count and set to its first dot.
                    if (previousPagerPosition-count<0){//上一页位置在前一组
                        //表明翻页
                        indicator_view.update(size);
                        scroll_tab_bar.selectedTo(position1);
                        indicator_view.selected(0);
                    }else if (previousPagerPosition-count>=size){//上一页位置在后一组
                        indicator_view.update(size);
                        scroll_tab_bar.selectedTo(position1);
                        indicator_view.selected(position-count);
                    }else {
                        indicator_view.selected(position-count);
                    }
                    break;
                }
                previousPagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public interface OnEmojiItemListener{
        //点击表情
        void itemClick(EmojiIcon icon);
    }

    /**
     * Optional receiver of icon clicks; clicks are ignored while it is null.
     */
    private OnEmojiItemListener onEmojiItemListener;

    public void setOnEmojiItemListener(OnEmojiItemListener onEmojiItemListener) {
        this.onEmojiItemListener = onEmojiItemListener;
    }
}
