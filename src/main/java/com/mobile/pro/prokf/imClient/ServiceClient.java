/*
 * Keeps one app-wide binding to the IM background service, reached through IXtIMService, and
 * forwards chat, contact, group and notification calls to it. The first init creates the instance
 * and starts and binds the service after a two-second delay. Later init calls reopen the
 * connection and check the rtmp link instead. MyServiceConnection stores the binder, registers the
 * callback, opens the connection for SysConfig.curAgent and notifies the main activity. On an
 * unexpected disconnect it schedules a rebind while SysConfig.keekConnect is true. Most forwarding
 * methods do nothing while unbound and call reConnectService when a remote call throws.
 */
package com.mobile.pro.prokf.imClient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.base.Constant;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.db.bean.NewFriendMsg;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.service.IXtIMService;
import com.mobile.pro.prokf.utils.UUIDGenerator;
import com.mobile.pro.prokf.utils.Util;
import com.mobile.pro.prokf.utils.XtLog;
import com.garrotix.biz.service.bean.RedPackage;

import java.util.Date;

public class ServiceClient {
	/**
	 * Null until onServiceConnected and reset on disconnect or before a rebind; most methods check
	 * it before a remote call.
	 */
	private IXtIMService iService = null;
	private static final int MAX_RECONNECT = 5; // 最大重连次数
	private static final int RECONNECT_INTERVAL = 5000; // 重连间隔（毫秒）
	/**
	 * Set when the delayed start is scheduled and cleared in that task's finally, so it blocks a
	 * second start only during the two-second wait, not until onServiceConnected arrives.
	 */
	private boolean isBinding = false; // 防止重复绑定
	private ServiceRemoteCallBack callback = new ServiceRemoteCallBack();
	private ServiceConnection serviceConnection = new MyServiceConnection();
	/**
	 * Counts disconnects since the last successful connect and picks the retry delay.
	 */
	private int reconnectCount = 0;
	// 单例模式确保唯一的服务连接实例
	public static ServiceClient serviceClient;

	/**
	 * 私有构造方法（防止外部实例化）
	 */
	private ServiceClient() {
		// 私有构造方法
	}

	/**
	 * 初始化方法
	 */
	public static synchronized void init() {
		// Only the first call starts the service; repeated calls reuse the existing binding.
		if (serviceClient == null) {
			serviceClient = new ServiceClient();
			serviceClient.startImService();
		} else {
			serviceClient.openConnect();
			serviceClient.checkRtmpConnect();
		}
	}

	/**
	 * Unbinds first so that a stale binding is replaced. This is skipped while a start is pending,
	 * and unbind errors are ignored because the connection may already be gone. With iService null
	 * it only calls startImService.
	 */
	private void reConnectService() {
		if (iService != null && !isBinding) {
			try {
				XtApplication.getInstance().unbindService(serviceConnection);
			} catch (Exception e) {
				// ignore
			}
			iService = null;
		}
		startImService();
	}

	/**
	 * 启动消息服务
	 */
	private void startImService() {
		// Prevents a second bind while one binding exists or a start is queued.
		if (iService != null || isBinding) {
			return;
		}
		isBinding = true;
		// 延迟执行
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			try {
				Intent intent = new Intent();
				// Setting the package makes the intent target this app's own service; newer
				// Android versions reject purely implicit service intents.
				intent.setAction("com.mobile.pro.prokf.service.XtIMService");
				intent.setPackage(XtApplication.getInstance().getPackageName());

				// From Android 8.0 a background app cannot use startService, and a service started
				// this way must call startForeground shortly after.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// 针对 Android 8.0+ 使用 startForegroundService
					XtApplication.getInstance().startForegroundService(intent);
				} else {
					XtApplication.getInstance().startService(intent);
				}
				boolean bindSuccess = XtApplication.getInstance().bindService(intent,
						serviceConnection, Context.BIND_AUTO_CREATE);
				// A failed bind is only logged; nothing retries here.
				if (!bindSuccess) {
					Log.e("IMService", "绑定服务失败！");
				}
			} catch (Exception e) {
				Log.e("IMService", "启动服务失败: ", e);
			} finally {
				// Cleared whether the start succeeded or threw, so a later call can try again.
				isBinding = false;
			}
		}, 2000);
	}

	/**
	 * 服务连接生命周期管理
	 */
	private class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 服务崩溃时的自动重连机制
			iService = null;
			// 如果不保持连接，则不重连
			if (!SysConfig.keekConnect) {
				// After stopService or closeConnection has cleared the flag, a lost service stays
				// unbound.
				return;
			}
			reconnectCount++;
			// Example: the first five disconnects without a successful connect in between wait
			// 5000 ms each, and the sixth and later wait 30000 ms.
			long delay = reconnectCount > MAX_RECONNECT ? 30000 : RECONNECT_INTERVAL;
			// 延迟重连
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					reConnectService();
				}
			}, delay);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iService = IXtIMService.Stub.asInterface(service);
			reconnectCount = 0; // 重置重连计数器
			try {
				// 初始化服务
				iService.registerCallback(callback);
				iService.loadChatNoteMsgs();
				// Storing the flag makes later disconnects trigger a rebind.
				SysConfig.keekConnect = true;
				SysConfig.saveKeepConnect(XtApplication.getInstance());
				// The force flag applies to one connect and is cleared below. If curAgent is null,
				// no connection is opened, but the ready message is still sent.
				if (SysConfig.isOpenConnectForce && SysConfig.curAgent != null) {
					iService.openConnectForce(SysConfig.curAgent.getUserName());
				} else if (SysConfig.curAgent != null) {
					iService.openConnect(SysConfig.curAgent.getUserName());
				}
				SysConfig.isOpenConnectForce = false;
				// 通知UI服务已就绪
				Message msg = Message.obtain();
				msg.what = Constant.REMOTESERVICE_CONNECT_COMPLETE;
				XtApplication.sendMainActivityMessage(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开消息连接
	 */
	public void openConnect() {
		// When bound, the connection is opened at once; otherwise onServiceConnected opens it
		// after the rebind.
		if (iService != null) {
			try {
				iService.loadChatNoteMsgs();
				SysConfig.keekConnect = true;
				SysConfig.isOpenConnectForce = false;
				// 持久化保存状态
				SysConfig.saveKeepConnect(XtApplication.getInstance());
				iService.openConnect(SysConfig.curAgent.getUserName());
			} catch (RemoteException e) {
				reConnectService();
			}
		} else {
			// A start already queued will open the connection when it binds, so nothing more is
			// needed.
			if (!isBinding) {
				reConnectService();
			}
		}
	}

	/**
	 * rtmp连接
	 */
	public boolean checkRtmpConnect() {
		// Returns false only when a remote call throws, after showing and logging the error; it
		// also returns true when the client is unbound.
		if (iService != null) {
			try {
				iService.loadChatNoteMsgs();
				iService.checkRtmpConnect();
			} catch (RemoteException e) {
				Toast.makeText(XtApplication.getInstance().getApplicationContext(),
						e.getMessage(), Toast.LENGTH_SHORT).show();
				XtLog.log2(e.getMessage());
				reConnectService();
				return false;
			}
		} else {
			if (!isBinding) {
				reConnectService();
			}
		}
		return true;
	}

	/**
	 * 通知msg
	 */
	public void notifmsg(String msg, String extra) {
		try {
		if (iService != null) {
			iService.notifmsg(msg,extra);
		}
		} catch (Exception e) {
			reConnectService();
		}
	}

	/**
	 * 添加顾客项
	 *
	 */
	public void addCustomerItem(CustomerItem customerItem) {
		try {
			if (iService != null) {
				iService.addCustomerItem(customerItem);
			}
		} catch (Exception e) {
			reConnectService();
		}
	}
	/**
	 * 删除顾客项
	 *
	 */
	public void delCustomerItem(String customerItem) {
		try {
			if (iService != null) {
				iService.delCustomerItem(customerItem);
			}
		} catch (Exception e) {
			reConnectService();
		}
	}

	/**
	 * 创建顾客项
	 *
	 */
	public CustomerItem createCustomerItem(ChatRecord chatRecord, int contactType) {
		// Returns null when unbound or when the remote call fails.
		try {
			if (iService != null) {
				return iService.createCustomerItem(chatRecord, contactType);
			}
		} catch (Exception e) {
			reConnectService();
		}
		return null;
	}
	/**
	 * 创建顾客项
	 *
	 */
	public CustomerItem createCustomerItemByAgentMsg(ChatRecord chatRecord, int contactType) {
		try {
			if (iService != null) {
				return iService.createCustomerItemByAgentMsg(chatRecord, contactType);
			}
		} catch (Exception e) {
			reConnectService();
		}
		return null;
	}

	/**
	 * 停止服务
	 */
	public void stopService() {
		// The flag is cleared in memory only, unlike closeConnection, which also saves it.
		SysConfig.keekConnect = false;
		if (iService == null) {
			return;
		}
		try {
			iService.closeConnect();
			iService.stopService(false);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * 判断服务是否运行
	 *
	 */
	public boolean isService() {
		// Reports only whether a binder is held; isConnect queries the actual connection status.
		return iService != null;
	}

	/**
	 * 关闭连接
	 *
	 */
	public void closeConnection() throws RemoteException {
		SysConfig.keekConnect = false;
		// 持久化保存状态
		SysConfig.saveKeepConnect(XtApplication.getInstance());
		try {
			if (iService != null) {
				iService.closeConnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 临时关闭连接
	 *
	 */
	public void closeTempConnect() {
		// Leaves keekConnect set, so an unexpected service disconnect afterwards still triggers a
		// rebind.
		try {
			if (iService != null) {
				iService.closeConnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询是否连接成功
	 *
	 * @return
	 */
	public boolean isConnect() {
		boolean ret = false;
		try {
			// Only status 1 counts as connected; an unbound client is not connected. Only a
			// RemoteException leads to a rebind.
			if (iService != null && iService.getConnectStatus() == 1) {
				ret = true;
			}
		} catch (RemoteException e) {
			reConnectService();
		}
		return ret;
	}

	/**
	 * 发送消息
	 */
	public void sendChatMsg(ChatRecord chatRecord, String touserName) {
		sendChatMsg(chatRecord, ContactManager.createAcceptUserInfo(touserName));
	}

	/**
	 * 发送消息
	 */
	public void sendChatMsg(ChatRecord chatRecord, AcceptUserInfo contactItem) {
		// Messages from here are always marked as sent by the agent (sender type 0). The accepter
		// type follows the search type: "0" gives 0 and any other value gives 1.
		chatRecord.setSenderType(0);
		if (contactItem.getSearchType().equalsIgnoreCase("0")) {
			chatRecord.setAccepterType(0);
		} else {
			chatRecord.setAccepterType(1);
		}
		chatRecord.setSenderHostId(SysConfig.curAgent.getHostId());
		try {
			iService.sendMsg(chatRecord, contactItem);
		} catch (Exception e) {
			reConnectService();
		}
	}
	/**
	 * 发送通知消息
	 */
	public boolean sendNotifyMsg(NotifiyMsg msg) {
		// Returns true even when unbound; false means only that the remote call threw.
		try {
			if (iService != null) {
				iService.sendNotifyMsg(msg);
			}
			return true;
		} catch (Exception e) {
			reConnectService();
			return false;
		}
	}

	/**
	 * 发送红包通知消息
	 */
	public void sendRedPackageNotifyMsg(RedPackage redPackage) {
		NotifiyMsg notifiyMsg = new NotifiyMsg();
		notifiyMsg.setMsgId(new UUIDGenerator().generate());
		notifiyMsg.setMsg(Util.getGson().toJson(redPackage));
		notifiyMsg.setCreateTime(new Date());
		// The red package object is sent as Gson JSON with note type 7 to the agent named in it.
		notifiyMsg.setNoteMsgType(7);
		notifiyMsg.setIsSaveNote("1");
		notifiyMsg.setMsgType("redpackage_msg");

		AcceptUserInfo acceptUserInfo = new AcceptUserInfo();
		acceptUserInfo.setClientId(redPackage.getAcceptRedPackageAgentId());
		acceptUserInfo.setHostId(redPackage.getAcceptRedPackageAgentHostId());
		acceptUserInfo.setPublishPointId(redPackage.getAcceptRedPackageAgentPublishPointId());
		acceptUserInfo.setAcceptorName(redPackage.getAcceptRedPackageAgentName());
		notifiyMsg.setAcceptUserInfo(acceptUserInfo);

		sendNotifyMsg(notifiyMsg);
	}

	/**
	 * 进入新的聊天群组
	 *
	 * @param chatGroupId
	 * @param chatGroupName
	 */
	public void enterNewChatGroupInfo(String chatGroupId, String chatGroupName) {
		try {
			if (iService != null) {
				iService.enterNewChatGroupInfo(chatGroupId, chatGroupName);
			}
		} catch (Exception e) {
			reConnectService();
		}
	}

	/**
	 * 退出聊天群组
	 *
	 */
	public void sendExitChatGroup(String memberId, String chatGroupId, String publishPointId, String memberName, String hostId) {
		try {
			if (iService != null) {
				iService.sendExitChatGroup(memberId, chatGroupId, publishPointId, memberName, hostId);
			}
		} catch (RemoteException e) {
			reConnectService();
		}
	}

	/**
	 * 群员踢出群聊
	 *
	 */
	public void sendKickChatGroup(String memberId, String chatGroupId, String memberName) {
		try {
			if (iService != null) {
				iService.sendKickChatGroup(memberId, chatGroupId, memberName);
			}
		} catch (RemoteException e) {
			reConnectService();
		}
	}

	/**
	 * 发送删除群聊消息
	 *
	 */
	public void sendDelChatGroupMsg(String chatGroupId, String msgId, String hostId) {
		try {
			if (iService != null) {
				iService.sendDelChatGroupMsg(chatGroupId, msgId, hostId);
			}
		} catch (RemoteException e) {
			reConnectService();
		}
	}
	/**
	 * 发送群聊消息
	 *
	 */
	public void sendChatGroupMsg(String chatMsg, String groupId, ChatRecord chatRecord) throws RemoteException {
		try {
			if (iService != null) {
				iService.sendGroupMsg(chatRecord, groupId, chatMsg);
			}
		} catch (Exception e) {
			reConnectService();
		}
	}


	/**
	 * 重置消息通知
	 */
	public void resetNotify() {
		try {
			if (iService != null) {
				iService.resetNotify();
			}
		} catch (RemoteException e) {
			reConnectService();
		}
	}

	/**
	 * 发送查询用户请求
	 *
	 */
	public void sendFriendConnectRequest(String loginUserName) {
		try {
			if(iService!=null){
				iService.sendFriendConnectRequest(ContactManager.createAcceptUserInfo(loginUserName));
			}
		} catch (Exception e) {
			reConnectService();
		}
	}


	/**
	 * 发送添加好友消息
	 */
	public boolean sendAddFriendMsg(String loginUserName, int adduserOpereateType, String reason, String hostId, String publishPointId) {
		// Builds the friend request from the current agent and app site, serializes it with Gson,
		// and sends it as note type 1 with isSyn 1 through the singleton instance.
		NewFriendMsg newFriendMsg = new NewFriendMsg();
		newFriendMsg.setType(adduserOpereateType);
		newFriendMsg.setSenderServerAddress(SysConfig.curAppSite.getDomainAddress());
		newFriendMsg.setAccepterId(loginUserName);
		newFriendMsg.setAccepterTime(new Date());
		newFriendMsg.setIsRead(0);
		newFriendMsg.setRequestMsg(reason);
		newFriendMsg.setSenderId(SysConfig.curAgent.getAgentId());
		newFriendMsg.setSenderUserName(SysConfig.curAgent.getUserName());
		newFriendMsg.setSenderName(SysConfig.curAgent.getAgentName());
		newFriendMsg.setSenderHostId(SysConfig.curAppSite.getAppSiteId());
		newFriendMsg.setSenderPubishPontId(SysConfig.curAgent.getPublishPointId());
		newFriendMsg.setHeadImg(SysConfig.curAgent.getHeadImg());
		newFriendMsg.setHeadIcon(SysConfig.curAgent.getHeadIcon());
		newFriendMsg.setIsAgent(SysConfig.curAgent.getIsAgent());
		newFriendMsg.setSignature(SysConfig.curAgent.getSignature());

		NotifiyMsg notifiyMsg = new NotifiyMsg();
		notifiyMsg.setMsgId(new UUIDGenerator().generate());
		notifiyMsg.setMsg(Util.getGson().toJson(newFriendMsg));
		notifiyMsg.setCreateTime(new Date());
		notifiyMsg.setNoteMsgType(1);
		notifiyMsg.setIsSaveNote("1");
		notifiyMsg.setIsSyn(1);
		notifiyMsg.setMsgType("addfriendmsg");

		AcceptUserInfo acceptUserInfo = new AcceptUserInfo();
		acceptUserInfo.setClientId(loginUserName);
		acceptUserInfo.setHostId(hostId);
		acceptUserInfo.setPublishPointId(publishPointId);
		// Search type "0" matches the value sendChatMsg maps to accepter type 0.
		acceptUserInfo.setSearchType("0");
		notifiyMsg.setAcceptUserInfo(acceptUserInfo);

		return serviceClient.sendNotifyMsg(notifiyMsg);
	}

	/**
	 * 设置在线状态
	 *
	 * @param onlineState
	 * @throws RemoteException
	 */
	public void setOnlineState(int onlineState) throws RemoteException {
		try {
			if (iService != null) {
				iService.setOnlineState(onlineState);
			}
		} catch (Exception e) {
			reConnectService();
		}
	}

	public void reloadConfig() throws RemoteException {
		try {
			if (iService != null) {
				iService.reloadConfig(SysConfig.curAgent.getUserName());
			}
		} catch (Exception e) {
			reConnectService();
		}
	}

	public void saveMsgAlertOption(boolean isNotify, boolean isSound, boolean isFlash, boolean isShock,
								   int disturbBeginTime, int disturbEndTime) throws RemoteException {
		try {
			if (iService != null) {
				iService.saveMsgAlertOption(isNotify, isSound, isFlash, isShock, disturbBeginTime, disturbEndTime);
			}
		} catch (Exception e) {
			reConnectService();
		}
	}
	/**
	 * 查找顾客项
	 *
	 */
	public  CustomerItem findCustomerItem(String customerItemId) {
		// Returns null when unbound, when no item is found, or after a RemoteException.
		try {
			if (iService != null) {
				return iService.findCustomerItem(customerItemId);
			}
		} catch (RemoteException e) {
			reConnectService();
		}
		return null;
	}
}
