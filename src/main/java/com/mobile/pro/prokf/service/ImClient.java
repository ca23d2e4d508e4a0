/*
 * Keeps one RTMP connection to the chat server for the signed-in agent and turns the calls the
 * server makes on it into saved records, customer and online-user state, and callbacks on the
 * XtIMService. startConnect queues initConnection on a single-thread executor. initConnection
 * builds an rtmp or rtmpt URL from SysConfig.rtmpHost, replaces any older connection and sets
 * connectStatus to 3. The listener sets the status to 1 on success, and stop sets it back to 0 and
 * closes the old connection on a second executor. This instance is passed as the connection's
 * client object, so public methods such as msgAccept, clientOnLine and connectRequest are the
 * targets the server calls. Outgoing messages go to a remote Java service, and each call is also
 * kept in sendManager so sendFailedMsgs can replay it after a reconnect until its MsgResponder
 * removes it.
 */
package com.mobile.pro.prokf.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.ClientType;
import com.mobile.pro.prokf.bean.CmsMsg;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.bean.LinkMsg;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.bean.TextBean;
import com.mobile.pro.prokf.bean.WorkSheetMsg;
import com.mobile.pro.prokf.db.MessageDB;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.db.bean.MPublishMsg;
import com.mobile.pro.prokf.db.bean.NewFriendMsg;
import com.mobile.pro.prokf.db.bean.NewMsg;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.ExceptionManager;
import com.mobile.pro.prokf.mana.OnlineInfo;
import com.mobile.pro.prokf.utils.AcceptUserInfoUtil;
import com.mobile.pro.prokf.utils.BeanUtil;
import com.mobile.pro.prokf.utils.CoderUtils;
import com.mobile.pro.prokf.utils.HtmlUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.LogUtil;
import com.mobile.pro.prokf.utils.StringUtil;
import com.mobile.pro.prokf.utils.UUIDGenerator;
import com.mobile.pro.prokf.utils.Util;
import com.mobile.pro.prokf.utils.XtLog;
import com.quanoria.uv.Responder;
import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.client.INetConnection;
import com.quanoria.uv.client.NetConnection;
import com.garrotix.biz.service.bean.Customer;
import com.garrotix.biz.service.bean.RedPackage;
import com.garrotix.biz.service.bean.RtmpHost;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance owns the live connection, its status code and the queue of pending sends. Every
 * connection callback first checks that it comes from the connection held in the field, so events
 * from a replaced connection change nothing.
 */
public class ImClient implements IImClient {
	/**
	 * Null from stop until the next initConnection creates a new connection. The listener compares
	 * the reporting connection with this field, so it must be swapped before the old connection is
	 * closed.
	 */
	public INetConnection connection;
	/**
	 * Shared responder for getOnlineList; its result starts the chain that fetches the friend
	 * list, then group info, then a connection test.
	 */
	private GetOnlineListResponder responder = new GetOnlineListResponder();
	private GetOnlineFriendListResponder getOnlineFriendListResponder=new GetOnlineFriendListResponder();
	/**
	 * Must be set through setXtService before any connect attempt, since initConnection, the
	 * listener and almost every server callback call it without a null check.
	 */
	private XtIMService xtService = null;
	private INetConnection.IListener connectionlistener = new NetConnectionListener();
	/**
	 * Millisecond time of the last connect attempt, or 0 when none has been made. While the status
	 * is 3, an attempt older than 15000 ms is treated as stuck and replaced.
	 */
	private long initConnectTime = 0;
	/**
	 * Either "rtmp" or "rtmpt". It is switched by the failure branch of the listener and read by
	 * initConnection to choose the URL.
	 */
	private String curProtocol = "rtmp";
	/**
	 * Holds the CallInfo of every outgoing send until its responder removes it; sendFailedMsgs
	 * replays what is left.
	 */
	private SendMessageManager sendManager = new SendMessageManager();
	/**
	 * 0 after stop, 3 while an attempt is in progress, 1 once the current connection reported
	 * Connect.Success. Other methods compare against these three values only.
	 */
	private int connectStatus = 0;
	/**
	 * Single thread, so queued connect attempts run one after another in submission order and each
	 * rechecks the status before doing anything.
	 */
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();
	/**
	 * Separate thread for closing replaced connections, so a slow close neither blocks the caller
	 * of stop nor delays the next queued connect.
	 */
	private ExecutorService executorService1 = Executors
			.newSingleThreadExecutor();
	private static final String LOGTAG = ImClient.class.getName();

	public ImClient() {
	}

	@Override
	public void setXtService(XtIMService value) {
		xtService = value;
	}

	@Override
	public int getConnectStatus() {
		return this.connectStatus;
	}

	/**
	 * Ties one outgoing send, by message type and id, to its outcome. sendManager finds the
	 * pending CallInfo by this responder instance.
	 */
	private class MsgResponder implements ICallRemoteJavaResponder {
		private String msgId;
		private String msgType;

		public MsgResponder(String msgType, String msgId) {
			this.msgId = msgId;
			this.msgType = msgType;
		}

		@Override
		public void onResult(Object paramObject) {

			// The pending entry is dropped before success is reported, so a later reconnect no
			// longer replays a message the server has already accepted.
			sendManager.removeBlazedsCallInfo(this);
			xtService.onMsgSendResultCallBack(this.msgType, this.msgId, true);

		}

		@Override
		public void onStatus(Object paramObject) {
			XtLog.log("发送失败");
			// Failure is reported only if the call was still pending. A status that arrives after
			// the entry was removed, for example after a success, does not also report a failure.
			CallInfo callInfo = sendManager.removeBlazedsCallInfo(this);
			if (callInfo != null) {
				xtService.onMsgSendResultCallBack(this.msgType, this.msgId,
						false);
			}

		}
	}

	/**
	 * Reacts to the standard NetConnection status codes. Success, close and failure each act only
	 * when they come from the connection in the field.
	 */
	public class NetConnectionListener extends
			INetConnection.ListenerAdapter {
		@Override
		public void onNetStatus(INetConnection connection,
				Map<String, Object> event) {
			// Events without a code are ignored entirely.
			Object code = event.get("code");
			if (code != null) {
				if (code.toString().equalsIgnoreCase(
						"NetConnection.Connect.Success")) {
					// The same check appears in every branch. A late success from a connection
					// already replaced by initConnection must not mark the new attempt as
					// connected.
					if (connection == ImClient.this.connection) {
						ImClient.this.connectStatus = 1;
						// Records that the session should stay connected and saves it, before the
						// service is told the check and the open succeeded.
						SysConfig.keekConnect = true;
						SysConfig.saveKeepConnect(ImClient.this.xtService);
						xtService.checkRtmpConnectCompleted(true);
						xtService.onConnectOpenCallBack();
						// With status now 1 this starts a background test call. Then pending sends
						// are replayed and the visitor check is scheduled 2 s later.
						checkRtmpConnect();
						sendFailedMsgs();
						checkSiteVisitor();
					}
				} else if (code.toString().equalsIgnoreCase(
						"NetConnection.Connect.Closed")
						|| code.toString().equalsIgnoreCase(
								"NetConnection.Connect.AppShutdown")) {
					if (connection == ImClient.this.connection) {
						// A closed connection always resets to plain rtmp, so the next attempt
						// starts with the direct URL.
						ImClient.this.curProtocol = "rtmp";
						stop();
						xtService.onConnectCloseCallBack();
					}
				} else if (code.toString().equalsIgnoreCase(
						"NetConnection.Connect.Failed")
						|| code.toString().equalsIgnoreCase(
								"NetConnection.Connect.Rejected")
						|| code.toString().equalsIgnoreCase(
								"NetConnection.Connect.InvalidApp")) {

					if (connection == ImClient.this.connection) {
						// Protocol for the next attempt: a failed rtmp attempt on a reachable wifi
						// network switches to rtmpt, and every other case goes back to rtmp. For
						// example, rtmp fails on wifi gives rtmpt, rtmpt then fails gives rtmp,
						// and rtmp failing on mobile data stays rtmp.
						if (curProtocol.equalsIgnoreCase("rtmp")
								&& Util.isConnectivity(xtService
										.getApplicationContext())
								&& Util.getCurrentNetworkType(
										xtService.getApplicationContext())
										.equalsIgnoreCase("wifi")) {
							curProtocol = "rtmpt";
						} else {
							curProtocol = "rtmp";
						}

						// stop runs before the failure callback so the service sees status 0 when
						// it is notified.
						stop();
						xtService.onConnectFailedCallBack();
						// An immediate retry is queued only when the device reports connectivity;
						// otherwise the client stays stopped until another caller starts it.
						if (Util.isConnectivity(xtService
								.getApplicationContext())) {
							startConnect();
						}
					}

				} else {
					// Codes other than success, close and the three failure codes are only logged.
					XtLog.log("rtmp连接事件: " + code.toString());
					LogUtil.d(LOGTAG, "rtmp连接事件: " + code.toString());
				}
			}
		}

		@Override
		public void onIOError(final INetConnection connection,
				final String text) {
			XtLog.log("NetConnection#onIOError: " + text);
			System.out.println("NetConnection#onIOError: " + text);
		}

		@Override
		public void onAsyncError(final INetConnection connection,
				final String text, final Exception error) {
			XtLog.log("NetConnection#onAsyncError: " + text + " " + error);
			System.out.println("NetConnection#onAsyncError: " + text + " "
					+ error);
		}
	}

	/**
	 * Acts by connectStatus. At 1 it tests the live connection on a background thread, at 0 it
	 * starts connecting, and at 3 it restarts only an attempt older than 15 s. Any other value
	 * does nothing.
	 */
	@Override
	public void checkRtmpConnect() {
		if (this.connectStatus == 1) {
			try {
				XtLog.log("开始测试连接");
				final TestConnectResponder testConnectResponder = new TestConnectResponder();
				// A separate thread is used because the wait below sleeps for up to 10 s.
				new Thread() {
					@Override
					public void run() {
						try {
							if (connection != null) {
								connection.call("testConnection",
										testConnectResponder);
								// Polls every 200 ms, so at most 50 checks before blockTime
								// reaches 10000.
								int blockTime = 0;
								// 最多等待10秒测试结果
								while (!testConnectResponder.getIsComplete()
										&& blockTime < 10000) {
									try {
										Thread.sleep(200);
										blockTime += 200;
									} catch (InterruptedException e) {
										break;
									}
								}
								// No answer within 10 s means the connection is treated as dead.
								// An interrupt ends the loop early with blockTime below 10000, so
								// in that case nothing is restarted or reported.
								if (testConnectResponder.getIsComplete() == false
										&& blockTime >= 10000) {
									ImClient.this.stop();
									xtService.checkRtmpConnectCompleted(false);
									startConnect();
								}
							} else {
								ImClient.this.stop();
								xtService.checkRtmpConnectCompleted(false);
								startConnect();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			} catch (Exception e) {
				XtLog.log("清理连接7");
				this.stop();
				this.startConnect();
			}

		} else if (this.connectStatus == 0) {
			this.startConnect();
		} else if (this.connectStatus == 3) {
			// Example: an attempt started at t and checked at t + 16000 ms is over 15000 ms old
			// and is restarted. At t + 10000 ms it is left alone. An initConnectTime of 0 never
			// triggers a restart.
			long now = new Date().getTime();
			if (this.initConnectTime != 0
					&& now - this.initConnectTime > 15 * 1000) {
				stop();
				startConnect();
			}
		}
	}

	/**
	 * Does nothing while connected. Otherwise it only queues initConnection, so repeated calls
	 * queue several runs that the single thread handles in turn, each one re-checking the status.
	 */
	@Override
	public void startConnect() {
		if (this.connectStatus == 1)
			return;
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				initConnection();
			}
		});

	}

	/**
	 * Sets the status to 0 even when there is no connection, so callers can rely on stop leaving
	 * the client stopped.
	 */
	@Override
	public void stop() {
		XtLog.log("停止连接");
		this.connectStatus = 0;
		if (connection == null)
			return;
		try {
			// The listener is removed and the client object replaced before closing. The close
			// event and any further server calls on the old connection then no longer reach this
			// instance.
			connection.removeEventListener(connectionlistener);
			connection.client(new Object());
			// The field is cleared right away, while the close itself runs later on
			// executorService1. Errors from the close are ignored.
			final INetConnection closeConnection = connection;
			connection = null;
			executorService1.submit(new Runnable() {

				@Override
				public void run() {
					try {
						closeConnection.close();
					} catch (Exception e) {
					}
				}
			});

		} catch (Exception e) {
		}

	}

	/**
	 * Runs on executorService and is synchronized. It returns early while connected, when no host
	 * is configured, or while an attempt in status 3 is younger than 15 s or has no start time.
	 */
	private synchronized void initConnection() {
		if (this.connectStatus == 1) {
			return;
		}
		if (SysConfig.rtmpHost == null) {
			return;
		}

		long now = new Date().getTime();
		if (this.connectStatus == 3) {
			if (this.initConnectTime == 0
					|| now - this.initConnectTime <= 15 * 1000) {
				return;
			} else {
				XtLog.log("清理连接1");
				stop();
			}
		}
		// Status 3 is set before the service is told about the attempt, so a checkRtmpConnect in
		// between does not start another one.
		this.connectStatus = 3;
		xtService.onConnecting();
		XtLog.log("开始连接");
		// Direct URL built from the host's IP address and port.
		final String url = "rtmp://" + SysConfig.rtmpHost.getIpAddress() + ":"
				+ SysConfig.rtmpHost.getPort() + "/"
				+ SysConfig.rtmpHost.getAppName();

		// Tunnelled URL built from the host name and HTTP port; both URLs share the app name.
		final String httpUrl = "rtmpt://" + SysConfig.rtmpHost.getHostName()
				+ ":" + SysConfig.rtmpHost.getHttpPort() + "/"
				+ SysConfig.rtmpHost.getAppName();

		String connectUrl = url;
		// rtmpt is used only when curProtocol asks for it and the current network is wifi.
		// Otherwise the direct URL is used even when curProtocol is rtmpt.
		if (curProtocol.equalsIgnoreCase("rtmpt")) {
			if (Util.isConnectivity(xtService.getApplicationContext())) {
				String networkType = Util.getCurrentNetworkType(xtService
						.getApplicationContext());
				if (networkType.equalsIgnoreCase("WIFI")) {
					connectUrl = httpUrl;
				}
			}

		}
		// The start time is taken before stop, which does not touch it. Status 3 has to be set
		// again after stop because stop resets it to 0.
		this.initConnectTime = new Date().getTime();
		// 可以重新生成新的连接
		stop();
		this.connectStatus = 3;
		// The client object and listener are attached before connect, so the success event and
		// early server calls cannot be missed.
		INetConnection connection = new NetConnection();
		this.connection = connection;
		connection.client(this);
		connection.addEventListener(connectionlistener);

		// Needs SysConfig.curAgent to be set. The credentials, online state and connectuuid are
		// all read from SysConfig at the moment of the attempt.
		connection.connect(connectUrl, SysConfig.curAgent.getAgentId(),
				SysConfig.curAgent.getPublishPointId(),
				SysConfig.rtmpHost.getRtmpPassword(), 0, null,
				SysConfig.onlineState, "2",
				SysConfig.curAgent.getIsAgent(),
				SysConfig.curAgent.getAgent(), SysConfig.connectuuid);
	}

	/**
	 * Replays every call still pending in sendManager. Type 0 goes over the RTMP connection, and
	 * only while connected. Type 1 goes to the remote Java service at the stored address, whatever
	 * the RTMP state. Each send built in this class uses type 1.
	 */
	private void sendFailedMsgs() {
		List<CallInfo> callList = sendManager.getCallInfoList();
		if (callList != null) {
			for (CallInfo callInfo : callList) {
				if (callInfo.getCallType() == 0) {
					if (this.connectStatus == 1) {
						if (connection != null) {
							NetConnection ns = (NetConnection) connection;
							ns.call(callInfo.getRemoteMethod(),
									callInfo.getResponder(),
									callInfo.getParams());
						}
					}
				} else if (callInfo.getCallType() == 1) {
					// Entries without a stored address are skipped but stay in the list.
					if (TextUtils
							.isEmpty(callInfo.getRemoteAdd()) == false) {
						JavaRemoteUtils
								.getFriendRemoteObject(callInfo.getRemoteAdd())
								.callRemoteMethod(callInfo.getServiceName(),
								callInfo.getRemoteMethod(),
								callInfo.getiCallRemoteJavaResponder(),
								callInfo.getParams());
					}
				}
			}
		}
	}

	/**
	 * Result of the testConnection call. The flag is volatile because the polling thread in
	 * checkRtmpConnect reads it while the connection's callback thread sets it.
	 */
	public class TestConnectResponder implements Responder {

		private volatile boolean iscomplete = false;

		@Override
		public void onResult(Object o) {
			XtLog.log("测试连接成功");
			iscomplete = true;
			xtService.checkRtmpConnectCompleted(true);
			// A successful test also replays pending sends, so messages queued while the link was
			// in doubt go out now.
			sendFailedMsgs();
		}

		@Override
		public void onStatus(Map<String, Object> map) {
			XtLog.log("测试连接失败");
			XtLog.log("清理连接5");
			// The flag is set before restarting, so the polling thread stops waiting and does not
			// run its own timeout restart as well.
			iscomplete = true;
			stop();
			xtService.checkRtmpConnectCompleted(false);
			startConnect();
		}

		public boolean getIsComplete() {
			return iscomplete;
		}
	}

	/**
	 * Runs once, 2 s after a successful connect. The Timer is cancelled inside its own task so its
	 * thread ends after this single run.
	 */
	private void checkSiteVisitor(){
		final Timer timer=new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				// no user server while nobody is logged in (e.g. the session was cleared since connecting)
				if (JavaRemoteUtils.getUserServer() == null) {
					return;
				}
				// The server answers with a list of client ids. Only ids that already have a
				// CustomerItem are marked online and reported; unknown ids and a null list are
				// ignored.
				JavaRemoteUtils.getUserServer().callRemoteMethod("customerService", "checkSiteVisitor", new ICallRemoteJavaResponder() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(Object paramObject) {
						List<String> clientIdList=(List<String>)paramObject;
						if(clientIdList!=null){
							for(String clientId:clientIdList){
								CustomerItem customerItem=CustomerManager.findCustomerItem(clientId);
								if(customerItem!=null){
									customerItem.setOnLine(1);
									xtService.customerOnlineCallBack(customerItem);
								}
							}
						}
					}

					// A failed check is ignored; no visitor state changes.
					@Override
					public void onStatus(Object paramObject) {

					}
				},new Object[]{SysConfig.curAgentId});
			}
		},2000);
	}

	/**
	 * First step of the online-list chain. Nothing is sent without a connection, and the result
	 * arrives in GetOnlineListResponder.
	 */
	private void getOnlineList() {
		if (connection != null) {
			connection.call("getOnlineList", responder,
					SysConfig.curAgent.getPublishPointId(),
					SysConfig.curAgent.getAgentId());
		}
	}

	/**
	 * Sends the "friendMap" entry of OnlineUserManager.createFriendMap along with the agent's ids.
	 */
	private void getOnlineFriendList() {
		if (connection != null) {
			connection.call("getOnlineFriendList", getOnlineFriendListResponder,
					SysConfig.curAgent.getPublishPointId(),
					SysConfig.curAgent.getAgentId(),
					OnlineUserManager.createFriendMap().get("friendMap"));
		}
	}

	/**
	 * Friend entries are merged exactly like colleague entries, and then group info is requested.
	 * A failure is handled like a dropped connection.
	 */
	public class GetOnlineFriendListResponder implements Responder {

		@Override
		public void onResult(Object o) {
			LogUtil.d(LOGTAG, "已获得好友列表数据");
			getOnlineListResult((List<Map<String, Object>>) o);
			getChatGroupInfo();
		}

		@Override
		public void onStatus(Map<String, Object> map) {
			// Both list responders treat an error status as a lost connection: stop, then the
			// close callback, without an automatic reconnect.
			LogUtil.d(LOGTAG, "获取好友列表出错");
			XtLog.log("清理连接6");
			stop();
			xtService.onConnectCloseCallBack();
		}
	}

	public class GetOnlineListResponder implements Responder {

		@Override
		public void onResult(Object o) {
			LogUtil.d(LOGTAG, "获得同事列表数据");
			getOnlineListResult((List<Map<String, Object>>) o);
			// createFriendMap decides the next step. A hostCount above 0 fetches the friend list
			// first; 0 goes straight to group info.
			Map<String, Object> pairMap = OnlineUserManager.createFriendMap();
			int hostCount = (Integer) pairMap.get("hostCount");
			if (hostCount > 0) {
				getOnlineFriendList();
			} else
				getChatGroupInfo();
		}

		@Override
		public void onStatus(Map<String, Object> map) {

			LogUtil.e(LOGTAG, "获得同事列表出错");
			XtLog.log("清理连接4");
			stop();
			xtService.onConnectCloseCallBack();
		}
	}

	/**
	 * Group info is sent with a null responder, so its result is never read. The method always
	 * ends with checkRtmpConnect, which at status 1 starts a connection test.
	 */
	private void getChatGroupInfo() {
		List<MChatGroup> chatGroupList = OnlineUserManager.getChatGroup();

		if (chatGroupList != null && chatGroupList.size() > 0) {
			if (connection != null) {
				connection.call("getChatGroupInfo", null,
						SysConfig.curAgent.getPublishPointId(),
						SysConfig.curAgent.getAgentId(),
						OnlineUserManager.createChatGroupInfo(chatGroupList));
			}
		}

		checkRtmpConnect();

	}

	/**
	 * Entries missing publishPointId, clientType or flashClientId are skipped, as are this agent's
	 * own id and any entry whose clientType parses to 1. Numbers that fail to parse become 0, so
	 * clientType "abc" is kept as type 0. Kept entries go to OnlineUserManager and are reported in
	 * one callback, and only if there is at least one.
	 */
	public void initClientOnLine(String id, List<Map<String, Object>> values,
			Map<String, Object> obj) {
		List<OnlineInfo> onlineInfoList = new ArrayList<OnlineInfo>();
		for (int l = 0; l < values.size(); l++) {
			Map<String, Object> value = values.get(l);
			if (value.get("publishPointId") == null) {
				continue;
			}
			if (value.get("clientType") == null) {
				continue;
			}
			if (value.get("flashClientId") == null) {
				continue;
			}
			if (value.get("flashClientId").toString()
					.equalsIgnoreCase(SysConfig.curAgent.getAgentId())) {
				continue;
			}

			OnlineInfo onlineInfo = new OnlineInfo();
			onlineInfo.setId(value.get("flashClientId").toString());
			if (value.get("clientType") != null) {
				int clientType = 0;
				try {
					clientType = Integer.parseInt(value.get("clientType")
							.toString());
				} catch (Exception e) {

				}
				if (clientType == 1) {
					continue;
				}

				onlineInfo.setClientType(clientType);
			}
			if (value.get("clientSoftType") != null) {
				int clientSoftType = 0;
				try {
					clientSoftType = Integer.parseInt(value.get(
							"clientSoftType").toString());
				} catch (Exception e) {

				}
				onlineInfo.setClientSoftType(clientSoftType);
			}
			if (value.get("agentState") != null) {
				int onlineState = 0;
				try {
					onlineState = Integer.parseInt(value.get("agentState")
							.toString());
				} catch (Exception e) {

				}
				onlineInfo.setOnlineState(onlineState);
			}
			onlineInfoList.add(onlineInfo);
			OnlineUserManager.addOnlineUser(onlineInfo);

		}
		if (onlineInfoList != null && onlineInfoList.size() > 0) {
			xtService.clientInitOnlineCallBack(onlineInfoList);
		}
	}

	/**
	 * Uses the same filters as initClientOnLine but keeps clientType 1. Customer entries update
	 * CustomerManager and are reported one by one; all other kept entries are reported together.
	 * Every kept entry, customer or not, is added to OnlineUserManager.
	 */
	public void clientOnLine(List<Map<String, Object>> values, String publishId,
			String uid) {
		List<OnlineInfo> onlineInfoList = new ArrayList<OnlineInfo>();

		for (int l = 0; l < values.size(); l++) {
			Map<String, Object> value = values.get(l);
			if (value.get("publishPointId") == null) {
				continue;
			}
			if (value.get("clientType") == null) {
				continue;
			}
			if (value.get("flashClientId") == null) {
				continue;
			}
			if (value.get("flashClientId").toString()
					.equalsIgnoreCase(SysConfig.curAgent.getAgentId())) {
				continue;
			}

			OnlineInfo onlineInfo = new OnlineInfo();
			onlineInfo.setId(value.get("flashClientId").toString());
			if (value.get("clientType") != null) {
				int clientType = 0;
				try {
					clientType = Integer.parseInt(value.get("clientType")
							.toString());
				} catch (Exception e) {

				}

				onlineInfo.setClientType(clientType);
			}
			if (value.get("clientSoftType") != null) {
				int clientSoftType = 0;
				try {
					clientSoftType = Integer.parseInt(value.get(
							"clientSoftType").toString());
				} catch (Exception e) {

				}
				onlineInfo.setClientSoftType(clientSoftType);
			}
			if (value.get("agentState") != null) {
				int onlineState = 0;
				try {
					onlineState = Integer.parseInt(value.get("agentState")
							.toString());
				} catch (Exception e) {

				}
				onlineInfo.setOnlineState(onlineState);
			}
			// A customer entry without a "customer" payload is neither reported nor turned into a
			// CustomerItem, but it is still registered as an online user below.
			if (onlineInfo.getClientType() == ClientType.CLIENT_CUSTOMER) {
				if (value.get("customer") != null) {
					ClassObject classObject = (ClassObject) value
							.get("customer");

					Customer customer = new Customer();
					// Fields are copied from the AMF object's property map, and then the publish
					// point is overwritten with the current agent's. An empty agentId falls back
					// to the current agent.
					BeanUtil.populate(customer, classObject.propertyValues);
					customer.setPublishPointId(SysConfig.curAgent
							.getPublishPointId());
					if (customer.getAgentId() == null
							|| customer.getAgentId().equalsIgnoreCase("")) {
						customer.setAgentId(SysConfig.curAgent.getAgentId());
					}
					if (customer.getPublishPointId() == null
							|| customer.getPublishPointId().equalsIgnoreCase(
									"")) {
						customer.setPublishPointId(SysConfig.curAgent
								.getPublishPointId());
					}
					// An existing CustomerItem is reused as is. A new one is built from the
					// customer, flagged as not web-mobile and registered before being marked
					// online.
					CustomerItem customerItem = CustomerManager
							.findCustomerItem(customer.getId());
					if (customerItem == null) {
						customerItem = customer.createCustomerClient();
						customerItem.setWebMobileCustomer(false);
						CustomerManager.addCustomerItem(customerItem);
					}

					customerItem.setOnLine(1);
					xtService.customerOnlineCallBack(customerItem);
				}
			} else
				onlineInfoList.add(onlineInfo);
			OnlineUserManager.addOnlineUser(onlineInfo);

		}
		if (onlineInfoList != null && onlineInfoList.size() > 0) {
			xtService.clientOnlineCallBack(onlineInfoList);
		}
	}

	public void acceptChatGroupOnlineInfo(Map<String, Object> map,
			String publishId, String uid) {
		String chatGroupId = map.get("chatGroupId").toString();
		List<String> members = (List<String>) map.get("members");

	}

	/**
	 * Returns "1" as the acknowledgement. The message is unicode-decoded, stored with sender type
	 * 4 under the sender's id, and announced with at most the first 20 characters of its plain
	 * text; a 45-character text gives a 20-character title. An unknown sender gets a placeholder
	 * CustomerItem and a placeholder customer.
	 */
	public String acceptWebMobileChatMsg(String id, String publishId,
			String uid, String msg) {
		String message = CoderUtils.unicode2String(msg);

		ChatRecord record = new ChatRecord();
		record.setAcceptId(SysConfig.curAgent.getAgentId());
		record.setSenderType(4);
		record.setCreatorId(id);
		record.setMessage(message);
		record.setMsgType(ChatRecord.CHATMSG);
		record.setSystemMsg(0);
		record.setAccepterType(0);
		record.setSenderPublishPointId(SysConfig.curAgent.getPublishPointId());
		record.setSenderHostId(SysConfig.curAppSite.getAppSiteId());
		record.setSenderServerAddress(SysConfig.curAppSite.getDomainAddress());

		CustomerItem item = CustomerManager.findCustomerItem(id);
		if (item == null) {
			item = new CustomerItem();
			item.setPlace("未知");
			item.setClientId(id);
			item.setWebMobileCustomer(true);

			Customer customer = new Customer();
			customer.setId(id);
			customer.setArea(item.getPlace());
			customer.setCreatTime(new Date());
			customer.setAgentId(uid);
			customer.setCustomerName("未知");
			customer.setPublishPointId(SysConfig.curAgent.getPublishPointId());
			customer.setSex("0");
			item.setCustomer(customer);
			CustomerManager.addCustomerItem(item);
			record.setCreatorName("未知");
		} else {
			record.setCreatorName(item.getCustomer().getCustomerName());
		}
		MessageDB.newInstance().saveChatRecord(id, record);

		NewMsg newMsg = new NewMsg();
		newMsg.setMsgType(NewMsgManager.CHATMSG);
		newMsg.setJsonMsg(Util.getGson().toJson(record));
		String msgTile = HtmlUtil.getTextFromHtml(record.getMessage());
		if (msgTile.length() > 20) {
			msgTile = msgTile.substring(0, 20);
		}
		xtService.newMsgCallBack(newMsg, msgTile);

		return "1";

	}

	/**
	 * Only a visitor without an existing CustomerItem gets a new item, with a placeholder place
	 * and name. A todayCount that fails to parse leaves the count unset. Known visitors only get
	 * the online flag and the callback.
	 */
	public void acceptWebMobileClientGoOnline(String id, String publishId,
			String uid, String PageUrl, String PageTitle, String todayCount,
			String searchKeyword, String isMobile) {
		CustomerItem item = CustomerManager.findCustomerItem(id);
		if (item == null) {
			item = new CustomerItem();
			item.setPlace("未知地区");
			item.setClientId(id);
			item.setPageUrl(PageUrl);
			item.setSearchKeyWord(searchKeyword);
			if (isMobile != null && isMobile.equalsIgnoreCase("1")) {
				item.setWebMobileCustomer(true);
			} else {
				item.setWebMobileCustomer(false);
			}

			item.setPageTitle(PageTitle);

			Customer customer = new Customer();
			customer.setId(id);
			customer.setArea(item.getPlace());
			customer.setCreatTime(new Date());
			customer.setAgentId(uid);
			customer.setCustomerName("客户(未知地区)");
			customer.setPublishPointId(SysConfig.curAgent.getPublishPointId());
			customer.setSex("0");
			try {
				item.setTodayVisitCount(Integer.valueOf(todayCount));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			item.setCustomer(customer);
			CustomerManager.addCustomerItem(item);

			// 重置在线提示
			if (SysConfig.siteVisitOnlineAlert && SysConfig.showSiteVisitor
					&& !Util.isForeground(xtService.getApplicationContext(),
							xtService.getPackageName())) { // 若处于后台时，添加数据保存
				if (Util.isKill(xtService.getApplicationContext())) {
					NewMsg newMsg = new NewMsg();
					newMsg.setMsgType(NewMsgManager.NEWWEBVISITER);
					newMsg.setJsonMsg(Util.getGson().toJson(item));
					try {
						NewMsgManager.addNewMsg(newMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				xtService.notif("访客提醒", "你有新的访客:" + customer.getCustomerName(),
						null);
			}
		}
		item.setOnLine(1);
		xtService.customerOnlineCallBack(item);
	}

	/**
	 * Same flow as acceptWebMobileClientGoOnline but with place and IP, and a name built from the
	 * place. Here storage depends on siteVisitOnlineAlert and isBackground, while showSiteVisitor
	 * gates only the notification.
	 */
	public void acceptWebMobileClientOnline(String id, String publishId,
			String uid, String PageUrl, String PageTitle, String place,
			String ip, String todayCount, String searchKeyword, String isMobile) {
		CustomerItem item = CustomerManager.findCustomerItem(id);
		if (item == null) {
			item = new CustomerItem();
			try {
				item.setTodayVisitCount(Integer.valueOf(todayCount));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			item.setPlace(place);
			item.setClientId(id);
			item.setIp(ip);
			item.setPageTitle(PageTitle);
			item.setPageUrl(PageUrl);
			item.setSearchKeyWord(searchKeyword);
			if (isMobile != null && isMobile.equalsIgnoreCase("1")) {
				item.setWebMobileCustomer(true);
			} else {
				item.setWebMobileCustomer(false);
			}

			Customer customer = new Customer();
			customer.setId(id);
			customer.setArea(place);
			customer.setCreatTime(new Date());
			customer.setAgentId(uid);
			customer.setCustomerName("客户(" + place + ")");
			customer.setPublishPointId(SysConfig.curAgent.getPublishPointId());
			customer.setSex("0");
			item.setCustomer(customer);
			CustomerManager.addCustomerItem(item);
			// 重置在线提示
			if (SysConfig.siteVisitOnlineAlert
					&& Util.isBackground(xtService.getApplicationContext())) {// 若处于后台时，添加数据保存
				if (Util.isKill(xtService.getApplicationContext())) {
					NewMsg newMsg = new NewMsg();
					newMsg.setMsgType(NewMsgManager.NEWWEBVISITER);
					newMsg.setJsonMsg(Util.getGson().toJson(item));
					try {
						NewMsgManager.addNewMsg(newMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (SysConfig.showSiteVisitor) { // 是否配置了提醒信息
					xtService.notif("访客提醒",
							"你有新的访客:" + customer.getCustomerName(), null);
				}
			}

		}
		item.setOnLine(1);
		xtService.customerOnlineCallBack(item);
	}

	/**
	 * Only forwards the id. Unlike clientDisconnect, it changes neither OnlineUserManager nor the
	 * CustomerItem's online flag.
	 */
	public void acceptWebMobileClientDisconnect(String id, String publishId,
			String uid) {
		xtService.clientDisconnect(id);
	}

	/**
	 * Returns "1", also when the map is null. The copy is stored as already saved, under the group
	 * id when chatGroupId is present and otherwise under the first acceptor, and is announced as
	 * SYN_CHATMSG with no title.
	 */
	public String msgSynAccept(String syn, String id, String uid, int mediaType,
			Map<String, Object> map) {
		if (map == null) {
			return "1";
		}
		ChatRecord record = new ChatRecord();
		if (map.get("acceptor") != null) {
			List<String> acceptorList = (List<String>) map.get("acceptor");
			record.setAcceptId(acceptorList.get(0));
		}

		String senderId = (String) map.get("sender");

		// The decoded text is written back into the map, so every later read of "msg" sees plain
		// text.
		if (map.get("msg") != null) {
			String message = (String) map.get("msg");
			message = CoderUtils.unicode2String(message);
			map.put("msg", message);
		}

		String chatGroupId = (String) map.get("chatGroupId");

		// A null or empty chatGroupId makes this a direct message.
		if (TextUtils.isEmpty(chatGroupId)) {
			record.setMsgType(ChatRecord.CHATMSG);
		} else {
			record.setMsgType(ChatRecord.CHATGROUPMSG);
			record.setChatGroupId(chatGroupId);
		}
		record.setSaved(1);
		if (map.get("msgId") != null) {
			record.setId((String) map.get("msgId"));
		}

		record.setCreatorId(senderId);
		// Missing sender host, publish point or server address fall back to the current site and
		// agent.
		record.setSenderHostId((String) map.get("sendHostId"));
		if (record.getSenderHostId() == null) {
			record.setSenderHostId(SysConfig.curAppSite.getAppSiteId());
		}
		record.setSenderPublishPointId((String) map.get("senderPublishPointId"));
		if (record.getSenderPublishPointId() == null) {
			record.setSenderPublishPointId(SysConfig.curAgent
					.getPublishPointId());
		}
		record.setSenderServerAddress((String) map.get("senderServerAddress"));
		if (record.getSenderServerAddress() == null) {
			record.setSenderServerAddress(SysConfig.curAppSite.getDomainAddress());
		}

		record.setCreatorName((String) map.get("senderName"));
		record.setAcceptorName((String) map.get("acceptorName"));
		record.setMessage((String) map.get("msg"));
		record.setMediaType((Integer) map.get("mediaType"));
		// Media type 0 is HTML text. The combined tag pair must be replaced before the single tags
		// are removed: "<P ALIGN=\"left\">a</P><P ALIGN=\"left\">b</P>" becomes "<P
		// ALIGN=\"left\">a<br>b</P>" and then "a<br>b", after which font tags are stripped.
		if (record.getMediaType() == 0) {
			record.setMessage(HtmlUtil.delFontTag(StringUtil.replace(
					StringUtil.replace(
							StringUtil.replace(
									StringUtil.replace(record.getMessage(),
											"</P><P ALIGN=\"left\">", "<br>"),
									"<P ALIGN=\"left\">", ""), "</P>", ""),
							"<P>", "")));

		}

		// sendTime arrives as a Date from the AMF payload; without it the local time is used.
		if (map.get("sendTime") != null) {
			record.setCreateTime((Date) map.get("sendTime"));
		} else {
			record.setCreateTime(new Date());
		}

		// Only "customer" and "wxuer", ignoring case, count as sender type 1; anything else,
		// including null, is 0.
		String senderType = (String) map.get("senderType");
		if (senderType != null
				&& (senderType.equalsIgnoreCase("customer") || senderType
						.equalsIgnoreCase("wxuer"))) {
			record.setSenderType(1);
		} else {
			record.setSenderType(0);
		}
		// uid must be numeric. "0" gives accepter type 1, and any other number gives 0; "5", for
		// example, gives 0.
		int accepterType = Integer.parseInt(uid);
		if (accepterType == 0) {
			accepterType = 1;
		} else {
			accepterType = 0;
		}
		record.setAccepterType(accepterType);
		record.setSystemMsg(0);

		if (record.getMsgType() == ChatRecord.CHATGROUPMSG) {
			MessageDB.newInstance().saveChatRecord(
					record.getChatGroupId(), record);
		} else {
			MessageDB.newInstance().saveChatRecord(
					record.getAcceptId(), record);
		}

		NewMsg newMsg = new NewMsg();
		newMsg.setMsgType(NewMsgManager.SYN_CHATMSG);
		newMsg.setJsonMsg(Util.getGson().toJson(record));

		xtService
				.newMsgCallBack(newMsg, null);
		return "1";
	}

	/**
	 * Only the sender id and message id are forwarded.
	 */
	public void acceptScreenMsg(Map<String, Object> map, String publishId,
			String uid) {
		String sendId = (String) map.get("senderId");
		String msgId = (String) map.get("msgId");

		xtService.onAcceptScreenMsg(sendId, msgId);

	}

	/**
	 * Updates only customers that already have a CustomerItem. The acceptor may arrive as a List
	 * or as an array, and only its first element is used. isOnline "1" gives 1, any other value 0,
	 * and a missing value 1.
	 */
	public void customerServiceInfo(String publishId, String uid,
			Map<String, Object> map) {
		if (map == null) {
			return;
		}
		String sender = (String) map.get("sender");
		String accepterId = null;
		if (map.get("acceptor") instanceof List<?>) {
			List<String> acceptorList = (List<String>) map.get("acceptor");
			accepterId = acceptorList.get(0);
		} else {
			String[] acceptorArr = (String[]) map.get("acceptor");
			accepterId = acceptorArr[0];
		}

		if (accepterId == null) {
			return;
		}

		if (map.get("customer") != null) {

			ClassObject classObject = (ClassObject) map.get("customer");
			if (classObject != null) {
				Customer customer = new Customer();
				BeanUtil.populate(customer, classObject.propertyValues);
				customer.setPublishPointId(SysConfig.curAgent
						.getPublishPointId());
				CustomerItem customerItem = CustomerManager.findCustomerItem(customer
						.getId());
				if (customerItem != null) {
					int isOnLine = 1;
					if (map.get("isOnline") != null) {

						isOnLine = ((String) map.get("isOnline"))
								.equalsIgnoreCase("1") ? 1 : 0;
					}

					customerItem.setServiceAgentId(accepterId);
					customerItem.setServiceAgentName((String) map
							.get("acceptorName"));
					customerItem.setOnLine(isOnLine);
					customerItem.setIsConnect((String) map.get("isConnect"));
					// An absent or empty isConnect is stored as "1".
					if (TextUtils.isEmpty(customerItem.getIsConnect())) {
						customerItem.setIsConnect("1");
					}
					customerItem.setPlace((String) map.get("place"));
					customerItem.setClientId((String) map.get("sender"));
					customerItem.setIp((String) map.get("ip"));
					customerItem.setPageTitle((String) map.get("pageTitle"));
					customerItem.setPageUrl((String) map.get("pageUrl"));
					customerItem
							.setSearchKeyWord((String) map.get("searchKeyWord"));
					// Visit counts that fail to parse leave the previous value in place.
					if (map.get("visitInfoCount") != null) {
						try {
							customerItem
									.setVisitCount(Integer.parseInt(map.get("visitInfoCount").toString()));
						} catch (Exception ex) {

						}
					}
					// Only the value "1" marks the customer as web-mobile; a missing flag clears
					// it.
					customerItem.setWebMobileCustomer(map.get("isMobile") != null
							&& map.get("isMobile").toString().equalsIgnoreCase("1") ? true
							: false);
					if (map.get("todayVisitCount") != null) {
						try {
							customerItem
									.setTodayVisitCount(Integer.parseInt(map.get("todayVisitCount").toString()));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					customerItem.setPageReferrer((String) map
							.get("pageReferrer"));
					customerItem.setTalkProductImgPath((String) map
							.get("talkProductImgPath"));
					customerItem.setTalkProductName((String) map
							.get("talkProductName"));
					customerItem.setTalkProductPrice((String) map
							.get("talkProductPrice"));
					customerItem.setCustomer(customer);
					xtService.onCustomerServiceInfoEvent(customerItem);
				}
			}
		}
	}

	/**
	 * Main dispatcher for incoming messages, chosen by msgType ignoring case; unknown types do
	 * nothing. Every path returns "1". Exceptions are first handed to ExceptionManager and then
	 * rethrown to the caller.
	 */
	public String msgAccept(String syn, String id, String uid, Object obj) {
		try {

			Map<String, Object> map = (Map<String, Object>) obj;
			List<String> acceptorList = (List<String>) map.get("acceptor");
			String senderId = (String) map.get("sender");
			if (senderId
					.equalsIgnoreCase(SysConfig.curAgent.getAgentId())
					|| !acceptorList.contains(SysConfig.curAgent.getAgentId())) { // 自己发的消息或接收人不包含我时忽略
				// cpuRelease is called only on this ignore path.
				xtService.cpuRelease();
				return "1";
			}

			if (map.get("msg") != null) {
				String message = (String) map.get("msg");
				message = CoderUtils.unicode2String(message);
				map.put("msg", message);
			}

			String msgType = (String) map.get("msgType");
			if (msgType.equalsIgnoreCase("chatMessage")) { // 解析为新的聊天信息

				XtLog.log("收到新消息");
				ChatRecord record = new ChatRecord();
				if (map.get("msgId") != null) {
					record.setId((String) map.get("msgId"));
					// A message id already stored for this sender ends processing with no
					// callback, so a redelivered message is not shown twice. Records without msgId
					// skip this check.
					if (MessageDB.newInstance().hasRecord(senderId,
							record.getId())) {
						return "1";
					}
				}

				// The record is keyed by the sender's id, so the conversation is filed under the
				// other party.
				record.setAcceptId(id);
				record.setCreatorId(senderId);
				record.setSenderHostId((String) map.get("sendHostId"));
				if (record.getSenderHostId() == null) {
					record.setSenderHostId(SysConfig.curAppSite.getAppSiteId());
				}
				record.setSenderPublishPointId((String) map
						.get("senderPublishPointId"));
				if (record.getSenderPublishPointId() == null) {
					record.setSenderPublishPointId(SysConfig.curAgent.getPublishPointId());
				}
				record.setSenderServerAddress((String) map
						.get("senderServerAddress"));
				if (record.getSenderServerAddress() == null) {
					record.setSenderServerAddress(SysConfig.curAppSite.getDomainAddress());
				}
				
				
				record.setCreatorName((String) map.get("senderName"));
				record.setAcceptorName((String) map.get("acceptorName"));
				record.setMessage((String) map.get("msg"));
				record.setMsgType(ChatRecord.CHATMSG);
				record.setMediaType((Integer) map.get("mediaType"));
				if (record.getMediaType() == 0) {
					record.setMessage(HtmlUtil
							.delFontTag(StringUtil
									.replace(
											StringUtil
													.replace(
															StringUtil
																	.replace(
																			StringUtil
																					.replace(
																							record.getMessage(),
																							"</P><P ALIGN=\"left\">",
																							"<br>"),
																			"<P ALIGN=\"left\">",
																			""),
															"</P>", ""), "<P>",
											"")));

				}

				if (map.get("sendTime") != null) {
					record.setCreateTime((Date) map.get("sendTime"));
				} else {
					record.setCreateTime(new Date());
				}

				String senderType = (String) map.get("senderType");
				if (senderType != null
						&& (senderType.equalsIgnoreCase("customer") || senderType
								.equalsIgnoreCase("wxuer"))) {
					record.setSenderType(1);
				} else {
					record.setSenderType(0);
				}
				record.setAccepterType(0);
				record.setSystemMsg(0);
				MessageDB.newInstance().saveChatRecord(
						senderId, record);

				CustomerItem customerItem = null;
				// A customer sender with no CustomerItem gets one created as online; a "wxuer"
				// sender also gets source type 1.
				if (record.getSenderType() == 1) {
					customerItem = CustomerManager.findCustomerItem(record
							.getCreatorId());
					if (customerItem == null) {
						customerItem = new CustomerItem();
						customerItem.setOnLine(1);
						customerItem.setClientId(record.getCreatorId());
						customerItem.setCreateTime(new Date());
						Customer customer = new Customer();
						customer.setPublishPointId(SysConfig.curAgent
								.getPublishPointId());
						customer.setAgentId(SysConfig.curAgentId);
						customer.setCreatTime(new Date());
						customer.setId(record.getCreatorId());
						customer.setCustomerName(record.getCreatorName());
						if (senderType != null) {
							if (senderType.equalsIgnoreCase("wxuer")) {
								customer.setSourceType(1);
							}
						}
						customerItem.setCustomer(customer);
						CustomerManager.addCustomerItem(customerItem);
					}
				}

				NewMsg newMsg = new NewMsg();
				newMsg.setMsgId(record.getId());
				newMsg.setMsgType(NewMsgManager.CHATMSG);
				// Notification preview by media type. 0 gives plain text cut to 20 characters. 4
				// parses the body as a TextBean: a gif gives a label, otherwise each bracketed
				// token is replaced, so "hi[smile]there[wave]" becomes "hi[emoji]there[emoji]"
				// with no length cut. 1, 2, 3, 5 and 6 give fixed labels, and any other type shows
				// the raw message.
				String msgTile = record.getMessage();
				if (record.getMediaType() == 0) {
					msgTile = HtmlUtil.getTextFromHtml(msgTile);
					if (msgTile.length() > 20) {
						msgTile = msgTile.substring(0, 20);
					}
				} else if (record.getMediaType() == 4) {
					TextBean textBean = new Gson().fromJson(record.getMessage(), TextBean.class);
					if (textBean.isgif()) {
						msgTile = "[动态表情]";
                    } else {
						msgTile = textBean.getContent().replaceAll("\\[.*?\\]","[emoji]");
					}
				} else if (record.getMediaType() == 1) {
					msgTile = "[图片]";
				} else if (record.getMediaType() == 2) {
					msgTile = "[语音]";
				} else if (record.getMediaType() == 3) {
					msgTile = "[视频]";
				} else if (record.getMediaType() == 5) {
					msgTile = "[位置]";
				} else if (record.getMediaType() == 6) {
					msgTile = "[文件]";
				}

				newMsg.setJsonMsg(Util.getGson().toJson(record));

				// The preview is prefixed with the sender name and a colon.
				xtService.newMsgCallBack(newMsg, record.getCreatorName()+ ":" +
						msgTile);
			}
			// 通知消息
			else if (msgType.equalsIgnoreCase("publishMsg")) {
				// 保存作为日志存在
				MPublishMsg record = new MPublishMsg();
				record.setIsRead(0);
				record.setAcceptTime(new Date());
				record.setSenderId(senderId);
				record.setSenderName((String) map.get("senderName"));

				String msg = (String) map.get("msg");

				// The body carries title and content joined by "###%%%": "Notice###%%%Text" gives
				// title "Notice" and content "Text".
				String[] arr = msg.split("###%%%");
				record.setMsgTile(arr[0]);
				record.setMsg(arr[1]);

				// The notice is saved before the callback, so the stored copy exists when the UI
				// reacts.
				record.save();

				NewMsg newMsg = new NewMsg();
				if (map.get("msgId") != null) {
					newMsg.setMsgId((String) map.get("msgId"));
				}
				newMsg.setMsgType(NewMsgManager.PUBLICSHMSG);
				newMsg.setJsonMsg(Util.getGson().toJson(record));

				xtService.newMsgCallBack(newMsg, record.getMsgTile());

			} else if (msgType.equalsIgnoreCase("micActivity")) {
				Map<String, Object> map1 = null;
				// rtmpHost may arrive as an AMF object, whose property map is used, or already as
				// a map.
				if (map.get("rtmpHost") instanceof ClassObject) {
					ClassObject classObject = (ClassObject) map.get("rtmpHost");
					map1 = classObject.propertyValues;
				} else
					map1 = (Map<String, Object>) map.get("rtmpHost");

				try {

					// The number after the first colon of msg becomes infoCode: "mic:2" gives 2. A
					// parse failure skips the notification without reporting anything.
					int type = Integer.parseInt(map.get("msg").toString()
							.split(":")[1]);
					Map<String, Object> action = new HashMap<String, Object>();
					action.put("action", "micActivity");
					action.put("senderName", (String) map.get("senderName"));
					action.put("senderId", (String) map.get("sender"));
					action.put("infoCode", type);
					action.put("remoteRtmpHost", map1);
					NewMsg newMsg = new NewMsg();
					if (map.get("msgId") != null) {
						newMsg.setMsgId((String) map.get("msgId"));
					}
					newMsg.setMsgType(NewMsgManager.MIC_ACTIVITY);
					newMsg.setJsonMsg(Util.getGson().toJson(action));

					xtService.newMsgCallBack(newMsg, (String) map.get("senderName") + "请求语音通话");
				} catch (Exception ex) {
					ex.getMessage();
				}
			} else if (msgType.equalsIgnoreCase("cms_msg")) {
				NewMsg newMsg = new NewMsg();
				if (map.get("msgId") != null) {
					newMsg.setMsgId((String) map.get("msgId"));
				}
				newMsg.setMsgType(NewMsgManager.CMSMSG);

				String msg = (String) map.get("msg");
				newMsg.setJsonMsg(msg);

				String msgTile = "";
				CmsMsg cmsMsg = Util.getGson().fromJson(newMsg.getJsonMsg(),
						CmsMsg.class);
				if (cmsMsg.getType() == 0) {
					if (cmsMsg.getCatalogName() != null
							&& cmsMsg.getCatalogName().equalsIgnoreCase(
									"forum")) {
						msgTile = cmsMsg.getReplayAgentName() + " 对"
								+ cmsMsg.getTitle() + "发表了回复";
					} else {
						msgTile = cmsMsg.getReplayAgentName() + " 对"
								+ cmsMsg.getTitle() + "发表了评论";
					}
				}

				else if (cmsMsg.getType() == 1) {
					msgTile = cmsMsg.getReplayAgentName() + " 赞了"
							+ cmsMsg.getTitle();
				} else if (cmsMsg.getType() == 2) {
					msgTile = cmsMsg.getReplayAgentName() + " 吐槽了"
							+ cmsMsg.getTitle();
				}

				xtService.newMsgCallBack(newMsg, msgTile);
			} else if (msgType.equalsIgnoreCase("addfriendmsg")) {
				NewMsg newMsg = new NewMsg();
				if (map.get("msgId") != null) {
					newMsg.setMsgId((String) map.get("msgId"));
				}
				newMsg.setMsgType(NewMsgManager.ADDFRIENDMSG);

				String msg = (String) map.get("msg");
				newMsg.setJsonMsg(msg);

				String msgTile = null;
				NewFriendMsg requestMsg = Util.getGson().fromJson(
						newMsg.getJsonMsg(), NewFriendMsg.class);
				if (requestMsg.getType() == 0) {
					msgTile = requestMsg.getSenderName() + " 申请加您为好友";
					requestMsg.save();
					newMsg.setJsonMsg(Util.getGson().toJson(requestMsg));
				} else if (requestMsg.getType() == 1) {
					msgTile = requestMsg.getSenderName() + " 同意了你的好友申请";
				} else if (requestMsg.getType() == 2) {
					msgTile = requestMsg.getSenderName() + " 拒绝了你的好友申请";
				}
				xtService.newMsgCallBack(newMsg, msgTile);

			} else if (msgType.equalsIgnoreCase("chatgroup_notity_msg")) {

				NewMsg newMsg = new NewMsg();
				if (map.get("msgId") != null) {
					newMsg.setMsgId((String) map.get("msgId"));
				}
				newMsg.setMsgType(NewMsgManager.ADDGROUPREQUEST);

				String msg = (String) map.get("msg");
				newMsg.setJsonMsg(msg);

				String msgTile = "";
				ChatGroupMsg requestMsg = Util.getGson().fromJson(
						newMsg.getJsonMsg(), ChatGroupMsg.class);
				requestMsg.save();
				newMsg.setJsonMsg(Util.getGson().toJson(requestMsg));
				if (requestMsg.getType() == 0) {
					msgTile = requestMsg.getSenderName() + " 申请加入 "
							+ requestMsg.getChatGroupName();
				} else if (requestMsg.getType() == 1) {
					msgTile = requestMsg.getSenderName() + " 同意了您加入群 "
							+ requestMsg.getChatGroupName();
				} else if (requestMsg.getType() == 2) {
					msgTile = requestMsg.getSenderName() + " 拒绝了您加入群 "
							+ requestMsg.getChatGroupName();
				} else if (requestMsg.getType() == 3) {
					if (requestMsg.getDeleteMemberId().equalsIgnoreCase(
							SysConfig.curAgentId)) {
						msgTile = requestMsg.getChatGroupName() + " 管理员已将你您"
								+ "移出群";

					} else {
						msgTile = requestMsg.getSenderName() + " 删除了群成员 "
								+ requestMsg.getDeleteMemberName();
					}

				} else if (requestMsg.getType() == 4) {
					msgTile = requestMsg.getChatGroupName() + " 已解散";
				} else if (requestMsg.getType() == 5) {
					msgTile = requestMsg.getSenderName() + " 退出了群 "
							+ requestMsg.getChatGroupName();
				}
				xtService.newMsgCallBack(newMsg, msgTile);
			}
			else if (msgType.equalsIgnoreCase("redpackage_msg")) {
				NewMsg newMsg = new NewMsg();
				if (map.get("msgId") != null) {
					newMsg.setMsgId((String) map.get("msgId"));
				}
				newMsg.setMsgType(NewMsgManager.REDPACKAGEMSG);

				String msg = (String) map.get("msg");
				newMsg.setJsonMsg(msg);
				String msgTile = "";
				RedPackage redPackage = Util.getGson().fromJson(
						newMsg.getJsonMsg(), RedPackage.class);
				if (TextUtils.isEmpty(redPackage.getId())) {
					redPackage.setId(new UUIDGenerator().generate());
				}
				if (redPackage.getCreateTime() == null) {
					redPackage.setCreateTime(new Date());
				}
				newMsg.setJsonMsg(Util.getGson().toJson(redPackage));

				msgTile = redPackage.getSenderAgentNo() + "打赏了红包"
						+ redPackage.getMoneyCount() + "元";

				xtService.newMsgCallBack(newMsg, msgTile);
			} else if (msgType.equalsIgnoreCase("workSheetMsg")) {

				NewMsg newMsg = new NewMsg();
				if (map.get("msgId") != null) {
					newMsg.setMsgId((String) map.get("msgId"));
				}
				newMsg.setMsgType(NewMsgManager.WORKSHEETMSG);

				String msg = (String) map.get("msg");
				newMsg.setJsonMsg(msg);
				String msgTile = "";
				WorkSheetMsg sheetMsg = Util.getGson().fromJson(newMsg.getJsonMsg(), WorkSheetMsg.class);
				if (sheetMsg.getAccepterTime() == null) {
					sheetMsg.setAccepterTime(new Date());
				}

				msgTile = "工单处理提醒";
				if (sheetMsg.getType() == 0) {
					msgTile = "待签收工单";
				} else if (sheetMsg.getType() == 1) {
					msgTile = "待处理工单";
				} else if (sheetMsg.getType() == 2) {
					msgTile = "待查看工单";
				} else if (sheetMsg.getType() == 3) {
					msgTile = "工单催办提醒";
				}

				msgTile = msgTile + sheetMsg.getFormTitle();

				xtService.newMsgCallBack(newMsg, msgTile);
			} else if (msgType.equalsIgnoreCase("linkmsg")) {

				NewMsg newMsg = new NewMsg();
				if (map.get("msgId") != null) {
					newMsg.setMsgId((String) map.get("msgId"));
				}
				newMsg.setMsgType(NewMsgManager.LINKMSG);

				String msg = (String) map.get("msg");
				newMsg.setJsonMsg(msg);
				String msgTile = "";
				LinkMsg linkMsg = Util.getGson().fromJson(newMsg.getJsonMsg(), LinkMsg.class);
				if (linkMsg.getAccepterTime() == null) {
					linkMsg.setAccepterTime(new Date());
				}
				if (linkMsg.getId() == 0) {
					linkMsg.setId(new Date().getTime());
				}

				msgTile += linkMsg.getMsgTitle();
				if (!TextUtils.isEmpty(linkMsg.getMsgBody())) {
					msgTile += ":" + linkMsg.getMsgBody();
				}

				xtService.newMsgCallBack(newMsg, msgTile);
			}
		} catch (Exception ex) {
			ExceptionManager.saveExceptin(ex);
			throw ex;
		}
		return "1";

	}

	/**
	 * Only groups known to ContactManager are handled. A type 4 group notice is built locally with
	 * the creator as sender, saved and announced with the same dismissal wording msgAccept uses
	 * for type 4.
	 */
	public void acceptDelChatGroup(Map map, String publishId, String accepterId) {
		String chatGroupId = (String) map.get("chatGroupId");
		MChatGroup chatGroup = ContactManager.findMChatGroup(chatGroupId);
		if (chatGroup == null) {
			return;
		}
		NewMsg newMsg = new NewMsg();
		newMsg.setMsgType(NewMsgManager.ADDGROUPREQUEST);
		ChatGroupMsg requestMsg = new ChatGroupMsg();
		requestMsg.setAccepterId(SysConfig.curAgentId);
		requestMsg.setChatGroupId(chatGroupId);
		requestMsg.setAccepterTime(new Date());
		requestMsg.setChatGroupHostId(chatGroup.getHostId());
		requestMsg.setChatGroupName(chatGroup.getChatGroupName());
		requestMsg.setIsRead(0);
		requestMsg.setRequestMsg("");
		requestMsg.setSenderId(chatGroup.getCreatorId());
		requestMsg.setSenderName("创建者");
		requestMsg.setType(4);
		requestMsg.setStauts(0);
		requestMsg.save();
		newMsg.setJsonMsg(Util.getGson().toJson(requestMsg));
		xtService.newMsgCallBack(newMsg, chatGroup.getChatGroupName() + " 已解散");
	}

	public void acceptKickChatGroup(
			Map<String, Object> map, String publishId, String accepterId) {
		String chatGroupId = (String) map.get("chatGroupId");
		String kickClientId = (String) map.get("kickClientId");

	}

	/**
	 * Sent without a responder and only while connected; otherwise the request is dropped with no
	 * result.
	 */
	@Override
	public void sendKickChatGroup(String publishId, String uid,
			String kickClientId) {
		if (this.connectStatus == 1) {
			if (connection != null) {
				connection.call("kickChatGroup", null, publishId, uid,
						kickClientId);
			}
		}
	}

	/**
	 * Returns silently unless connected; the server's answer is not read.
	 */
	@Override
	public void sendDelChatGroupMsg(String publishId, String uid,
			String chatGroupId) {
		if (this.connectStatus != 1)
			return;
		if (connection == null) {
			return;
		}
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("chatGroupName", chatGroupId);
		connection.call("delChatGroup", null, publishId, uid, values);
	}

	/**
	 * Ignores messages with no sender or sent by this agent, and always returns "1". Unlike
	 * msgAccept there is no duplicate check, and the time is set only when sendTime is present.
	 * The record is saved under the group id and announced as group name plus preview, with a
	 * fixed fallback name.
	 */
	public String acceptChatGroupMsg(Map<String, Object> map, String pId,
			String accepterId, int type) {

		String senderId = (String) map.get("sender");
		if (senderId == null
				|| senderId.equalsIgnoreCase(SysConfig.curAgentId)) {
			return "1";
		}
		String chatGroupId = (String) map.get("chatGroupId");

		ChatRecord record = new ChatRecord();
		record.setCreatorId(senderId);
		record.setCreatorName((String) map.get("senderName"));
		record.setMediaType((Integer) map.get("mediaType"));
		record.setMessage((String) map.get("msg"));
		record.setMessage(CoderUtils.unicode2String(record.getMessage()));
		if (record.getMediaType() == 0) {
			record.setMessage(HtmlUtil
					.delFontTag(StringUtil
							.replace(
									StringUtil
											.replace(
													StringUtil
															.replace(
																	StringUtil
																			.replace(
																					record.getMessage(),
																					"</P><P ALIGN=\"left\">",
																					"<br>"),
																	"<P ALIGN=\"left\">",
																	""), "</P>",
													""), "<P>", "")));

		}

		record.setMsgType(ChatRecord.CHATGROUPMSG);
		record.setChatGroupId(chatGroupId);

		record.setSenderHostId((String) map.get("sendHostId"));
		record.setSenderPublishPointId((String) map.get("senderPublishPointId"));
		record.setSenderServerAddress((String) map.get("senderServerAddress"));

		if (map.get("sendTime") != null) {
			record.setCreateTime((Date) map.get("sendTime"));
		}
		record.setSystemMsg(0);
		MessageDB.newInstance().saveChatRecord(
				record.getChatGroupId(), record);

		String chatGroupName = "群消息";
		if (map.get("chatGroupName") != null) {
			chatGroupName = (String) map.get("chatGroupName");
		}
		NewMsg newMsg = new NewMsg();
		newMsg.setMsgType(NewMsgManager.CHATMSG);
		newMsg.setJsonMsg(Util.getGson().toJson(record));
		String msgTile = record.getMessage();
		if (record.getMediaType() == 0) {
			msgTile = HtmlUtil.getTextFromHtml(msgTile);
			if (msgTile.length() > 20) {
				msgTile = msgTile.substring(0, 20);
			}
		} else if (record.getMediaType() == 4) {
			TextBean textBean = new Gson().fromJson(record.getMessage(), TextBean.class);
			if (textBean.isgif()) {
				msgTile = "[动态表情]";
			} else {
				msgTile = textBean.getContent();
			}
			if (msgTile.length() > 20) {
				msgTile = msgTile.substring(0, 20);
			}
		} else if (record.getMediaType() == 1) {
			msgTile = "[图片]";
		} else if (record.getMediaType() == 2) {
			msgTile = "[语音]";
		} else if (record.getMediaType() == 3) {
			msgTile = "[视频]";
		} else if (record.getMediaType() == 5) {
			msgTile = "[位置]";
		} else if (record.getMediaType() == 6) {
			msgTile = "[文件]";
		}

		xtService
				.newMsgCallBack(newMsg, chatGroupName + ":" + msgTile);
		return "1";
	}

	/**
	 * Needs the "customer" entry to be an AMF object; anything else returns at once. The customer
	 * is assigned to the current agent and marked online and connected. Only a customer seen for
	 * the first time can trigger the stored entry or the notification.
	 */
	public void acceptZhuanjieMsg(String publishId, String uid, String accepId,
			Map<String, Object> map) {

		if (map.get("customer") != null) {
			if ((map.get("customer") instanceof ClassObject) == false) {
				return;
			}
		} else
			return;

		ClassObject classObject = (ClassObject) map.get("customer");
		try {
			Customer customer = new Customer();

			BeanUtil.populate(customer, classObject.propertyValues);
			customer.setPublishPointId(SysConfig.curAgent.getPublishPointId());
			CustomerItem item = CustomerManager.findCustomerItem(customer
					.getId());
			boolean firstConnect = false;
			if (item == null) {
				item = new CustomerItem();
				CustomerManager.addCustomerItem(item);
				firstConnect = true;
			}
			item.setOnLine(1);
			item.setIsConnect("1");
			item.setClientId(customer.getId());
			item.setCustomer(customer);

			item.setServiceAgentId(SysConfig.curAgentId);
			item.setServiceAgentName(SysConfig.curAgent.getAgentName());

			// 重置在线提示
			if (firstConnect && SysConfig.showSiteVisitor
					&& Util.isBackground(xtService.getApplicationContext())) {// 若处于后台时，添加数据保存
				if (Util.isKill(xtService.getApplicationContext())) {
					NewMsg newMsg = new NewMsg();
					newMsg.setMsgType(NewMsgManager.NEWWEBVISITER);
					newMsg.setJsonMsg(Util.getGson().toJson(item));
					try {
						NewMsgManager.addNewMsg(newMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// siteVisitOnlineAlert gates only the notification; the stored entry depends on
				// the checks above.
				if (SysConfig.siteVisitOnlineAlert) {
					xtService.notif("访客提醒",
							"你有新的访客:" + customer.getCustomerName(), null);
				}
			}

			xtService.customerOnlineCallBack(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Needs a non-empty sender and an agentState value. A value that does not parse as an integer
	 * is logged and not reported.
	 */
	public void acceptAgentState(String publishId,
			String accepterId, Map<String, Object> agentStateMap) {
		String senderId = (String) agentStateMap.get("sender");

		if (senderId == null || senderId.equalsIgnoreCase("")) {
			return;
		}
		if (agentStateMap.get("agentState") == null) {
			return;
		}
		try {
			int agentState = Integer.parseInt(agentStateMap.get("agentState")
					.toString());
			
			xtService.onUserOnlineStateChangeCallBack(senderId, agentState);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sent only while connected, with no responder. A state set while offline is not kept for
	 * later.
	 */
	@Override
	public void setOnlineState(int state) {
		if (SysConfig.curAgent == null)
			return;
		if (this.connectStatus == 1) {
			if (connection != null) {
				Map<String, Object> agentState = new HashMap<String, Object>();

				agentState.put("sender", SysConfig.curAgent.getAgentId());
				agentState.put("agentState", state);

				connection.call("sendAgentState", null,
						SysConfig.curAgent.getPublishPointId(),
						SysConfig.curAgent.getAgentId(), agentState);
			}
		}
	}

	/**
	 * Client soft type 2 and the app version go with the request, together with the friend's
	 * converted accept info.
	 */
	@Override
	public void sendFriendConnectRequest(AcceptUserInfo friend) {
		if (this.connectStatus == 1) {
			if (connection != null) {
				Map<String, Object> msgMap = new HashMap<String, Object>();

				msgMap.put("sender", SysConfig.curAgent.getAgentId());
				msgMap.put("clientSoftType", 2);
				msgMap.put("clientSoftVersion", SysConfig.version);
				connection.call("sendFriendConnectRequest", null,
						SysConfig.curAgent.getPublishPointId(),
						SysConfig.curAgent.getAgentId(), msgMap, AcceptUserInfoUtil.getMagAcceptUserInfo(friend));
			}
		}

	}

	/**
	 * Sent only while connected; nothing is queued otherwise.
	 */
	@Override
	public void enterNewChatGroupInfo(String chatGroupId, String msg) {
		if (this.connectStatus == 1) {
			if (connection != null) {
				connection.call("enterNewChatGroupInfo", null,
						SysConfig.curAgent.getPublishPointId(),
						SysConfig.curAgent.getAgentId(), chatGroupId, msg);
			}
		}

	}

	/**
	 * Returns false without saving unless the RTMP connection is up, even though the message
	 * itself goes to the remote Java service. The CallInfo copies the same nine parameters in the
	 * same order as the live call, so a replay matches the original.
	 */
	@Override
	public boolean sendChatGroupMsg(String sendId, String name,
			ChatRecord record) {
		if (this.connectStatus != 1)
			return false;
		if (connection == null) {
			return false;
		}

		record.setSenderHostId(SysConfig.curAppSite.getAppSiteId());
		record.setSenderPublishPointId(SysConfig.curAgent.getPublishPointId());
		record.setSenderServerAddress(SysConfig.curAppSite.getDomainAddress());
		// Sending and error flags are cleared before the record is saved.
		record.setSending(false);
		record.setSendErr(false);
		Object[] params = new Object[9];
		params[0] = sendId;
		params[1] = record.getChatGroupId();
		params[2] = record.getId();
		params[3] = record.getSenderPublishPointId();
		params[4] = record.getCreatorId();
		params[5] = record.getCreatorName();
		params[6] = record.getMediaType();
		params[7] = record.getMessage();
		params[8] = name;
		MsgResponder responder = new MsgResponder("chat_group_Message", record.getId());
		CallInfo callInfo = new CallInfo();
		callInfo.setCallType(1);
		callInfo.setiCallRemoteJavaResponder(responder);
		callInfo.setParams(params);
		callInfo.setRemoteMethod("sendChatGroupMsg");
		callInfo.setServiceName("mobileMseesageManager");
		callInfo.setRemoteAdd(SysConfig.curAppSite.getSiteAddress());
		sendManager.addCallInfo(callInfo);

		// Without connectivity the call is only queued, and the method still saves and returns
		// true. sendFailedMsgs sends it on the next successful connection.
		if (Util.isConnectivity(xtService)) {
			JavaRemoteUtils.getUserServer().callRemoteMethod("mobileMseesageManager", "sendChatGroupMsg",
					responder, new Object[] {
							sendId, record.getChatGroupId(),
							record.getId(),
							record.getSenderPublishPointId(),
							record.getCreatorId(), record.getCreatorName(),
							record.getMediaType(), record.getMessage(), name });
		}
		MessageDB.newInstance().saveChatRecord(
				record.getChatGroupId(), record);
		return true;

	}

	/**
	 * Does not need the RTMP connection. The record is saved first under the acceptor, so it is
	 * stored even if sending fails. For search type "1" a CustomerItem is created when missing,
	 * and the send always returns true.
	 */
	@Override
	public boolean sendChatMsg(ChatRecord record, AcceptUserInfo friend) {
		record.setMsgType(ChatRecord.CHATMSG);
		record.setSenderHostId(SysConfig.curAppSite.getAppSiteId());
		record.setSenderPublishPointId(SysConfig.curAgent.getPublishPointId());
		record.setSenderServerAddress(SysConfig.curAppSite.getDomainAddress());
		record.setSending(false);
		record.setSendErr(false);

		MessageDB.newInstance().saveChatRecord(
				record.getAcceptId(), record);

		List<AcceptUserInfo> friendList = new ArrayList<AcceptUserInfo>();
		friendList.add(friend);
		List<String> clientIdList = new ArrayList<String>();
		clientIdList.add(friend.getClientId());

		if (friend.getSearchType().equalsIgnoreCase("1")) {
			CustomerItem customerItem = CustomerManager.findCustomerItem(friend
					.getClientId());
			if (customerItem == null) {
				customerItem = new CustomerItem();
				customerItem.setClientId(friend.getClientId());
				customerItem.setCreateTime(new Date());
				Customer customer = new Customer();
				customer.setPublishPointId(SysConfig.curAgent
						.getPublishPointId());
				customer.setAgentId(SysConfig.curAgentId);
				customer.setCreatTime(new Date());
				customer.setId(friend.getClientId());
				customer.setCustomerName(record.getCreatorName());
				customerItem.setCustomer(customer);
				CustomerManager.addCustomerItem(customerItem);
			}
		}
		return sendMsg(record.getId(), "chatMessage", record.getMediaType(),
				record.getMessage(), clientIdList, friendList, null, true,
				"1", 0);
	}

	/**
	 * Sent as media type 0. The note flags and the message type come from the NotifiyMsg.
	 */
	@Override
	public boolean sendNotifyMsg(NotifiyMsg notifiyMsg) {
		AcceptUserInfo acceptUserInfo = notifiyMsg.getAcceptUserInfo();
		List<AcceptUserInfo> friendList = new ArrayList<AcceptUserInfo>();
		friendList.add(acceptUserInfo);
		List<String> clientIdList = new ArrayList<String>();
		clientIdList.add(acceptUserInfo.getClientId());

		return sendMsg(notifiyMsg.getMsgId(), notifiyMsg.getMsgType(),
				0, notifiyMsg.getMsg(), clientIdList, friendList, null,
				notifiyMsg.getIsSyn() == 1, notifiyMsg.getIsSaveNote(),
				notifiyMsg.getNoteMsgType());
	}

	/**
	 * Builds the message map with the same keys msgAccept reads on the other side: msgId, sender,
	 * senderType, msg, mediaType, sendTime, msgType, acceptor and the sender origin fields. It
	 * queues the call as a type 1 CallInfo and sends it only when there is connectivity. Always
	 * returns true.
	 */
	private boolean sendMsg(String messageId, String msgType, int mediaType,
			String msgBody, List<String> clientIdList,
			List<AcceptUserInfo> clientUserIdList, RtmpHost rtmpHost,
			boolean isSyn, String isSaveNote, int noteMsgType) {
		Object[] aclientId = clientIdList.toArray();
		Map<String, Object> message = new HashMap<String, Object>();
		message.put("msgId", messageId);
		message.put("sender", SysConfig.curAgent.getAgentId());
		message.put("senderType", "agent");
		// The body is sent unicode-encoded; receivers reverse it with unicode2String.
		message.put("msg", CoderUtils.toUNICODE(msgBody));
		message.put("isSaveNote", isSaveNote);
		message.put("noteMsgType", noteMsgType);
		message.put("mediaType", mediaType);
		message.put("sendTime", new Date());
		message.put("senderName", SysConfig.curAgent.getAgentName());
		message.put("msgType", msgType);
		// Acceptor ids go out as an Object array, one of the two acceptor shapes
		// customerServiceInfo accepts.
		message.put("acceptor", aclientId);
		// clientUserIdList must have at least one entry; the acceptor name is taken from the
		// first.
		message.put("acceptorName", clientUserIdList.get(0).getAcceptorName());
		message.put("clientSoftType", "2");
		message.put("rtmpHost", rtmpHost);

		message.put("sendHostId", SysConfig.curAppSite.getAppSiteId());
		message.put("senderPublishPointId",
				SysConfig.curAgent.getPublishPointId());
		message.put("senderServerAddress", SysConfig.curAppSite.getDomainAddress());

		Object[] params = new Object[2];
		params[0] = message;
		params[1] = AcceptUserInfoUtil.getMagAcceptUserInfos(clientUserIdList);

		MsgResponder responder = new MsgResponder(msgType, messageId);
		CallInfo callInfo = new CallInfo();
		callInfo.setCallType(1);
		callInfo.setParams(params);
		callInfo.setRemoteMethod("rtmpSendMsg");
		callInfo.setiCallRemoteJavaResponder(responder);
		callInfo.setServiceName("mobileMseesageManager");
		callInfo.setRemoteAdd(SysConfig.curAppSite.getSiteAddress());
		sendManager.addCallInfo(callInfo);
		if (Util.isConnectivity(xtService)) {
			JavaRemoteUtils.getUserServer().callRemoteMethod("mobileMseesageManager", "rtmpSendMsg",
					responder, new Object[] { message,
							AcceptUserInfoUtil.getMagAcceptUserInfos(clientUserIdList) });
		}
		return true;
	}

	/**
	 * Sent only while connected. The group id comes before publishId here, unlike the other group
	 * calls.
	 */
	@Override
	public void sendExitChatGroup(String chatGroupId, String publishId,
			String uid, String name, String firend) {
		if (this.connectStatus == 1) {
			if (connection != null) {
				connection.call("exitChatGroup", null, chatGroupId, publishId,
						uid, name, firend);
			}
		}

	}

	/**
	 * Handled exactly like a connect request.
	 */
	public void acceptEndWaitConnect(String publishId, String uid,
			Map<String, Object> map) {
		connectRequest(publishId, uid, map);
	}

	/**
	 * Ignores requests sent by this agent and requests whose acceptor list does not contain this
	 * agent. A missing CustomerItem is created, and the customer is assigned to the current agent.
	 * Field handling matches customerServiceInfo, including isOnline and isConnect defaults.
	 */
	public void connectRequest(String publishId, String uid, Object obj) {
		Map<String, Object> map = (Map<String, Object>) obj;
		if (map == null) {
			return;
		}
		List<String> acceptorList = (List<String>) map.get("acceptor");
		if (((String) map.get("sender")).equalsIgnoreCase(SysConfig.curAgent
				.getAgentId())) {
			return;
		}
		boolean isAcceptor = false;
		for (String acceptorId : acceptorList) {
			if (acceptorId.equalsIgnoreCase(SysConfig.curAgent.getAgentId())) {
				isAcceptor = true;
				break;
			}
		}
		if (!isAcceptor) {
			return;
		}

		if (map.get("customer") != null) {
			ClassObject classObject = (ClassObject) map.get("customer");
			if (classObject != null) {
				Customer customer = new Customer();
				BeanUtil.populate(customer, classObject.propertyValues);
				customer.setPublishPointId(SysConfig.curAgent
						.getPublishPointId());
				CustomerItem customerItem = CustomerManager.findCustomerItem(customer
						.getId());
				boolean firstConnect = false;
				if (customerItem == null) {
					customerItem = new CustomerItem();
					CustomerManager.addCustomerItem(customerItem);
					firstConnect = true;
				}
				int isOnLine = 1;
				if (map.get("isOnline") != null) {
					isOnLine = ((String) map.get("isOnline"))
							.equalsIgnoreCase("1") ? 1 : 0;
				}
				customerItem.setOnLine(isOnLine);
				customerItem.setIsConnect((String) map.get("isConnect"));
				if (TextUtils.isEmpty(customerItem.getIsConnect())) {
					customerItem.setIsConnect("1");
				}
				customerItem.setPlace((String) map.get("place"));
				customerItem.setClientId((String) map.get("sender"));
				customerItem.setIp((String) map.get("ip"));
				customerItem.setPageTitle((String) map.get("pageTitle"));
				customerItem.setPageUrl((String) map.get("pageUrl"));
				customerItem
						.setSearchKeyWord((String) map.get("searchKeyWord"));
				if (map.get("visitInfoCount") != null) {
					try {
						customerItem
								.setVisitCount(Integer.parseInt(map.get("visitInfoCount").toString()));
					} catch (Exception ex) {

					}
				}
				customerItem.setWebMobileCustomer(map.get("isMobile") != null
						&& map.get("isMobile").toString().equalsIgnoreCase("1") ? true
						: false);
				if (map.get("todayVisitCount") != null) {
					try {
						customerItem
								.setTodayVisitCount(Integer.parseInt(map.get("todayVisitCount").toString()));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				customerItem.setPageReferrer((String) map
						.get("pageReferrer"));
				customerItem.setTalkProductImgPath((String) map
						.get("talkProductImgPath"));
				customerItem.setTalkProductName((String) map
						.get("talkProductName"));
				customerItem.setTalkProductPrice((String) map
						.get("talkProductPrice"));
				customerItem.setCustomer(customer);
				customerItem.setServiceAgentId(SysConfig.curAgentId);
				customerItem.setServiceAgentName(SysConfig.curAgent.getAgentName());

				// 新访客且处于后台时，添加数据保存并提醒
				if (firstConnect && SysConfig.showSiteVisitor
						&& Util.isBackground(xtService.getApplicationContext())) {
					if (Util.isKill(xtService.getApplicationContext())) {
						NewMsg newMsg = new NewMsg();
						newMsg.setMsgType(NewMsgManager.NEWWEBVISITER);
						newMsg.setJsonMsg(Util.getGson().toJson(customerItem));
						try {
							NewMsgManager.addNewMsg(newMsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (SysConfig.siteVisitOnlineAlert) {
						xtService.notif("访客提醒",
								"你有新的访客:" + customer.getCustomerName(), null);
					}
				}
				xtService.customerOnlineCallBack(customerItem);
			}
		}
	}

	/**
	 * Reads the id from "clientId" instead of "flashClientId" and skips only this agent's own
	 * entry, so every client type is kept. Fields that fail to parse become 0.
	 */
	private void getOnlineListResult(List<Map<String, Object>> values) {
		List<OnlineInfo> onlineInfoList = new ArrayList<OnlineInfo>();
		for (int l = 0; l < values.size(); l++) {
			Map<String, Object> value = values.get(l);
			if (value.get("clientId").toString()
					.equalsIgnoreCase(SysConfig.curAgent.getAgentId())) {
				continue;
			}

			OnlineInfo onlineInfo = new OnlineInfo();
			onlineInfo.setId(value.get("clientId").toString());
			if (value.get("clientSoftType") != null) {
				int clientSoftType = 0;
				try {
					clientSoftType = Integer.parseInt(value.get(
							"clientSoftType").toString());
				} catch (Exception e) {

				}
				onlineInfo.setClientSoftType(clientSoftType);
			}
			if (value.get("agentState") != null) {
				int onlineState = 0;
				try {
					onlineState = Integer.parseInt(value.get("agentState")
							.toString());
				} catch (Exception e) {

				}
				onlineInfo.setOnlineState(onlineState);
			}
			if (value.get("clientType") != null) {
				int clientType = 0;
				try {
					clientType = Integer.parseInt(value.get("clientType")
							.toString());
				} catch (Exception e) {

				}
				onlineInfo.setClientType(clientType);
			}
			onlineInfoList.add(onlineInfo);
			OnlineUserManager.addOnlineUser(onlineInfo);
		}
		if (onlineInfoList.size() > 0) {
			xtService.clientInitOnlineCallBack(onlineInfoList);
		}
	}

	// 接受消息
	public void acceptExitChatGroup(Map<String, Object> chatgroupUser,
			String userId, String clientId) {
	}

	/**
	 * Removes the client from the online users, marks a known customer offline and forwards the
	 * id.
	 */
	public void clientDisconnect(String publishId, String uid,
			String clientId) {
		OnlineUserManager.delOnlineUser(clientId);

		CustomerItem customerItem = CustomerManager.findCustomerItem(clientId);
		if (customerItem != null) {
			customerItem.setOnLine(0);
		}
		xtService.clientDisconnect(clientId);
	}

	/**
	 * Returns "1" at once and acts 2 s later. It stops only if SysConfig.connectuuid still equals
	 * the uuid it was called with, so a session that got a new uuid in the meantime is left
	 * running.
	 */
	public String forceExit(final String curConnectuuid, String clientId,
			String accepterId) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				if (SysConfig.connectuuid.equals(curConnectuuid)) {
					// keekConnect is cleared and saved before stopping, so the stored setting no
					// longer says to stay connected.
					SysConfig.keekConnect = false;
					SysConfig.saveConfig(xtService);
					ImClient.this.stop();
					xtService.forceExit();
				}
			}
		}, 2000);
		return "1";
	}

}
