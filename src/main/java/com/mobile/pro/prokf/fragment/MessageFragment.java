/*
 * Shows the conversation and notification list kept by MessageManager and routes taps on it to the
 * matching screen. initData copies MessageManager's client list into mList after a 200 ms delay,
 * passes every CustomerItem entry to ServiceClient, and binds rows through a CommonAdapter that
 * hands each ChatClient to a MessageItemViewUtl converter chosen by its message item type string.
 * Taps branch on the same type string, mostly marking the item read and saving through
 * MessageManager.saveClientList before starting an activity. Long presses open a PopupList and the
 * swipe menu deletes entries. refrsh and newMSG reload mList from MessageManager when new data
 * arrives.
 */
package com.mobile.pro.prokf.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.activity.AccepGroupRequestActivity;
import com.mobile.pro.prokf.activity.AcceptFriendBackActivity;
import com.mobile.pro.prokf.activity.AcceptFriendRequestActivity;
import com.mobile.pro.prokf.activity.AcceptGroupBackActivity;
import com.mobile.pro.prokf.activity.ChatActivity;
import com.mobile.pro.prokf.activity.InComeMoneyRecordActivity;
import com.mobile.pro.prokf.activity.NoTitleWebActivity;
import com.mobile.pro.prokf.activity.PublishMsgShowActivity;
import com.mobile.pro.prokf.activity.SelectAgentActivity;
import com.mobile.pro.prokf.activity.ShowCmsItemActivity;
import com.mobile.pro.prokf.activity.ShowNewsActivity;
import com.mobile.pro.prokf.activity.ShowPropertyActivity;
import com.mobile.pro.prokf.activity.ShowSellerActivity;
import com.mobile.pro.prokf.activity.WorkSheetServiceActivity;
import com.mobile.pro.prokf.adpter.CommonAdapter;
import com.mobile.pro.prokf.adpter.ViewHolder;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.bean.CmsMsg;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.bean.LinkMsg;
import com.mobile.pro.prokf.bean.WorkSheetMsg;
import com.mobile.pro.prokf.customview.PopupList;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.db.bean.MPublishMsg;
import com.mobile.pro.prokf.db.bean.NewFriendMsg;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.garrotix.biz.service.bean.RedPackage;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {
    private PullToRefreshSwipeMenuListView lv_message;
    /**
     * Rows behind the adapter; the adapter is built on this list object, and the code only clears
     * and refills it in place, never reassigns it.
     */
    private List<ChatClient> mList = new ArrayList<>();
    private CommonAdapter<ChatClient> commonAdapter;
    /**
     * Empty-state view, shown when mList is empty after the first load or a swipe delete.
     */
    private LinearLayout ll_noDta;
    /**
     * Spinner for the first load, hidden when the delayed load in initData finishes.
     */
    private ProgressBar progress;


    @Override
    protected void initView(View view) {
        lv_message = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_message);
        ll_noDta = (LinearLayout) view.findViewById(R.id.ll_noDta);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        // Pull-down refresh is on and load-more is off, which is why onLoadMore below does
        // nothing.
        lv_message.setPullRefreshEnable(true);
        lv_message.setPullLoadEnable(false);
        // Hands this instance to the main activity's pager adapter so it holds this fragment.
        XtApplication.mainActivity.getMainPagerAdapter().setFragment(MessageFragment.this);
    }

    @Override
    protected void initListener() {

        lv_message.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                // With no RTMP connection the refresh spinner is stopped at once instead of
                // waiting.
                if (!ServiceClient.serviceClient.checkRtmpConnect()) {
                    stopRefresh();
                } else {
                    // When connected, this is a watchdog: a refresh still running 2000 ms later is
                    // treated as a network failure, with a toast and a forced stop.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lv_message.isRefreshing()) {
                                showToast(getResources().getString(R.string.neterror));
                                stopRefresh();
                            }
                        }
                    }, 2000);
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
        //Item点击
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the list header
                int position = i - 1;
                // A tap on the header gives position -1 and is ignored.
                if (position < 0) return;
                ChatClient client = mList.get(position);
                if (client == null) return;
                // The unread badge is hidden straight away in the tapped row view, so the change
                // shows before any reload.
                TextView tv_num = (TextView) view.findViewById(R.id.tv_unread_count);
                if (tv_num != null) tv_num.setVisibility(View.GONE);
                // These five chat types open ChatActivity; all other types fall through to the
                // notification branches below.
                if (client.getMessageItemType().equalsIgnoreCase("agent") || client.getMessageItemType().equalsIgnoreCase("friend") ||
                        client.getMessageItemType().equalsIgnoreCase("interim") || client.getMessageItemType().equalsIgnoreCase("chatGroup") || client.getMessageItemType().equalsIgnoreCase("customer")) {
                    if (client.getMessageItemType().equalsIgnoreCase("customer")) {
                        CustomerItem customer = (CustomerItem) client.getMessageItem();
                        // A customer whose isConnect is "0" is still queued, so a toast is shown
                        // and no chat opens; an empty value or any other value such as "1" lets
                        // the chat open.
                        if (customer != null && !TextUtils.isEmpty(customer.getIsConnect()) && customer.getIsConnect().equalsIgnoreCase("0")) {
                            showToast("正在排队中，不能发送消息");
                            return;
                        }
                    }
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // The cast fails with ClassCastException at runtime if the message item does
                    // not implement Serializable.
                    intent.putExtra("key_chat_object", (Serializable) client.getMessageItem());
                    ((BaseActivity) getActivity()).goActivity(intent);
                } else if (client.getMessageItemType().equalsIgnoreCase("cmsmsg")) {
                    CmsMsg msg = (CmsMsg) client.getMessageItem();
                    // The read flag is set before saveClientList so the saved list records the
                    // item as read.
                    msg.setIsRead(true);
                    view.findViewById(R.id.tv_unread_count).setVisibility(View.GONE);
                    MessageManager.saveClientList();
                    // Order of checks matters: a "business" catalog wins even when the server
                    // address is the news address, so such an item opens ShowSellerActivity, not
                    // ShowNewsActivity.
                    if (msg.getCatalogName().equalsIgnoreCase("business")) {
                        Intent intent = new Intent(getActivity(), ShowSellerActivity.class);
                        intent.putExtra("cmsItemId", msg.getCmsItemId());
                        intent.putExtra("serverAddress", msg.getServerAddress());
                        intent.putExtra("catalogName", msg.getCatalogName());
                        ((BaseActivity) getActivity()).goActivity(intent);
                    } else if (msg.getServerAddress().equalsIgnoreCase(SysConfig.newsWebAddress)) {
                        Intent intent = new Intent(getActivity(), ShowNewsActivity.class);
                        intent.putExtra("cmsItemId", msg.getCmsItemId());
                        intent.putExtra("serverAddress", msg.getServerAddress());
                        intent.putExtra("catalogName", msg.getCatalogName());
                        ((BaseActivity) getActivity()).goActivity(intent);
                    } else if (msg.getCatalogName().equalsIgnoreCase("propertyUser")) {
                        Intent intent = new Intent(getActivity(), ShowPropertyActivity.class);
                        // The property screen receives the item id under "propertyUserId" rather
                        // than "cmsItemId".
                        intent.putExtra("propertyUserId", msg.getCmsItemId());
                        intent.putExtra("serverAddress", msg.getServerAddress());
                        intent.putExtra("catalogName", msg.getCatalogName());
                        ((BaseActivity) getActivity()).goActivity(intent);
                    } else if (msg.getCatalogName().equalsIgnoreCase("album")) {
                        Intent intent = new Intent(getActivity(), ShowCmsItemActivity.class);
                        intent.putExtra("cmsItemId", msg.getCmsItemId());
                        intent.putExtra("serverAddress", msg.getServerAddress());
                        intent.putExtra("catalogName", msg.getCatalogName());
                        ((BaseActivity) getActivity()).goActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ShowCmsItemActivity.class);
                        intent.putExtra("cmsItemId", msg.getCmsItemId());
                        intent.putExtra("serverAddress", msg.getServerAddress());
                        intent.putExtra("catalogName", msg.getCatalogName());
                        ((BaseActivity) getActivity()).goActivity(intent);
                    }
                } else if (client.getMessageItemType().equalsIgnoreCase("newFriendmsg")) {
                    NewFriendMsg msg = (NewFriendMsg) client.getMessageItem();
                    msg.setIsRead(1);
                    MessageManager.saveClientList();
                    view.findViewById(R.id.tv_unread_count).setVisibility(View.GONE);
                    // Type 0 is an incoming request and opens the accept screen; types 1 and 2
                    // open the reply screen; any other type is only marked read and saved.
                    if (msg.getType() == 0) {
                        Intent intent = new Intent(getActivity(), AcceptFriendRequestActivity.class);
                        intent.putExtra("newFriendMsg", msg);
                        ((BaseActivity) getActivity()).goActivity(intent);
                    } else if (msg.getType() == 1 || msg.getType() == 2) {
                        Intent intent = new Intent(getActivity(), AcceptFriendBackActivity.class);
                        intent.putExtra("newFriendMsg", msg);
                        ((BaseActivity) getActivity()).goActivity(intent);
                    }

                } else if (client.getMessageItemType().equalsIgnoreCase("chatgroup_notity_msg")) {
                    ChatGroupMsg msg = (ChatGroupMsg) client.getMessageItem();
                    msg.setIsRead(1);
                    MessageManager.saveClientList();
                    view.findViewById(R.id.tv_unread_count).setVisibility(View.GONE);
                    // Same split as friend messages, except that types 1, 2 and 5 all go to the
                    // reply screen.
                    if (msg.getType() == 0) {
                        Intent intent = new Intent(getActivity(), AccepGroupRequestActivity.class);
                        intent.putExtra("chatGroupMsg", msg);
                        ((BaseActivity) getActivity()).goActivity(intent);
                    } else if (msg.getType() == 1 || msg.getType() == 2 || msg.getType() == 5) {
                        Intent intent = new Intent(getActivity(), AcceptGroupBackActivity.class);
                        intent.putExtra("chatGroupMsg", msg);
                        ((BaseActivity) getActivity()).goActivity(intent);
                    }
                } else if (client.getMessageItemType().equalsIgnoreCase("publishMsg")) {
                    // Publish messages are marked read and saved, then always shown in
                    // PublishMsgShowActivity.
                    MPublishMsg msg = (MPublishMsg) client.getMessageItem();
                    msg.setIsRead(1);
                    MessageManager.saveClientList();
                    Intent intent = new Intent(getActivity(), PublishMsgShowActivity.class);
                    intent.putExtra("publishMsg", msg);
                    ((BaseActivity) getActivity()).goActivity(intent);
                } else if (client.getMessageItemType().equalsIgnoreCase("redPackage_notity_msg")) {
                    // Opens the income record list rather than a screen for this one red package.
                    RedPackage msg = (RedPackage) client.getMessageItem();
                    msg.setIsRead(true);
                    view.findViewById(R.id.tv_unread_count).setVisibility(View.GONE);
                    MessageManager.saveClientList();
                    ((BaseActivity) getActivity()).goActivity(InComeMoneyRecordActivity.class);
                } else if (client.getMessageItemType().equalsIgnoreCase("workSheetMsg")) {
                    WorkSheetMsg workSheetMsg = (WorkSheetMsg) client.getMessageItem();
                    workSheetMsg.setIsRead(1);
                    view.findViewById(R.id.tv_unread_count).setVisibility(View.GONE);
                    MessageManager.saveClientList();
                    Intent intent = new Intent(getActivity(), WorkSheetServiceActivity.class);
                    // Builds the process page URL with the session token and the message's
                    // template and form ids, e.g. base +
                    // "/processShow.jsp?token=T&templateId=7&formId=9".
                    String url = SysConfig.workflowaddress + "/processShow.jsp?token=" + SysConfig.sysToken + "&templateId=" + workSheetMsg.getFlowTemplateId() + "&formId=" + workSheetMsg.getFormId();
                    intent.putExtra("url", url);
                    ((BaseActivity) getActivity()).goActivity(intent);
                } else if (client.getMessageItemType().equalsIgnoreCase("linkmsg")) {
                    LinkMsg linkMsg = (LinkMsg) client.getMessageItem();
                    linkMsg.setIsRead(1);
                    view.findViewById(R.id.tv_unread_count).setVisibility(View.GONE);
                    MessageManager.saveClientList();
                    // The mobile URL is preferred and the plain URL is the fallback; if both are
                    // empty nothing opens, although the item was already marked read and saved.
                    String link_url = linkMsg.getMobileUrl();
                    if (TextUtils.isEmpty(link_url) == true) link_url = linkMsg.getUrl();
                    if (TextUtils.isEmpty(link_url)) return;

                    // Biz types 0 to 5 open the link as given in NoTitleWebActivity, started by
                    // the fragment itself, with no token added.
                    if (linkMsg.getBizType() == 1 || linkMsg.getBizType() == 0 || linkMsg.getBizType() == 3 || linkMsg.getBizType() == 2 || linkMsg.getBizType() == 4 || linkMsg.getBizType() == 5) {
                        Intent intent = new Intent(getActivity(), NoTitleWebActivity.class);
                        intent.putExtra("path_url", link_url);
                        MessageFragment.this.startActivity(intent);
                    } else {
                        if (link_url.toLowerCase().startsWith("http") && link_url.startsWith("https")) {
                            // The token is joined with "&" when the URL already has a query and
                            // "?" otherwise, e.g. "…/a?x=1" becomes "…/a?x=1&token=T" and "…/a"
                            // becomes "…/a?token=T".
                            if (link_url.indexOf("?") >= 0)
                                link_url = link_url + "&token=" + SysConfig.sysToken;
                            else link_url = link_url + "?token=" + SysConfig.sysToken;
                            Intent intent = new Intent(getActivity(), WorkSheetServiceActivity.class);
                            intent.putExtra("url", link_url);
                            ((BaseActivity) getActivity()).goActivity(intent);
                        }
                    }
                }
            }
        });
        //Item长按事件
        lv_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset as for taps; the header and out-of-range positions are still
                // consumed by returning true.
                position = position - 1;
                if (position < 0 || position >= mList.size()) return true;
                final ChatClient chatClient = mList.get(position);
                if (chatClient != null) {
                    List<String> popDataList = null;
                    String MessageItemtype = chatClient.getMessageItemType();
                    popDataList = new ArrayList<>();
                    // Menu indices are fixed by insertion order: 0 delete, 1 screen messages, and
                    // 2 transfer only when the customer branch adds it.
                    popDataList.add(getString(R.string.delete));
                    popDataList.add(getString(R.string.screenmsg));
                    PopupList.OnPopupListClickListener listener = new PopupList.OnPopupListClickListener() {
                        @Override
                        public void onPopupListClick(View contextView, int contextPosition, int position) {
                            // Here position is the index in popDataList, not the list row.
                            switch (position) {
                                case 0:
                                    MessageItemViewUtl.deleteChatClient(chatClient);
                                    break;
                                case 1:
                                    MessageItemViewUtl.doScreenMsg(chatClient);
                                    break;
                                case 2:
                                    Intent intent = new Intent(getActivity(), SelectAgentActivity.class);
                                    // Transfer opens agent selection with module "zhuanjie",
                                    // agentType 1 and this customer's client id.
                                    intent.putExtra("module", "zhuanjie");
                                    intent.putExtra("customerId", chatClient.getClientId());
                                    intent.putExtra("agentType", 1);
                                    ((BaseActivity) getActivity()).goActivity(intent);
                                    break;
                            }
                        }
                    };
                    PopupList popupList = null;
                    // Only chat and customer rows get a popup; notification types leave popupList
                    // null, so nothing shows.
                    if (MessageItemtype.equalsIgnoreCase("agent") || MessageItemtype.equalsIgnoreCase("friend") || MessageItemtype.equalsIgnoreCase("interim") || MessageItemtype.equalsIgnoreCase("chatGroup")) {
                        popupList = new PopupList(getActivity(), view, position, popDataList, lv_message.getRowX(), lv_message.getRowY(), listener);
                    } else if (MessageItemtype.equalsIgnoreCase("customer")) {
                        CustomerItem customerItem = (CustomerItem) chatClient.getMessageItem();
                        // Transfer is offered only for an online customer (getOnLine() == 1) who
                        // has no service agent or whose agent is the current one.
                        if (customerItem.getServiceAgentId() == null || customerItem.getServiceAgentId().equalsIgnoreCase(SysConfig.curAgentId)) {
                            if (customerItem.getOnLine() == 1) {
                                popDataList.add(getString(R.string.zhuangjie));
                            }
                        }
                        popupList = new PopupList(getActivity(), view, position, popDataList, lv_message.getRowX(), lv_message.getRowY(), listener);
                    }
                    if (popupList != null) popupList.showPopupListWindow();
                }
                // Returning true marks the long press as handled so the tap listener does not also
                // run.
                return true;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The runnable uses commonAdapter, which is assigned further down in this method; posting
        // it 200 ms later means it runs after initData has returned and the adapter exists.
        lv_message.postDelayed(new Runnable() {
            @Override
            public void run() {
                mList.clear();
                mList.addAll(MessageManager.getClientList());
                for (ChatClient client : mList) {
                    if (client.getMessageItem() != null && client.getMessageItem() instanceof CustomerItem) {
                        // Each customer entry in the loaded list is also handed to ServiceClient.
                        ServiceClient.serviceClient.addCustomerItem((CustomerItem) client.getMessageItem());
                    }
                }
                commonAdapter.notifyDataSetChanged();
                progress.setVisibility(View.INVISIBLE);
                // The empty state is only ever shown here and after a swipe delete; it is not
                // hidden here when the list has rows.
                if (mList.isEmpty()) ll_noDta.setVisibility(View.VISIBLE);
            }
        }, 200);
        // convert picks a row renderer from the type string; a type matching none of the branches
        // leaves the row's views untouched by convert.
        commonAdapter = new CommonAdapter<ChatClient>(getActivity(), mList, R.layout.message_item) {
            @Override
            public void convert(ViewHolder holder, ChatClient client) {
                // Agent, friend and interim rows share one converter, while customer and group
                // chats have their own.
                if (client.getMessageItemType().equalsIgnoreCase("agent") || client.getMessageItemType().equalsIgnoreCase("friend")) {
                    MessageItemViewUtl.convertChatMessage(getActivity(), holder, client);
                } else if (client.getMessageItemType().equalsIgnoreCase("interim")) {
                    MessageItemViewUtl.convertChatMessage(getActivity(), holder, client);
                } else if (client.getMessageItemType().equalsIgnoreCase("customer")) {
                    MessageItemViewUtl.convertCustomerChatMessage(getActivity(), holder, client);
                } else if (client.getMessageItemType().equalsIgnoreCase("cmsmsg")) {
                    MessageItemViewUtl.convertCmsMessage(getActivity(), holder, client);
                } else if (client.getMessageItemType().equalsIgnoreCase("chatGroup")) {
                    MessageItemViewUtl.convertGroupChatMessage(getActivity(), holder, client);
                } else if (client.getMessageItemType().equalsIgnoreCase("newFriendmsg")) {
                    MessageItemViewUtl.convertNewFriendMessage(getActivity(), holder, client);
                } else if (client.getMessageItemType().equalsIgnoreCase("chatgroup_notity_msg")) {
                    MessageItemViewUtl.convertChatGroupNotifyMessage(getActivity(), holder, client);
                } else if (client.getMessageItemType().equalsIgnoreCase("publishMsg")) {
                    MessageItemViewUtl.convertPublishMsg(getActivity(), holder, client);
                } else if (client.getMessageItemType().equalsIgnoreCase("redPackage_notity_msg")) {
                    MessageItemViewUtl.convertRedPackageMsg(getActivity(), holder, client);
                } else if (client.getMessageItemType().equalsIgnoreCase("workSheetMsg")) {
                    MessageItemViewUtl.convertWorkSheetMsg(getActivity(), holder, client);
                } else if (client.getMessageItemType().equalsIgnoreCase("linkmsg")) {
                    MessageItemViewUtl.convertLinkMsg(getActivity(), holder, client);
                }
            }
        };
        lv_message.setAdapter(commonAdapter);
        // Each row gets one red delete item, 90 dp wide with white 16-size text.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DrawInfo.dip2px(getContext(), 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        lv_message.setMenuCreator(swipeMenuCreator);
        lv_message.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Deletion removes the entry from MessageManager's store and from mList, then
                // refreshes and shows the empty state if nothing is left.
                ChatClient client = mList.get(position);
                MessageManager.removeChatClient(client);
                mList.remove(client);
                commonAdapter.notifyDataSetChanged();
                if (mList.isEmpty()) ll_noDta.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Can be called before initView has set lv_message, hence the null check; exceptions from the
     * list's stopRefresh are printed and swallowed.
     */
    public void stopRefresh() {
        if (lv_message != null) {
            try {
                lv_message.stopRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected int setView() {
        // Layout inflated for this fragment.
        return R.layout.message_fragment;
    }

    /**
     * Reloads from MessageManager; the adapter and empty view may still be null if called before
     * initView and initData, and the empty view is only hidden here, never shown.
     */
    public void refrsh() {
        mList.clear();
        mList.addAll(MessageManager.getClientList());
        if (commonAdapter != null) commonAdapter.notifyDataSetChanged();
        if (!mList.isEmpty()) if (ll_noDta != null) ll_noDta.setVisibility(View.INVISIBLE);
    }

    /**
     * Same reload as refrsh, called when a new message arrives; it also only hides the empty state
     * when rows exist.
     */
    public void newMSG() {
        mList.clear();
        mList.addAll(MessageManager.getClientList());
        if (commonAdapter != null) commonAdapter.notifyDataSetChanged();
        if (!mList.isEmpty()) if (ll_noDta != null) ll_noDta.setVisibility(View.INVISIBLE);
    }
}
