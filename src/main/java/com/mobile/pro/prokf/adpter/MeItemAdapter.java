/*
 * Binds Item rows with an icon, text, dividers, and either a trailing arrow or a shop-management
 * switch. The switch reflects SysConfig.shopSelf and changes only through a confirmation dialog.
 * Confirming saves the flipped value, rebinds the list and calls shopSwitch on the hosting
 * MainActivity.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.customview.IconfontView;
import com.mobile.pro.prokf.model.Item;

import java.util.List;

public class MeItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<Item> mItems;

	public MeItemAdapter(Context context, List<Item> items) {
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.custom_server_item, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.line_top = convertView.findViewById(R.id.line_top);
			holder.line_line = convertView.findViewById(R.id.line_line);
			holder.line_buttom = convertView.findViewById(R.id.line_buttom);
			holder.line_buttom1 = convertView.findViewById(R.id.line_buttom1);
			holder.aSwitch = (CheckBox) convertView.findViewById(R.id.switchBtn);
			holder.arrow = (IconfontView) convertView.findViewById(R.id.arrow);
			holder.flSwitch = (FrameLayout) convertView.findViewById(R.id.flSwitch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Item item = mItems.get(position);
		// A null item returns the view unchanged, so a recycled row keeps whatever the previous
		// bind drew.
		if (item == null) {
			return convertView;
		}

		// getSourceid is used as a drawable resource id.
		holder.iv_image.setImageResource(item.getSourceid());
		holder.tv_text.setText(item.getText());
		// Only the row whose text matches the shop-management label shows the switch; every other
		// row shows the arrow. Both views are set in each branch because rows are recycled.
		if (item.getText().equalsIgnoreCase("店铺管理")){
			holder.flSwitch.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.INVISIBLE);
		}else{
			holder.flSwitch.setVisibility(View.INVISIBLE);
			holder.arrow.setVisibility(View.VISIBLE);
		}
		// The box is checked only when shopSelf is "1", ignoring case; null or any other value
		// leaves it unchecked.
		holder.aSwitch.setChecked(SysConfig.shopSelf != null &&
				SysConfig.shopSelf.equalsIgnoreCase("1"));
		// The tap is taken on the frame around the checkbox, and a new listener replaces the old
		// one on every bind.
		holder.flSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		        builder.setTitle("提示");
		        if (SysConfig.shopSelf != null &&
		        		SysConfig.shopSelf.equalsIgnoreCase("1"))
		        builder.setMessage("确定要停止使用店铺管理功能吗？");
		        else
		        builder.setMessage("是否要开启店铺管理功能？");
		        // The dialog is not cancelable, so it closes only through its two buttons.
		        builder.setCancelable(false);
		        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                // Flips between "1" and "0"; a null or unknown value counts as off and
		                // becomes "1".
		                if (SysConfig.shopSelf != null &&
								SysConfig.shopSelf.equalsIgnoreCase("1")){
		                	SysConfig.saveShopSelf(mContext,"0");
		                }else{
		                	SysConfig.saveShopSelf(mContext,"1");
		                }
		                // Rebinding redraws the checkbox from the saved value. The cast below
		                // requires the adapter's context to be a MainActivity, or a
		                // ClassCastException is thrown.
		                notifyDataSetChanged();
		                ((MainActivity)mContext).shopSwitch();
		            }
		        });
		        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
		});
		// Rows 5 and 8 start a new block: top divider shown, inner line hidden. Every other position
		// gets the top divider hidden and the inner line shown.
		if (position == 5 || position == 8) {
			holder.line_top.setVisibility(View.VISIBLE);
			holder.line_line.setVisibility(View.GONE);
		} else {
			holder.line_top.setVisibility(View.GONE);
			holder.line_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_image;
		TextView tv_text;
		View line_top,line_line,line_buttom,line_buttom1;
		CheckBox aSwitch;
		IconfontView arrow;
		FrameLayout flSwitch;
	}
}
