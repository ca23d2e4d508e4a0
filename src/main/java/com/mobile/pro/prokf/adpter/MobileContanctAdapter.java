/*
 * Lists contacts, each with an avatar, a name and a label header on the first row of its label
 * group, and implements SectionIndexer for those labels. Headers and sections both start where a
 * row's label differs from the previous row's, so rows sharing a label form one group only if they
 * are adjacent. getSections builds the two maps that getPositionForSection and
 * getSectionForPosition read, so it must run before them.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.bean.Contancts;
import com.mobile.pro.prokf.customview.CycleTransform;

import java.util.ArrayList;
import java.util.List;

public class MobileContanctAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private  List<Contancts> mlist;
    private SparseIntArray positionOfSection;
    private SparseIntArray sectionOfPosition;
    List<String> list;
    public MobileContanctAdapter(Context context,List<Contancts> items) {
        this.mContext = context;
        this.mlist = items;

    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View views = convertView;
        ViewHolder holder;
        if (views == null){
            holder = new ViewHolder();
            views = LayoutInflater.from(mContext).inflate(R.layout.mobile_contanct_item, null);
            holder.iv_head = (ImageView) views.findViewById(R.id.iv_head);
            holder.tv_head = (TextView) views.findViewById(R.id.tv_head);
            holder.tv_name = (TextView) views.findViewById(R.id.tv_name);
            views.setTag(holder);
        }else {
            holder = (ViewHolder) views.getTag();
        }
        Contancts mContancts = mlist.get(position);
        // Example: labels A, A, B put headers on rows 0 and 2. After row 0, a null label always
        // hides the header, and on row 0 an empty or null label hides it too.
        String catalog = mContancts.getBooklable();
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == 0 || (catalog != null && !catalog.equals(((Contancts)getItem(position - 1)).getBooklable()))) {
            if (TextUtils.isEmpty(catalog)){
                holder.tv_head.setVisibility(View.GONE);
            }else {
            holder.tv_head.setVisibility(View.VISIBLE);
            holder.tv_head.setText(catalog);
            }
        } else {
            // 否则隐藏
            holder.tv_head.setVisibility(View.GONE);
        }
        // A non-empty photo byte array is loaded through Glide with CycleTransform. Otherwise the
        // pending load is cleared so a recycled row cannot receive another contact's image, and
        // the default head is set.
        if (mContancts.getPhoto() != null && mContancts.getPhoto().length > 0) {
                //有头像
                Glide.with(mContext).load(mContancts.getPhoto())
                        .asBitmap()
                        .placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head)
                        .transform(new CycleTransform(mContext))
                        .into(holder.iv_head);
        } else {
                Glide.clear(holder.iv_head);
                holder.iv_head.setImageResource(R.drawable.default_head);
        }
        holder.tv_name.setText(mContancts.getName());
        return views;
    }

    class ViewHolder {
        ImageView iv_head;
        TextView tv_head;
        TextView tv_name;
    }

    @Override
    public Object[] getSections() {
        // Both maps are rebuilt on every call.
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        list = new ArrayList<String>();
        // Section 0 is always "A" and starts at row 0, even if no row carries that label.
        list.add("A");
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);
        // Example: labels A, A, B, C give sections A, B, C with starts {0:0, 1:2, 2:3}, and rows
        // map to sections 0, 0, 1, 2. If the first label is B, the sections are A, B, and both
        // start at row 0.
        for (int i = 0; i < count; i++) {
            String letter = ((Contancts)getItem(i)).getBooklable();
            int section = list.size() - 1;
            // A null label is added as a section once. Later rows with a different label start
            // their own sections.
            if (!TextUtils.equals(list.get(section), letter)) {
                list.add(letter);
                section++;
                positionOfSection.put(section, i);
            }
            sectionOfPosition.put(i, section);
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the stored start plus one, so section 1 starting at row 2 gives 3. An unknown
        // section reads 0 from SparseIntArray and gives 1.
        return positionOfSection.get(section) + 1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // An unknown position reads as section 0.
        return sectionOfPosition.get(position);
    }
}
