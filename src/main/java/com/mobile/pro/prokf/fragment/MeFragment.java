/*
 * A fragment that shows the current agent's profile header above a list of menu items built by
 * ItemUtil. initView finds the list and inflates the header. initData attaches the header and
 * adapter and fills the header from SysConfig.curAgent. initListener wires the clicks. The item
 * click handler reads itemAdapter, which only initData creates. Tapping an item launches the
 * activity named by its class-name string, with its parameters passed as string extras. Tapping
 * the header opens PersonalInfo.
 */
package com.mobile.pro.prokf.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.PersonalInfo;
import com.mobile.pro.prokf.adpter.MeItemAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.model.Item;
import com.mobile.pro.prokf.utils.ItemUtil;

import java.util.Iterator;
import java.util.Map;

public class MeFragment extends BaseFragment {
    private XListView lv_me;
    private LinearLayout headview;
    private ImageView iv_head_image;
    private TextView tv_name;
    private TextView tv_username;
    private MeItemAdapter itemAdapter;

    @Override
    protected void initView(View view) {
        lv_me = (XListView) view.findViewById(R.id.lv_me);
        lv_me.setPullLoadEnable(false);
        lv_me.setPullRefreshEnable(false);
        lv_me.setAutoLoadEnable(false);

        // Inflated without a parent because it is attached to the list as a header view in
        // initData.
        headview = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.me_head, null);

        iv_head_image = (ImageView) headview.findViewById(R.id.iv_head_image);
        tv_name = (TextView) headview.findViewById(R.id.tv_name);
        tv_username = (TextView) headview.findViewById(R.id.tv_username);
    }

    @Override
    protected void initListener() {
        lv_me.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // offset by the list's refresh header and the profile header
                Item item = (Item) itemAdapter.getItem(position - 2) ;
                // Items with a null or empty activity name do nothing when tapped.
                if(TextUtils.isEmpty(item.getActivityName())){

                }else{
                    // The name is taken as a full class name inside this app's package, so each
                    // item's activity name must name an activity of this app.
                    ComponentName componetName = new ComponentName(getActivity(), item.getActivityName());
                    Intent intent = new Intent();
                    if(item.getParamters() != null){
                        // Every parameter key and value is cast to String before becoming an
                        // extra, so item parameters must hold only strings.
                        Iterator it2 = item.getParamters().entrySet().iterator();
                        while(it2.hasNext()) {
                            Map.Entry entry = (Map.Entry) it2.next();
                            intent.putExtra((String)entry.getKey(),(String)entry.getValue());
                        }

                    }
                    intent.setComponent(componetName);
                    // The about and password-edit screens are started for a result under the
                    // exit-application request code, so the host activity receives their result;
                    // every other screen is started normally.
                    if(item.getActivityName().equalsIgnoreCase("com.mobile.pro.prokf.activity.AboutAppActivity")
                            ||item.getActivityName().equalsIgnoreCase("com.mobile.pro.prokf.activity.PwdEditActivity")){
                        ((BaseActivity) getActivity()).goActivityForResult(intent,BaseActivity.EXIT_APPLICATION_REQUEST_CODE);
                    }else if(item.getActivityName().equalsIgnoreCase("com.mobile.pro.prokf.activity.NoTitleWebActivity")){
                        // The web page URL is hostadd followed by /mykefu.html?userName= and the
                        // agent's user name, so user name amy gives hostadd +
                        // "/mykefu.html?userName=amy".
                        intent.putExtra("path_url", SysConfig.hostadd + "/mykefu.html?userName="+ SysConfig.curAgent.getUserName());
                        intent.putExtra("show_page_title", true);
                        intent.putExtra("show_app_bar", true);
                        ((BaseActivity) getActivity()).goActivity(intent);
                    }else{
                        ((BaseActivity) getActivity()).goActivity(intent);
                    }
                }
            }
        });
        headview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).goActivity(PersonalInfo.class);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        itemAdapter = new MeItemAdapter(getActivity(), ItemUtil.getMeItems(getActivity()));

        // The header is added before setAdapter, which older ListView versions require; it becomes
        // the second list position after the XListView's own header, matching the offset in the
        // click handler.
        lv_me.addHeaderView(headview);
        lv_me.setAdapter(itemAdapter);
        // SysConfig.curAgent must already be set when this runs, since its fields are read without
        // a null check.
        tv_name.setText(SysConfig.curAgent.getAgentName());
        tv_username.setText("帐号:"+SysConfig.curAgent.getUserName());

        // The avatar URL is the agent's HTTP address, a slash, then the head image path, for
        // example host plus "/" plus img.png. It is loaded as a bitmap and run through
        // CycleTransform. default_head is shown while loading and on error.
        Glide.with(getActivity()).load(SysConfig.curAgent.getHttpAdd() + "/" + SysConfig.curAgent.getHeadImg()).asBitmap().transform( new CycleTransform(getActivity())).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(iv_head_image);
    }

    /**
     * Repeats the avatar load from initData so that a changed head image path is shown; it needs
     * initView to have found iv_head_image first.
     */
    public void updateHeadImg(){
        Glide.with(getActivity()).load(SysConfig.curAgent.getHttpAdd() + "/" + SysConfig.curAgent.getHeadImg()).asBitmap().transform( new CycleTransform(getActivity())).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(iv_head_image);
    }

    /**
     * Redraws the existing items without rebuilding them; the null check covers calls made before
     * initData has created the adapter.
     */
    public void shopManagerRefresh(){
        if(itemAdapter != null){
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int setView() {
        // The layout resource for this fragment; it must contain lv_me, which initView looks up.
        return R.layout.me_fragment;
    }
}
