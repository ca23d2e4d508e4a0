/*
 * Shows a paged list of discussion comments for one content item. The user can post new comments
 * inline through the chat input bar or through a separate publish screen. Remote calls report back
 * through responder callbacks that only post Message codes to mHandler. mHandler then updates
 * mItems, the adapter and the load-more footer on the handler's thread. Paging is offset-based:
 * each load sends mItems.size() as the offset, so pages append in order, and a saved comment
 * inserted at the top moves the next offset up by one. initData relies on the views that initView
 * looks up.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.CmsDiscussAdapter;
import com.mobile.pro.prokf.adpter.CmsForumDiscussAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.EmojiView;
import com.mobile.pro.prokf.customview.RobotChatInputView;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.utils.EmojiDataUtils;
import com.mobile.pro.prokf.utils.EmojiGroupEntityUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsDiscuss;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmsItemDiscussActivity extends BaseActivity {
    /**
     * The list carries a non-selectable header that holds the title row and the empty tip;
     * load-more is its only pull action.
     */
    private XListView cmsDiscussList;
    private BaseAdapter cmsDiscussAdapter;
    private String catalogName;
    private String serverAddress;
    private CmsItem cmsItem;
    /**
     * The adapter uses this list as its backing data. New comments go in at index 0, paged results
     * go at the end, and its size is the offset sent to the server.
     */
    private List<CmsDiscuss> mItems = new ArrayList<CmsDiscuss>();
    /**
     * Page size; a page shorter than this turns load-more off.
     */
    private int limit = 10;
    private KPSwitchPanelLinearLayout mPanelRoot;
    private RobotChatInputView chat_input;
    private TextView nodatatip;
    private LinearLayout topLinearLayout;
    private EmojiView emojiView;
    private ImageView ivemoji;
    private TextView cms_title;
    private final static int REQUESTCODE_PUBLISH = 1001;
    /**
     * The request code for the publish screen; onActivityResult handles only this code.
     */
    private final static int REQUESTCODE_PUBLISH_DISCUSS = 1002;

    public KPSwitchPanelLinearLayout getmPanelRoot() {
        return mPanelRoot;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_cms_item_discuss);
        // The title and the empty-data tip sit in a header view inflated with no parent, so they
        // scroll with the comments instead of staying fixed above them.
        topLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cms_discuss_title_view, null);
        cms_title = (TextView) topLinearLayout.findViewById(R.id.cms_title);
        cmsDiscussList = (XListView) findViewById(R.id.cmsDiscussList);
        // Passing false makes the header non-selectable. As header position 0, it is the row that
        // scrollToTop selects.
        cmsDiscussList.addHeaderView(topLinearLayout, null, false);

        mPanelRoot = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
        emojiView = (EmojiView) mPanelRoot.findViewById(R.id.emoji_view);
        chat_input = (RobotChatInputView) findViewById(R.id.chat_input);
        // The "more" icon is shown here; initListener wires it to open the full publish screen.
        chat_input.getIv_input_more().setVisibility(View.VISIBLE);
        chat_input.setHandler(mHandler);
        ivemoji = chat_input.getIv_emoji();
        nodatatip = (TextView) topLinearLayout.findViewById(R.id.nodatatip);

        // Only load-more is enabled, and the onRefresh callback below is empty, so there is no
        // pull-to-refresh.
        cmsDiscussList.setPullRefreshEnable(false);
        cmsDiscussList.setPullLoadEnable(true);
        cmsDiscussList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadCmsDiscuss();
            }
        });
        // Each time the soft keyboard opens, the list jumps back to the top so the item title and
        // the newest comments stay in view.
        KeyboardUtil.attach(this, mPanelRoot,
                new KeyboardUtil.OnKeyboardShowingListener() {
                    @Override
                    public void onKeyboardShowing(boolean isShowing) {
                        if (isShowing) {
                            scrollToTop();
                        }
                    }
                });

        // Links the emoji icon to the emoji panel so tapping it switches between keyboard and
        // panel. Focus leaves the text field while the panel shows, so the keyboard does not
        // reopen over it, and returns when switching back.
        KPSwitchConflictUtil.attach(mPanelRoot, chat_input.getEt_input(),
                new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(View view, boolean switchToPanel) {
                        scrollToTop();
                        if (switchToPanel) {
                            chat_input.getEt_input().clearFocus();
                        } else {
                            chat_input.getEt_input().requestFocus();
                        }
                    }
                }, new KPSwitchConflictUtil.SubPanelAndTrigger(
                        emojiView, ivemoji));
    }

    public void insertMsgText(String text) {
        // Inserts at position 0, not at the cursor as the emoji insert below does, and then
        // focuses the field.
        chat_input.getEt_input().getText().insert(0, text);
        chat_input.getEt_input().requestFocus();
    }

    private void scrollToTop() {
        // The layout request comes first and setSelection(0) is posted to run after it. This way
        // the selection applies once the list has been laid out at its new size while the keyboard
        // or panel changes the window.
        cmsDiscussList.requestLayout();
        cmsDiscussList.post(new Runnable() {
            @Override
            public void run() {
                cmsDiscussList.setSelection(0);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // catalogName and cmsItem are read without a null check, so this screen needs both extras.
        catalogName = getIntent().getStringExtra("catalogName");
        serverAddress = getIntent().getStringExtra("serverAddress");
        cmsItem = (CmsItem) getIntent().getSerializableExtra("cmsItem");
        cms_title.setText("评论:" + cmsItem.getTitle());
        tv_title.setText("评论");
        emojiView.initData(EmojiGroupEntityUtils.getEmojiGroupEntities(this));
        // A catalogName of "forum", in any letter case, picks the forum adapter. Every other
        // catalog uses the general discussion adapter, and both read the same mItems.
        if (catalogName.equalsIgnoreCase("forum"))
            cmsDiscussAdapter = new CmsForumDiscussAdapter(this, mItems, serverAddress, catalogName);
        else
            cmsDiscussAdapter = new CmsDiscussAdapter(this, mItems, serverAddress, catalogName);
        cmsDiscussList.setAdapter(cmsDiscussAdapter);
        // The first page request uses offset 0, because mItems is still empty here.
        loadCmsDiscuss();
    }

    @Override
    public void initListener() {
        chat_input.initClick();
        chat_input.setInputListener(new RobotChatInputView.InputListener() {
            @Override
            public void sendTxtMsg(String txt) {
                // Text that is empty or only whitespace after trimming sends nothing and opens no
                // dialog.
                txt = txt.trim();
                if (!TextUtils.isEmpty(txt)) {
                    // mHandler closes this dialog, since it closes it for every message code.
                    openTipDialog(getResources().getString(R.string.saveloading));
                    JavaRemoteCallClient friend = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
                    CmsDiscuss message = new CmsDiscuss();
                    // The author fields come from the logged-in agent and the current app site in
                    // SysConfig; the device model goes in as the phone field.
                    message.setCreaterId(SysConfig.curAgent.getUserName());
                    message.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                    message.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                    message.setCreatePhone(android.os.Build.MODEL);
                    message.setCreaterName(SysConfig.curAgent.getAgentName());
                    message.setContext(txt);
                    message.setCommuntyId(cmsItem.getCommuntyId());
                    message.setItemId(cmsItem.getId());
                    // onStatus maps to code 9 (save failed). A non-null result maps to code 8 and
                    // carries the saved CmsDiscuss back for display. A null result posts nothing.
                    friend.callRemoteMethod("cmsManager", "saveDiscuss",
                            new ICallRemoteJavaResponder() {

                                @Override
                                public void onStatus(Object responObj) {
                                    Message msgObj = Message.obtain();
                                    msgObj.what = 9;
                                    mHandler.sendMessage(msgObj);
                                }

                                @Override
                                public void onResult(Object responObj) {
                                    if (responObj != null) {
                                        Message msgObj = Message.obtain();
                                        msgObj.what = 8;
                                        msgObj.obj = responObj;
                                        mHandler.sendMessage(msgObj);
                                    }
                                }
                            }, new Object[]{catalogName,message});
                }
            }
        });

        emojiView.setOnEmojiItemListener(new EmojiView.OnEmojiItemListener() {
            @Override
            public void itemClick(EmojiIcon emojiEntity) {
                if (emojiEntity == null)
                    return;
                if (emojiEntity.getType() == EmojiIcon.Type.NORMAL) {
                    // The delete icon sends a key-down DEL event to the input, which removes text
                    // the same way a real backspace key does.
                    if (emojiEntity.getIconText().equals(EmojiDataUtils.DELETE_ICON)) {
                        int action = KeyEvent.ACTION_DOWN;
                        int code = KeyEvent.KEYCODE_DEL;
                        KeyEvent event = new KeyEvent(action, code);
                        chat_input.getEt_input().onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    } else { // 如果不是删除图标，就显示在et_chat上
                        String emojiText = emojiEntity.getIconText();
                        if (TextUtils.isEmpty(emojiText)) {
                            return;
                        }
                        // The emoji text goes in at the selection start, so it lands at the
                        // cursor.
                        int curPos = chat_input.getEt_input().getSelectionStart();
                        chat_input.getEt_input().getText().insert(curPos, emojiText);
                    }
                } else if (emojiEntity.getType() == EmojiIcon.Type.GIF) {
                    emojiEntity.getIconText();
                }
            }
        });

        chat_input.getIv_input_more().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the publish screen for this item with the same server and catalog. Its
                // result comes back through onActivityResult under REQUESTCODE_PUBLISH_DISCUSS.
                Intent intent = new Intent(CmsItemDiscussActivity.this, PublishDiscussActivity.class);
                intent.putExtra("relationItem", cmsItem);
                intent.putExtra("serverAddress", serverAddress);
                intent.putExtra("catalogName", catalogName);
                goActivityForResult(intent, REQUESTCODE_PUBLISH_DISCUSS);
            }
        });
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    // 6: load failed, 7: page loaded, 8: discuss saved, 9: save failed
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the tip dialog first, whether a load or a save opened it.
            closeTipDialog();
            switch (msg.what) {
                case 6:
                    // Stopping load-more resets the footer, so the user can pull again to retry.
                    cmsDiscussList.stopLoadMore();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 7:
                    // The Paging object comes from getCmsDiscussPaging. Its records are appended
                    // in the order the server returns them; the request asks for sorting by
                    // createTime.
                    Paging paging = (Paging) msg.obj;
                    List postRecord = paging.getRecords();
                    if (postRecord != null && postRecord.size() > 0) {
                        mItems.addAll(postRecord);
                        cmsDiscussAdapter.notifyDataSetChanged();
                    }
                    // With limit 10, a page of 7 records or a null list turns load-more off. A
                    // page of exactly 10 keeps it on, so the next request may come back empty.
                    if (postRecord == null || postRecord.size() < limit)
                        cmsDiscussList.setPullLoadEnable(false);
                    cmsDiscussList.stopLoadMore();
                    // The empty tip depends on the whole list, not only on this page.
                    if (mItems.size() == 0) {
                        nodatatip.setText("暂无评论");
                        nodatatip.setVisibility(View.VISIBLE);
                    } else
                        nodatatip.setVisibility(View.GONE);
                    break;
                case 8:
                    CmsDiscuss sendMessage = (CmsDiscuss) msg.obj;
                    // The saved comment goes to the top, so it also counts toward the next page
                    // offset.
                    mItems.add(0, sendMessage);
                    cmsDiscussAdapter.notifyDataSetChanged();
                    nodatatip.setVisibility(View.GONE);
                    // For the food, product and business catalogs, a second remote call adds a
                    // discussion score for the agent. It passes no responder, so its outcome is
                    // never shown.
                    if ((catalogName.equalsIgnoreCase("food") || catalogName.equalsIgnoreCase("product")||catalogName.equalsIgnoreCase("business"))) {
                        JavaRemoteCallClient taskService = JavaRemoteUtils.getUserServer();
                        taskService.callRemoteMethod("cmsManager", "addDiscussScore", null,
                                new Object[]{SysConfig.curAgent.getUserName(), SysConfig.communityId,catalogName});
                    }
                    break;
                case 9:
                    showToast(getResources().getString(R.string.neterror));
                    break;
            }
        }
    };

    /**
     * Requests the next page with offset mItems.size() and count limit, sorted by createTime, with
     * the current agent's user name in the properties. For example, after two full pages mItems
     * holds 20 entries, so the call asks for at most 10 records starting at 20.
     */
    private void loadCmsDiscuss() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("sortField", "createTime");
        properties.put("curAgentNo", SysConfig.curAgent.getUserName());
        JavaRemoteCallClient taskService = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
        taskService.callRemoteMethod("cmsManager", "getCmsDiscussPaging", new ICallRemoteJavaResponder() {

            @Override
            public void onStatus(Object statusObj) {
                Message status = Message.obtain();
                status.what = 6;
                status.obj = statusObj;
                mHandler.sendMessage(status);
            }

            @Override
            public void onResult(Object success) {
                // A null result is handled like a network failure (code 6), so the footer still
                // stops loading.
                if (success != null) {
                    Message getdataObj = Message.obtain();
                    getdataObj.what = 7;
                    getdataObj.obj = success;
                    mHandler.sendMessage(getdataObj);
                } else {

                    Message status = Message.obtain();
                    status.what = 6;
                    status.obj = success;
                    mHandler.sendMessage(status);
                }
            }
        }, new Object[]{catalogName, cmsItem.getId(), mItems.size(), limit, properties});
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When back is released while the emoji panel is visible, the panel and keyboard are
        // hidden and the key is consumed, so the activity stays open. In every other case back
        // works as usual.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mPanelRoot.getVisibility() == View.VISIBLE) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the publish screen with non-null data is handled.
        if (requestCode == REQUESTCODE_PUBLISH_DISCUSS && resultCode == RESULT_OK) {
            if (data != null) {
                CmsDiscuss postItem = (CmsDiscuss) data.getSerializableExtra("cmsDiscuss");
                if(postItem!=null){
                   boolean existItem=false;
                    // Entries are matched by id, ignoring case. For an existing entry, only its
                    // text is replaced in place. An unknown id is added at the top as a new
                    // comment. Every comment already listed needs a non-null id for this loop.
                    for(CmsDiscuss item:mItems){
                        if(item.getId().equalsIgnoreCase(postItem.getId())){
                            existItem=true;
                            item.setContext(postItem.getContext());
                            break;
                        }
                    }
                    if(!existItem)
                        mItems.add(0,postItem);
                    cmsDiscussAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
