/*
 * Keeps static in-memory caches of the current agent's friends, contacts, their groups and chat
 * groups. The caches are loaded from the LitePal database by ownerAgentId, and the save methods
 * replace them whole. Lookups scan the lists for case-insensitive id matches, checking friends
 * before workers. The tree builders turn the cached groups and members into TreeNode hierarchies
 * and add a "未分组" header for members whose group id is null or matches no cached group.
 * createAcceptUserInfo combines these lookups with ServiceClient to build request parameters for
 * either a contact or a customer.
 */
package com.mobile.pro.prokf.mana;

import android.content.Context;

import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.FMagentHolder;
import com.mobile.pro.prokf.adpter.HeaderHolder;
import com.mobile.pro.prokf.adpter.WMagentHolder;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.MAgentGroup;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.db.bean.MFriendGroup;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.model.ItemGroup;
import com.mobile.pro.prokf.utils.BeanUtil;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class ContactManager {

    /**
     * Static caches shared across the app; loadContact and the save methods replace them whole,
     * and they start as empty lists rather than null.
     */
    public static List<FMAgent> friendList = new ArrayList<>();
    public static List<WMAgent> workerList = new ArrayList<>();
    public static List<MFriendGroup> friendGroupList = new ArrayList<>();
    public static List<MAgentGroup> workerGroupList = new ArrayList<>();
    public static List<MChatGroup> chatGroupList = new ArrayList<>();

    /**
     * Each cache is filtered by SysConfig.curAgentId, so this must run after the current agent id
     * is set. A query that throws yields null, which is swapped for an empty list.
     */
    public static void loadContact() {
        //好友
        friendList = getFriendList();
        if (friendList == null) {
            friendList = new ArrayList<>();
        }

        //用户联系人
        workerList = getWorkerList();
        if (workerList == null) {
            workerList = new ArrayList<>();
        }

        //好友分组关系
        friendGroupList = getFriendGroupList();
        if (friendGroupList == null) {
            friendGroupList = new ArrayList<>();
        }

        //联系人分组关系
        workerGroupList = getWorkerGroupList();
        if (workerGroupList == null) {
            workerGroupList = new ArrayList<>();
        }

        //初始化数据库聊天群信息缓存
        chatGroupList = getChatGroupList();
        if (chatGroupList == null) {
            chatGroupList = new ArrayList<>();
        }
    }

    /**
     * 判断该用户是否存在
     *
     * @param agentId
     * @return
     */
    public static FMAgent findFriendAgent(String agentId) {
        // Returns the first friend whose id matches ignoring case, or null when none does;
        // findWorkAgent below does the same over workerList.
        if (friendList == null) {
            return null;
        }
        for (FMAgent fmAgent : friendList) {
            if (fmAgent.getAgentId().equalsIgnoreCase(agentId)) {
                return fmAgent;
            }
        }
        return null;
    }

    /**
     * 判断该用户是否存在
     *
     * @param agentId
     * @return
     */
    public static WMAgent findWorkAgent(String agentId) {
        if (workerList == null) {
            return null;
        }
        for (WMAgent wmAgent : workerList) {
            if (wmAgent.getAgentId().equalsIgnoreCase(agentId)) {
                return wmAgent;
            }
        }
        return null;
    }


    /**
     * Only groups with a null parentId become top-level headers, and createChildWorkAgent fills
     * each one recursively with subgroups and members. The isAgent filter is applied inside that
     * recursion, while the "未分组" header added afterwards takes every worker whose group id is null
     * or matches no cached group.
     */
    public static TreeNode createWorkAgentNode(Context context, int isAgent) {
        //用户联系人
        TreeNode parentNode = TreeNode.root();
        //添加所有的分组节点作为子节点
        if (workerGroupList != null) {
            for (MAgentGroup item : workerGroupList) {
                if (item.getParentId() == null) {
                    ItemGroup ig = new ItemGroup(item.getAgentGroupId(), item.getGroupName(), 0, "");

                    TreeNode t = new TreeNode(ig).setViewHolder(new HeaderHolder(context));
                    parentNode.addChildren(t);

                    createChildWorkAgent(t, context, isAgent);
                }
            }
        }

        //建立未分组联系人节点
        MAgentGroup ig = new MAgentGroup();
        // The header gets its id from a fresh, unsaved MAgentGroup and its name from this label.
        ig.setGroupName("未分组");
        ItemGroup ig2 = new ItemGroup(ig.getAgentGroupId(), ig.getGroupName(), 0, "");
        final TreeNode headNode = new TreeNode(ig2).setViewHolder(new HeaderHolder(context));
        parentNode.addChild(headNode);

        //添加分组联系人节点，头节点是未分组
        if (workerList != null) {
            for (WMAgent item : workerList) {
                if (item.getGroupId() == null) {
                    final TreeNode childNode2 = new TreeNode(item);
                    headNode.addChild(childNode2.setViewHolder(new WMagentHolder(context)));
                } else {
                    // Scans all groups for each member, so n members and m groups cost up to n
                    // times m comparisons; a member whose group id names no cached group lands
                    // under "未分组".
                    boolean isInGroup = false;
                    for (MAgentGroup item2 : workerGroupList) {
                        if (item2.getAgentGroupId() != null && item2.getAgentGroupId().equalsIgnoreCase(item.getGroupId())) {
                            isInGroup = true;
                            break;
                        }
                    }
                    if (!isInGroup) {
                        final TreeNode childNode2 = new TreeNode(item);
                        headNode.addChild(childNode2.setViewHolder(new WMagentHolder(context)));
                    }
                }
            }
        }
        return parentNode;
    }

    /**
     * 生成好友分组树节点
     *
     * @param context
     * @return
     */
    public static TreeNode createFriendNodes(Context context) {
        // Friend groups are flat: each cached group becomes one header under the root, holding the
        // friends whose group id matches it ignoring case. Friend headers pass 1 as the third
        // ItemGroup argument, where worker headers pass 0.
        TreeNode root = TreeNode.root();
        //我的好友
        //创建所有组分组
        if (friendGroupList != null) {
            for (MFriendGroup item : friendGroupList) {
                ItemGroup ig = new ItemGroup(item.getFriendGroupId(), item.getGroupName(), 1, "");

                TreeNode headNode = new TreeNode(ig).setViewHolder(new HeaderHolder(context));
                root.addChildren(headNode);
                if (friendList != null) {
                    for (FMAgent item2 : friendList) {
                        if (item2.getGroupId() != null && item2.getGroupId().equalsIgnoreCase(item.getFriendGroupId())) {
                            final TreeNode childNode2 = new TreeNode(item2);
                            headNode.addChild(childNode2.setViewHolder(new FMagentHolder(context)));
                        }
                    }
                }
            }
        }

        //未命名分组
        MFriendGroup ig = new MFriendGroup();
        ig.setGroupName("未分组");
        ItemGroup ig2 = new ItemGroup(ig.getFriendGroupId(), ig.getGroupName(), 1, "");
        final TreeNode headNode = new TreeNode(ig2).setViewHolder(new HeaderHolder(context));
        // The trailing header collects friends with a null group id or one matching no cached
        // group, so each friend lands either under a matching group or here.
        root.addChild(headNode);
        //添加所有好友成员
        if (friendList != null) {
            for (FMAgent item2 : friendList) {
                if (item2.getGroupId() == null) {
                    final TreeNode childNode2 = new TreeNode(item2);
                    headNode.addChild(childNode2.setViewHolder(new FMagentHolder(context)));
                } else {
                    boolean isInGroup = false;
                    for (MFriendGroup item : friendGroupList) {
                        if (item.getFriendGroupId() != null && item.getFriendGroupId().equalsIgnoreCase(item2.getGroupId())) {
                            isInGroup = true;
                            break;
                        }
                    }
                    if (!isInGroup) {
                        final TreeNode childNode2 = new TreeNode(item2);
                        headNode.addChild(childNode2.setViewHolder(new FMagentHolder(context)));
                    }
                }
            }
        }
        return root;
    }

    /**
     * 递归成员节点关系，公司树
     *
     * @param node
     * @param context
     */
    private static void createChildWorkAgent(TreeNode node, Context context, int isAgent) {
        // Works depth-first: each subgroup whose parentId matches this node's id is attached and
        // filled before this node's own members are added, so subgroups precede members among the
        // children.
        ItemGroup nodeValue = (ItemGroup) node.getValue();
        for (MAgentGroup item : workerGroupList) {
            if (item.getParentId() != null && item.getParentId().equalsIgnoreCase(nodeValue.getGroupId())) {
                ItemGroup ig2 = new ItemGroup(item.getAgentGroupId(), item.getGroupName(), 0, "");
                final TreeNode childNode = new TreeNode(ig2).setViewHolder(new HeaderHolder(context));
                node.addChild(childNode);

                createChildWorkAgent(childNode, context, isAgent);
            }
        }

        //生成成员
        if (workerList != null) {
            for (WMAgent item : workerList) {
                if (item.getGroupId() != null && item.getGroupId().equalsIgnoreCase(nodeValue.getGroupId())) {
                    //显示全部
                    boolean isShow = false;
                    // isAgent 0 shows every member, 1 shows only those whose isAgent is "1", and 2
                    // shows only those with a non-null isAgent other than "1"; any other value
                    // shows none. For example, a member whose isAgent is null appears under 0 but
                    // not under 1 or 2.
                    if (isAgent == 0) {
                        isShow = true;
                    }
                    //显示客服
                    else if (isAgent == 1) {
                        if (item.getIsAgent() != null && item.getIsAgent().equalsIgnoreCase("1")) {
                            isShow = true;
                        }
                    }
                    //显示联系人
                    else if (isAgent == 2) {
                        if (item.getIsAgent() != null && !item.getIsAgent().equalsIgnoreCase("1")) {
                            isShow = true;
                        }
                    }

                    if (isShow) {
                        final TreeNode childNode2 = new TreeNode(item);
                        node.addChildren(childNode2.setViewHolder(new WMagentHolder(context)));
                    }
                }
            }
        }
    }


    /**
     * This query and the four below filter by SysConfig.curAgentId and return null instead of
     * throwing, so callers must substitute an empty list.
     */
    public static List<WMAgent> getWorkerList() {
        try {
            return DataSupport.where("ownerAgentId=?", SysConfig.curAgentId).find(WMAgent.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<FMAgent> getFriendList() {
        try {
            return DataSupport.where("ownerAgentId=?", SysConfig.curAgentId).find(FMAgent.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<MFriendGroup> getFriendGroupList() {
        try {
            return DataSupport.where("ownerAgentId=?", SysConfig.curAgentId).find(MFriendGroup.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<MAgentGroup> getWorkerGroupList() {
        try {
            return DataSupport.where("ownerAgentId=?", SysConfig.curAgentId).find(MAgentGroup.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<MChatGroup> getChatGroupList() {
        try {
            return DataSupport.where("ownerAgentId=?", SysConfig.curAgentId).find(MChatGroup.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveWorkerList(List<WMAgent> list) {
        // Persists the list, then makes that same object the cache, so changes the caller later
        // makes to it show up in workerList; the other save methods follow the same pattern.
        DataSupport.saveAll(list);
        workerList = list;
    }

    public static void saveFriendList(List<FMAgent> list) {
        DataSupport.saveAll(list);
        friendList = list;
    }

    public static void saveFriendGroupList(List<MFriendGroup> list) {
        DataSupport.saveAll(list);
        friendGroupList = list;
    }

    public static void saveWorkerGroupList(List<MAgentGroup> list) {
        DataSupport.saveAll(list);
        workerGroupList = list;
    }

    public static void saveChatGroupList(List<MChatGroup> list) {
        DataSupport.saveAll(list);
        chatGroupList = list;
    }

    /**
     * 查询群会话列表信息
     *
     * @param chatGroupId
     * @return
     */
    public static MChatGroup findMChatGroup(String chatGroupId) {
        //缓存为空时从数据库读取
        if (chatGroupList == null || chatGroupList.size() == 0) {
            // An empty cache triggers a database reload on every call, so when the agent has no
            // chat groups, each lookup queries again. A miss after the reload returns null.
            chatGroupList = getChatGroupList();
            if (chatGroupList == null) {
                chatGroupList = new ArrayList<>();
            }
        }

        //通过缓存获取群信息
        if (chatGroupList != null) {
            for (MChatGroup tmp : chatGroupList) {
                if (tmp.getChatGroupId().equalsIgnoreCase(chatGroupId)) {
                    return tmp;
                }
            }
        }

        return null;
    }


    /**
     * 获取坐席人员或好友信息
     *
     * @param agentId
     * @return
     */
    public static Object findContact(String agentId) {
        // Friends are searched before workers, so an id in both lists resolves to the FMAgent; the
        // result is an FMAgent, a WMAgent or null.
        if (ContactManager.friendList != null) {
            for (FMAgent item : ContactManager.friendList) {
                if (item.getAgentId().equalsIgnoreCase(agentId)) {
                    return item;
                }
            }
        }
        if (ContactManager.workerList != null) {
            for (WMAgent item : ContactManager.workerList) {
                if (item.getAgentId().equalsIgnoreCase(agentId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 生成查找成员信息，用来提交参数
     *
     * @param agentId
     * @return
     */
    public static AcceptUserInfo createAcceptUserInfo(String agentId) {
        Object obj = ContactManager.findContact(agentId);
        AcceptUserInfo acceptUserInfo = new AcceptUserInfo();
        // An id found in neither list is treated as a customer, with search type "1", the host id
        // from the current app site and the publish point from the current agent, so both must be
        // loaded. The name comes from the service's CustomerItem when one exists and stays unset
        // otherwise.
        if (obj == null) {
            acceptUserInfo.setClientId(agentId);
            acceptUserInfo.setHostId(SysConfig.curAppSite.getAppSiteId());
            acceptUserInfo.setPublishPointId(SysConfig.curAgent.getPublishPointId());
            acceptUserInfo.setSearchType("1");

            CustomerItem customerItem = ServiceClient.serviceClient.findCustomerItem(agentId);
            if (customerItem != null) {
                acceptUserInfo.setAcceptorName(customerItem.getCustomer().getCustomerName());
            }
        } else {
            // For a known contact, the host and publish point ids are read from the bean's
            // property map by name, so both bean types must expose hostId and publishPointId as
            // Strings; the search type is "0".
            Map<String, Object> map = BeanUtil.beanToMap(obj);
            acceptUserInfo.setClientId(agentId);
            acceptUserInfo.setHostId((String) map.get("hostId"));
            acceptUserInfo.setPublishPointId((String) map.get("publishPointId"));
            acceptUserInfo.setSearchType("0");

            if (obj instanceof FMAgent) {
                acceptUserInfo.setAcceptorName(((FMAgent) obj).getAgentName());
            } else {
                acceptUserInfo.setAcceptorName(((WMAgent) obj).getAgentName());
            }
        }

        return acceptUserInfo;
    }
}
