/*
 * Fills one message-list row from a ChatClient according to the kind of object its getMessageItem
 * returns, and removes or blocks a conversation. Each convert method works out a head image, a
 * name, a summary, a time and an unread count, then hands them to fillRow, which writes the row
 * views. Chat rows go through fillChatRow first to pick the latest record. Blocking calls the
 * remote screenMsgManager; its reply is posted to the main-looper mHandler, which deletes the
 * conversation through deleteChatClient and shows a toast.
 */
package com.mobile.pro.prokf.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.RedPackage;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.google.gson.Gson;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.adpter.ViewHolder;
import com.mobile.pro.prokf.base.Constant;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.CmsMsg;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.bean.LinkMsg;
import com.mobile.pro.prokf.bean.TextBean;
import com.mobile.pro.prokf.bean.WorkSheetMsg;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.db.bean.MPublishMsg;
import com.mobile.pro.prokf.db.bean.NewFriendMsg;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.HtmlUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;

import java.util.Date;

/**
 * 消息页会话列表（R.layout.message_item）各类会话行的显示，以及删除、屏蔽会话。
 * 每行：头像 iv_head、名称 tv_name、时间 tv_time、最后一条消息 tv_msg、未读数 tv_unread_count。
 */
public class MessageItemViewUtl {

    /**
     * 屏蔽结果：1 成功（obj 为会话），2 失败
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so deleteChatClient and the toasts run on the UI thread
        // whichever thread delivers the remote reply.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    deleteChatClient((ChatClient) msg.obj);
                    Toast.makeText(XtApplication.getInstance(), "已屏蔽该会话的消息", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(XtApplication.getInstance(), R.string.neterror, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 同事（agent）、好友（friend）和临时会话（interim）
     */
    public static void convertChatMessage(Context context, ViewHolder holder, ChatClient client) {
        Object item = client.getMessageItem();
        String name = null;
        String headUrl = null;
        // The three kinds differ only in where the name comes from. Each builds the head URL as
        // httpAdd + "/" + headImg, so base "B" and image "a.png" give "B/a.png". For any other
        // item type, the name and URL stay null.
        if (item instanceof WMAgent) {
            name = ((WMAgent) item).getAgentName();
            headUrl = ((WMAgent) item).getHttpAdd() + "/" + ((WMAgent) item).getHeadImg();
        } else if (item instanceof FMAgent) {
            name = ((FMAgent) item).getShowName();
            headUrl = ((FMAgent) item).getHttpAdd() + "/" + ((FMAgent) item).getHeadImg();
        } else if (item instanceof Agent) {
            name = ((Agent) item).getAgentName();
            headUrl = ((Agent) item).getHttpAdd() + "/" + ((Agent) item).getHeadImg();
        }
        loadHead(context, holder, headUrl, R.drawable.default_head);
        fillChatRow(holder, name, client, false);
    }

    /**
     * 网站访客
     */
    public static void convertCustomerChatMessage(Context context, ViewHolder holder, ChatClient client) {
        CustomerItem customerItem = (CustomerItem) client.getMessageItem();
        String headImgUrl = customerItem.getCustomer().getHeadImgUrl();
        // A visitor without a head image shows the visitor icon, greyed when offline.
        int visitorIcon = customerItem.getOnLine() == 1 ? R.drawable.visitor : R.drawable.visitor_offline;
        // The text "null" is treated like an empty URL, so such visitors show the icon directly
        // instead of attempting a load.
        if (TextUtils.isEmpty(headImgUrl) || headImgUrl.equals("null")) {
            loadHead(context, holder, visitorIcon);
        } else {
            loadHead(context, holder, headImgUrl, visitorIcon);
        }
        fillChatRow(holder, customerItem.getCustomer().getCustomerName(), client, false);
        // An isConnect of "0" overwrites the summary set by fillChatRow, so this step must run
        // after it.
        if ("0".equalsIgnoreCase(customerItem.getIsConnect())) {
            setMsgText(holder, "正在排队中");
        }
    }

    /**
     * 群聊
     */
    public static void convertGroupChatMessage(Context context, ViewHolder holder, ChatClient client) {
        MChatGroup chatGroup = (MChatGroup) client.getMessageItem();
        loadHead(context, holder, R.drawable.a9p);
        // Passing true makes the summary start with the sender's name.
        fillChatRow(holder, chatGroup.getChatGroupName(), client, true);
    }

    /**
     * 社区内容（评论、回复等）通知
     */
    public static void convertCmsMessage(Context context, ViewHolder holder, ChatClient client) {
        CmsMsg cmsMsg = (CmsMsg) client.getMessageItem();
        loadHead(context, holder, cmsMsg.getIconUrl(), R.drawable.communitynews);
        String msg = StringUtil.getString(cmsMsg.getContentText());
        // With a replier, the replier's name is put in front: replier "A" and text "ok" give the
        // summary "A：ok".
        if (!TextUtils.isEmpty(cmsMsg.getReplayAgentName())) {
            msg = cmsMsg.getReplayAgentName() + "：" + msg;
        }
        // The unread count is 1 for an unread notice and 0 otherwise. Here isRead is a boolean (as
        // for red packets), while the friend, group, notice, work-sheet and link items use an int
        // where 0 means unread.
        fillRow(holder, cmsMsg.getTitle(), msg, cmsMsg.getMsgTime(), cmsMsg.getIsRead() ? 0 : 1);
    }

    /**
     * 好友申请和答复
     */
    public static void convertNewFriendMessage(Context context, ViewHolder holder, ChatClient client) {
        NewFriendMsg friendMsg = (NewFriendMsg) client.getMessageItem();
        loadHead(context, holder, friendMsg.getSenderServerAddress() + "/getHeadIcon?userId=" + friendMsg.getSenderId(), R.drawable.default_head);
        String msg = "";
        // Type 0 is a request, 1 an acceptance and 2 a refusal; any other type leaves the summary
        // empty.
        if (friendMsg.getType() == 0) {
            msg = friendMsg.getSenderName() + "请求添加您为好友";
        } else if (friendMsg.getType() == 1) {
            msg = friendMsg.getSenderName() + "同意了你的好友请求";
        } else if (friendMsg.getType() == 2) {
            msg = friendMsg.getSenderName() + "拒绝了你的好友请求";
        }
        fillRow(holder, "好友验证", msg, friendMsg.getAccepterTime(), friendMsg.getIsRead() == 0 ? 1 : 0);
    }

    /**
     * 群通知：加群申请、审核结果、移出成员、解散、退群
     */
    public static void convertChatGroupNotifyMessage(Context context, ViewHolder holder, ChatClient client) {
        ChatGroupMsg groupMsg = (ChatGroupMsg) client.getMessageItem();
        String msg = "";
        // Only a join request shows the sender's head, loaded from the sender's server; every
        // other notice uses the group icon.
        if (groupMsg.getType() == ChatGroupMsg.TYPE_ACCEPTREQUEST) {
            loadHead(context, holder, groupMsg.getSenderServerAddress() + "/getHeadIcon?userId=" + groupMsg.getSenderId(), R.drawable.default_head);
            msg = StringUtil.getString(groupMsg.getSenderName()) + " 申请加入群 " + StringUtil.getString(groupMsg.getChatGroupName());
        } else {
            loadHead(context, holder, R.drawable.a9p);
            if (groupMsg.getType() == ChatGroupMsg.TYPE_ACCEPTBACK_YES) {
                msg = "管理员已同意您的加群申请";
            } else if (groupMsg.getType() == ChatGroupMsg.TYPE_ACCEPTBACK_NO) {
                msg = "管理员已拒绝您的加群申请";
            } else if (groupMsg.getType() == ChatGroupMsg.TYPE_DELETE_MEMEBER) {
                // The member id is compared, ignoring case, with the current agent's id. When that
                // id is null, the member's name is shown instead.
                if (SysConfig.curAgentId != null && SysConfig.curAgentId.equalsIgnoreCase(groupMsg.getDeleteMemberId())) {
                    msg = "您已被管理员移出群";
                } else {
                    msg = StringUtil.getString(groupMsg.getDeleteMemberName()) + " 已被移出群";
                }
            } else if (groupMsg.getType() == ChatGroupMsg.TYPE_DELETE_GROUP) {
                msg = "群已经被解散";
            } else if (groupMsg.getType() == ChatGroupMsg.TYPE_EXIT_GROUP) {
                msg = StringUtil.getString(groupMsg.getSenderName()) + " 已退出群";
            }
        }
        fillRow(holder, groupMsg.getChatGroupName(), msg, groupMsg.getAccepterTime(), groupMsg.getIsRead() == 0 ? 1 : 0);
    }

    /**
     * 系统通知
     */
    public static void convertPublishMsg(Context context, ViewHolder holder, ChatClient client) {
        MPublishMsg publishMsg = (MPublishMsg) client.getMessageItem();
        loadHead(context, holder, R.drawable.noticeicon);
        fillRow(holder, publishMsg.getMsgTile(), HtmlUtil.getTextFromHtml(publishMsg.getMsg()), publishMsg.getAcceptTime(),
                publishMsg.getIsRead() == 0 ? 1 : 0);
    }

    /**
     * 收到红包
     */
    public static void convertRedPackageMsg(Context context, ViewHolder holder, ChatClient client) {
        RedPackage redPackage = (RedPackage) client.getMessageItem();
        loadHead(context, holder, R.drawable.redpackageicon);
        fillRow(holder, "红包", redPackage.getSenderAgentNo() + "打赏了红包" + redPackage.getMoneyCount() + "元",
                redPackage.getCreateTime(), redPackage.getIsRead() ? 0 : 1);
    }

    /**
     * 工单提醒
     */
    public static void convertWorkSheetMsg(Context context, ViewHolder holder, ChatClient client) {
        WorkSheetMsg sheetMsg = (WorkSheetMsg) client.getMessageItem();
        loadHead(context, holder, R.drawable.noticeicon);
        String title = "工单处理提醒";
        // Types 0 to 3 get their own title; any other type keeps the general reminder title.
        if (sheetMsg.getType() == 0) {
            title = "待签收工单";
        } else if (sheetMsg.getType() == 1) {
            title = "待处理工单";
        } else if (sheetMsg.getType() == 2) {
            title = "待查看工单";
        } else if (sheetMsg.getType() == 3) {
            title = "工单催办提醒";
        }
        fillRow(holder, title, sheetMsg.getFormTitle(), sheetMsg.getAccepterTime(), sheetMsg.getIsRead() == 0 ? 1 : 0);
    }

    /**
     * 超链接推送
     */
    public static void convertLinkMsg(Context context, ViewHolder holder, ChatClient client) {
        LinkMsg linkMsg = (LinkMsg) client.getMessageItem();
        loadHead(context, holder, R.drawable.noticeicon);
        fillRow(holder, linkMsg.getMsgTitle(), linkMsg.getMsgBody(), linkMsg.getAccepterTime(), linkMsg.getIsRead() == 0 ? 1 : 0);
    }

    /**
     * 从会话列表删除，并刷新消息页和未读数
     */
    public static void deleteChatClient(ChatClient client) {
        // The list is changed first, then the main activity is asked to redraw the message page
        // and the unread count.
        MessageManager.removeChatClient(client);
        Message msg = Message.obtain();
        msg.what = Constant.MESSAGE_FRESH_MESSAGE;
        XtApplication.sendMainActivityMessage(msg);
    }

    /**
     * 屏蔽该会话对方（访客按 ip）发来的消息，成功后删除会话。已屏蔽的在“消息屏蔽”中管理。
     */
    public static void doScreenMsg(final ChatClient client) {
        Object item = client.getMessageItem();
        String name = null;
        String ip = null;
        // Only visitors send an ip; for colleagues, friends and groups it stays null, and an
        // unknown item type also sends a null name.
        if (item instanceof CustomerItem) {
            name = ((CustomerItem) item).getCustomer().getCustomerName();
            ip = ((CustomerItem) item).getIp();
        } else if (item instanceof WMAgent) {
            name = ((WMAgent) item).getAgentName();
        } else if (item instanceof FMAgent) {
            name = ((FMAgent) item).getShowName();
        } else if (item instanceof Agent) {
            name = ((Agent) item).getAgentName();
        } else if (item instanceof MChatGroup) {
            name = ((MChatGroup) item).getChatGroupName();
        }
        JavaRemoteUtils.getUserServer().callRemoteMethod("screenMsgManager", "saveScreenMsg", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object obj) {
                // Any reply, whatever its value, counts as success and removes the conversation.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = client;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object obj) {
                Message msg = Message.obtain();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        }, new Object[]{SysConfig.curAgent.getAgentId(), client.getClientId(), name, ip});
    }

    /**
     * 聊天会话行：最后一条消息、时间和未读条数。新消息和历史消息都是第 0 条最新。
     */
    private static void fillChatRow(ViewHolder holder, String name, ChatClient client, boolean isGroup) {
        ChatRecord record = null;
        // New records take priority over history, and within each list index 0 is taken as the
        // latest. With no records at all, the row shows an empty summary and no time.
        if (!client.getChatNewRecord().isEmpty()) {
            record = client.getChatNewRecord().get(0);
        } else if (client.getChatOldRecord() != null && !client.getChatOldRecord().isEmpty()) {
            record = client.getChatOldRecord().get(0);
        }
        String msg = "";
        Date time = null;
        if (record != null) {
            msg = getRecordText(record);
            // Group rows name the sender, as several people talk there.
            if (isGroup && !TextUtils.isEmpty(record.getCreatorName())) {
                msg = record.getCreatorName() + "：" + msg;
            }
            time = record.getCreateTime();
        }
        fillRow(holder, name, msg, time, client.getChatNewRecord().size());
    }

    /**
     * 消息的显示文字，非文字消息显示类型
     */
    private static String getRecordText(ChatRecord record) {
        // Type 4 holds JSON for a TextBean: a gif shows as [表情], and anything else shows its
        // content. Types outside 0 to 6 give an empty summary.
        switch (record.getMediaType()) {
            case 0:
                return HtmlUtil.getTextFromHtml(record.getMessage());
            case 1:
                return "[图片]";
            case 2:
                return "[语音]";
            case 3:
                return "[视频]";
            case 4:
                TextBean textBean = new Gson().fromJson(record.getMessage(), TextBean.class);
                return textBean.isgif() ? "[表情]" : textBean.getContent();
            case 5:
                return "[位置]";
            case 6:
                return "[文件]";
            default:
                return "";
        }
    }

    private static void fillRow(ViewHolder holder, String name, String msg, Date time, int unreadCount) {
        holder.setText(R.id.tv_name, StringUtil.getString(name));
        setMsgText(holder, msg);
        // Both branches set the view, so a row holder filled earlier does not keep an old time.
        holder.setText(R.id.tv_time, time == null ? "" : DateUtil.getTimestampString(time));
        TextView tv_unread_count = holder.getView(R.id.tv_unread_count);
        // Counts over 99 collapse to "99+", so 150 shows 99+ and 7 shows 7. For chat rows the
        // count is the number of new records. Zero or less hides the badge, so an earlier count
        // does not linger.
        if (unreadCount > 0) {
            tv_unread_count.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
            tv_unread_count.setVisibility(View.VISIBLE);
        } else {
            tv_unread_count.setVisibility(View.GONE);
        }
    }

    /**
     * 消息文字中的表情显示为图片
     */
    private static void setMsgText(ViewHolder holder, String msg) {
        TextView tv_msg = holder.getView(R.id.tv_msg);
        StringUtil.spannableEmoticonFilter(tv_msg, StringUtil.getString(msg));
    }

    private static void loadHead(Context context, ViewHolder holder, String url, int defaultResId) {
        ImageView iv_head = holder.getView(R.id.iv_head);
        // The URL form shows defaultResId both while loading and when the load fails, so a broken
        // or missing address still gives an icon.
        Glide.with(context).load(url).asBitmap().transform(new CycleTransform(context))
                .placeholder(defaultResId).error(defaultResId).into(iv_head);
    }

    private static void loadHead(Context context, ViewHolder holder, int resId) {
        ImageView iv_head = holder.getView(R.id.iv_head);
        // Local icons go through the same CycleTransform as URL heads, so both kinds of row look
        // alike.
        Glide.with(context).load(resId).asBitmap().transform(new CycleTransform(context)).into(iv_head);
    }
}
