/*
 * Collects a community name, address, description and a map-picked location, checks them, and
 * sends a Community to the main server's "createCommunity" remote method. The location arrives
 * through onActivityResult from ChooseMapActivity, which fills the coordinates, the area code and
 * the region label that the save click later checks. Remote callbacks post messages to mHandler,
 * with what 8 for a non-null result and 9 for a status callback. On success the handler stores the
 * new community site and id in SysConfig, then registers any returned chat group with the contact
 * list, the conversation list and the service client. It then opens MainActivity.
 */
package com.mobile.pro.prokf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.Constant;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.AppSite;
import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.biz.service.bean.Community;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.Map;

/**
 * 创建社区类
 *
 */
public class CreateCommunityActivity extends BaseActivity {
    /**
     * Request code that ties the map picker opened from gislayout to the matching branch in
     * onActivityResult.
     */
    private static final int SELECTGISREQUEST_CODE = 1;
    private EditText communityName;//社区名称
    private EditText address;//详细地址
    private View gislayout;//定位按钮
    private TextView cityName;//地区

    /**
     * Longitude, latitude and adcode stay 0 until a map pick succeeds; the save click treats an
     * exact 0 in any of them as "no location chosen".
     */
    private double longitude;//定位的经度
    private double latitude;//定位的纬度
    private int adcode;//定位的地区编码

    private EditText communityDesc;//社区描述

    @Override
    public void initView() {
        setContentView(R.layout.activity_create_community);
        communityName = (EditText) findViewById(R.id.communityName);
        address = (EditText) findViewById(R.id.address);
        gislayout = findViewById(R.id.gislayout);
        cityName = (TextView) findViewById(R.id.cityName);
        communityDesc = (EditText) findViewById(R.id.communityDesc);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(R.string.community_create);
        // tv_right acts as the save button; its click listener is set in initListener.
        tv_right.setText(R.string.save);
    }

    @Override
    public void initListener() {
        gislayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "selectGis" extra is set to "yes", and the picked location comes back under
                // SELECTGISREQUEST_CODE.
                Intent _intent = new Intent(CreateCommunityActivity.this, ChooseMapActivity.class);
                _intent.putExtra("selectGis","yes");
                goActivityForResult(_intent, SELECTGISREQUEST_CODE);
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View argView) {
                //判断社区名称
                String _communityName = CreateCommunityActivity.this.communityName.getText().toString();
                // The text is not trimmed, so only a completely empty name is rejected here.
                if(_communityName.equalsIgnoreCase("")){
                    showToast(getResources().getString(R.string.community_input_name));
                    return;
                }
                //判断地理坐标
                if(CreateCommunityActivity.this.longitude == 0 || CreateCommunityActivity.this.latitude == 0
                        || CreateCommunityActivity.this.cityName.getText().toString().equalsIgnoreCase("")){
                    showToast(getResources().getString(R.string.community_input_gis));
                    return;
                }
                // adcode is reset to 0 when the picker's code could not be parsed, so this catches
                // a location with no usable area code.
                if(CreateCommunityActivity.this.adcode==0){
                    showToast(getResources().getString(R.string.community_adcode));
                    return;
                }
                Community community = new Community();
                community.setCityId((CreateCommunityActivity.this.adcode));
                community.setCommunityAddress(CreateCommunityActivity.this.address.getText().toString());
                community.setCommunityDesc(CreateCommunityActivity.this.communityDesc.getText().toString());
                community.setCreateAgentNo(SysConfig.curAgent.getUserName());
                community.setCommunityName(CreateCommunityActivity.this.communityName.getText().toString());
                // The bean receives latitude as X and longitude as Y; keep this pairing if either
                // side changes.
                community.setX(CreateCommunityActivity.this.latitude);
                community.setY(CreateCommunityActivity.this.longitude);
                // The dialog opened here is closed at the start of handleMessage for both the
                // result and the status message.
                openTipDialog(getResources().getString(R.string.saveloading));
                JavaRemoteUtils.getMainServer().callRemoteMethod("communityManager", "createCommunity",new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object argParam) {
                        // A null result posts nothing, so in that case the dialog stays open and
                        // no message is shown.
                        if(argParam!=null) {
                            Message message = Message.obtain();
                            message.what = 8;
                            message.obj = argParam;
                            mHandler.sendMessage(message);
                        }
                    }
                    @Override
                    public void onStatus(Object argParam) {
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = argParam;
                        mHandler.sendMessage(message);
                    }
                }, new Object[] {community});
            }
        });
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The dialog is closed before the switch, so every message ends the loading state.
            CreateCommunityActivity.this.closeTipDialog();
            switch (msg.what) {
                case 8://创建社区
                    Map _map = (Map) msg.obj;
                    // The result map must hold a "result" string; on "success" its
                    // "communityAppSite" and "community" entries are cast and used, and the new
                    // values are written out by saveConfig.
                    if(((String)_map.get("result")).equalsIgnoreCase("success")){
                        SysConfig.communityAppSite = ((AppSite) _map.get("communityAppSite")).createMAppSite();
                        SysConfig.communityId = ((Community) _map.get("community")).getId();
                        SysConfig.saveConfig(CreateCommunityActivity.this);
                        // The "chatGroup" entry is optional; without it the community is still
                        // created and only the chat setup is skipped.
                        if(_map.get("chatGroup")!=null){
                            MChatGroup _chatGroup = ((ChatGroup) _map.get("chatGroup")).createMChatGroup();
                            //设置群所在站点
                            _chatGroup.setHostId(SysConfig.curAppSite.getAppSiteId());
                            _chatGroup.setServerAddress(SysConfig.curAppSite.getDomainAddress());
                            _chatGroup.setOwnerAgentId(SysConfig.curAgentId);
                            _chatGroup.save();
                            //添加聊天群
                            ContactManager.chatGroupList.add(_chatGroup);
                            //添加会话
                            ChatClient _client = MessageManager.getChatClient(_chatGroup.getChatGroupId());
                            if(_client==null) {
                                _client = new ChatClient();
                                _client.setMessageItemType("chatGroup");
                                _client.setMessageItem(_chatGroup);
                                _client.setClientId(_chatGroup.getChatGroupId());
                                MessageManager.addChatClient(_client);
                            }else{
                                MessageManager.goTop(_client);
                            }
                            //通知加载列表显示
                            Message _notifyMessage =  Message.obtain();
                            // MESSAGE_FRESH_MESSAGE tells the main activity to reload its
                            // conversation list so the new group shows.
                            _notifyMessage.what =  Constant.MESSAGE_FRESH_MESSAGE;
                            XtApplication.sendMainActivityMessage(_notifyMessage);
                            //通知服务端登录到聊天群
                            ServiceClient.serviceClient.enterNewChatGroupInfo(_chatGroup.getChatGroupId(),_chatGroup.getHostId());
                        }
                        showToast("社区创建成功");
                        goActivity(MainActivity.class);
                    }else{
                        // The server's "info" text is appended to the failure message.
                        showToast("创建社区失败:"+(String)_map.get("info"));
                        break;
                    }
                    break;

                case 9://网络出错提示
                    showToast(getResources().getString(R.string.neterror));
                    break;
            }
        }
    };

    @Override
    public Handler getHandler() {
        // BaseActivity callers get this handler, which handles messages 8 and 9.
        return mHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the map picker is applied; a cancelled pick leaves the earlier
        // location unchanged.
        if (requestCode == SELECTGISREQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if(data!=null){
                // A missing coordinate extra defaults to 0, which the save check then reads as
                // "not chosen".
                CreateCommunityActivity.this.longitude = data.getDoubleExtra("location_long",0);
                //定位的纬度
                CreateCommunityActivity.this.latitude = data.getDoubleExtra("location_lat",0);
                try {
                    // parseInt throws on a null or non-numeric code, for example "abc". The catch
                    // then sets adcode to 0 and skips the lines below, so the name, address and
                    // region label keep their earlier values. A code of "123456" gives 123456.
                    CreateCommunityActivity.this.adcode = Integer.parseInt(data.getStringExtra("location_adcode"));
                    //定位的位置
                    CreateCommunityActivity.this.communityName.setText(data.getStringExtra("location_name"));
                    String _mapAddress = data.getStringExtra("location_address");
                    // The address is replaced only when the picker supplies one.
                    if(_mapAddress!=null){
                        CreateCommunityActivity.this.address.setText(_mapAddress);
                    }
                    // Nation, province, city and district are joined with "." into a label such as
                    // "A.B.C.D". A missing part shows as the text "null", so the label is never
                    // empty once this line runs.
                    CreateCommunityActivity.this.cityName.setText(data.getStringExtra("location_nation") + "."
                            + data.getStringExtra("location_province") + "." + data.getStringExtra("location_city") + "."
                            + data.getStringExtra("location_district"));
                } catch (Exception e) {
                    CreateCommunityActivity.this.adcode = 0;
                    e.printStackTrace();
                }

            }
        }
    }
}
