/*
 * Runs the foreground service that owns the ImClient connection and passes its events to bound
 * clients. A client binds, gets the IXtIMService stub, registers an IMRemoteCallBack and then
 * calls stub methods, which mostly forward to imClient or CustomerManager. ImClient in turn calls
 * the public callback methods here, and each of them sends the event to every registered callback
 * through broadcast. A partial wake lock is taken while connecting and released when the
 * connection opens or fails, when a message arrives, or when the service is destroyed. Sound and
 * vibration flags set through the binder shape the message alerts that notif builds.
 */
package com.mobile.pro.prokf.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.db.bean.NewMsg;
import com.mobile.pro.prokf.mana.OnlineInfo;
import com.mobile.pro.prokf.utils.Util;
import com.garrotix.biz.service.bean.Customer;

import java.util.Date;
import java.util.List;

/**
 * 消息服务：持有rtmp连接(ImClient)，通过IMRemoteCallBack通知界面
 */
public class XtIMService extends Service {
	/**
	 * Channel id shared by the foreground notification and the message alerts; on Android O and
	 * later, notification() creates the channel before the builder is bound to it.
	 */
	public final static String channelID = "msgservice";
	/**
	 * The two ids keep the foreground notification apart from message alerts. Every message alert
	 * reuses MSG_NOTIFY_ID, so a new alert replaces the previous one instead of stacking.
	 */
	private final static int NOTIFY_ID = 10214;
	private final static int MSG_NOTIFY_ID = 10215;

	/**
	 * Created with the service; onCreate hands it this service so it can call the public callback
	 * methods below.
	 */
	private ImClient imClient = new ImClient();
	/**
	 * RemoteCallbackList drops callbacks whose process has died and requires each beginBroadcast
	 * to be paired with a finishBroadcast, which broadcast provides.
	 */
	private RemoteCallbackList<IMRemoteCallBack> callbacks = new RemoteCallbackList<IMRemoteCallBack>();
	/**
	 * Created lazily in onConnecting and reused afterwards; cpuRelease is the only place it is
	 * released.
	 */
	private PowerManager.WakeLock wakeLock;

	// 消息提醒选项
	private boolean isSound = true;
	/**
	 * Both alert flags start true and live only in this service instance, so a recreated service
	 * alerts with sound and vibration until saveMsgAlertOption is called again.
	 */
	private boolean isShock = true;

	@Override
	public void onCreate() {
		super.onCreate();
		imClient.setXtService(this);
		// Entering the foreground right away is what a startForegroundService start, such as the
		// one in JobSchedulerService, requires of the started service.
		startForeground(NOTIFY_ID, notification(getString(R.string.app_name), "消息服务运行中"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 被唤醒时检测连接
		if (SysConfig.keekConnect) {
			imClient.checkRtmpConnect();
		}
		// START_STICKY asks the system to recreate the service after it is killed. The intent
		// argument is never read, so the null intent that such a restart delivers needs no
		// handling.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The connection is stopped first. Then kill() unregisters every callback so no later
		// broadcast reaches a client, and finally any wake lock still held is released.
		imClient.stop();
		callbacks.kill();
		cpuRelease();
		super.onDestroy();
	}

	/**
	 * Stub methods are called from other processes on binder threads, so they can run at the same
	 * time as ImClient's callbacks into this service.
	 */
	private final IXtIMService.Stub binder = new IXtIMService.Stub() {

		@Override
		public void registerCallback(IMRemoteCallBack callback) {
			// Null callbacks are ignored, and RemoteCallbackList keeps a binder registered only
			// once even if it is registered again.
			if (callback != null) {
				callbacks.register(callback);
			}
		}

		@Override
		public void loadChatNoteMsgs() {
			// 服务进程从保存的配置中读取当前登录信息
			if (SysConfig.curAgent == null) {
				// Saved configuration is read only while no agent is loaded, so an agent that is
				// already loaded is kept.
				SysConfig.readConfig(getApplicationContext());
			}
		}

		@Override
		public void openConnect(String userName) {
			// userName is not used here.
			imClient.startConnect();
		}

		@Override
		public void openConnectForce(String userName) {
			// Stopping first makes the following start open a new connection even when one is
			// already up.
			imClient.stop();
			imClient.startConnect();
		}

		@Override
		public void checkRtmpConnect() {
			imClient.checkRtmpConnect();
		}

		@Override
		public void closeConnect() {
			imClient.stop();
		}

		@Override
		public void stopService(boolean restart) {
			// With restart set, a new startService is issued right after stopSelf; without it the
			// service just stops.
			imClient.stop();
			stopForeground(true);
			stopSelf();
			if (restart) {
				startService(new Intent(getApplicationContext(), XtIMService.class));
			}
		}

		@Override
		public int getConnectStatus() {
			return imClient.getConnectStatus();
		}

		@Override
		public void notifmsg(String msg, String extra) {
			notif(getString(R.string.app_name), msg, extra);
		}

		@Override
		public void resetNotify() {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Only the message alert is removed; the foreground notification under NOTIFY_ID
			// stays.
			manager.cancel(MSG_NOTIFY_ID);
		}

		@Override
		public void addCustomerItem(CustomerItem customerItem) {
			CustomerManager.addCustomerItem(customerItem);
		}

		@Override
		public void delCustomerItem(String customerItemId) {
			CustomerManager.delCustomerItem(customerItemId);
		}

		@Override
		public CustomerItem findCustomerItem(String customerItemId) {
			return CustomerManager.findCustomerItem(customerItemId);
		}

		@Override
		public CustomerItem createCustomerItem(ChatRecord chatRecord, int contactType) {
			// Finds or builds the item keyed by the record's creator id and name; the method below
			// keys on the acceptor fields instead.
			return createCustomer(chatRecord.getCreatorId(), chatRecord.getCreatorName(), contactType);
		}

		@Override
		public CustomerItem createCustomerItemByAgentMsg(ChatRecord chatRecord, int contactType) {
			return createCustomer(chatRecord.getAcceptId(), chatRecord.getAcceptorName(), contactType);
		}

		@Override
		public boolean sendMsg(ChatRecord chatRecord, AcceptUserInfo userInfo) {
			return imClient.sendChatMsg(chatRecord, userInfo);
		}

		@Override
		public boolean sendNotifyMsg(NotifiyMsg msg) {
			return imClient.sendNotifyMsg(msg);
		}

		@Override
		public boolean sendGroupMsg(ChatRecord chatRecord, String groupId, String chatMsg) {
			// The arguments reach ImClient in a different order: message text, then group id, then
			// the record.
			return imClient.sendChatGroupMsg(chatMsg, groupId, chatRecord);
		}

		@Override
		public void sendFriendConnectRequest(AcceptUserInfo userInfo) {
			imClient.sendFriendConnectRequest(userInfo);
		}

		@Override
		public void enterNewChatGroupInfo(String chatGroupId, String chatGroupName) {
			imClient.enterNewChatGroupInfo(chatGroupId, chatGroupName);
		}

		@Override
		public void sendExitChatGroup(String memberId, String chatGroupId, String publishPointId, String memberName, String hostId) {
			imClient.sendExitChatGroup(memberId, chatGroupId, publishPointId, memberName, hostId);
		}

		@Override
		public void sendKickChatGroup(String memberId, String chatGroupId, String memberName) {
			imClient.sendKickChatGroup(memberId, chatGroupId, memberName);
		}

		@Override
		public void sendDelChatGroupMsg(String chatGroupId, String msgId, String hostId) {
			imClient.sendDelChatGroupMsg(chatGroupId, msgId, hostId);
		}

		@Override
		public void setOnlineState(int onlineState) {
			imClient.setOnlineState(onlineState);
		}

		@Override
		public void reloadConfig(String userName) {
			SysConfig.readConfig(getApplicationContext());
		}

		@Override
		public void saveMsgAlertOption(boolean msgSound, boolean vibration, boolean showSiteVisitor,
				boolean siteVisitOnlineAlert, int timeOutAlert, int countOutAlert) {
			// 访客相关选项由ImClient从SysConfig读取
			isSound = msgSound;
			// Only sound and vibration are kept; this method does not read the other four
			// arguments, and the flags take effect at the next notif call.
			isShock = vibration;
		}
	};

	/**
	 * Returns the CustomerManager entry for clientId, or creates and registers a new one, and in
	 * both cases writes the given int through setOnLine. A null clientId returns null and
	 * registers nothing. A new entry gets "未知" as its place, and also as its name when name is
	 * null. It gets the current time as its creation time and, if an agent is loaded, that agent's
	 * id and publish point.
	 */
	private CustomerItem createCustomer(String clientId, String name, int onLine) {
		if (clientId == null) {
			return null;
		}
		CustomerItem item = CustomerManager.findCustomerItem(clientId);
		if (item == null) {
			item = new CustomerItem();
			item.setClientId(clientId);
			item.setPlace("未知");
			Customer customer = new Customer();
			customer.setId(clientId);
			customer.setCustomerName(name == null ? "未知" : name);
			// Area copies the place set just above, so both hold the same placeholder.
			customer.setArea(item.getPlace());
			customer.setCreatTime(new Date());
			if (SysConfig.curAgent != null) {
				customer.setAgentId(SysConfig.curAgent.getAgentId());
				customer.setPublishPointId(SysConfig.curAgent.getPublishPointId());
			}
			item.setCustomer(customer);
			CustomerManager.addCustomerItem(item);
		}
		// The binder passes contactType in this position, so for an item that already exists this
		// flag is the only thing that changes.
		item.setOnLine(onLine);
		return item;
	}

	/**
	 * Builds a basic notification with the app icon, a title and text. On Android O and later it
	 * first creates the channel, and calling this again for a channel that already exists does not
	 * replace it.
	 */
	private Notification notification(String title, String content) {
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelID, "ProKF消息", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(channel);
			builder.setChannelId(channelID);
		}
		builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setContentText(content);
		return builder.build();
	}

	/**
	 * 通知栏提醒
	 */
	public void notif(String title, String content, String extra) {
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The Notification this call builds is thrown away; the call is made only so the
			// channel exists before this builder is bound to it.
			notification(title, content);
			builder.setChannelId(channelID);
		}
		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK is needed to start an activity from a service context; CLEAR_TOP removes any
		// activities above an existing MainActivity in its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		if (extra != null) {
			intent.putExtra("web_url", extra);
		}
		// Request code 0 is reused for every alert, and FLAG_UPDATE_CURRENT replaces the stored
		// extras, so a tap opens with the latest extras, or none when extra was null.
		// FLAG_IMMUTABLE gives the explicit mutability that Android 12 and later require.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setContentText(content)
				.setContentIntent(pendingIntent).setAutoCancel(true);
		// Example: with isSound true and isShock false, defaults is DEFAULT_SOUND alone; with both
		// false it stays 0 and the alert has no sound or vibration.
		int defaults = 0;
		if (isSound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (isShock) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setDefaults(defaults);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(MSG_NOTIFY_ID, builder.build());
	}

	/**
	 * Lets each callback method below be passed as a lambda; it declares RemoteException so
	 * broadcast can catch it for each callback.
	 */
	private interface CallBackAction {
		void call(IMRemoteCallBack callBack) throws RemoteException;
	}

	/**
	 * synchronized stops two threads from overlapping, since RemoteCallbackList refuses a second
	 * beginBroadcast before finishBroadcast. A RemoteException from one callback is logged and the
	 * loop moves on to the rest.
	 */
	private synchronized void broadcast(CallBackAction action) {
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				action.call(callbacks.getBroadcastItem(i));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		callbacks.finishBroadcast();
	}

	public void onConnecting() {
		// The lock is reference counted, and the isHeld check keeps it at one acquire so the
		// single release in cpuRelease is enough. The 60-second timeout frees it if the connection
		// never reports back.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "prokf:imservice");
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire(60 * 1000);
		}
		// The status values are 3 while connecting, 1 when the connection is open, and 0 on close
		// or failure.
		broadcast(cb -> cb.onConnectStatus(3));
	}

	public void onConnectOpenCallBack() {
		cpuRelease();
		broadcast(cb -> cb.onConnectStatus(1));
	}

	public void onConnectCloseCallBack() {
		// Every customer is marked offline before clients are told, so they see the updated state
		// when the status arrives.
		CustomerManager.allCustomerOffline();
		broadcast(cb -> cb.onConnectStatus(0));
	}

	public void onConnectFailedCallBack() {
		cpuRelease();
		CustomerManager.allCustomerOffline();
		broadcast(cb -> cb.onConnectStatus(0));
	}

	/**
	 * 释放连接时持有的cpu
	 */
	public void cpuRelease() {
		// The isHeld check lets this be called when nothing is held, including after the timeout
		// has released the lock, without the exception that releasing an unheld lock raises.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public void checkRtmpConnectCompleted(boolean result) {
		broadcast(cb -> cb.onCheckRtmpConnectCompleted(result));
	}

	public void onMsgSendResultCallBack(String msgType, String msgId, boolean result) {
		broadcast(cb -> cb.onMsgSendResult(msgType, msgId, result));
	}

	public void customerOnlineCallBack(CustomerItem customerItem) {
		broadcast(cb -> cb.customerOnline(customerItem));
	}

	public void clientInitOnlineCallBack(List<OnlineInfo> onlineInfoList) {
		broadcast(cb -> cb.clientInitOnline(onlineInfoList));
	}

	public void clientOnlineCallBack(List<OnlineInfo> onlineInfoList) {
		broadcast(cb -> cb.clientOnline(onlineInfoList));
	}

	public void clientDisconnect(String clientId) {
		broadcast(cb -> cb.clientDisconnect(clientId));
	}

	public void onAcceptScreenMsg(String agentId, String messageId) {
		broadcast(cb -> cb.onAcceptScreenMsg(agentId, messageId));
	}

	public void onCustomerServiceInfoEvent(CustomerItem customerItem) {
		broadcast(cb -> cb.onCustomerServiceInfoEvent(customerItem));
	}

	public void onUserOnlineStateChangeCallBack(String agentId, int onlineState) {
		broadcast(cb -> cb.onUserOnlineStateChange(agentId, onlineState));
	}

	/**
	 * 新消息：通知界面，后台时通知栏提醒
	 */
	public void newMsgCallBack(NewMsg newMsg, String title) {
		cpuRelease();
		broadcast(cb -> cb.newMsg(newMsg));
		// With a null title no alert is shown. Otherwise the alert appears only when
		// Util.isForeground reports the app is not in front, with the app name as its title and
		// this title as its text.
		if (title != null && !Util.isForeground(getApplicationContext(), getPackageName())) {
			notif(getString(R.string.app_name), title, null);
		}
	}

	public void forceExit() {
		broadcast(cb -> cb.forceExit());
	}
}
