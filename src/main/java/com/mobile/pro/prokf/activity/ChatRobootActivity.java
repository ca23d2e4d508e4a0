/*
 * Runs a chat screen with a question-and-answer robot. Typed messages are stored locally, shown in
 * a list and sent to the remote "xtRobotManager" service, and the reply comes back through
 * mHandler and is appended as a received message. The list mItems holds messages oldest first and
 * backs RobotMsgAdpter, and each add or remove on it is followed by notifyDataSetChanged. Remote
 * responders post numbered messages (6, 7, 8, 9) to mHandler, pull-to-refresh posts 20, and
 * translation callbacks go through runOnUiThread, so list and adapter changes happen on the main
 * thread. Popup menus and the holdme view open a shared CreateRobotChatDialog that pairs a
 * question with an answer, and saveXtRobot sends such a pair to the service.
 */
package com.mobile.pro.prokf.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.customview.EmojiView;
import com.mobile.pro.prokf.customview.PopupList;
import com.mobile.pro.prokf.customview.RobotChatInputView;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.dialog.CreateRobotChatDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.mana.RobotMsgManager;
import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.model.RobotMsg;
import com.mobile.pro.prokf.utils.EmojiDataUtils;
import com.mobile.pro.prokf.utils.EmojiGroupEntityUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.mobile.pro.prokf.utils.TranslateUtil;
import com.garrotix.biz.service.bean.XtRobot;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Implements DialogListener so the shared CreateRobotChatDialog can report when it closes;
 * tv_title, tv_right, showToast and the tip dialog calls used below are inherited, not declared
 * here.
 */
public class ChatRobootActivity extends BaseActivity implements DialogListener {

    /**
     * Panel that holds the emoji view and swaps places with the soft keyboard; the back-key and
     * list-touch handlers also hide it.
     */
    private KPSwitchPanelLinearLayout mPanelRoot;
    private RobotChatInputView chat_input;
    private EmojiView emojiView;
    private ImageView ivemoji;
    private XListView robotmsglistview;
    /**
     * Messages in display order, oldest first. Its size doubles as the offset when paging older
     * history, and the adapter, the popup menus and updateRightItem all index rows by positions in
     * this list.
     */
    private List<RobotMsg> mItems = new ArrayList<RobotMsg>();
    private RobotMsgAdpter robotMsgAdpter;
    /**
     * Popup menu entries; the order they are added in initData fixes the itemIdx values handled in
     * onPopupListClick: 0 copy, 1 delete, 2 answer setup.
     */
    private List<String> leftPopupMenuItemList = new ArrayList<String>();
    /**
     * Created lazily and reset to null by each DialogListener callback, so one instance is shared
     * by the popup menu and the holdme view until it reports closing.
     */
    private CreateRobotChatDialog createRobotChatDialog;

    public KPSwitchPanelLinearLayout getmPanelRoot() {
        return mPanelRoot;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_chat_roboot);
        mPanelRoot = (KPSwitchPanelLinearLayout) this.findViewById(R.id.panel_root);
        emojiView = (EmojiView) mPanelRoot.findViewById(R.id.emoji_view);
        chat_input = (RobotChatInputView) this.findViewById(R.id.chat_input);
        chat_input.setHandler(mHandler);
        ivemoji = chat_input.getIv_emoji();
        robotmsglistview = (XListView) this.findViewById(R.id.robotmsglistview);

        // Scrolls to the newest message whenever the soft keyboard appears, so the last row is not
        // hidden behind it.
        KeyboardUtil.attach(this, mPanelRoot, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                if (isShowing) {
                    scrollToBottom();
                }
            }
        });

        // Ties the emoji button to the emoji panel so a tap switches between panel and keyboard.
        // Focus is cleared when the panel opens and requested again when switching back, so the
        // input field's focus follows the keyboard.
        KPSwitchConflictUtil.attach(mPanelRoot, chat_input.getEt_input(), new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(View view, boolean switchToPanel) {
                scrollToBottom();
                if (switchToPanel) {
                    chat_input.getEt_input().clearFocus();
                } else {
                    chat_input.getEt_input().requestFocus();
                }
            }
        }, new KPSwitchConflictUtil.SubPanelAndTrigger(emojiView, ivemoji));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.robotname));
        // The right title button becomes the clear button wired in initListener.
        tv_right.setText(getResources().getString(R.string.clear));
        emojiView.initData(EmojiGroupEntityUtils.getEmojiGroupEntities(this));

        robotMsgAdpter = new RobotMsgAdpter();
        robotmsglistview.setAdapter(robotMsgAdpter);
        // Loading from the bottom is turned off; older history comes only through pull-to-refresh
        // at the top, which posts message 20.
        robotmsglistview.setPullLoadEnable(false);

        leftPopupMenuItemList.add(getString(R.string.copy));
        leftPopupMenuItemList.add(getString(R.string.delete));
        leftPopupMenuItemList.add(getString(R.string.contact_robot_answer_set));

        // Loads the first page with offset mItems.size(), which is 0 here, and page size 15. Each
        // page is sorted by createTime ascending and inserted at index 0, so older pages always
        // land above what is already shown.
        List<RobotMsg> msgList = RobotMsgManager.getPageMsg(mItems.size(), 15);
        if (msgList != null && msgList.size() > 0) {
            sortMsgList(msgList);
            mItems.addAll(0, msgList);
            robotMsgAdpter.notifyDataSetChanged();
            scrollToBottom();
        }
        // Empty history gets a fixed greeting from the robot (sendType 1). It is translated to
        // SysConfig.receiveTransLng first and then saved whatever the outcome, so on later
        // launches the stored history is not empty and the greeting is not added again.
        if (mItems.size() == 0) {
            final RobotMsg robotMsg = new RobotMsg();
            robotMsg.setMsg("有事奏欠欠，无事退朝");
            robotMsg.setSendType(1);
            TranslateUtil.getInstance().checkAndTranslate("有事奏欠欠，无事退朝", SysConfig.receiveTransLng, new TranslateUtil.ITranslateCallback() {
                @Override
                public void onSuccess(String transContent) {
                    robotMsg.setTranslateContent(transContent);
                    // runOnUiThread keeps the list and adapter updates on the main thread,
                    // whichever thread delivers the translation result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            robotMsg.save();
                            mItems.add(robotMsg);
                            robotMsgAdpter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onError(final String errorMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(errorMsg);
                            robotMsg.save();
                            mItems.add(robotMsg);
                            robotMsgAdpter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * setSelection runs in a post so that it applies after the layout requested by the data
     * change. Position mItems.size() is the last message because the list puts one header view at
     * position 0: with 10 messages at positions 1 to 10, setSelection(10) shows the last one.
     */
    private void scrollToBottom() {
        robotmsglistview.requestLayout();
        robotmsglistview.post(new Runnable() {
            @Override
            public void run() {
                robotmsglistview.setSelection(mItems.size());
            }
        });
    }


    private void sortMsgList(List<RobotMsg> msgList) {
        // Sorts ascending by createTime; each message in the page needs a non-null createTime, or
        // compareTo throws.
        Collections.sort(msgList, new Comparator<RobotMsg>() {
            @Override
            public int compare(RobotMsg robotMsg, RobotMsg robotMsg1) {
                return robotMsg.getCreateTime().compareTo(robotMsg1.getCreateTime());
            }
        });
    }

    @Override
    public void initListener() {

        // Deletes every stored RobotMsg row and empties the list; nothing is sent to the server.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataSupport.deleteAll(RobotMsg.class);
                mItems.clear();
                robotMsgAdpter.notifyDataSetChanged();
            }
        });

        chat_input.initClick();
        chat_input.setInputListener(new RobotChatInputView.InputListener() {
            @Override
            public void sendTxtMsg(String txtContent) {
                // The new message is marked as sending and stored first; only non-empty text is
                // then shown, scrolled to and sent. msgIdTmp keeps this message's id so that the
                // status callback can name the row that failed.
                RobotMsg message = new RobotMsg();
                final String msgIdTmp = message.getMsgId();
                message.setSendType(0);
                message.setMsg(txtContent);
                message.setSending(true);
                message.save();
                if (!TextUtils.isEmpty(txtContent)) {
                    mItems.add(message);
                    robotMsgAdpter.notifyDataSetChanged();
                    scrollToBottom();
                    // A result posts message 7 with the server's map, and a status callback posts
                    // message 6, which marks this message as failed. A null result posts nothing,
                    // so the row keeps its sending spinner.
                    ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object result) {
                            if (result != null) {
                                Message msg = Message.obtain();
                                msg.what = 7;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onStatus(Object status) {

                            Message msg = Message.obtain();
                            msg.what = 6;
                            msg.obj = msgIdTmp;
                            mHandler.sendMessage(msg);
                        }
                    };
                    JavaRemoteCallClient mainServer = JavaRemoteUtils.getMainServer();
                    // Sends the local msgId with the text; case 7 reads the reply map by the keys
                    // "msgId" and "answer".
                    mainServer.callRemoteMethod("xtRobotManager", "queryLikeQuestion", responder, new Object[]{message.getMsgId(), txtContent});
                }
            }
        });

        robotmsglistview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Lifting a finger on the list hides both the panel and the keyboard; returning
                // false lets the list still scroll and take clicks.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mPanelRoot != null) {
                        KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
                    }
                }

                return false;
            }
        });
        robotmsglistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Paging is not done here. Message 20 makes the handler load the page and stop the
                // refresh header.
                Message message = Message.obtain();
                message.what = 20;
                mHandler.sendMessage(message);
            }

            @Override
            public void onLoadMore() {

            }
        });
        emojiView.setOnEmojiItemListener(new EmojiView.OnEmojiItemListener() {
            @Override
            public void itemClick(EmojiIcon entity) {
                if (entity == null) {
                    return;
                }
                // The delete icon is replayed as a DEL key press on the input, so it deletes the
                // same way as the keyboard key; any other icon text is inserted.
                if (entity.getType() == EmojiIcon.Type.NORMAL) {
                    if (entity.getIconText().equals(EmojiDataUtils.DELETE_ICON)) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        chat_input.getEt_input().onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    } else {
                        String txt = entity.getIconText();
                        if (TextUtils.isEmpty(txt)) {
                            return;
                        }
                        // Inserts at the selection start, so text after the cursor is kept; when a
                        // range is selected, the emoji goes before it and the selection is not
                        // replaced.
                        int start = chat_input.getEt_input().getSelectionStart();
                        Editable editable = chat_input.getEt_input().getText();
                        editable.insert(start, txt);
                    }
                } else if (entity.getType() == EmojiIcon.Type.GIF) {
                    String gifName = entity.getIconText();

                }
            }
        });
    }

    /**
     * Clears showHoldme on every item whose id matches, ignoring case, with no early break. Only
     * the in-memory item changes and no refresh happens here; case 8 refreshes the adapter when it
     * appends the replies.
     */
    private void updateLeftItem(String msgId) {
        Iterator<RobotMsg> iterator = null;
        iterator = mItems.iterator();
        while (iterator.hasNext()) {
            RobotMsg robotMsg = iterator.next();
            if (robotMsg.getMsgId().equalsIgnoreCase(msgId)) {
                robotMsg.setShowHoldme(false);
            }
        }
    }

    /**
     * Sets a message's sending and failed flags in memory and stores only sendFail. For a sent
     * message (sendType 0) whose row is on screen, it then toggles that row's resend button and
     * spinner directly instead of rebinding the whole list.
     */
    private void updateRightItem(String msgId, boolean sending, boolean sendfail) {
        Iterator<RobotMsg> iterator = null;
        iterator = mItems.iterator();
        RobotMsg targetMsg = null;
        // index counts the items before the match; without a match targetMsg stays null and the
        // method returns after the loop.
        int index = 0;
        while (iterator.hasNext()) {
            RobotMsg robotMsg = iterator.next();
            if (robotMsg.getMsgId().equalsIgnoreCase(msgId)) {
                targetMsg = robotMsg;
                targetMsg.setSending(sending);
                targetMsg.setSendFail(sendfail);
                // Updates the database row by its id; an exception is printed and ignored, so the
                // on-screen state is still updated.
                try {
                    ContentValues values = new ContentValues();
                    values.put("sendFail", sendfail);
                    DataSupport.update(RobotMsg.class, values, targetMsg.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            index++;
        }

        if (targetMsg == null || targetMsg.getSendType() != 0) {
            return;
        }
        // Child views are numbered from the first visible list position, header included. Example:
        // message at index 4 and first visible position 2 gives child 4 + 1 - 2 = 3. A row above
        // the screen gives a negative offset and a row below it gives null from getChildAt; both
        // leave the view for the next bind.
        int first = robotmsglistview.getFirstVisiblePosition();
        if (index + 1 - first < 0) {
            return;
        }
        // +1 skips the list's header view
        View view = robotmsglistview.getChildAt(index + 1 - first);
        if (view == null) {
            return;
        }
        RobotMsgAdpter.ViewHolder viewHolder = (RobotMsgAdpter.ViewHolder) view
                .getTag();
        // Looks the two views up again from the row itself instead of relying on what the holder
        // already held.
        viewHolder.resendbutton = (ImageView) view
                .findViewById(R.id.resendbutton);
        viewHolder.pb_sending = (ProgressBar) view
                .findViewById(R.id.pb_sending);

        if (sendfail) {
            viewHolder.resendbutton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.resendbutton.setVisibility(View.GONE);
        }

        if (sending) {
            viewHolder.pb_sending.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pb_sending.setVisibility(View.GONE);
        }
    }


    /**
     * Handler created with the activity, so it runs on the thread that builds the activity. It
     * closes the tip dialog before any case, which ends the loading dialog opened by saveXtRobot
     * on both message 8 and message 9.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeTipDialog();
            switch (msg.what) {
                // Loads the next older page of 15 with the current size as offset. For example,
                // with 30 messages shown it asks for offset 30, then sorts and prepends the page
                // as initData does. Any exception only shows a toast. stopRefresh runs in both
                // cases so the header does not keep spinning, and there is no scroll here.
                case 20:
                    try {
                        List<RobotMsg> msgList = RobotMsgManager.getPageMsg(mItems.size(), 15);
                        if (msgList != null && msgList.size() > 0) {
                            sortMsgList(msgList);
                            mItems.addAll(0, msgList);
                            robotMsgAdpter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        showToast("刷新数据失败");
                    }
                    robotmsglistview.stopRefresh();
                    break;
                // Status callback of a send: the message with that id leaves the sending state and
                // is marked failed, which shows its resend button.
                case 6:
                    String msgId = (String) msg.obj;
                    if (msgId != null) {
                        updateRightItem(msgId, false, true);
                    }
                    break;
                // Reply to queryLikeQuestion. The map's "msgId" clears the sending and failed
                // state of the sent message, and "answer" decides the robot's reply.
                case 7:
                    Map map = (Map) msg.obj;
                    String msgId_tmp = (String) map.get("msgId");
                    if (msgId_tmp != null) {
                        updateRightItem(msgId_tmp, false, false);
                    }
                    XtRobot xtRobot = (XtRobot) map.get("answer");
                    // A found answer becomes a received message whose indexId is the answer's
                    // server id; the popup menu's answer setup needs a non-null indexId before it
                    // opens the dialog for a received message.
                    if (xtRobot != null) {
                        final RobotMsg robotMsg = new RobotMsg();
                        robotMsg.setIndexId(xtRobot.getId());
                        robotMsg.setMsg(xtRobot.getRanswer());
                        robotMsg.setSendType(1);
                        //检测和翻译
                        TranslateUtil.getInstance().checkAndTranslate(xtRobot.getRanswer(), SysConfig.receiveTransLng, new TranslateUtil.ITranslateCallback() {
                            @Override
                            public void onSuccess(String transContent) {
                                robotMsg.setTranslateContent(transContent);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        robotMsg.save();
                                        mItems.add(robotMsg);
                                        robotMsgAdpter.notifyDataSetChanged();
                                        scrollToBottom();
                                    }
                                });
                            }

                            @Override
                            public void onError(final String errorMsg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(errorMsg);
                                        robotMsg.save();
                                        mItems.add(robotMsg);
                                        robotMsgAdpter.notifyDataSetChanged();
                                        scrollToBottom();
                                    }
                                });
                            }
                        });
                    } else {
                        // With no answer, a fixed fallback reply is added with showHoldme set,
                        // which makes getView show the clickable holdme view on that row.
                        final RobotMsg robotMsg = new RobotMsg();
                        String showHoldMe = "我不知道怎么回答，你可以教我哦";
                        robotMsg.setMsg(showHoldMe);
                        robotMsg.setShowHoldme(true);
                        robotMsg.setSendType(1);
                        TranslateUtil.getInstance().checkAndTranslate(showHoldMe, SysConfig.receiveTransLng, new TranslateUtil.ITranslateCallback() {
                            @Override
                            public void onSuccess(String transContent) {
                                robotMsg.setTranslateContent(transContent);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        robotMsg.save();
                                        mItems.add(robotMsg);
                                        robotMsgAdpter.notifyDataSetChanged();
                                        scrollToBottom();
                                    }
                                });
                            }

                            @Override
                            public void onError(final String errorMsg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(errorMsg);
                                        robotMsg.save();
                                        mItems.add(robotMsg);
                                        robotMsgAdpter.notifyDataSetChanged();
                                        scrollToBottom();
                                    }
                                });
                            }
                        });

                    }
                    break;
                // Reply to saveRobotMsg from saveXtRobot. With an answer, showHoldme is cleared on
                // the item with the returned msgId, then the saved answer and a fixed
                // acknowledgement are each translated and appended. The two are appended in the
                // order their translations finish. A null answer shows a network error toast.
                case 8:
                    Map saveData = (Map) msg.obj;
                    XtRobot xtRobot1 = (XtRobot) saveData.get("answer");
                    if (xtRobot1 != null) {
                        String msgId_ = (String) saveData.get("msgId");
                        if (msgId_ != null) {
                            updateLeftItem(msgId_);
                        }
                        final RobotMsg robotMsg = new RobotMsg();
                        robotMsg.setMsg(xtRobot1.getRanswer());
                        robotMsg.setShowHoldme(false);
                        robotMsg.setSendType(1);
                        TranslateUtil.getInstance().checkAndTranslate(xtRobot1.getRanswer(), SysConfig.receiveTransLng, new TranslateUtil.ITranslateCallback() {
                            @Override
                            public void onSuccess(String transContent) {
                                robotMsg.setTranslateContent(transContent);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        robotMsg.save();
                                        mItems.add(robotMsg);
                                        robotMsgAdpter.notifyDataSetChanged();
                                        scrollToBottom();
                                    }
                                });
                            }

                            @Override
                            public void onError(final String errorMsg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(errorMsg);
                                        robotMsg.save();
                                        mItems.add(robotMsg);
                                        robotMsgAdpter.notifyDataSetChanged();
                                        scrollToBottom();
                                    }
                                });
                            }
                        });

                        final RobotMsg hintRobotMsg = new RobotMsg();
                        String hintMsg = "我已经学会了哦,谢谢您";
                        hintRobotMsg.setMsg(hintMsg);
                        hintRobotMsg.setShowHoldme(false);
                        hintRobotMsg.setSendType(1);
                        TranslateUtil.getInstance().checkAndTranslate(hintMsg, SysConfig.receiveTransLng, new TranslateUtil.ITranslateCallback() {
                            @Override
                            public void onSuccess(String transContent) {
                                hintRobotMsg.setTranslateContent(transContent);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hintRobotMsg.save();
                                        mItems.add(hintRobotMsg);
                                        robotMsgAdpter.notifyDataSetChanged();
                                        scrollToBottom();
                                    }
                                });
                            }

                            @Override
                            public void onError(final String errorMsg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(errorMsg);
                                        hintRobotMsg.save();
                                        mItems.add(hintRobotMsg);
                                        robotMsgAdpter.notifyDataSetChanged();
                                        scrollToBottom();
                                    }
                                });
                            }
                        });
                    } else {
                        showToast(getResources().getString(R.string.neterror));
                    }
                    break;
                // Status callback of saveRobotMsg, shown as a network error.
                case 9:
                    showToast(getResources().getString(R.string.neterror));
                    break;

            }

        }
    };

    /**
     * Adapter over mItems: sendType 0 rows use the sent layout and any other value uses the
     * received layout.
     */
    private class RobotMsgAdpter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        /**
         * Item ids are list positions, so they shift whenever an older page is prepended.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final RobotMsg robotMsg = mItems.get(position);
            ViewHolder holder = new ViewHolder();
            View view = null;
            if (robotMsg.getSendType() == 0) {
                view = LayoutInflater.from(ChatRobootActivity.this).inflate(R.layout.robot_sent_message, null);
                holder.resendbutton = (ImageView) view.findViewById(R.id.resendbutton);
                holder.pb_sending = (ProgressBar) view.findViewById(R.id.pb_sending);
                // One responder per bound sent row, carrying that message's id so its status
                // callback marks the right row as failed.
                final SendMsgCallRemoteJavaResponder sendMsgCallRemoteJavaResponder = new SendMsgCallRemoteJavaResponder(robotMsg.getMsgId());

                // Resend asks the server again with the stored text, then shows the spinner and
                // hides the resend button through updateRightItem.
                holder.resendbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JavaRemoteCallClient mainServer = JavaRemoteUtils.getMainServer();
                        mainServer.callRemoteMethod("xtRobotManager", "queryLikeQuestion", sendMsgCallRemoteJavaResponder, new Object[]{robotMsg.getMsgId(), robotMsg.getMsg()});
                        updateRightItem(robotMsg.getMsgId(), true, false);
                    }
                });
            } else {
                view = LayoutInflater.from(ChatRobootActivity.this).inflate(R.layout.robot_received_message, null);
                holder.holdme = (TextView) view.findViewById(R.id.holdme);
                holder.tvTrans = (TextView) view.findViewById(R.id.tv_trans_content);
            }
            holder.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);
            // Popup menu on the message text. The row position is passed along as contentViewIdx,
            // and the listener reads the message back from mItems when an entry is clicked.
            PopupList.addPopWindow(ChatRobootActivity.this, holder.tv_chatcontent, position
                    , leftPopupMenuItemList, new PopupList.OnPopupListClickListener() {
                @Override
                public void onPopupListClick(View converView, int contentViewIdx, int itemIdx) {
                    RobotMsg targetMsg = mItems.get(contentViewIdx);
                    switch (itemIdx) {

                        // Copies the raw message text, not its translation.
                        case 0:
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", targetMsg.getMsg()));
                            break;
                        case 1:
                            // Deletes the stored row by database id and removes the item from the
                            // list by reference.
                            DataSupport.delete(RobotMsg.class, targetMsg.getId());
                            mItems.remove(targetMsg);
                            robotMsgAdpter.notifyDataSetChanged();
                            break;
                        case 2:
                            // Answer setup for a sent message: it becomes the question, and the
                            // answer is the next item if that item is not a sent message,
                            // otherwise null. Example: [sent A, received B] with A picked gives
                            // question A and answer B; [sent A, sent C] gives answer null.
                            RobotMsg questionMsg = null;
                            if (targetMsg.getSendType() == 0) {
                                if (createRobotChatDialog == null) {
                                    createRobotChatDialog = new CreateRobotChatDialog();
                                    createRobotChatDialog.setDialogListener(ChatRobootActivity.this);
                                }
                                createRobotChatDialog.setQuestionRobotMsg(targetMsg);
                                if (contentViewIdx + 1 <= mItems.size() - 1) {
                                    RobotMsg nextItem = mItems.get(contentViewIdx + 1);
                                    if (nextItem.getSendType() != 0) {
                                        questionMsg = nextItem;
                                    }
                                }

                                createRobotChatDialog.setAnswerRobotMsg(questionMsg);

                                // isAdded keeps the shared fragment from being shown a second time
                                // while it is already attached.
                                if (!createRobotChatDialog.isAdded()) {
                                    createRobotChatDialog.show(getSupportFragmentManager(), "createRobotChatDialog");
                                }

                            } else {
                                // For a received message, the question is the previous item only
                                // when this message has an indexId and the previous item's
                                // sendType is not 1. Otherwise the click does nothing.
                                if (contentViewIdx - 1 >= 0) {
                                    if (targetMsg.getIndexId() != null) {
                                        RobotMsg frontItem = mItems.get(contentViewIdx - 1);

                                        if (frontItem.getSendType() != 1) {
                                            questionMsg = frontItem;
                                        }
                                    }
                                }
                                if (questionMsg == null) {
                                    return;
                                }
                                if (createRobotChatDialog == null) {
                                    createRobotChatDialog = new CreateRobotChatDialog();
                                    createRobotChatDialog.setDialogListener(ChatRobootActivity.this);
                                }
                                createRobotChatDialog.setQuestionRobotMsg(questionMsg);
                                createRobotChatDialog.setAnswerRobotMsg(targetMsg);
                                if (!createRobotChatDialog.isAdded()) {
                                    createRobotChatDialog.show(getSupportFragmentManager(), "createRobotChatDialog");
                                }
                            }
                            break;
                    }
                }
            }, null);
            holder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
            view.setTag(holder);
            // The text goes through the emoticon filter, which fills tv_chatcontent from the raw
            // message.
            StringUtil.spannableEmoticonFilter(holder.tv_chatcontent, robotMsg.getMsg());

            // tvTrans is set only on received rows; it shows a stored translation and is hidden
            // when there is none.
            if (holder.tvTrans != null) {
                String translateContent = robotMsg.getTranslateContent();
                if (!TextUtils.isEmpty(translateContent)) {
                    holder.tvTrans.setVisibility(View.VISIBLE);
                    holder.tvTrans.setText(translateContent);
                } else {
                    holder.tvTrans.setVisibility(View.GONE);
                }
            }
            // Loads the current agent's avatar from host plus "/" plus image path, cropped by
            // CycleTransform, with default_head shown while loading and on error.
            if (robotMsg.getSendType() == 0) {
                //发送者则从配置类中获取头像
                Glide.with(ChatRobootActivity.this).load(SysConfig.curAgent.getHttpAdd() + "/" + SysConfig.curAgent.getHeadImg()).asBitmap()
                        .transform(new CycleTransform(ChatRobootActivity.this)).placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head).into(holder.iv_userhead);
                // Resend button and spinner follow the stored sendFail and sending flags, the same
                // flags that updateRightItem toggles on a live row.
                if (robotMsg.isSendFail()) {
                    holder.resendbutton.setVisibility(View.VISIBLE);
                } else {
                    holder.resendbutton.setVisibility(View.GONE);
                }
                if (robotMsg.isSending()) {
                    holder.pb_sending.setVisibility(View.VISIBLE);
                } else {
                    holder.pb_sending.setVisibility(View.GONE);
                }
            } else {
                // The holdme click opens the dialog with this reply as the answer and the item one
                // position earlier as the question, using the position captured at bind time.
                // Position 0 has no earlier item, so the click returns there.
                if (robotMsg.isShowHoldme()) {
                    holder.holdme = (TextView) view.findViewById(R.id.holdme);
                    holder.holdme.setVisibility(View.VISIBLE);
                    holder.holdme.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (position < 1) {
                                return;
                            }
                            if (createRobotChatDialog == null) {
                                createRobotChatDialog = new CreateRobotChatDialog();
                                createRobotChatDialog.setDialogListener(ChatRobootActivity.this);
                            }
                            createRobotChatDialog.setAnswerRobotMsg(robotMsg);
                            createRobotChatDialog.setQuestionRobotMsg(mItems.get(position - 1));
                            if (!createRobotChatDialog.isAdded()) {
                                createRobotChatDialog.show(getSupportFragmentManager(), "createRobotChatDialog");
                            }
                        }
                    });
                } else {
                    // holdme is non-null here because the received-row branch above already looked
                    // it up.
                    holder.holdme.setVisibility(View.GONE);
                }
            }
            return view;
        }

        /**
         * Holds one row's views; fields that belong to the other row type stay null, such as
         * resendbutton on a received row.
         */
        public class ViewHolder {
            ImageView iv_userhead;
            TextView tv_chatcontent;
            TextView holdme;
            ProgressBar pb_sending;
            ImageView resendbutton;
            TextView tvTrans;
        }

        /**
         * Responder used by resend: it posts the same messages 7 and 6 as the one in sendTxtMsg,
         * with the msgId fixed when it is constructed.
         */
        public class SendMsgCallRemoteJavaResponder implements ICallRemoteJavaResponder {
            private String msgId;

            public SendMsgCallRemoteJavaResponder(String msgId) {
                this.msgId = msgId;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = msgId;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Each of the three callbacks drops the dialog reference, so the next use builds a fresh
     * dialog and sets its listener again.
     */
    @Override
    public void onClose(DialogFragment dialog) {
        createRobotChatDialog = null;
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        createRobotChatDialog = null;
    }

    @Override
    public void onConfirm(DialogFragment dialog) {
        createRobotChatDialog = null;
    }


    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Sends a question and answer pair to saveRobotMsg: a result posts message 8 and a status
     * callback posts message 9. The loading dialog opened before the call is closed by mHandler on
     * either message; a null result posts nothing and leaves it open.
     */
    public void saveXtRobot(String msgId,String question, String ranswer) {
        ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    Message msg = Message.obtain();
                    msg.what = 8;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 9;
                mHandler.sendMessage(msg);
            }
        };
        JavaRemoteCallClient mainServer = JavaRemoteUtils.getMainServer();
        openTipDialog(getResources().getString(R.string.saveloading), true);
        mainServer.callRemoteMethod("xtRobotManager", "saveRobotMsg", responder, new Object[]{msgId,question, ranswer});
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on ACTION_UP, so the matching ACTION_DOWN still goes through
        // super.dispatchKeyEvent.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                //点击返回键，如果面板还显示，则优先隐藏面板
                if (mPanelRoot.getVisibility() == View.VISIBLE) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
                    return true;
                }
            }
        }
        // All other keys, and back when the panel is hidden, get the default handling.
        return super.dispatchKeyEvent(event);
    }
}
