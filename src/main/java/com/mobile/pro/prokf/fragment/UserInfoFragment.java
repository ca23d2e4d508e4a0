/*
 * Loads and shows another user's profile, then lets the viewer chat with them, send a friend
 * request, remove them as a friend or change their note name. Loading is a chain of remote calls:
 * initData resolves an AppSite from agentNo or hostId, fetches the Agent, then fans out to
 * community, album, business, second-hand and place lookups. Each remote callback hands its result
 * to mHandler as a numbered message, and the handler updates the views. The fields appSite, agent,
 * community and commnuityAppSite are filled in that order and are read by later steps, so no step
 * may run before the one that sets what it reads.
 */
package com.mobile.pro.prokf.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.activity.ApplyFriendActivity;
import com.mobile.pro.prokf.activity.ChatActivity;
import com.mobile.pro.prokf.activity.PhotoShowActivity;
import com.mobile.pro.prokf.activity.ShowSellerActivity;
import com.mobile.pro.prokf.activity.UserCmsItemActivity;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.base.Constant;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.dialog.UseRemarkDialog;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.AreaUtil;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.AppSite;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.Community;
import com.garrotix.biz.service.bean.FriendAgent;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile fragment driven by one of two caller-supplied key sets. Set agentNo, or set hostId
 * together with agentId, before initData runs, or nothing is loaded.
 */
public class UserInfoFragment extends BaseFragment {
    /**
     * When non-null, takes precedence over hostId in loadAppsite and is the fallback agent key in
     * loadAgent.
     */
    private String agentNo;
    /**
     * Only used when agentNo is null. It is then sent to getAppSite, and agentId must also be set.
     */
    private String hostId;
    /**
     * Preferred key for getAgent when non-null, even if agentNo was used to find the AppSite.
     */
    private String agentId;
    /**
     * Site of the viewed user. Set in loadAppsite's callbacks, it supplies the domain address for
     * the agent, the head icon, the place lookup and the reverse friend deletion.
     */
    private AppSite appSite;
    /**
     * Stays null until the getAgent result arrives. Click handlers that can fire earlier check it
     * first.
     */
    private Agent agent;
    /**
     * Filled by getCommunityAppSiteByUserName. Case 26 compares its id with SysConfig.communityId
     * to decide album access.
     */
    private Community community;
    /**
     * Site returned with the community. Its domain address is both the album server and the base
     * of album image URLs.
     */
    private AppSite commnuityAppSite;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_nickname;
    private TextView tv_sign;
    private TextView tv_mark;
    private TextView tv_phone_value;
    private TextView tv_sex;
    private TextView tv_place;
    private TextView tv_age;
    private TextView tv_email;
    /**
     * Shows the album status text: the no-permission message from case 26 or the not-published
     * message from case 28.
     */
    private TextView norole;
    /**
     * Chat button. Case 26 shows or hides it together with the album access decision.
     */
    private Button btn_;
    private Button deletefriendbtn;
    private Button addfriendbtn;
    /**
     * Holds the action buttons. showInfo hides it when the viewed agent is the current user.
     */
    private View buttonlayout;
    private View userremarklayout;

    private LinearLayout albumContainer;
    private RelativeLayout albumlayout;

    private LinearLayout bizContainer;
    private RelativeLayout bizlayout;

    private LinearLayout sehandContainer;
    private RelativeLayout sehandlayout;

    private TextView gosehand;
    private TextView gobizeness;


    /**
     * Must be called before the fragment reaches initData, because loadAppsite reads the field
     * only once.
     */
    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    /**
     * Has no effect unless agentId is also set and agentNo is null.
     */
    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    /**
     * Also used by loadAgent, so it selects the agent even when agentNo picked the site.
     */
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /**
     * Binds every view field from the layout given by setView. Every id looked up here must exist
     * in that layout, or later calls on these fields fail.
     */
    @Override
    protected void initView(View view) {
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_sign = (TextView) view.findViewById(R.id.tv_sign);
        tv_mark = (TextView) view.findViewById(R.id.tv_mark);
        tv_phone_value = (TextView) view.findViewById(R.id.tv_phone_value);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        tv_place = (TextView) view.findViewById(R.id.tv_place);
        tv_age = (TextView) view.findViewById(R.id.tv_age);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        norole = (TextView) view.findViewById(R.id.norole);
        btn_ = (Button) view.findViewById(R.id.btn_);
        deletefriendbtn = (Button) view.findViewById(R.id.deletefriendbtn);
        addfriendbtn = (Button) view.findViewById(R.id.addfriendbtn);
        buttonlayout = view.findViewById(R.id.buttonlayout);
        userremarklayout = view.findViewById(R.id.userremarklayout);

        //相册
        albumContainer = (LinearLayout) view.findViewById(R.id.albumContainer);
        albumlayout = (RelativeLayout) view.findViewById(R.id.albumlayout);
        //商家
        bizContainer = (LinearLayout) view.findViewById(R.id.bizContainer);
        bizlayout = (RelativeLayout) view.findViewById(R.id.bizlayout);
        gobizeness = (TextView) view.findViewById(R.id.gobizeness);
        //二手
        sehandContainer = (LinearLayout) view.findViewById(R.id.sehandContainer);
        sehandlayout = (RelativeLayout) view.findViewById(R.id.sehandlayout);
        gosehand = (TextView) view.findViewById(R.id.gosehand);
    }

    /**
     * Appends one 70 dp square, center-cropped thumbnail per album item to albumContainer. Nothing
     * is cleared first, so a second call would add a second row of thumbnails.
     */
    private void showPhoto(List<CmsItem> cmsItemList) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                DrawInfo.dip2px(getContext(), 70), DrawInfo.dip2px(getContext(), 70));
        // Only the right margin is set, which leaves a 2 dp gap after each thumbnail.
        linearLayoutParams.setMargins(0, 0, DrawInfo.dip2px(getContext(), 2), 0);
        for (CmsItem cmsItem : cmsItemList) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            albumContainer.addView(imageView, linearLayoutParams);
            // Only the first image of each item is shown, fetched as <community
            // domain>/getCommonFile/<saveFileName>. Items without images keep a blank ImageView
            // because no load is started.
            if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                Glide.with(getContext()).load(commnuityAppSite.getDomainAddress() + "/getCommonFile/" +
                        cmsItem.getImages().get(0).getSaveFileName()).asBitmap().
                        placeholder(R.drawable.default_head).
                        error(R.drawable.default_head).
                        into(imageView);
            }
        }
        // Tapping the album row opens the full listing of this agent's "album" items on the
        // community server, with the agent name plus a suffix as the title.
        albumlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserCmsItemActivity.class);
                intent.putExtra("serverAddress", commnuityAppSite.getDomainAddress());
                intent.putExtra("createrId", agent.getId());
                intent.putExtra("catalogName", "album");
                intent.putExtra("title", agent.getAgentName() + "的相册");
                ((BaseActivity) getActivity()).goActivity(intent);
            }
        });
    }

    /**
     * Same thumbnail strip as showPhoto, but for shop items on SysConfig.businessWebAddress. Items
     * without images explicitly get the seller icon instead of a blank view.
     */
    private void showBuseness(List<CmsItem> cmsItemList) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                DrawInfo.dip2px(getContext(), 70), DrawInfo.dip2px(getContext(), 70));
        linearLayoutParams.setMargins(0, 0, DrawInfo.dip2px(getContext(), 2), 0);
        for (CmsItem cmsItem : cmsItemList) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bizContainer.addView(imageView, linearLayoutParams);
            if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                Glide.with(getContext()).load(SysConfig.businessWebAddress + "/getCommonFile/" +
                        cmsItem.getImages().get(0).getSaveFileName()).asBitmap().
                        placeholder(R.drawable.sellericon).
                        error(R.drawable.sellericon).
                        into(imageView);
            } else {
                Glide.with(getContext()).load(R.drawable.sellericon).asBitmap().
                        placeholder(R.drawable.sellericon).
                        error(R.drawable.sellericon).
                        into(imageView);
            }
        }
        bizlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is captured from case 29, which only calls here with a non-empty list.
                // With exactly one shop the tap opens that shop's detail by its id; with more it
                // opens the creator's full business listing.
                if (cmsItemList.size() == 1) {
                    Intent intent = new Intent(getActivity(), ShowSellerActivity.class);
                    intent.putExtra("serverAddress", SysConfig.businessWebAddress);
                    intent.putExtra("cmsItemId", cmsItemList.get(0).getId());
                    intent.putExtra("catalogName", "business");
                    ((BaseActivity) getActivity()).goActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), UserCmsItemActivity.class);
                    intent.putExtra("serverAddress", SysConfig.businessWebAddress);
                    intent.putExtra("createrId", agent.getId());
                    intent.putExtra("catalogName", "business");
                    intent.putExtra("title", agent.getAgentName() + "的店铺");
                    ((BaseActivity) getActivity()).goActivity(intent);
                }

            }
        });
    }


    /**
     * Second-hand strip built like the other two, against SysConfig.sehandWebAddress. Items with
     * an image fall back to sellericon while loading or on error, and items without one show the
     * ershou drawable.
     */
    private void showsehand(List<CmsItem> cmsItemList) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                DrawInfo.dip2px(getContext(), 70), DrawInfo.dip2px(getContext(), 70));
        linearLayoutParams.setMargins(0, 0, DrawInfo.dip2px(getContext(), 2), 0);
        for (CmsItem cmsItem : cmsItemList) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            sehandContainer.addView(imageView, linearLayoutParams);
            if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                Glide.with(getContext()).load(SysConfig.sehandWebAddress + "/getCommonFile/" +
                        cmsItem.getImages().get(0).getSaveFileName()).asBitmap().
                        placeholder(R.drawable.sellericon).
                        error(R.drawable.sellericon).
                        into(imageView);
            } else {
                Glide.with(getContext()).load(R.drawable.ershou).asBitmap().
                        placeholder(R.drawable.ershou).
                        error(R.drawable.ershou).
                        into(imageView);
            }
        }
        // Unlike the business row, this always opens the listing, even for a single item.
        sehandlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserCmsItemActivity.class);
                intent.putExtra("serverAddress", SysConfig.sehandWebAddress);
                intent.putExtra("createrId", agent.getId());
                intent.putExtra("catalogName", "ershou");
                intent.putExtra("title", agent.getAgentName() + "的二手");
                ((BaseActivity) getActivity()).goActivity(intent);
            }
        });
    }

    /**
     * Attaches the click handlers for chat, add friend, delete friend and the note-name row. None
     * of them start a network call unless the user acts.
     */
    @Override
    protected void initListener() {
        btn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before getAgent has returned, agent is null and the tap is ignored.
                if (agent != null) {
                    final Object object = ContactManager.findContact(agent.getId());
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // A stored contact object, when one exists, is preferred as the chat target
                    // over the freshly loaded Agent. It is cast to Serializable so it can travel
                    // in the intent.
                    if (object != null) {
                        intent.putExtra("key_chat_object", (Serializable) object);
                        ((BaseActivity) getActivity()).goActivity(intent);
                    } else {
                        intent.putExtra("key_chat_object", agent);
                        ((BaseActivity) getActivity()).goActivity(intent);
                    }
                }
            }
        });
        // Passes whatever agent holds at tap time to the request screen. showInfo makes this
        // button visible only for non-contacts.
        addfriendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ApplyFriendActivity.class);
                intent.putExtra("agent", agent);
                ((BaseActivity) getActivity()).goActivity(intent);
            }
        });
        // Deletion is not immediate; deleteFriend first asks for confirmation.
        deletefriendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFriend();

            }
        });
        userremarklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Note editing only proceeds for a contact held as an FMAgent. WMAgent contacts
                // and non-contacts get no dialog.
                if (agent != null) {
                    if (ContactManager.findContact(agent.getId()) != null) {
                        final Object object = ContactManager.findContact(agent.getId());
                        if (object != null) {
                            if (object instanceof FMAgent) {
                                String text = ((FMAgent) object).getNoteName();
                                // A missing note name is shown as an empty field rather than
                                // passing null to the dialog.
                                if (text == null) {
                                    text = "";
                                }
                                UseRemarkDialog dialog = new UseRemarkDialog();
                                dialog.setUserRemark(text);
                                dialog.setDialogListener(new DialogListener() {
                                    @Override
                                    public void onConfirm(DialogFragment fragment) {
                                        String remarkName = ((UseRemarkDialog) fragment).getUserRemark();
                                        final FMAgent fmAgent = (FMAgent) object;
                                        fmAgent.setNoteName(remarkName);
                                        // The local record is written back only if it was stored
                                        // before. Otherwise the new name lives just in the
                                        // in-memory object.
                                        if (fmAgent.isSaved()) {
                                            fmAgent.update(fmAgent.getId());
                                        }
                                        // The label changes at once, before the server confirms.
                                        // onStatus below does nothing, so a failed update leaves
                                        // the local change in place.
                                        tv_mark.setText(remarkName);
                                        //更新服务器上的好友信息
                                        FriendAgent friendAgent = new FriendAgent();
                                        friendAgent.setAgentId(SysConfig.curAgentId);
                                        friendAgent.setFriendUserName(agent.getUserName());
                                        friendAgent.setFriendAgentId(agent.getId());
                                        friendAgent.setHeadIcon(agent.getHeadIcon());
                                        friendAgent.setHeadIcon(agent.getHeadIcon());
                                        friendAgent.setIsAgent(agent.getIsAgent());
                                        friendAgent.setFriendAgentName(agent.getAgentName());
                                        friendAgent.setSignature(agent.getSignature());
                                        friendAgent.setNoteName(remarkName);
                                        JavaRemoteUtils.getUserServer().callRemoteMethod("friendAgentManager",
                                                "updateFriendAgent", new ICallRemoteJavaResponder() {
                                                    @Override
                                                    public void onResult(Object result) {
                                                        // Cached chat clients are matched against the
                                                        // contact's agent id, case-insensitively. A matching
                                                        // client whose item is an FMAgent gets the same note
                                                        // name, so the chat list shows it too.
                                                        for (ChatClient client : MessageManager.getClientList()) {
                                                            if (client.getClientId().equalsIgnoreCase(fmAgent.getAgentId())) {
                                                                Object object = client.getMessageItem();
                                                                if (object != null) {
                                                                    if (object instanceof FMAgent) {
                                                                        FMAgent newAgent = (FMAgent) object;
                                                                        newAgent.setNoteName(remarkName);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // The client list is saved after the loop whether or
                                                        // not any client matched.
                                                        MessageManager.saveClientList();
                                                    }

                                                    @Override
                                                    public void onStatus(Object status) {
                                                    }
                                                }, new Object[]{friendAgent});

                                    }

                                    @Override
                                    public void onCancel(DialogFragment fragment) {

                                    }

                                    @Override
                                    public void onClose(DialogFragment fragment) {

                                    }
                                });
                                // The dialog is shown only on the FMAgent path; nothing above it
                                // runs until the user confirms.
                                dialog.show(getFragmentManager(), "useRemarkDialog");
                            }

                        }
                    }
                }
            }
        });

    }

    /**
     * Asks for confirmation, then deletes the friendship in both directions. First the current
     * user's entry goes on the user server. Once that succeeds, the viewed agent's entry goes on
     * their own site, a notice is sent through ServiceClient, and message 18 cleans up local state
     * and closes the screen.
     */
    private void deleteFriend() {
        CommAlertDialog dialog = new CommAlertDialog();
        dialog.setAlertMsg("确信要删除好友吗？");
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onConfirm(DialogFragment fragment) {
                // The progress tip opened here is closed only on the onStatus path; the success
                // path ends by finishing the activity in case 18.
                openTipDialog("正在删除...");
                FriendAgent friendAgent = new FriendAgent();
                // Owner is the current agent and friend is the viewed agent. The reverse entry
                // built in onResult swaps the two.
                friendAgent.setAgentId(SysConfig.curAgent.getAgentId());
                friendAgent.setFriendAgentId(agent.getId());
                JavaRemoteUtils.getUserServer().callRemoteMethod("friendAgentManager",
                        "delFriendAgent", new ICallRemoteJavaResponder() {
                            @Override
                            public void onResult(Object result) {
                                //删除对方自己的好友
                                FriendAgent friendAgent = new FriendAgent();
                                friendAgent.setAgentId(agent.getId());
                                friendAgent.setFriendAgentId(SysConfig.curAgent.getAgentId());
                                JavaRemoteCallClient javaRemoteCallClient = JavaRemoteUtils.getFriendRemoteObject(
                                        appSite.getDomainAddress());
                                // No responder is passed, so the outcome of the reverse delete is
                                // never observed and does not block the rest.
                                javaRemoteCallClient.callRemoteMethod("friendAgentManager", "delFriendAgent", null, new Object[]{friendAgent});
                                int level = 3;
                                String remark = "";
                                // The notice is sent only after the first delete succeeds, with
                                // level 3, an empty remark, the site id and the agent's publish
                                // point id.
                                ServiceClient.serviceClient.sendAddFriendMsg(agent.getId(),
                                        level, remark, appSite.getId(), agent.getPublishPointId());
                                Message message = Message.obtain();
                                message.what = 18;
                                mHandler.sendMessage(message);

                            }

                            @Override
                            public void onStatus(Object status) {
                                // getResources throws once the fragment is detached, so the catch
                                // keeps a late network failure from crashing.
                                try {
                                    closeTipDialog();
                                    showToast(getResources().getString(R.string.neterror));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Object[]{friendAgent});


            }

            @Override
            public void onCancel(DialogFragment fragment) {
            }

            @Override
            public void onClose(DialogFragment fragment) {

            }
        });
        dialog.show(getFragmentManager(), "commAlertDialog");
    }

    /**
     * Starts the load chain. Each later step begins from the previous step's callback, not from
     * here.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        loadAppsite();
    }

    /**
     * 根据agentNo或hostId获得AppSite
     */
    private void loadAppsite() {
        // agentNo is checked first, so when both key sets are present, the publish-point lookup by
        // agent number wins. If neither set is complete, nothing loads and the views keep their
        // layout defaults.
        if (agentNo != null) {
            JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger",
                    "getAppSiteByAgentId", new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object result) {
                            appSite = (AppSite) result;
                            // The agent fetch is started straight from the callback, because
                            // loadAgent reads appSite, which was just assigned.
                            loadAgent();
                        }

                        @Override
                        public void onStatus(Object status) {
                            // Message 6 only shows a network-error toast; it does not retry.
                            Message message = Message.obtain();
                            message.what = 6;
                            mHandler.sendMessage(message);
                        }
                    }, new Object[]{agentNo});
        } else if (hostId != null && agentId != null) {
            // agentId is required here because agentNo is null in this branch, and loadAgent needs
            // one of the two.
            JavaRemoteUtils.getMainServer().callRemoteMethod("appSiteManager",
                    "getAppSite", new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object result) {
                            appSite = (AppSite) result;
                            loadAgent();
                        }

                        @Override
                        public void onStatus(Object status) {
                            Message message = Message.obtain();
                            message.what = 6;
                            mHandler.sendMessage(message);
                        }
                    }, new Object[]{hostId});
        }
    }

    /**
     * Fetches the viewed agent. The key is agentId when set, otherwise agentNo; for example,
     * agentId "a1" with agentNo "n9" sends "a1".
     */
    private void loadAgent() {
        JavaRemoteCallClient remoteCallClient = JavaRemoteUtils.getMainServer();
        if (agentId != null || agentNo != null) {
            remoteCallClient.callRemoteMethod("publishPointManger", "getAgent", new ICallRemoteJavaResponder() {
                @Override
                public void onResult(Object result) {
                    // A null result ends the chain quietly: no toast, and the profile stays empty.
                    if (result == null) {
                        return;
                    }
                    try {
                        Map map = (Map) result;
                        // The result is a map whose "agent" entry holds the Agent. It is stamped
                        // with the site's domain and id so later screens that receive it know
                        // which server it belongs to.
                        agent = (Agent) map.get("agent");
                        agent.setHttpAdd(appSite.getDomainAddress());
                        agent.setHostId(appSite.getId());
                        Message message = Message.obtain();
                        message.what = 7;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStatus(Object status) {
                    Message message = Message.obtain();
                    message.what = 6;
                    mHandler.sendMessage(message);
                }
            }, new Object[]{agentId == null ? agentNo : agentId});
        }
    }

    /**
     * Looks up the viewed user's community by user name. The result map supplies both the
     * community and its AppSite. onStatus is empty, so on failure case 26 never runs and the album
     * and chat button stay as laid out.
     */
    private void getCommunityAppSiteByUserName() {
        JavaRemoteCallClient remoteCallClient = JavaRemoteUtils.getMainServer();
        remoteCallClient.callRemoteMethod("communityManager", "getCommunityInfoByUserName", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Map map = (Map) result;
                commnuityAppSite = (AppSite) map.get("appSite");
                community = (Community) map.get("community");
                Message message = Message.obtain();
                message.what = 26;
                mHandler.sendMessage(message);
            }

            @Override
            public void onStatus(Object status) {
            }
        }, new Object[]{agent.getUserName()});
    }


    /**
     * Requests this agent's published album items on the community site, newest first by
     * createTime, passing the catalog "album_photo" and paging arguments 0 and 3. Callers must
     * have set agent and commnuityAppSite first.
     */
    private void loadalbum() {
        Map<String, String> params = new HashMap<>();
        params.put("sortField", "createTime");
        params.put("isPublish", "1");
        params.put("sortType", "desc");
        params.put("createrId", agent.getId());
        JavaRemoteCallClient cmsManagerRemote = JavaRemoteUtils.getFriendRemoteObject(commnuityAppSite.getDomainAddress());
        cmsManagerRemote.callRemoteMethod("cmsManager", "getCmsItemPaging", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Message message = Message.obtain();
                // The raw result is forwarded and case 28 casts it to Paging. A failure is
                // ignored, leaving the album row empty.
                message.obj = result;
                message.what = 28;
                mHandler.sendMessage(message);
            }

            @Override
            public void onStatus(Object status) {

            }
        }, new Object[]{"album_photo", 0, 3, params});
    }

    /**
     * Same query as loadalbum for the "business" catalog, on the fixed business server. It needs
     * only agent, so case 7 starts it without waiting for the community.
     */
    private void loadbizenuss() {
        Map<String, String> params = new HashMap<>();
        params.put("sortField", "createTime");
        params.put("isPublish", "1");
        params.put("sortType", "desc");
        params.put("createrId", agent.getId());
        JavaRemoteCallClient cmsManagerRemote = JavaRemoteUtils.getFriendRemoteObject(SysConfig.businessWebAddress);
        cmsManagerRemote.callRemoteMethod("cmsManager", "getCmsItemPaging", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Message message = Message.obtain();
                message.obj = result;
                message.what = 29;
                mHandler.sendMessage(message);
            }

            @Override
            public void onStatus(Object status) {

            }
        }, new Object[]{"business", 0, 3, params});
    }

    /**
     * Same query for the "ershou" catalog on the second-hand server. Its result arrives as message
     * 30.
     */
    private void loadsehand() {
        Map<String, String> params = new HashMap<>();
        params.put("sortField", "createTime");
        params.put("isPublish", "1");
        params.put("sortType", "desc");
        params.put("createrId", agent.getId());
        JavaRemoteCallClient cmsManagerRemote = JavaRemoteUtils.getFriendRemoteObject(SysConfig.sehandWebAddress);
        cmsManagerRemote.callRemoteMethod("cmsManager", "getCmsItemPaging", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Message message = Message.obtain();
                message.obj = result;
                message.what = 30;
                mHandler.sendMessage(message);
            }

            @Override
            public void onStatus(Object status) {

            }
        }, new Object[]{"ershou", 0, 3, params});
    }


    /**
     * Fills the profile views from agent and appSite, and starts the community and place lookups.
     * It runs from case 7, after both fields are set.
     */
    private void showInfo() {
        //获得社区信息，用于加载相册
        getCommunityAppSiteByUserName();
        // Ids are compared case-insensitively, so the viewer's own profile hides chat, add and
        // delete.
        if (agent.getId().equalsIgnoreCase(SysConfig.curAgent.getAgentId())) {
            buttonlayout.setVisibility(View.GONE);
        } else {
            buttonlayout.setVisibility(View.VISIBLE);
        }
        if (ContactManager.findContact(agent.getId()) == null) {
            addfriendbtn.setVisibility(View.VISIBLE);
        } else {
            addfriendbtn.setVisibility(View.GONE);
        }
        // One lookup drives both the remark text and the phone visibility below.
        Object object = ContactManager.findContact(agent.getId());
        try {
            // The head icon is addressed by user id on the viewed user's site. Tapping it opens
            // the photo viewer with this single URL at index 0.
            final String imgurl = appSite.getDomainAddress() + "/getHeadIcon?userId=" + agent.getId();
            iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PhotoShowActivity.class);
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(imgurl);
                    intent.putStringArrayListExtra("imsgurls", arrayList);
                    intent.putExtra("currentImgIndex", 0);
                    startActivity(intent);
                }
            });
            // CycleTransform draws the icon with the circular transform, and default_head covers
            // both loading and failure.
            Glide.with(getContext()).load(imgurl).asBitmap().transform(new CycleTransform(getContext())).
                    placeholder(R.drawable.default_head).
                    error(R.drawable.default_head).into(iv_head);

        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_nickname.setText(agent.getAgentName() + "(" + agent.getUserName() + ")");
        tv_name.setText(StringUtil.getString(agent.getRealName()));
        tv_sign.setText(StringUtil.getString(agent.getSignature()));
        // Contact type decides what is revealed. An FMAgent shows its note name, a masked phone
        // and the delete button. A WMAgent shows its note name and the real mobile number, without
        // delete. Any other stored type only hides delete. A non-contact shows the agent's own
        // note name and a masked phone.
        if (null != object) {
            if (object instanceof FMAgent) {
                tv_mark.setText(StringUtil.getString(((FMAgent) object).getNoteName()));
                tv_phone_value.setText(StringUtil.getString("******"));
                deletefriendbtn.setVisibility(View.VISIBLE);
            } else if (object instanceof WMAgent) {
                tv_mark.setText(StringUtil.getString(((WMAgent) object).getNoteName()));
                tv_phone_value.setText(StringUtil.getString(agent.getMobileNumber()));
                deletefriendbtn.setVisibility(View.GONE);
            } else {
                deletefriendbtn.setVisibility(View.GONE);
            }
        } else {
            tv_mark.setText(StringUtil.getString(agent.getNoteName()));
            tv_phone_value.setText(StringUtil.getString("******"));
            deletefriendbtn.setVisibility(View.GONE);
        }
        tv_sex.setText(StringUtil.getString(agent.getSex()));
        // Placeholder text until message 5 delivers the place. If the lookup returns null or
        // fails, the placeholder stays.
        tv_place.setText("加载中...");
        tv_age.setText(StringUtil.getString(agent.getAge()));
        tv_email.setText(StringUtil.getString(agent.getEmail()));

        AreaUtil.loadPlace(appSite.getDomainAddress(), agent.getId(), new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onStatus(Object status) {
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Remote callbacks therefore reach the views only through these messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is detached are dropped, which keeps late
            // callbacks from touching a dead screen.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Business and second-hand listings load right away. The album waits for case 26,
                // because its server and access check depend on the community.
                case 7:
                    showInfo();
                    //加载商家
                    loadbizenuss();
                    //加载二手
                    loadsehand();
                    break;
                case 6:
                    showToast(getResources().getString(R.string.neterror));
                    break;
                // Builds the place as country, then province, then city, separated by spaces. Each
                // level is appended only when the level before it exists; for example, country
                // "A", province "B" and no city gives "A B".
                case 5:
                    Map maps = (Map) msg.obj;
                    Map country = (Map) maps.get("country");
                    Map province = (Map) maps.get("province");
                    Map city = (Map) maps.get("city");
                    String place = "";
                    if (country != null) {
                        place = place + country.get("S_CITYNAME").toString();
                        if (province != null) {
                            place = place + " " + province.get("S_PROVNAME").toString();
                            if (city != null) {
                                place = place + " " + city.get("S_CITYNAME").toString();
                            }
                        }
                    }
                    tv_place.setText(place);
                    break;
                case 26:
                    //得到社区信息，有权限时加载相册
                    if (ContactManager.findContact(agent.getId()) != null || (SysConfig.communityId != null && community != null && SysConfig.communityId.equalsIgnoreCase(community.getId()))) {
                        if (community != null) {
                            loadalbum();
                        }
                        btn_.setVisibility(View.VISIBLE);
                    } else {
                        // Without access, chat is hidden and the album row shows the no-permission
                        // text; no album request is sent.
                        btn_.setVisibility(View.GONE);
                        norole.setText("无权限");
                    }
                    break;
                case 28:
                    //显示相册信息
                    Paging paging = (Paging) msg.obj;
                    List<CmsItem> cmsItemList = paging.getRecords();
                    if (cmsItemList != null && cmsItemList.size() > 0) {
                        showPhoto(cmsItemList);
                    } else {
                        norole.setText("未发布");
                    }
                    break;
                case 29:
                    //显示商家
                    Paging bizpaging = (Paging) msg.obj;
                    List<CmsItem> bizItemList = bizpaging.getRecords();
                    if (bizItemList != null && bizItemList.size() > 0) {
                        showBuseness(bizItemList);
                    } else {
                        gobizeness.setText("未发布");
                    }
                    break;
                case 30:
                    //显示二手物品
                    Paging sehandpaging = (Paging) msg.obj;
                    List<CmsItem> sehandItemList = sehandpaging.getRecords();
                    if (sehandItemList != null && sehandItemList.size() > 0) {
                        showsehand(sehandItemList);
                    } else {
                        gosehand.setText("未发布");
                    }
                    break;
                // Runs after the server-side delete has succeeded. It drops the local friend from
                // ContactManager.friendList and its store, and asks the main activity to refresh
                // contacts. It then removes the chat client and closes the host screen.
                case 18:
                    //删除好友
                    FMAgent friend = ContactManager.findFriendAgent(agent.getId());
                    if (friend != null) {
                        ContactManager.friendList.remove(friend);
                        friend.delete();
                        Message fromOfflineMsg = Message.obtain();
                        fromOfflineMsg.what = Constant.MESSAGE_FRESH_CONTACT_WHAT;
                        XtApplication.sendMainActivityMessage(fromOfflineMsg);
                    }
                    ChatClient client = MessageManager.getChatClient(agent.getId());
                    if (client != null) {
                        MessageManager.removeChatClient(client);
                    }
                    // Closing the host is wrapped so that an exception there is printed instead of
                    // crashing.
                    try {
                        ((BaseActivity) getActivity()).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * Supplies the layout whose ids initView looks up.
     */
    @Override
    protected int setView() {
        return R.layout.userinfo_fragment_layout;
    }

}
