/*
 * Shows one chat conversation, with a group, a friend, an agent, an interim agent or a customer,
 * and sends text, emoji, GIF, voice, image, video, location, file and news-card messages. initData
 * reads the chat target from the fragment arguments and sets to_user_id, relation and isgroup from
 * its type. It loads history from MessageManager's cached ChatClient or from MessageDB pages into
 * the shared list behind MessageAdapter. Outgoing messages are built by one of the two confgRecord
 * overloads, which append them to list and the client cache before send hands them to
 * ServiceClient; media are uploaded first and sent from the upload callback. Outside callers
 * report delivery through updateStatus and push incoming records through newMsgRecived.
 */
package com.mobile.pro.prokf.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.ChooseMapActivity;
import com.mobile.pro.prokf.activity.CustomerEditActivity;
import com.mobile.pro.prokf.activity.FileHomeActivity;
import com.mobile.pro.prokf.activity.MapLookActivity;
import com.mobile.pro.prokf.activity.NoTitleWebActivity;
import com.mobile.pro.prokf.activity.PhotoShowActivity;
import com.mobile.pro.prokf.activity.UserInfoActivity;
import com.mobile.pro.prokf.adpter.MessageAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.AudioBean;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.bean.FileBean;
import com.mobile.pro.prokf.bean.ImageBean;
import com.mobile.pro.prokf.bean.LocationBean;
import com.mobile.pro.prokf.bean.NewsBean;
import com.mobile.pro.prokf.bean.TextBean;
import com.mobile.pro.prokf.bean.VideoBean;
import com.mobile.pro.prokf.customview.ChatInputView;
import com.mobile.pro.prokf.customview.EmojiView;
import com.mobile.pro.prokf.customview.ExtendView;
import com.mobile.pro.prokf.customview.IconfontView;
import com.mobile.pro.prokf.customview.ShowRecordView;
import com.mobile.pro.prokf.db.MessageDB;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.dialog.SelectCommWordsDialog;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.model.ExtenBean;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.EmojiDataUtils;
import com.mobile.pro.prokf.utils.EmojiGroupEntityUtils;
import com.mobile.pro.prokf.utils.ExtenMenuUtils;
import com.mobile.pro.prokf.utils.FileHelper;
import com.mobile.pro.prokf.utils.FileUtil;
import com.mobile.pro.prokf.utils.HttpUtils;
import com.mobile.pro.prokf.utils.PathUtil;
import com.mobile.pro.prokf.utils.StringUtil;
import com.mobile.pro.prokf.utils.Util;
import com.mobile.pro.prokf.utils.VoiicePlayer;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.CommWords;
import com.garrotix.biz.service.bean.Customer;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ChatFragment extends BaseFragment implements ShowRecordView.VoiceRecorderCallback, MessageAdapter.MessageClickListener
        , EasyPermissions.PermissionCallbacks {
    /**
     * Pull-down loads the next older page of history; it is disabled for good once a page comes
     * back empty or shorter than limit.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list of messageAdapter. Loaded history is sorted by createTime ascending, older
     * pages are inserted at the front and new outgoing or incoming messages are appended at the
     * end, so index list.size() - 1 is the newest row.
     */
    private List<ChatRecord> list = new ArrayList<>();
    private int count = 0;
    private MessageAdapter messageAdapter;
    /**
     * Fragment arguments kept after initData so the direct-send button can read "sendBody" again
     * when it is clicked.
     */
    private Bundle bundle;
    private ChatClient chatClient;
    /**
     * Chat target taken from the "key_chat_object" argument; its runtime type decides isgroup and
     * relation, and send, confgRecord and headClick cast it back to MChatGroup, Agent or
     * CustomerItem on that basis.
     */
    private Object object;

    private static String CURRENT_PALYING = "current_palying";
    private static String CURRENT_VIEW = "current_view";
    private KPSwitchPanelLinearLayout mPanelRoot;
    private FrameLayout content;
    private ListView lv_message;
    private ShowRecordView show_record_view;
    private ChatInputView chat_input;
    private HashMap<String, ImageView> preMap;
    /**
     * True only when the target is an MChatGroup; it switches records to group messages and makes
     * send use the group channel instead of relation.
     */
    private boolean isgroup = false;
    private ImageView ivextend;
    private ImageView ivemoji;
    private EmojiView emojiView;
    private ExtendView extendView;
    private HashMap<String, ChatRecord> hashMap;
    /**
     * Page size for queryList; a page with fewer than 15 records is taken to mean no older history
     * remains.
     */
    private int limit = 15;
    /**
     * Peer kind: 0 for FMAgent, 2 for WMAgent, 3 for Agent and 4 for CustomerItem; it keeps its
     * default 0 for groups. checkHasClient maps it to the "friend", "agent", "interim" and
     * "customer" item types.
     */
    private int relation;
    /**
     * Group id or peer id; it is the key used for MessageManager clients, MessageDB pages and
     * record acceptors.
     */
    private String to_user_id = "";
    /**
     * Built as http address plus "/" plus head image name, for example "H" and "a.png" give
     * "H/a.png"; customers use their own head image URL instead. Only applied to the adapter for
     * one-to-one chats.
     */
    private String headImage = "";
    /**
     * Preview card for the news message passed with "directSend", showing title, picture, price
     * and description until sent or closed.
     */
    private FrameLayout flShowMsg;
    private TextView tvTitle;
    private ImageView iv_pic;
    private TextView tv_Price;
    private TextView tv_content;
    private TextView tvSendDirect;
    private IconfontView tv_close;
    /**
     * Handle returned by KeyboardUtil.attach; onDestroyView detaches it so the activity stops
     * calling into this fragment.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    /**
     * Looks up every view the other lifecycle methods use, so initData and initListener depend on
     * it having run. It also ties the soft keyboard to the emoji and extend panels and prepares
     * the lookup maps and popup menu entries.
     */
    @Override
    protected void initView(View view) {
        mPanelRoot = (KPSwitchPanelLinearLayout) view.findViewById(R.id.panel_root);
        content = (FrameLayout) view.findViewById(R.id.content);
        emojiView = (EmojiView) mPanelRoot.findViewById(R.id.emoji_view);
        extendView = (ExtendView) mPanelRoot.findViewById(R.id.extend_view);
        swipeRefreshLayout = view.findViewById(R.id.chat_swipe_layout);
        lv_message = (ListView) view.findViewById(R.id.lv_message);
        show_record_view = (ShowRecordView) view.findViewById(R.id.show_record_view);
        chat_input = (ChatInputView) view.findViewById(R.id.chat_input);
        ivemoji = chat_input.getIv_emoji();
        ivextend = chat_input.getIv_extend();
        flShowMsg = view.findViewById(R.id.flShowMsg);
        tvTitle = view.findViewById(R.id.tv_title);
        iv_pic = view.findViewById(R.id.iv_pic);
        tv_Price = view.findViewById(R.id.tv_Price);
        tv_content = view.findViewById(R.id.tv_content);
        tvSendDirect = view.findViewById(R.id.tvSendDirect);
        tv_close = view.findViewById(R.id.tv_close);
        // While the keyboard is up swipe-back on the host activity is turned off, and it is turned
        // on again when the keyboard hides; either way the list is scrolled so the newest message
        // stays visible after the resize.
        keyboardListener = KeyboardUtil.attach(getActivity(), mPanelRoot,
                new KeyboardUtil.OnKeyboardShowingListener() {
                    @Override
                    public void onKeyboardShowing(boolean isShowing) {
                        if (isShowing) {
                            ((BaseActivity) getActivity()).setSwipeBackEnable(false);
                        } else {
                            ((BaseActivity) getActivity()).setSwipeBackEnable(true);
                        }
                        scrollToBottomNoDelay();
                    }
                });
        // Registers the emoji and extend panels with their trigger icons so only one of keyboard
        // or panel shows at a time. Switching to a panel clears input focus so the keyboard goes
        // away, switching back requests focus so it returns.
        KPSwitchConflictUtil.attach(mPanelRoot, chat_input.getEt_input(), new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(View view, boolean switchToPanel) {
                chat_input.showInput();
                if (switchToPanel) {
                    chat_input.getEt_input().clearFocus();
                } else {
                    chat_input.getEt_input().requestFocus();
                }
                scrollToBottomNoDelay();
            }
        }, new KPSwitchConflictUtil.SubPanelAndTrigger(emojiView, ivemoji),
                new KPSwitchConflictUtil.SubPanelAndTrigger(extendView, ivextend));
        // The maps are created only when absent, so running initView again keeps their current
        // contents.
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }
        if (preMap == null) {
            preMap = new HashMap<>();
        }
        // Appended on every initView call, so the popup entries accumulate if the view is rebuilt.
        leftPopupMenuItemList.add(getString(R.string.copy));
        leftPopupMenuItemList.add(getString(R.string.delete));

    }


    /**
     * Resolves the chat target, loads the first block of history, prepares the emoji and extend
     * panels and binds the adapter. With no arguments it returns before any adapter exists; with
     * no target object it returns after applying only the pre-filled words.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        bundle = getArguments();
        if(bundle==null) return;
        object = bundle.getSerializable("key_chat_object");
        // Optional text placed in the input box so the user can edit it before sending.
        String preWords = bundle.getString("key_chat_prewords");
        if (preWords != null && preWords.length() > 0) {
            chat_input.getEt_input().setText(preWords);
        }
        if(object==null) return;
        List<ChatRecord> subList = new ArrayList<>();
        // Each target type supplies its own id getter, so to_user_id, relation and headImage are
        // filled per type; an object of any other type leaves to_user_id empty.
        if (object instanceof MChatGroup) {
            isgroup = true;
            to_user_id = ((MChatGroup) object).getChatGroupId();
        } else if (object instanceof FMAgent) {
            to_user_id = ((FMAgent) object).getAgentId();
            relation = 0;
            headImage = ((FMAgent) object).getHttpAdd() + "/" + ((FMAgent) object).getHeadImg();
        } else if (object instanceof WMAgent) {
            to_user_id = ((WMAgent) object).getAgentId();
            relation = 2;
            headImage = ((WMAgent) object).getHttpAdd() + "/" + ((WMAgent) object).getHeadImg();
        } else if (object instanceof Agent) {
            to_user_id = ((Agent) object).getId();
            relation = 3;
            headImage = ((Agent) object).getHttpAdd() + "/" + ((Agent) object).getHeadImg();
        } else if (object instanceof CustomerItem) {
            to_user_id = ((CustomerItem) object).getClientId();
            Customer customer = ((CustomerItem) object).getCustomer();
            if (customer != null) {
                headImage = customer.getHeadImgUrl();
            }
            relation = 4;
        }
        // A cached ChatClient supplies history from getChatOldRecord after
        // MessageManager.removeToOldRecords; one-to-one chats also call clearChatRecord for the
        // peer. Without a cached client the first page is read from MessageDB with offset
        // list.size(), which is 0 for a fresh fragment.
        chatClient = MessageManager.getChatClient(to_user_id);
        if (chatClient != null) {
            MessageManager.removeToOldRecords(to_user_id);
            if (!isgroup) {
                MessageManager.clearChatRecord(to_user_id);
            }
            subList.addAll(chatClient.getChatOldRecord());
        } else {
            subList = queryList();
        }
        emojiView.initData(EmojiGroupEntityUtils.getEmojiGroupEntities(getActivity()));
        emojiView.addEmojiconGroup(EmojiGroupEntityUtils.getGifEntity(getActivity()));
        extendView.addExtend(ExtenMenuUtils.getExtendBeans());
        extendView.initData();
        // The list is emptied only after queryList has used its size as the page offset, then
        // refilled from the chosen source.
        list.clear();

        if (subList != null && subList.size() > 0) {
            list.addAll(subList);
        }
        // Cached records are kept newest first, so sorting here is what puts the oldest message at
        // the top of the list view.
        sortMsg(list);
        messageAdapter = new MessageAdapter(getActivity(), list, isgroup, to_user_id);
        if (!isgroup) {
            messageAdapter.setHeadImg(headImage);
        }
        // The customer's getOnLine value 1 means online; any other value is shown as offline.
        if (object instanceof CustomerItem) {
            int onLine = ((CustomerItem) object).getOnLine();
            messageAdapter.setCustomerOnline(onLine == 1 ? true : false);
        }
        messageAdapter.setMessageClickListener(this);
        lv_message.setAdapter(messageAdapter);
        scrollToBottom();
        // A "directSend" argument shows the news card built from the "sendBody" JSON. The card
        // becomes visible only when the body is non-empty; a body that does not parse as NewsBean
        // is printed and the card keeps whatever fields were set before the failure.
        if(bundle.containsKey("directSend")){
            String sendBody = bundle.getString("sendBody");
            if(!TextUtils.isEmpty(sendBody)){
                flShowMsg.setVisibility(View.VISIBLE);
            }
            try {
                NewsBean newsBean = new GsonBuilder().create().fromJson(sendBody, NewsBean.class);
                tvTitle.setText(newsBean.getTitle());
                if(!TextUtils.isEmpty(newsBean.getPicurl())){
                    iv_pic.setVisibility(View.VISIBLE);
                    // Picture height is nine sixteenths of the screen width in integer math, for
                    // example 1080 gives 9720 / 16 = 607 pixels.
                    iv_pic.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DrawInfo.sys_width*9/16));
                    Glide.with(getActivity()).load(newsBean.getPicurl()).asBitmap().placeholder(R.drawable.round_place_holder).centerCrop().into(iv_pic);
                }else{
                    iv_pic.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(newsBean.getPrice())){
                    tv_Price.setVisibility(View.VISIBLE);
                    tv_Price.setText(newsBean.getPrice());
                }else{
                    tv_Price.setVisibility(View.GONE);
                }
                tv_content.setText(newsBean.getDescription());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts in place by createTime ascending using compareTo, so every record needs a non-null
     * createTime.
     */
    private void sortMsg(List<ChatRecord> msgList) {
        Collections.sort(msgList, new Comparator<ChatRecord>() {
            @Override
            public int compare(ChatRecord o1, ChatRecord o2) {
                return o1.getCreateTime().compareTo(o2.getCreateTime());
            }
        });
    }

    /**
     * Selects the last adapter row; it reads the adapter count, so messageAdapter must already be
     * set.
     */
    public void scrollToBottom() {
        lv_message.setSelection(messageAdapter.getCount() - 1);
    }

    /**
     * Returns true when the list does not show every row at once. For example 20 rows with rows 0
     * to 9 visible gives true, while 5 rows with rows 0 to 4 visible gives false.
     */
    public boolean listViewCanScroll(ListView listView) {
        int count = listView.getCount();
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        return first != 0 || count != last + 1;
    }

    /**
     * requestLayout followed by post means the selection is applied after the layout pass has seen
     * the new row count, so a just-added message becomes the selected last row.
     */
    public void scrollToBottomNoDelay() {
        lv_message.requestLayout();
        lv_message.post(new Runnable() {
            @Override
            public void run() {
                lv_message.setSelection(messageAdapter.getCount() - 1);
            }
        });

    }


    /**
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将授权结果传递给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Request code for the camera permission used before video recording; the other request codes
     * are declared further down and are all distinct.
     */
    private static final int RC_CAMERA_PERM = 127;

    /**
     * 权限获取成功
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * 权限被拒绝
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the dialog pointing to app settings; an ordinary denial
        // does nothing, and the user can retry the action.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限请求")
                    .setRationale("如果没有请求的权限，此应用程序可能无法正常运行,打开应用程序设置以修改应用程序权限")
                    .build()
                    .show();
        }

    }

    /**
     * Wires all user input: the news card buttons, the text and voice input, list touches,
     * pull-to-refresh paging, emoji clicks and the extend menu actions.
     */
    @Override
    protected void initListener() {
        // Hides the news card with the slide-out animation; the send button reuses this through
        // performClick.
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flShowMsg.setVisibility(View.GONE);
                flShowMsg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right));
            }
        });
        // Sends the news JSON unchanged as media type 10 through the two-argument confgRecord,
        // then closes the card. An empty body leaves the card open and sends nothing.
        tvSendDirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sendBody = bundle.getString("sendBody");
                if(!TextUtils.isEmpty(sendBody)) {
                    send(confgRecord(10, sendBody));
                    scrollToBottom();
                    tv_close.performClick();
                }
            }
        });
        chat_input.initClick();
        // For customer chats the text is refused with a toast when another agent serves the
        // customer, meaning the service agent id is non-empty, differs from SysConfig.curAgentId
        // ignoring case and has a non-empty name. When that name is empty the message still goes
        // out. Text is sent as media type 4 wrapped in a TextBean.
        chat_input.setInputListener(new ChatInputView.InputListener() {
            @Override
            public void sendTxtMsg(String content) {
                if(object instanceof CustomerItem){
                    CustomerItem customerItem = ((CustomerItem) object);
                    if(customerItem!=null){
                        if(!TextUtils.isEmpty(customerItem.getServiceAgentId())&&!customerItem.getServiceAgentId().equalsIgnoreCase(SysConfig.curAgentId)){
                            if(!TextUtils.isEmpty(customerItem.getServiceAgentName())){
                                ((BaseActivity) getActivity()).showToast("与" + customerItem.getServiceAgentName() + "聊天中，不能发送消息");
                                return;
                            }
                        }
                    }
                }
                chat_input.getEt_input().setText("");
                sendTextMsg(4, content);
            }
            // With the audio permission, any playing voice message is stopped and all videos are
            // released before the touch goes to the record view. Without it the permission is
            // requested under RC_AUDIO_PERM. Returning false leaves the touch unconsumed.
            @Override
            public boolean recordTouch(View v, MotionEvent event) {
                // 录音前判断权限
                if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.RECORD_AUDIO)) {
                    if (VoiicePlayer.getInstance(getActivity()).getMsgId() != null && VoiicePlayer.getInstance(getActivity()).isPlaying()) {
                        VoiicePlayer.getInstance(getActivity()).stopPlayVoice();
                    }
                    JZVideoPlayer.releaseAllVideos();
                    show_record_view.onPressToSpeakBtnTouch(v, event, ChatFragment.this);
                } else {
                    EasyPermissions.requestPermissions(requireActivity(), "此应用程序需要访问您的录音权限，以便您可以使用语音",
                            RC_AUDIO_PERM, Manifest.permission.RECORD_AUDIO);
                }

                return false;
            }
        });
        // Every layout change restores always-scroll transcript mode, undoing the disabled mode
        // set while older pages are inserted, so later messages keep the list pinned to the
        // bottom.
        lv_message.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                lv_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        });
        // A finger lift on the list closes both keyboard and panels; returning false lets the list
        // still scroll and handle item clicks.
        lv_message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && mPanelRoot != null) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
                }
                return false;
            }
        });
        // After a 500 ms delay the next older page is read with offset list.size(). Transcript
        // mode is disabled so inserting at the front does not jump to the bottom, and the
        // selection moves to the last inserted row. For example 15 loaded and 15 more found gives
        // offset 15, insertion at 0 and selection 14.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<ChatRecord> subList = queryList();
                        if (subList != null && subList.size() > 0) {
                            sortMsg(subList);
                            lv_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                            list.addAll(0, subList);
                            if (subList.size() < limit) {
                                swipeRefreshLayout.setEnabled(false);
                            }
                            messageAdapter.notifyDataSetChanged();
                            lv_message.setSelection(subList.size() - 1);
                        } else {
                            swipeRefreshLayout.setEnabled(false);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });

        emojiView.setOnEmojiItemListener(new EmojiView.OnEmojiItemListener() {
            @Override
            public void itemClick(EmojiIcon icon) {
                if (icon == null)
                    return;

                // The delete icon is turned into a simulated delete key press on the input box, so
                // it removes one character or emoji span like the real key.
                if (icon.getType() == EmojiIcon.Type.NORMAL) {
                    if (icon.getIconText().equals(EmojiDataUtils.DELETE_ICON)) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        chat_input.getEt_input().onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    } else {
                        String emojiText = icon.getIconText();
                        Log.d("eeeee", emojiText);
                        if (TextUtils.isEmpty(emojiText)) {
                            return;
                        }
                        // Normal emoji text is inserted at the cursor position rather than
                        // appended to the end.
                        int index = chat_input.getEt_input().getSelectionStart();
                        Editable editable = chat_input.getEt_input().getText();
                        editable.insert(index, emojiText);
                    }
                } else if (icon.getType() == EmojiIcon.Type.GIF) {
                    // GIF emoji are sent at once as media type 4 with the gif flag set, without
                    // touching the input box.
                    String gifText = icon.getIconText();
                    send(confgRecord(4, gifText, true));
                }
            }
        });
        extendView.setOnExtendItemClick(new ExtendView.OnExtendItemClick() {
            @Override
            public void onItemClick(ExtenBean bean) {
                if (bean == null)
                    return;
                // Same serving-agent check as text sending, so no extend action can start while
                // another named agent serves this customer.
                if(object instanceof CustomerItem){
                    CustomerItem customerItem = ((CustomerItem) object);
                    if(customerItem!=null){
                        if(!TextUtils.isEmpty(customerItem.getServiceAgentId())&&!customerItem.getServiceAgentId().equalsIgnoreCase(SysConfig.curAgentId)){
                            if(!TextUtils.isEmpty(customerItem.getServiceAgentName())){
                                ((BaseActivity) getActivity()).showToast("与" + customerItem.getServiceAgentName() + "聊天中，不能发送消息");
                                return;
                            }
                        }
                    }
                }

                // Each menu key checks its permission first; without it the permission is
                // requested and the user must tap the item again after granting.
                if (bean.getKey().equals("EXTEND_IAMGE")) {
                    selectPic();
                } else if (bean.getKey().equals("EXTEND_FILE")) {
                    if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        selecFile();
                    } else {
                        EasyPermissions.requestPermissions(requireActivity(), "此应用程序需要读写设备上的照片及文件权限",
                                RC_STORE_PERM, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                } else if (bean.getKey().equals("EXTEND_COMMOMWORDS")) {
                    selecCommonWords();
                } else if (bean.getKey().equals("EXTEND_LOCATION")) {
                    if(EasyPermissions.hasPermissions(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)){
                        startActivityForResult(new Intent(getActivity(), ChooseMapActivity.class), LOCATION_REQUEST_CODE);
                    }else{
                        EasyPermissions.requestPermissions(requireActivity(), "此应用程序需要定位权限，以便您可以准确获取位置信息",
                                RC_LOCATION_PERM, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                } else if (bean.getKey().equals("EXTEND_VIDEO")) {
                    if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
                        // Configures 480x360 full-screen recording at 8 to 15 frames per second;
                        // the builder is given both a 10 s and a 30 s maximum, and its later call
                        // comes last. uploadVideo is public and takes a recorded path; this
                        // fragment does not call it itself.
                        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                                .smallVideoWidth(480)
                                .smallVideoHeight(360)
                                .fullScreen(true)
                                .recordTimeMax(10 * 1000)
                                .maxFrameRate(15)
                                .minFrameRate(8)
                                .captureThumbnailsTime(1)
                                .recordTimeMin(5 * 1000)
                                .recordTimeMax(30 * 1000)
                                .build();
                        MediaRecorderActivity.goSmallVideoRecorder(getActivity(), ((BaseActivity) getActivity()).getClass().getName(), config);
                    } else {
                        EasyPermissions.requestPermissions(requireActivity(), "此应用程序需要访问您的相机，以便您可以录制视频",
                                RC_CAMERA_PERM, Manifest.permission.CAMERA);
                    }
                }
            }
        });
    }

    /**
     * 选文档文件
     */
    private void selecFile() {
        // Opens the file browser rooted at the device data directory; the chosen paths come back
        // as a JSON array string under the "files" extra, handled in onActivityResult.
        Intent intent = new Intent(getActivity(), FileHomeActivity.class);
        intent.putExtra("myFolderPath", Environment.getDataDirectory().getAbsolutePath());
        intent.putExtra("request", REQUEST_CODE_SELECT_FILE);
        intent.putExtra("result", "files");
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    /**
     * Shows the common words dialog; a chosen phrase has its empty HTML tags removed and is sent
     * as media type 0, which stores the raw text instead of a TextBean.
     */
    private void selecCommonWords() {
        SelectCommWordsDialog selectCommWordsDialog = new SelectCommWordsDialog();
        selectCommWordsDialog.setSelectCommonWordListener(new SelectCommWordsDialog.SelectCommonWordListener() {
            @Override
            public void selectCommonWord(CommWords commWords) {
                String content = StringUtil.removeEmptyHtmlTags(commWords.getWords());
                sendTextMsg(0, content);
            }
        });
        if (!selectCommWordsDialog.isAdded()) {
            selectCommWordsDialog.show(getFragmentManager(), "selectCommWordsDialog");
        }

    }

    /**
     * Makes the fragment root focusable so it receives key events, then consumes a back key
     * release only when JZVideoPlayer.backPress reports it handled it; otherwise back proceeds
     * normally.
     */
    @Override
    public void onResume() {
        super.onResume();
        //监听返回键
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == event.ACTION_UP && keyCode == event.KEYCODE_BACK) { //监听返回键
                    if (JZVideoPlayer.backPress()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Releases every video player when the fragment leaves the foreground so playback does not
     * continue in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Detaches the keyboard listener before the view goes away and clears the field so a repeated
     * call does nothing.
     */
    @Override
    public void onDestroyView() {
        if (keyboardListener != null && getActivity() != null) {
            KeyboardUtil.detach(getActivity(), keyboardListener);
            keyboardListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Called by the record view when recording starts; on Android 6.0 and above a missing audio
     * permission is requested with request code 0, whose result also passes through
     * onRequestPermissionsResult.
     */
    @Override
    public void onVoiceRecordStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查当前Activity是否已经有了所有的权限
            // Check whether this activity has all necessary permissions or not.
            String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            if (!checkPermissionAllGranted(permissions)) {
                // 如果没有，则进行权限请求
                // If this Activity lacks required permissions, go and request permissions.
                this.requestPermissions(permissions, 0);
            }
        }

    }


    /**
     * 检查全部权限是否都已经授权
     * Check all permissions granted or not
     *
     * @return 如果6.0以下----> true
     * <p/>
     * 如果6.0以上-----> 检测参数列表内的权限是否都已授权，是则true，否则false
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // 6.0才用判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns false at the first permission not granted; an empty array, or a device below
            // Android 6.0, gives true.
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission((BaseActivity) getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    // 只要有一个权限没有被授予, 则直接返回 false
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stores only the file name after the last slash, for example a path ending in "/voice/a1.amr"
     * gives "a1.amr", so playback looks it up in the voice folder. The record is shown as sending
     * straight away; the bytes are uploaded as "amr", and the returned string becomes the remote
     * path before the record is re-serialized and sent. A failed upload marks the record as
     * failed.
     */
    @Override
    public void onVoiceRecordComplete(String voicePath, int length) {
        AudioBean AudioBean = new AudioBean();
        AudioBean.setLegnth(length);
        AudioBean.setLocalpath(voicePath.substring(voicePath.lastIndexOf("/") + 1, voicePath.length()));
        final ChatRecord cr = confgRecord(2, AudioBean.tojson());
        final File vpath = new File(voicePath);
        if (vpath.exists()) {
            MessageManager.uploadChatImage(Util.getBytes(voicePath), "amr", new ICallRemoteJavaResponder() {
                @Override
                public void onResult(Object obj) {
                    String json = obj.toString();
                    try {
                        AudioBean.setRemotepath(json);
                        cr.setMessage(AudioBean.tojson());
                        send(cr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStatus(Object obj) {
                    Log.e("onStatus", obj.toString());
                    showSendErr(cr);
                }
            });
        }
    }

    /**
     * Exposes the panel root so the host activity can work with the keyboard panel.
     */
    public KPSwitchPanelLinearLayout getmPanelRoot() {
        return mPanelRoot;
    }

    /**
     * Appends to the end of list, so the new record is the last row and the list scrolls to it.
     */
    private void listnewRecord(ChatRecord cr) {
        list.add(cr);
        messageAdapter.notifyDataSetChanged();
        scrollToBottomNoDelay();
    }

    /**
     * An existing client gets the record at index 0 of its cached history, which is kept newest
     * first, and is moved to the top of the conversation list. Otherwise a new client is created
     * with the target object and an item type derived from isgroup and relation, then registered
     * with MessageManager.
     */
    private void checkHasClient(ChatRecord cr) {
        ChatClient chatClient = MessageManager.getChatClient(to_user_id);
        if (chatClient != null) {
            chatClient.getChatOldRecord().add(0, cr);
            MessageManager.goTop(chatClient);
        } else {
            chatClient = new ChatClient();
            chatClient.setClientId(to_user_id);
            chatClient.setMessageItem(object);
            if (isgroup) {
                chatClient.setMessageItemType("chatGroup");
            } else {
                if (relation == 0) {
                    chatClient.setMessageItemType("friend");
                } else if (relation == 2) {
                    chatClient.setMessageItemType("agent");
                } else if (relation == 3) {
                    chatClient.setMessageItemType("interim");
                } else if (relation == 4) {
                    chatClient.setMessageItemType("customer");
                }
            }
            chatClient.getChatOldRecord().add(cr);
            MessageManager.addChatClient(chatClient);
        }
    }

    /**
     * Groups go through sendChatGroupMsg with the group's host id and name. Interim agents,
     * relation 3, get an AcceptUserInfo built from the Agent with search type "0"; all other peers
     * are addressed by to_user_id. Any exception marks the record failed; final delivery is
     * reported later through updateStatus.
     */
    public void send(ChatRecord cr) {
        try {
            if (isgroup) {
                ServiceClient.serviceClient.sendChatGroupMsg(((MChatGroup) object).getHostId(), ((MChatGroup) object).getChatGroupName(), cr);
                MessageManager.clearChatRecord(((MChatGroup) object).getChatGroupId());
            } else {
                if (relation == 3) {
                    AcceptUserInfo acceptUserInfo = new AcceptUserInfo();
                    Agent agent = (Agent) object;
                    acceptUserInfo.setPublishPointId(agent.getPublishPointId());
                    acceptUserInfo.setHostId(agent.getHostId());
                    acceptUserInfo.setClientId(agent.getId());
                    acceptUserInfo.setSearchType("0");
                    acceptUserInfo.setAcceptorName(agent.getAgentName());
                    ServiceClient.serviceClient.sendChatMsg(cr, acceptUserInfo);
                } else {
                    ServiceClient.serviceClient.sendChatMsg(cr, to_user_id);
                }
                MessageManager.clearChatRecord(to_user_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showSendErr(cr);
        }
    }

    /**
     * Switches the record from sending to failed, then notifies the adapter through
     * lv_message.post so the redraw happens on the UI thread whatever thread the upload callback
     * runs on.
     */
    private void showSendErr(ChatRecord cr) {
        cr.setSending(false);
        cr.setSendErr(true);
        lv_message.post(new Runnable() {
            @Override
            public void run() {
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 封装消息记录
     */
    private ChatRecord confgRecord(int media_type, String content, boolean isgif) {
        // Builds an outgoing record from the current agent, marked played and sending. The message
        // is the TextBean string carrying content and the gif flag, except media type 0, which
        // keeps the raw content. Customer chats set accepter type 4 for web-mobile customers and 1
        // otherwise; every other chat sets 0. The record is listed and cached before being
        // returned.
        ChatRecord sc1 = new ChatRecord();
        sc1.setPlayed("1");
        TextBean textBean = new TextBean();
        textBean.setContent(content);
        textBean.setIsgif(isgif);
        sc1.setCreatorId(SysConfig.curAgent.getAgentId());
        sc1.setCreatorName(SysConfig.curAgent.getAgentName());
        sc1.setSending(true);
        if (isgroup) {
            sc1.setMsgType(ChatRecord.CHATGROUPMSG);
            sc1.setChatGroupId(to_user_id);
        } else {
            sc1.setMsgType(ChatRecord.CHATMSG);
            sc1.setAcceptId(to_user_id);
        }
        if (relation == 4) {
            if (((CustomerItem) object).isWebMobileCustomer()) {
                sc1.setAccepterType(4);
            } else {
                sc1.setAccepterType(1);
            }
        } else {
            sc1.setAccepterType(0);
        }
        sc1.setMessage(textBean.toString());
        if (media_type == 0) sc1.setMessage(content);
        sc1.setMediaType(media_type);
        listnewRecord(sc1);
        checkHasClient(sc1);
        return sc1;
    }

    private ChatRecord confgRecord(int media_type, String content) {
        // Same as the three-argument form, but the content is stored exactly as given and no
        // accepter type is set; used for image, voice, video, location, file and news messages.
        ChatRecord sc1 = new ChatRecord();
        sc1.setPlayed("1");
        sc1.setCreatorId(SysConfig.curAgent.getAgentId());
        sc1.setCreatorName(SysConfig.curAgent.getAgentName());
        sc1.setSending(true);
        if (isgroup) {
            sc1.setMsgType(ChatRecord.CHATGROUPMSG);
            sc1.setChatGroupId(to_user_id);
        } else {
            sc1.setMsgType(ChatRecord.CHATMSG);
            sc1.setAcceptId(to_user_id);
        }
        sc1.setMessage(content);
        sc1.setMediaType(media_type);
        listnewRecord(sc1);
        checkHasClient(sc1);
        return sc1;
    }

    /**
     * 发信息
     */
    public void sendTextMsg(int media_type, String content) {
        // Builds, lists and sends a text-type record in one step; callers pass media type 4 for
        // typed text and 0 for common words.
        ChatRecord cr = confgRecord(media_type, content, false);
        send(cr);
    }

    /**
     * 消息发送队列中的回调
     *
     * @param mid
     * @param isSuccess
     */
    public void updateStatus(String mid, boolean isSuccess) {
        // Finds the first record whose id equals mid and clears its sending flag, setting the
        // error flag only when isSuccess is false. An unknown id changes no record but still
        // refreshes and scrolls the list.
        for (ChatRecord chatRecord : list) {
            if (chatRecord.getId().equals(mid)) {
                chatRecord.setSending(false);
                chatRecord.setSendErr(isSuccess ? false : true);
                break;
            }
        }
        messageAdapter.notifyDataSetChanged();
        scrollToBottomNoDelay();
    }

    /**
     * 获取最新消息
     *
     * @param chatRecord
     */
    public void newMsgRecived(ChatRecord chatRecord) {
        //添加至本地列表,刷新UI
        if (list != null) {
            // The incoming record is appended to the visible list and inserted at the front of the
            // cached client history, which is then saved and cleared through MessageManager; with
            // no cached client only the list changes.
            list.add(chatRecord);
            ChatClient c = MessageManager.getChatClient(to_user_id);
            if (c != null) {
                c.getChatOldRecord().add(0, chatRecord);
                MessageManager.saveClientList();
                MessageManager.clearChatRecord(c.getClientId());
            }
        }
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
        scrollToBottomNoDelay();
    }

    /**
     * 获取数据
     *
     * @return
     */
    private List<ChatRecord> queryList() {
        // Uses the current list size as the offset, so each call skips what is already loaded. For
        // example with 30 records shown, the next call asks for up to 15 records starting at
        // offset 30.
        return MessageDB.newInstance().getChatRecordPage(to_user_id, list.size(), limit);
    }

    /**
     * Request codes for the picker, map, file and permission flows; onActivityResult and the
     * permission callbacks tell them apart by value.
     */
    private static final int IMG_REQUEST_CODE = 109;
    private static final int LOCATION_REQUEST_CODE = 110;
    private static final int REQUEST_CODE_SELECT_FILE = 111;
    private static final int RC_AUDIO_PERM = 123;
    private static final int RC_STORE_PERM = 130;
    private static final int RC_LOCATION_PERM = 129;

    /***
     * 图片的加载引擎
     */
    private ImageLoader loader = new ImageLoader() {
        // The image picker calls this to draw each thumbnail, loading the path through Glide.
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };

    private void selectPic() {
        // Single selection with a square 100x100 crop and an in-picker camera; the result comes
        // back under IMG_REQUEST_CODE and only the first path is used.
        ImgSelConfig config = new ImgSelConfig.Builder(loader)
                // 是否多选
                .multiSelect(false)
                // "确定"按钮背景色
                .btnBgColor(Color.TRANSPARENT)
                // "确定"按钮文字颜色
                .btnTextColor(ContextCompat.getColor(getActivity(), R.color.white))
                // 使用沉浸式状态栏
                .statusBarColor(ContextCompat.getColor(getActivity(), R.color.title_bar_bg))
                // 返回图标ResId
                .backResId(R.drawable.back_selector)
                .title("选择图片")
                .titleColor(Color.WHITE)
                .titleBgColor(ContextCompat.getColor(getActivity(), R.color.title_bar_bg))
                .needCrop(true)
                .cropSize(1, 1, 100, 100)
                .needCamera(true)
                // 最大选择图片数量
                .maxNum(9)
                .build();

        // 跳转到图片选择器
        ImgSelActivity.startActivity(this, config, IMG_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no data intent are ignored, but the super call at the end still runs for
        // every result.
        if (data != null) {
            if (requestCode == IMG_REQUEST_CODE) {
                List<String> pathList = data.getStringArrayListExtra("result");
                //取第一个张图片
                if (pathList != null && pathList.size() > 0) {
                    String path = pathList.get(0);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding with inJustDecodeBounds reads only the width and height, so no
                    // bitmap memory is allocated here.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int orignHeight = options.outHeight;
                    int orignWidth = options.outWidth;
                    // The longer side is capped at 800 pixels keeping the aspect ratio in integer
                    // math. For example 1600x1200 gives 800x600, 600x2000 gives 240x800, and a
                    // 1000x1000 square takes the height branch and gives 800x800.
                    if (orignWidth > orignHeight) {
                        if (orignWidth > 800) {
                            ZipUpLoad(path, 800, 800 * orignHeight / orignWidth);
                        } else
                            ZipUpLoad(path, orignWidth, orignHeight);
                    } else {
                        if (orignHeight > 800) {
                            ZipUpLoad(path, 800 * orignWidth / orignHeight, 800);
                        } else
                            ZipUpLoad(path, orignWidth, orignHeight);
                    }
                }
            }
            // Location results become a media type 5 record; a missing latitude or longitude extra
            // defaults to 0.
            if (requestCode == LOCATION_REQUEST_CODE) {
                LocationBean locaitonBean = new LocationBean();
                locaitonBean.setAddress(data.getStringExtra("location_address"));
                locaitonBean.setLat(data.getDoubleExtra("location_lat", 0));
                locaitonBean.setLng(data.getDoubleExtra("location_long", 0));
                locaitonBean.setName(data.getStringExtra("location_name"));
                send(confgRecord(5, locaitonBean.toString()));
            }

            try {
                // Each existing file is renamed to a random UUID keeping its extension, so
                // "report.pdf" becomes "<uuid>.pdf" and a name without a dot gets no extension.
                // The remote path is fixed before upload, the record is listed first, and _pos
                // keeps its row index for progress updates. A JSON error stops handling of the
                // remaining entries.
                if (requestCode == REQUEST_CODE_SELECT_FILE) {
                    if (!TextUtils.isEmpty(data.getStringExtra("files"))) {
                        JSONArray jsonArray = new JSONArray(data.getStringExtra("files"));
                        String filePath;
                        for (int i = 0, c = jsonArray.length(); i < c; i++) {
                            filePath = String.valueOf(jsonArray.get(i));
                            if (new File(filePath).exists()) {
                                File file = new File(filePath);
                                String newFileName = UUID.randomUUID().toString() + (file.getName().lastIndexOf(".") < 0 ? "" : file.getName().substring(file.getName().lastIndexOf(".")));
                                final FileBean fileBean = new FileBean();
                                fileBean.setId(newFileName);
                                fileBean.setLocalPath(filePath);
                                fileBean.setRemotePath(SysConfig.curAppSite.getSiteAddress() + "/chatTranFile/" + newFileName);
                                fileBean.setFileLength(FileHelper.FormetFileSize(file.length()));
                                fileBean.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()));
                                final ChatRecord chatRecord = confgRecord(6, fileBean.toString());
                                final int _pos = list.size() - 1;
                                RequestParams rp = new RequestParams();
                                rp.put("file", file);
                                // Uploads the file by POST with the UUID name as the save name;
                                // success sends the already listed record and failure marks it
                                // failed.
                                HttpUtils.getClient().post(getActivity(), SysConfig.curAppSite.getSiteAddress() + "/FileUploadServlet?saveFileName=" + newFileName, rp, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        Log.d("onSuccess", responseBody.length + "====");
                                        send(chatRecord);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        Log.d("onFailure", (responseBody == null ? 0 : responseBody.length) + "====");
                                        showSendErr(chatRecord);
                                    }

                                    @Override
                                    public void onProgress(long bytesWritten, long totalSize) {
                                        super.onProgress(bytesWritten, totalSize);
                                        // Progress is a whole percentage, for example 512 of 2048
                                        // bytes gives 25. The row's tag must equal this record's
                                        // id before the text is changed, so a recycled row showing
                                        // another message is left alone.
                                        int curPro = (int) (bytesWritten * 1.0d / totalSize * 100);
                                        Log.d("onProgress", curPro + "====");
                                        chatRecord.setUpProgress(curPro);
                                        TextView textView = messageAdapter.getTextView(fileBean.getId(), _pos);
                                        if (textView != null && textView.getTag().equals(chatRecord.getId())) {
                                            textView.setText(curPro + "%");
                                        }
                                    }
                                });

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serializes width, height and URL as ImageBean JSON; ZipUpLoad first stores the local path as
     * URL and replaces it with the uploaded address later.
     */
    private String json_msg(String path, int width, int height) {
        ImageBean ibean = new ImageBean();
        ibean.setWidth(width);
        ibean.setHeight(height);
        ibean.setUrl(path);
        return new Gson().toJson(ibean);
    }

    /**
     * The record is listed at once with the local path, then Glide decodes the image at the given
     * size and hands back its bytes. The extension is the text after the last dot of the file
     * name. After upload the URL is replaced by the returned string, the record is sent and the
     * file at path is deleted; a failed upload marks the record failed.
     */
    private void ZipUpLoad(final String path, int width, int height) {
        final ChatRecord chatRecord = confgRecord(1, json_msg(path, width, height));
        Glide.with(getActivity()).load(path).asBitmap().toBytes().into(new SimpleTarget<byte[]>(width, height) {
            @Override
            public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                String name = path.substring(path.lastIndexOf("/") + 1, path.length());
                String fileExt = name.substring(name.lastIndexOf(".") + 1, name.length());

                MessageManager.uploadChatImage(resource, fileExt, new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object obj) {
                        String json = obj.toString();
                        try {
                            ImageBean imageBean = new Gson().fromJson(chatRecord.getMessage(), ImageBean.class);
                            imageBean.setUrl(json);
                            chatRecord.setMessage(new Gson().toJson(imageBean));
                            send(chatRecord);
                            File file = new File(path);
                            if (file.exists())
                                file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStatus(Object obj) {
                        Log.e("onStatus", obj.toString());
                        showSendErr(chatRecord);
                    }
                });
            }
        });
    }

    /**
     * Lists the video record with its local path, uploads the file bytes as "mp4", then stores the
     * returned remote path and sends; a failed upload marks the record failed.
     */
    public void uploadVideo(String path) {
        final VideoBean videoBean = new VideoBean();
        videoBean.setLocalpath(path);
        final ChatRecord cr = confgRecord(3, videoBean.tojson());
        File file = new File(path);
        if (file.exists()) {
            MessageManager.uploadChatImage(Util.getBytes(path), "mp4", new ICallRemoteJavaResponder() {
                @Override
                public void onResult(Object obj) {
                    String json = obj.toString();
                    try {
                        videoBean.setRemotepath(json);
                        cr.setMessage(videoBean.tojson());
                        send(cr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStatus(Object obj) {
                    Log.e("onStatus", obj.toString());
                    showSendErr(cr);
                }
            });
        }
    }

    /**
     * Sender types 0, 2 and 3 open the user profile by creator and host id. Types 1 and 4 open the
     * customer editor only when a client is cached for the creator, and the cast assumes this
     * chat's target is a CustomerItem.
     */
    @Override
    public void headClick(ChatRecord chatRecord, View v, int position) {
        if (chatRecord.getSenderType() == 0 || chatRecord.getSenderType() == 2 ||
                chatRecord.getSenderType() == 3) {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("agentId", chatRecord.getCreatorId());
            intent.putExtra("hostId", chatRecord.getSenderHostId());
            ((BaseActivity) getActivity()).goActivity(intent);
        } else if (chatRecord.getSenderType() == 1 || chatRecord.getSenderType() == 4) {
            ChatClient chatClient = MessageManager.getChatClient(chatRecord.getCreatorId());
            if (chatClient != null) {
                Intent customerIntent = new Intent(getActivity(), CustomerEditActivity.class);
                customerIntent.putExtra("customer", ((CustomerItem) object).getCustomer());
                ((BaseActivity) getActivity()).goActivity(customerIntent);
            }
        }
    }

    @Override
    public void msgItemClick(ChatRecord chatRecord, View v, int position) {
        // Type 1 opens the photo viewer on the single image URL, 5 opens the map at the stored
        // position, 10 opens the news URL in a web page and 6 opens or downloads a file; other
        // types do nothing.
        if (chatRecord.getMediaType() == 1) {
            Gson gson = new Gson();
            ImageBean ib = gson.fromJson(chatRecord.getMessage(), ImageBean.class);
            String url = ib.getUrl();
            Intent intent = new Intent(getActivity(), PhotoShowActivity.class);
            ArrayList<String> chatImMsgUrList = new ArrayList<String>();
            chatImMsgUrList.add(url);
            intent.putStringArrayListExtra("imsgurls", chatImMsgUrList);
            intent.putExtra("currentImgIndex", 0);
            getActivity().startActivity(intent);
        } else if (chatRecord.getMediaType() == 5) {
            LocationBean locationBean = new Gson().fromJson(chatRecord.getMessage(), LocationBean.class);
            if (locationBean != null) {
                Intent intent = new Intent(getActivity(), MapLookActivity.class);
                intent.putExtra("latitude", locationBean.getLat());
                intent.putExtra("longitude", locationBean.getLng());
                intent.putExtra("location_name", locationBean.getName());
                startActivity(intent);
            }
        } else if (chatRecord.getMediaType() == 10) {
            NewsBean newsBean = new GsonBuilder().create().fromJson(chatRecord.getMessage(), NewsBean.class);
            Intent intent = new Intent(getActivity(), NoTitleWebActivity.class);
            intent.putExtra("path_url", newsBean.getUrl());
            startActivity(intent);
        } else if (chatRecord.getMediaType() == 6) {
            Gson gson = new Gson();
            final FileBean fileBean = gson.fromJson(chatRecord.getMessage(), FileBean.class);
            String localPath = fileBean.getLocalPath();
            String extension = FileUtil.getExtensionName(fileBean.getFileName());
            // The download target is the file folder plus the stored file name; a name that
            // resolves outside that folder, for example one starting with "../", is refused with
            // the download-failed toast.
            final String destPath = PathUtil.getInstance().getFilepath() + "/" + fileBean.getFileName();
            if (!isInFolder(PathUtil.getInstance().getFilepath(), destPath)) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showToast("文件下载失败！");
                }
                return;
            }
            //判断是自己发送的还是接收的 自己发送的优先打开本地文件
            if (isSend(chatRecord)) {
                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                    Util.showAttachment(getActivity(), extension, localPath);
                } else if (new File(destPath).exists()) {
                    Util.showAttachment(getActivity(), extension, destPath);
                } else {
                    downFile(chatRecord, fileBean, destPath, extension, position);
                }
            } else {
                if (new File(destPath).exists()) {
                    Util.showAttachment(getActivity(), extension, destPath);
                } else {
                    downFile(chatRecord, fileBean, destPath, extension, position);
                }
            }
        }
    }

    /**
     * Compares canonical paths and appends the separator to the base, so a sibling such as
     * "files2" does not match "files" and the folder itself is not counted as inside. Any
     * IOException while resolving gives false.
     */
    private static boolean isInFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the downloaded bytes to destPath and opens them when the file exists. Progress is
     * stored on the record as a whole percentage and shown only in a row whose tag still matches
     * this record.
     */
    private void downFile(final ChatRecord chatRecord, final FileBean fileBean, final String destPath, final String extension, final int position) {
        HttpUtils.getClient().get(fileBean.getRemotePath(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                File file = Util.getFileFromBytes(responseBody, destPath);
                if (file.exists()) Util.showAttachment(getActivity(), extension, destPath);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                int curPro = (int) (bytesWritten * 1.0d / totalSize * 100);
                chatRecord.setDownProgress(curPro);
                TextView textView = messageAdapter.getTextView(fileBean.getId(), position);
                if (textView != null && textView.getTag().equals(chatRecord.getId())) {
                    textView.setText(curPro + "%");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showToast("文件下载失败！");
                }
            }
        });
    }

    @Override
    public void msgAudioClick(final ChatRecord chatRecord, final View voice_iv) {
        // Played is kept as the string "0" or "1"; the first click on an unplayed voice updates
        // both the database and the in-memory record.
        if (chatRecord.getPlayed().equalsIgnoreCase("0")) {
            MessageDB.newInstance().updatePlayStatus(to_user_id, chatRecord.getId(), true);
            chatRecord.setPlayed("1");
        }
        // Acts as a toggle: when any voice message is playing, a click stops it, even on a
        // different message, and nothing new starts.
        if (VoiicePlayer.getInstance(getActivity()).getMsgId() != null && VoiicePlayer.getInstance(getActivity()).isPlaying()) {

            VoiicePlayer.getInstance(getActivity()).stopPlayVoice();
        } else {
            // Playback looks for the local file name first, then for the name taken from the
            // remote path, for example a remote path ending "/abc.amr" gives "abc.amr", and
            // otherwise downloads into the voice folder under that name and plays the result.
            AudioBean av = new Gson().fromJson(chatRecord.getMessage(), AudioBean.class);
            if (new File(PathUtil.getInstance().getVoicepath() + "/" + av.getLocalpath()).exists()) {
                VoiicePlayer.getInstance(getActivity()).playVoice(PathUtil.getInstance().getVoicepath() + "/" + av.getLocalpath(), chatRecord, (ImageView) voice_iv, isSend(chatRecord), chatRecord.getId());
            } else {
                String path = av.getRemotepath();
                final String name = path.substring(path.lastIndexOf("/") + 1, path.length());
                if (new File(PathUtil.getInstance().getVoicepath() + "/" + name).exists()) {
                    VoiicePlayer.getInstance(getActivity()).playVoice(PathUtil.getInstance().getVoicepath() + "/" + name, chatRecord, (ImageView) voice_iv, isSend(chatRecord), chatRecord.getId());
                } else {
                    HttpUtils.getClient().get(av.getRemotepath(), new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            File file = Util.getFileFromBytes(responseBody, PathUtil.getInstance().getVoicepath() + "/" + name);
                            if (file.exists())
                                VoiicePlayer.getInstance(getActivity()).playVoice(file.getPath(), chatRecord, (ImageView) voice_iv, isSend(chatRecord), chatRecord.getId());
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (getActivity() != null) {
                                ((BaseActivity) getActivity()).showToast("语音文件解析失败！");
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void msgDelete(ChatRecord chatRecord) {
        // Removes the first cached record whose id matches ignoring case; breaking right after the
        // removal stops the loop from continuing over the changed list.
        ChatClient chatClient = MessageManager.getChatClient(to_user_id);
        if (chatClient != null && chatClient.getChatOldRecord() != null) {
            for (ChatRecord oldRecord : chatClient.getChatOldRecord()) {
                if (oldRecord.getId().equalsIgnoreCase(chatRecord.getId())) {
                    chatClient.getChatOldRecord().remove(oldRecord);
                    break;
                }
            }
        }
        // The database row, the cached record and the visible row are all removed, so the message
        // does not come back on reload.
        MessageDB.newInstance().deleteChatRecord(to_user_id, chatRecord.getId());
        list.remove(chatRecord);
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void resendClick(ChatRecord chatRecord, EasyLVHolder holder) {
        // Resends the same record with the same id, so a later updateStatus for it still finds and
        // updates this row.
        chatRecord.setSendErr(false);
        chatRecord.setSending(true);
        holder.setVisible(R.id.resendbutton, false);
        holder.setVisible(R.id.progress_bar, true);
        send(chatRecord);
    }

    /**
     * A record counts as sent by this user when its creator id equals the current agent's id.
     */
    private boolean isSend(ChatRecord cr) {
        return cr.getCreatorId().equals(SysConfig.curAgent.getAgentId());
    }

    /**
     * Filled with copy and delete entries in initView; this field initializer runs before that.
     */
    private List<String> leftPopupMenuItemList = new ArrayList<>();

    /**
     * Returning false leaves the long press unconsumed, so no popup menu is shown here.
     */
    @Override
    public boolean msgItemLongClick(final ChatRecord chatRecord, View v, int position) {
        return false;
    }

    /**
     * Supplies the layout that BaseFragment inflates and passes to initView.
     */
    @Override
    protected int setView() {
        return R.layout.chat_fragment_layout;
    }


}
