/*
 * Feeds an expandable list whose groups are Group objects and whose single child per group is a
 * whole AndroidTreeView of contacts. Group headers show the title and a count read from
 * ContactManager's static worker or friend list; group type 0 selects the work tree, any other
 * type the friend tree. getChildView builds the tree through ContactManager only when the list
 * passes no recycled view, stores its root in workroot or friendroot, and wires node clicks to
 * open UserInfoActivity. getChild reads those roots, so it relies on getChildView having built
 * that group's tree first.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.activity.UserInfoActivity;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.model.Group;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

/**
 * 
 *  <ul type="disc">
 * 	<li>Description : 此类用于加载显示通讯录的树型</li>
 *  </ul>
 */
public class AddressBookAdapter extends BaseExpandableListAdapter {
	/**
	 * Root of the most recently built work tree; null until getChildView builds a type-0 child.
	 */
	private TreeNode workroot;
	/**
	 * Root of the most recently built friend tree; null until getChildView builds a friend child.
	 */
	private TreeNode friendroot;
	private List<Object> groupList;
	private Context mContext;
	private LayoutInflater inflater;//视图容器
	/**
	 * Child view types; getChildTypeCount reports two of them, so the list hands getChildView a
	 * recycled view only of the same type.
	 */
	private final int TYPE_ONE = 0;  
	private final int TYPE_TWO = 1;  
	private final int TYPE_COUNT = 2;
	/**
	 * These flags record whether each tree has been built from ContactManager. Every later build
	 * of that group's child builds its tree from ContactManager again.
	 */
	private boolean workdatainit=false;//工作圈通讯录是否初始化
	private boolean frienddatainit=false;//好友通讯录是否初始化

	/**
	 * The caller's list is kept by reference, so later changes to it appear once the list view
	 * refreshes.
	 */
	public AddressBookAdapter( Context context, List<Object> groupList){
		inflater = LayoutInflater.from(context);
		this.groupList = groupList;
		this.mContext= context;
	}
	
	class ChildHolder{
		TextView tv_des;
		TextView tv_name;
		TextView tv_state;
		ImageView iv_head_image;
		LinearLayout ll_default;
	}

	class GroupHolder{
		TextView textView;
		ImageView imageView;
		TextView tv_group_count;
	}
	
	class TreeHolder{
		AndroidTreeView androidTreeView;
	}

	// 返回局部数据（列表项）的个数
	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	// 返回局部数据（列表项）子项内容
	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	/**
	 * Returns the number of top-level nodes in the group's tree rather than a child object, and
	 * throws if that tree has not been built yet.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(((Group)groupList.get(groupPosition)).getGroupType()==0){
			return workroot.getChildren().size();
		}else{
			return friendroot.getChildren().size();
		}
	}

	// 返回局部数据（列表项）的ID
	@Override
	public long getGroupId(int groupPosition) {
		// Positions double as ids for both groups and children.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	// 返回具体局部列表框（列表项）的视图
	// 每个树枝返回的视图对象
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.group, null);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_expand);
			holder.tv_group_count= (TextView) convertView.findViewById(R.id.tv_group_count);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		Group group = (Group) groupList.get(groupPosition);
		holder.textView.setText(group.getTitle());
		if(group.getGroupType()==0){
			// The count is the size of ContactManager's list, or 0 when that list is null; for
			// example 12 workers shows "12".
			holder.tv_group_count.setText(String.valueOf((ContactManager.workerList!=null?ContactManager.workerList.size():0)));
		}else{
			holder.tv_group_count.setText(String.valueOf((ContactManager.friendList!=null?ContactManager.friendList.size():0)));
		}
		if (isExpanded)
			holder.imageView.setBackgroundResource(R.drawable.skin_indicator_expanded);
		else
			holder.imageView.setBackgroundResource(R.drawable.skin_indicator_unexpanded);
		return convertView;
	}

    /**
     * 
     * @Description: 每个树枝中的树杈中的子项
     */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Group group = (Group) groupList.get(groupPosition);
		// A recycled view is returned unchanged, so a child's tree shows ContactManager's data
		// from when it was first built, not from each refresh.
		if (convertView == null) {
			if (group.getGroupType() == 0) {// 创建网络中的工作组
				workroot = TreeNode.root();
				AndroidTreeView androidTreeView = null;
				// Every build gets the populated work tree.
				if (!workdatainit) {
					workroot = ContactManager.createWorkAgentNode(mContext, 0);
					workdatainit = true;
					androidTreeView = new AndroidTreeView(mContext, workroot);
				} else {
					workroot = ContactManager.createWorkAgentNode(mContext, 0);
					androidTreeView = new AndroidTreeView(mContext, workroot);
				}
				// Only nodes whose value is a WMAgent react to clicks; they open UserInfoActivity
				// with the agent id under the "agentNo" extra.
				androidTreeView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
					@Override
					public void onClick(TreeNode node, Object value) {
						if (value instanceof WMAgent) {
							Intent intent = new Intent(mContext, UserInfoActivity.class);
							intent.putExtra("agentNo", ((WMAgent) value).getAgentId());
							mContext.startActivity(intent);
						}
					}
				});
				LinearLayout ll = new LinearLayout(mContext);
				androidTreeView.setDefaultAnimation(true);					
				androidTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided);
				ll.addView(androidTreeView.getView());
				convertView = ll;
			}else{//创建好友
				convertView=new LinearLayout(mContext);
				friendroot = TreeNode.root();
				AndroidTreeView androidTreeView = null;
		    	if(!frienddatainit){
		    		friendroot =	ContactManager.createFriendNodes(mContext);
		    		frienddatainit=true;
		    		androidTreeView = new AndroidTreeView(mContext, friendroot);
		    	}else{
		    		friendroot =	ContactManager.createFriendNodes(mContext);
		    		androidTreeView = new AndroidTreeView(mContext, friendroot);
		    	}
		    	androidTreeView.setDefaultAnimation(true);					
				androidTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided);
				androidTreeView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
					@Override
					public void onClick(TreeNode node, Object value) {
						// Friend nodes pass the FMAgent's user name under the same "agentNo" extra
						// that work nodes fill with an agent id.
						if (value instanceof FMAgent) {
							Intent intent = new Intent(mContext, UserInfoActivity.class);
							intent.putExtra("agentNo", ((FMAgent) value).getUserName());
							mContext.startActivity(intent);
						}
					}
				});
				View rootview=androidTreeView.getView();
				LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// Left margin of 10 units scaled by DrawInfo.density into pixels; with a density
				// of 2.0 it is 20 px.
				param.setMargins((int)(10*DrawInfo.density), 0, 0, 0);
				rootview.setLayoutParams(param);
				((LinearLayout)convertView).addView(rootview);
			}
		}
		return convertView;
	}

	
	// 返回子项个数
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, the whole tree view.
		return 1;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// The type follows position rather than group type: position 0 maps to TYPE_ONE, every
		// other position to TYPE_TWO.
		if(groupPosition == 0) {  
            return TYPE_ONE;  
        }else {  
            return TYPE_TWO;  
        }
	}

	@Override
	public int getChildTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
