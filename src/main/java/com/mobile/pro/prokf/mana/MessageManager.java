/*
 * Holds the in-memory list of chat conversations (ChatClient) for the current user and mirrors it
 * to a per-user JSON file. getClientList and reloadClientList load the list from that file, and
 * the add, remove and reorder methods edit the shared list. Methods without the NoSave suffix then
 * call saveClientList, which writes on a new thread, with saveLock making the writes run one at a
 * time. Dropping a customer conversation also tells ServiceClient to delete that customer. Loading
 * rebuilds each entry's typed message item and reloads its recent chat records from MessageDB.
 */
package com.mobile.pro.prokf.mana;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.CmsMsg;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.bean.LinkMsg;
import com.mobile.pro.prokf.bean.WorkSheetMsg;
import com.mobile.pro.prokf.db.MessageDB;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.db.bean.MPublishMsg;
import com.mobile.pro.prokf.db.bean.NewFriendMsg;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.utils.FileUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.Util;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.RedPackage;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageManager {

    /**
     * Guards the background file writes so that two saves never write the file at the same time.
     */
    private static final Object saveLock = new Object();

    /**
     * Shared by all the static methods and kept as a synchronized list, so single operations and
     * the locked serialization in saveJsonToFile work on a consistent list.
     */
    private static List<ChatClient> clientList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Rereads the file whenever the list is empty, not only on first use. It falls back to a new
     * empty synchronized list when nothing can be read, so callers never get null.
     */
    public static List<ChatClient> getClientList() {
        if (clientList == null || clientList.size() == 0) {
            clientList = readJSONClientList();
        }
        if (clientList == null) {
            clientList = Collections.synchronizedList(new ArrayList<>());
        }
        return clientList;
    }

    /**
     * Marks every customer conversation offline in memory only; nothing is saved.
     */
    public static void allCustomerOffline() {

        if (clientList != null) {
            for (ChatClient client : clientList) {
                if (client.getMessageItem() != null && client.getMessageItem() instanceof CustomerItem) {
                    ((CustomerItem) client.getMessageItem()).setOnLine(0);
                }
            }
        }
    }

    /**
     * Counts unread items as the size of each conversation's new-record list, plus one for each
     * link message whose isRead is 0. An exception stops the loop and returns the count reached so
     * far; for example, 3 from a first client before a second client throws.
     */
    public static int getNewMsgCount() {
        int count = 0;
        try {
            if (clientList != null) {
                for (ChatClient client : clientList) {
                    count += client.getChatNewRecord().size();
                    if (client.getMessageItemType().equalsIgnoreCase("linkmsg") && ((LinkMsg) client.getMessageItem()).getIsRead() == 0) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
        }
        return count;
    }


    public static void saveClientList() {
        // Each call starts its own thread, which waits on saveLock. The writes therefore happen
        // one after another, and each one serializes the list as it stands when its thread gets
        // the lock.
        new Thread() {
            @Override
            public void run() {
                synchronized (saveLock) {
                    saveJsonToFile();
                }
            }
        }.start();
    }

    private static void saveJsonToFile() {
        // Copying the field to a local keeps this write on one list, even if reloadClientList
        // swaps the field in the meantime.
        List<ChatClient> list = clientList;
        if (list == null || SysConfig.curAgent == null) {
            return;
        }
        File file = new File(XtApplication.getInstance().getFilesDir() + File.separator + SysConfig.curAgent.getUserName() + "_" + "clientList" + ".data");

        FileOutputStream bos = null;
        OutputStreamWriter writer = null;

        try {
            String jsonStr;
            // Serialization iterates the list, so holding the list's own lock keeps other threads'
            // synchronized-list edits out until the JSON string is built.
            synchronized (list) {
                jsonStr = new Gson().toJson(list);
            }
            bos = new FileOutputStream(file, false);
            writer = new OutputStreamWriter(bos, "utf-8");
            writer.write(jsonStr);
            writer.close();
            bos.close();
        } catch (Exception e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Moves a conversation behind the online entries and the entries with unread messages. Trace:
     * given [A online, B offline with 2 new, C offline with none], moving X passes A (count 1) and
     * B (count 2), then inserts at 2, giving [A, B, X, C]. If no entry qualifies, X goes to the
     * end. A client that is not in the list is ignored.
     */
    public static synchronized void changeChatClientIndex(ChatClient client) {
        if (client == null || !clientList.contains(client)) {
            return;
        }
        clientList.remove(client);

        // place the client before the first offline entry without new messages
        boolean isAdded = false;
        int count = 0;
        // Every path through the loop body either increments count or inserts, so count always
        // equals the index of the entry being examined, which is the insert position.
        for (ChatClient chatClient : clientList) {
            // An entry whose item is none of these three types falls through and is treated as
            // offline.
            if (chatClient.getMessageItem() instanceof WMAgent) {
                if ("1".equalsIgnoreCase(((WMAgent) chatClient.getMessageItem()).getOnLine())) {
                    count++;
                    continue;
                }
            } else if (chatClient.getMessageItem() instanceof FMAgent) {
                if ("1".equalsIgnoreCase(((FMAgent) chatClient.getMessageItem()).getOnLine())) {
                    count++;
                    continue;
                }
            } else if (chatClient.getMessageItem() instanceof CustomerItem) {
                if (((CustomerItem) chatClient.getMessageItem()).getOnLine() == 1) {
                    count++;
                    continue;
                }
            }

            if (chatClient != client && chatClient.getChatNewRecord().size() == 0) {
                // Changing the list in mid-iteration only works because the loop breaks right
                // after.
                clientList.add(count, client);
                isAdded = true;
                break;
            }
            count++;
        }
        if (!isAdded) {
            clientList.add(client);
        }

        saveClientList();
    }

    /**
     * Does the same move to the front as goTop, but without writing the file.
     */
    public static void goTopNoSave(ChatClient client) {
        clientList.remove(client);
        clientList.add(0, client);
    }

    public static void goTop(ChatClient client) {
        clientList.remove(client);
        clientList.add(0, client);
        saveClientList();
    }

    /**
     * Adds at the front and caps the list at 200. The 201st entry, the oldest at the end, is
     * dropped, and if it was a customer conversation ServiceClient is told to delete that
     * customer. Duplicates are not checked, and nothing is saved.
     */
    public static synchronized void addChatClientNoSave(ChatClient client) {
        if (client == null) {
            return;
        }
        clientList.add(0, client);
        if (clientList.size() > 200) {
            ChatClient removeClient = clientList.get(clientList.size() - 1);
            clientList.remove(removeClient);
            if (removeClient.getMessageItem() != null && removeClient.getMessageItem() instanceof CustomerItem) {
                ServiceClient.serviceClient.delCustomerItem(((CustomerItem) removeClient.getMessageItem()).getClientId());
            }
        }
    }

    /**
     * Same as addChatClientNoSave, followed by a background save.
     */
    public static synchronized void addChatClient(ChatClient client) {
        if (client == null) {
            return;
        }
        clientList.add(0, client);
        if (clientList.size() > 200) {
            ChatClient removeClient = clientList.get(clientList.size() - 1);
            clientList.remove(removeClient);
            if (removeClient.getMessageItem() != null && removeClient.getMessageItem() instanceof CustomerItem) {
                ServiceClient.serviceClient.delCustomerItem(((CustomerItem) removeClient.getMessageItem()).getClientId());
            }
        }
        saveClientList();

    }

    /**
     * Removes the conversation and, for a customer, deletes it from ServiceClient too, without
     * saving. The argument must not be null.
     */
    public static void removeChatClientNoSave(ChatClient chatClient) {
        clientList.remove(chatClient);
        if (chatClient.getMessageItem() != null && chatClient.getMessageItem() instanceof CustomerItem) {
            ServiceClient.serviceClient.delCustomerItem(((CustomerItem) chatClient.getMessageItem()).getClientId());
        }
    }

    /**
     * Same as removeChatClientNoSave, followed by a background save.
     */
    public static void removeChatClient(ChatClient chatClient) {
        clientList.remove(chatClient);
        if (chatClient.getMessageItem() != null && chatClient.getMessageItem() instanceof CustomerItem) {
            ServiceClient.serviceClient.delCustomerItem(((CustomerItem) chatClient.getMessageItem()).getClientId());
        }
        saveClientList();
    }

    /**
     * Replaces the shared list from the file every time, discarding unsaved in-memory changes, and
     * never returns null.
     */
    public static List<ChatClient> reloadClientList() {
        clientList = readJSONClientList();
        if (clientList == null) {
            clientList = Collections.synchronizedList(new ArrayList<>());
        }
        return clientList;
    }


    /**
     * 读取存在本地的列表
     */
    private static List<ChatClient> readJSONClientList() {
        // Without a current agent there is no file name, so null is returned and callers fall back
        // to an empty list.
        if (SysConfig.curAgent == null) {
            return null;
        }

        try {
            File file = new File(XtApplication.getInstance().getFilesDir() + File.separator + SysConfig.curAgent.getUserName() + "_" + "clientList" + ".data");
            if (!file.exists()) {
                return null;
            }
            String json = FileUtil.getFileAsString(XtApplication.getInstance().getFilesDir() + File.separator + SysConfig.curAgent.getUserName() + "_" + "clientList" + ".data");

            // Each branch below round-trips the first-pass messageItem through JSON into the class
            // named by messageItemType, matched ignoring case. A type that matches no branch keeps
            // the first-pass value.
            List<ChatClient> clientList = Util.getGson().fromJson(json, new TypeToken<List<ChatClient>>() {
            }.getType());
            if (clientList != null) {
                for (ChatClient client : clientList) {
                    if (client.getMessageItemType().equalsIgnoreCase("agent")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        WMAgent agent = Util.getGson().fromJson(tmJson, WMAgent.class);
                        client.setMessageItem(agent);
                    } else if (client.getMessageItemType().equalsIgnoreCase("friend")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        FMAgent fragent = Util.getGson().fromJson(tmJson, FMAgent.class);
                        client.setMessageItem(fragent);
                    } else if (client.getMessageItemType().equalsIgnoreCase("interim")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        Agent agent = Util.getGson().fromJson(tmJson, Agent.class);
                        client.setMessageItem(agent);
                    } else if (client.getMessageItemType().equalsIgnoreCase("chatGroup")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        MChatGroup chatGroup = Util.getGson().fromJson(tmJson, MChatGroup.class);
                        client.setMessageItem(chatGroup);
                    } else if (client.getMessageItemType().equalsIgnoreCase("cmsmsg")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        CmsMsg cmsMsg = Util.getGson().fromJson(tmJson, CmsMsg.class);
                        client.setMessageItem(cmsMsg);
                    } else if (client.getMessageItemType().equalsIgnoreCase("customer")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        CustomerItem agent = Util.getGson().fromJson(tmJson, CustomerItem.class);
                        // Saved customers always start offline, and isConnect defaults to "1" when
                        // it was empty.
                        agent.setOnLine(0);
                        if (TextUtils.isEmpty(agent.getIsConnect())) {
                            agent.setIsConnect("1");
                        }
                        client.setMessageItem(agent);
                    } else if (client.getMessageItemType().equalsIgnoreCase("publishMsg")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        MPublishMsg publishMsg = Util.getGson().fromJson(tmJson, MPublishMsg.class);
                        client.setMessageItem(publishMsg);
                    } else if (client.getMessageItemType().equalsIgnoreCase("newFriendmsg")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        NewFriendMsg newFriendMsg = Util.getGson().fromJson(tmJson, NewFriendMsg.class);
                        client.setMessageItem(newFriendMsg);
                    } else if (client.getMessageItemType().equalsIgnoreCase("chatgroup_notity_msg")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        ChatGroupMsg groupMsg = Util.getGson().fromJson(tmJson, ChatGroupMsg.class);
                        client.setMessageItem(groupMsg);
                    } else if (client.getMessageItemType().equalsIgnoreCase("redPackage_notity_msg")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        RedPackage groupMsg = Util.getGson().fromJson(tmJson, RedPackage.class);
                        client.setMessageItem(groupMsg);
                    } else if (client.getMessageItemType().equalsIgnoreCase("workSheetMsg")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        WorkSheetMsg workSheetMsg = Util.getGson().fromJson(tmJson, WorkSheetMsg.class);
                        client.setMessageItem(workSheetMsg);
                    }else if (client.getMessageItemType().equalsIgnoreCase("linkmsg")) {
                        String tmJson = Util.getGson().toJson(client.getMessageItem());
                        LinkMsg linkmsg = Util.getGson().fromJson(tmJson, LinkMsg.class);
                        client.setMessageItem(linkmsg);
                    }

                    // Only conversation types that carry chat records get their latest 20 records
                    // reloaded from MessageDB as old records. Other types keep the old records
                    // that were read from JSON.
                    if (client.getMessageItemType().equalsIgnoreCase("agent") ||
                            client.getMessageItemType().equalsIgnoreCase("interim") ||
                            client.getMessageItemType().equalsIgnoreCase("friend") ||
                            client.getMessageItemType().equalsIgnoreCase("chatGroup") ||
                            client.getMessageItemType().equalsIgnoreCase("customer")) {
                        try {
                            List<ChatRecord> records = MessageDB.newInstance().getChatRecordPage(
                                    client.getClientId(), 0, 20);
                            if (records == null) {
                                records = new ArrayList<>();
                            }
                            client.setChatOldRecord(records);

                            // Any old record whose id matches a new record is dropped from the old
                            // list, so one message never shows in both lists. Records with null
                            // ids are never matched.
                            if (client.getChatNewRecord() != null && client.getChatNewRecord().size() > 0) {
                                for (ChatRecord newRecord : client.getChatNewRecord()) {

                                    for (ChatRecord oldRecord : client.getChatOldRecord()) {
                                        if (oldRecord.getId() != null && newRecord.getId() != null) {
                                            if (oldRecord.getId().equals(newRecord.getId())) {
                                                // Breaking right after the removal stops the inner
                                                // for-each before it continues over the changed
                                                // list.
                                                client.getChatOldRecord().remove(oldRecord);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            }

            // Wrapped like the field's initial list, so saveJsonToFile can lock it against edits.
            return clientList == null ? null : Collections.synchronizedList(clientList);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Moves a conversation's new records to the front of its old records, clears the new list and
     * saves. Reversing first and then inserting each record at index 0 keeps their original order:
     * new [n1, n2, n3] is walked as n3, n2, n1 and ends as old [n1, n2, n3, ...]. Records whose id
     * is already in the old list are skipped.
     */
    public static void removeToOldRecords(String clientId) {
        ChatClient client = getChatClient(clientId);
        if (client == null || client.getChatNewRecord() == null) {
            return;
        }
        Collections.reverse(client.getChatNewRecord());
        for (ChatRecord newRecord : client.getChatNewRecord()) {
            boolean hasExist = false;
            for (ChatRecord oldRecord : client.getChatOldRecord()) {
                if (oldRecord.getId() != null && newRecord.getId() != null) {
                    if (oldRecord.getId().equals(newRecord.getId())) {
                        hasExist = true;
                        break;
                    }
                }
            }
            if (!hasExist) {
                client.getChatOldRecord().add(0, newRecord);
            }
        }
        client.getChatNewRecord().clear();
        saveClientList();
    }

    /**
     * Searches by client id ignoring case and returns the first match, or null.
     */
    public static ChatClient getChatClient(String clientId) {
        for (ChatClient temp : clientList) {
            if (temp.getClientId().equalsIgnoreCase(clientId)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Trims the old records to the first 100 by dropping from the end; the change is not saved
     * here.
     */
    public static void clearChatRecord(String clientId) {
        ChatClient chatClient = getChatClient(clientId);
        if (chatClient == null) {
            return;
        }
        while (chatClient.getChatOldRecord().size() > 100) {
            chatClient.getChatOldRecord().remove(chatClient.getChatOldRecord().size() - 1);
        }
    }

    /**
     * Sends the image bytes and path to the user server's chatImageManager.saveImage; the reply
     * arrives through responder.
     */
    public static void uploadChatImage(byte[] fileData, String filePath,
                                       ICallRemoteJavaResponder responder) {
        JavaRemoteUtils.getUserServer().callRemoteMethod("chatImageManager",
                "saveImage", responder, fileData, filePath);
    }

    /**
     * Asks the same service for a file's data by path, with the reply arriving through responder.
     */
    public static void getFileData(String filePath, ICallRemoteJavaResponder responder) {
        JavaRemoteUtils.getUserServer().callRemoteMethod("chatImageManager",
                "getFileData", responder, filePath);
    }

}
