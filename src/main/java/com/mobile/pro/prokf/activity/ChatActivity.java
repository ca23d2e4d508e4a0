/*
 * Hosts one chat conversation in a ChatFragment. The peer arrives as a serializable extra of one
 * of five types; initData derives the title and the peer id from it and hands it, with optional
 * preset words and a direct-send body, to the fragment as arguments. mhandler, exposed through
 * getHandler, forwards send-status updates and received messages to that fragment. The right title
 * button opens add-friend, user-info, group-info or customer-edit screens, and results from the
 * last two may close the chat or rename it.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.Constant;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.fragment.ChatFragment;
import com.mobile.pro.prokf.mana.ContactManager;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.Customer;

public class ChatActivity extends BaseActivity {

    private ChatFragment chartFragment;
    /**
     * The chat peer from the "key_chat_object" extra; its runtime type decides the title, the id
     * and the right button's target.
     */
    private Object object;
    /**
     * Request codes that tell the group-info result apart from the customer-edit result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 2;
    private static final int CUSTOEMREDIT_REQUEST_CODE = 3;
    /**
     * Peer id derived in initData; it stays empty when there is no peer extra or its type matches
     * none of the branches.
     */
    private String id = "";

    public String getId() {
        return id;
    }

    @Override
    public void initView() {
        setContentView(R.layout.chat_activity_layout);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_right.setText("\ue63c");
        object = getIntent().getSerializableExtra("key_chat_object");
        Bundle bundle = new Bundle();
        String preWords = getIntent().getStringExtra("key_chat_prewords");
        if (preWords != null && preWords.length() > 0) {
            bundle.putString("key_chat_prewords", preWords);
        }
        // The branches are tested in this order and the first instanceof match wins; each sets the
        // title, passes the peer to the fragment and records its id.
        if (object != null) {
            if (object instanceof WMAgent) {
                tv_title.setText(((WMAgent) object).getAgentName());
                bundle.putSerializable("key_chat_object", (WMAgent) object);
                id = ((WMAgent) object).getAgentId();
            } else if (object instanceof FMAgent) {
                tv_title.setText(((FMAgent) object).getShowName());
                bundle.putSerializable("key_chat_object", (FMAgent) object);
                id = ((FMAgent) object).getAgentId();
            } else if (object instanceof MChatGroup) {
                tv_title.setText(((MChatGroup) object).getChatGroupName());
                bundle.putSerializable("key_chat_object", (MChatGroup) object);
                id = ((MChatGroup) object).getChatGroupId();
            } else if (object instanceof Agent) {
                tv_title.setText(((Agent) object).getAgentName());
                bundle.putSerializable("key_chat_object", (Agent) object);
                id = ((Agent) object).getId();
            } else if (object instanceof CustomerItem) {
                tv_title.setText(((CustomerItem) object).getCustomer().getCustomerName());
                bundle.putSerializable("key_chat_object", (CustomerItem) object);
                id = ((CustomerItem) object).getClientId();
            }
            // A direct-send body is passed on only for the "interim" chat type and only when
            // directSend is true.
            if ("interim".equalsIgnoreCase(getIntent().getStringExtra("key_chat_type"))) {
                if (getIntent().getBooleanExtra("directSend", false)) {
                    bundle.putBoolean("directSend", true);
                    bundle.putString("sendBody", getIntent().getStringExtra("sendBody"));
                }
            }
            // When the peer id is not in the contact list, the right button gets a different
            // glyph; onClick then offers to add an Agent peer as a friend.
            if (ContactManager.findContact(id) == null) {
                tv_right.setText("\ue64e");
            }
        }
        // After recreation the fragment manager restores the ChatFragment in fl_container, so it
        // is reused instead of a second one being added; a reused fragment keeps its earlier
        // arguments and the new bundle is not applied.
        if (chartFragment == null && getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof ChatFragment) {
            chartFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        if (chartFragment == null) {
            chartFragment = new ChatFragment();
            chartFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the transaction go through even after state has been
            // saved, at the cost that it may be lost on a later restore.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, chartFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(chartFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public Handler getHandler() {
        return mhandler;
    }

    /**
     * A video URI delivered by a later intent to this instance is uploaded through the fragment;
     * without a fragment it is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("video_uri")) {
            String videoUri = intent.getStringExtra("video_uri");
            Log.e("videoUri", videoUri + "----");
            if (chartFragment != null) {
                chartFragment.uploadVideo(videoUri);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * On release of the back key, an open bottom panel or keyboard is closed and the list scrolled
     * to the bottom, and the event is consumed so the screen stays open; otherwise normal handling
     * applies.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (chartFragment != null) {
                if (chartFragment.getmPanelRoot() != null && chartFragment.getmPanelRoot().getVisibility() == View.VISIBLE) {
                    //如果底部布局或者软键盘可见，则隐藏布局和软键盘
                    KPSwitchConflictUtil.hidePanelAndKeyboard(chartFragment.getmPanelRoot());
                    chartFragment.scrollToBottom();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A send result carries message_id and a success flag, and a received message carries a
     * ChatRecord. Both are dropped when the fragment does not exist yet.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = null;
            String messageId;
            boolean status;
            switch (msg.what) {
                case Constant.MESSAGE_SEND_WHAT:
                    //消息发送状态更新
                    data = msg.getData();
                    messageId = data.getString("message_id");
                    status = data.getBoolean("message_is_success");
                    if (chartFragment != null) {
                        chartFragment.updateStatus(messageId, status);
                    }
                    break;
                case Constant.MESSAGE_RECIVE_WHAT:
                    //收到新消息
                    ChatRecord chatRecord = (ChatRecord) msg.getData().getSerializable("message_recive_bean");
                    if (chartFragment != null) {
                        chartFragment.newMsgRecived(chatRecord);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // As with the back key, a press only closes an open panel or keyboard, here without
            // scrolling; finish runs only when nothing is open.
            case R.id.iv_back:
                if (chartFragment != null) {
                    if (chartFragment.getmPanelRoot() != null && chartFragment.getmPanelRoot().getVisibility() == View.VISIBLE) {
                        //如果底部布局或者软键盘可见，则隐藏布局和软键盘
                        KPSwitchConflictUtil.hidePanelAndKeyboard(chartFragment.getmPanelRoot());
                        return;
                    }
                }
                finish();
                break;
            case R.id.tv_right:
                if (object != null) {
                    // The non-contact Agent case is checked first; an Agent already in contacts
                    // falls through to the user-info branch below.
                    if (ContactManager.findContact(id) == null && object instanceof Agent) {
                        //跳转添加好友
                        Intent intent = new Intent(this, ApplyFriendActivity.class);
                        intent.putExtra("agent", (Agent) object);
                        goActivity(intent);
                    } else if (object instanceof WMAgent) {
                        //用户信息
                        Intent intent = new Intent(this, UserInfoActivity.class);
                        intent.putExtra("agentNo", ((WMAgent) object).getAgentId());
                        goActivity(intent);
                    } else if (object instanceof FMAgent) {
                        //用户信息
                        Intent intent = new Intent(this, UserInfoActivity.class);
                        intent.putExtra("agentNo", ((FMAgent) object).getAgentId());
                        goActivity(intent);
                    } else if (object instanceof MChatGroup) {
                        //群信息
                        Intent intent = new Intent(this, GroupInfoActivity.class);
                        intent.putExtra("chatGroupId", ((MChatGroup) object).getChatGroupId());
                        // Started for a result so that GroupInfoActivity can ask this chat to
                        // close.
                        goActivityForResult(intent, REQUEST_CODE);
                    } else if (object instanceof Agent) {
                        //好友信息
                        Intent intent = new Intent(this, UserInfoActivity.class);
                        intent.putExtra("agentNo", ((Agent) object).getId());
                        goActivity(intent);
                    } else if (object instanceof CustomerItem) {
                        Intent intent = new Intent(this, CustomerEditActivity.class);
                        intent.putExtra("customer", ((CustomerItem) object).getCustomer());
                        goActivityForResult(intent, CUSTOEMREDIT_REQUEST_CODE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An "isFinish" extra equal to "1", ignoring case, closes the chat; any other value keeps
        // it open.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String isFinish = data.getStringExtra("isFinish");
                if (isFinish != null && isFinish.equalsIgnoreCase("1")) {
                    finish();
                }
            }
        } else if (requestCode == CUSTOEMREDIT_REQUEST_CODE && resultCode == RESULT_OK) {
            // This request code is only used when object is a CustomerItem, which the cast below
            // relies on; the edited customer replaces the item's customer and its name becomes the
            // title.
            if (data != null) {
                Customer customer = (Customer) data.getSerializableExtra("customer");
                ((CustomerItem) object).setCustomer(customer);
                tv_title.setText(customer.getCustomerName());
            }
        }
    }
}
