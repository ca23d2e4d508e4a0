/*
 * Draws the header node of a tree for an ItemGroup: the group name, a count of nodes up to two
 * levels below it, and an expand arrow indented by the node's depth. toggle swaps the arrow image
 * and relies on createNodeView having already set image_expand.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.model.ItemGroup;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.unnamed.b.atv.model.TreeNode;

public class HeaderHolder extends TreeNode.BaseNodeViewHolder<ItemGroup> {

    private ImageView image_expand;
    View view;

    public HeaderHolder(Context context) {
        super(context);
    }
    /**
     * Counts children plus grandchildren only. For example, three children holding 2, 0 and 4
     * nodes give 3 + 6 = 9.
     */
    private int getAllChildCount(TreeNode node) {
        int tmpChildCount = node.getChildren().size();
        for (TreeNode tmpNode : node.getChildren()) {
            tmpChildCount += tmpNode.getChildren().size();
        }
        return tmpChildCount;
    }
    @Override
    public View createNodeView(TreeNode node, ItemGroup value) {
        // The view is inflated once and then reused by later calls on this holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_header_node, null, false);
        }

        TextView nodeValue = (TextView) view.findViewById(R.id.node_value);
        nodeValue.setText(value.getGroupName());
        TextView tv_group_count = (TextView) view.findViewById(R.id.tv_group_count);
        int count = getAllChildCount(node);
        tv_group_count.setText(String.valueOf(count));

        image_expand = (ImageView) view.findViewById(R.id.image_expand);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image_expand.getLayoutParams();
        // The left margin is level × 15 × density, cast to int after multiplying; level 2 at
        // density 3 gives 90 px.
        params.setMargins((int)(node.getLevel()*15*DrawInfo.density),0,0,0);
        image_expand.setLayoutParams(params);
        return view;
    }

    @Override
    public void toggle(boolean active) {
        if (active) {
            image_expand.setImageResource(R.drawable.skin_indicator_expanded);
        } else {
            image_expand.setImageResource(R.drawable.skin_indicator_unexpanded);
        }
    }
}
