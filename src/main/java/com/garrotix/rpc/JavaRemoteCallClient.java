/*
 * Calls methods of named beans on a remote server over AMF and returns their results, either
 * synchronously or on a background thread that reports to an ICallRemoteJavaResponder. Each call
 * opens its own AMFConnection to a URL built from ip, port, appName and token, adds user name and
 * password headers when both are set, and sets a per-thread class allow-list for deserialization.
 * It then invokes "bean.method" and closes the connection. Connection settings are fixed by the
 * constructor and read by both the synchronous path and the inner CallThread.
 */
package com.garrotix.rpc;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import flex.messaging.validators.ClassDeserializationValidator;

/**
 * 
 * 调用服务端的远程接口
 * 
 */
public class JavaRemoteCallClient {
	private String ip;
	private int port;
	private String beanName;
	private String methodName;
	private ICallRemoteJavaResponder responder;
	private Object[] param;
	private String appName = "";
	private String token = "";
	// 客户端连接服务器验证用户名
	private String connectUserName;
	// 客户端连接服务器验证密码
	private String connectPwd;

	public JavaRemoteCallClient(String ip, int port) {
		if (ip.startsWith("http")) {
			this.ip = ip;
		} else {
			this.ip = "http://" + ip;
		}
		this.port = port;
	}

	/**
	 * @param ip
	 *            ip地址
	 * @param port
	 * @param appName
	 * @param token
	 */
	public JavaRemoteCallClient(String ip, int port, String appName, String token) {
		// Same ip handling as the two-argument constructor; the credentials stay null.
		if (ip.startsWith("http")) {
			this.ip = ip;
		} else {
			this.ip = "http://" + ip;
		}
		this.port = port;
		this.appName = appName;
		this.token = token;
	}
	
	/**
	 * @param ip
	 *            ip地址
	 * @param port
	 * @param appName
	 * @param token
	 * @param connectUserName
	 * @param connectPwd
	 */
	public JavaRemoteCallClient(String ip, int port, String appName, String token,String connectUserName, String connectPwd) {
		// Only this constructor sets the credentials, and the headers are sent only when both are
		// non-null.
		if (ip.startsWith("http")) {
			this.ip = ip;
		} else {
			this.ip = "http://" + ip;
		}
		this.port = port;
		this.appName = appName;
		this.connectUserName=connectUserName;
		this.connectPwd=connectPwd;
		this.token=token;
	}

	public Object callRemoteMethod(String beanName, String methodName, Object... param) throws ClientStatusException,
			ServerStatusException {
		Object result = null;
		AMFConnection con = new AMFConnection();
		try {
		if(connectUserName!=null&&connectPwd!=null){
			con.addHttpRequestHeader("amfconnectusername",connectUserName);
			con.addHttpRequestHeader("amfconnectpwd",connectPwd);
		}
		if(ip.startsWith("https")){
			con.connect(ip + ":" + port + "/" + appName + "/"+"messagebroker/amfsecure?token="+token);
		}else{
			con.connect(ip + ":" + port + "/" + appName + "/"+"messagebroker/amf?token="+token);
		}
		// Must run on this thread right before the call, because the validator is stored in the
		// current thread's serialization context.
		allowBeanClasses();
		result = con.call(beanName + "." + methodName, param);
		} finally {
			con.close();
		}
		return result;
	}

	/**
	 * BlazeDS 4.7 只创建白名单中的类，把服务端返回的 com.garrotix 对象加入当前线程的白名单
	 */
	private static void allowBeanClasses() {
		ClassDeserializationValidator validator = new ClassDeserializationValidator();
		// Matches any class whose fully qualified name begins with "com.garrotix.", at any package
		// depth.
		validator.addAllowClassPattern("com\\.garrotix\\..*");
		SerializationContext.getSerializationContext().setDeserializationValidator(validator);
	}

	/**
	 * 多线程调用
	 * 
	 * @param beanName
	 * @param methodName
	 * @param responder
	 * @param param
	 */
	public void callRemoteMethod(String beanName, String methodName, ICallRemoteJavaResponder responder, Object... param) {
		// Returns at once. Each call gets its own thread and its own CallThread built from this
		// call's arguments, so overlapping calls do not share call details; the responder
		// callbacks run on that background thread, not on the caller's.
		this.beanName = beanName;
		this.methodName = methodName;
		this.responder = responder;
		this.param = param;
		// CallThread.run is invoked directly, so the work happens on this anonymous thread and
		// CallThread is never started as a thread of its own.
		new Thread(){
			@Override
			public void run() {
				// 使用本次调用的参数,避免被后续调用覆盖
				new CallThread(ip, port, beanName, methodName, responder, param)
						.run();
			}
		}.start();
	}

	/**
	 * As an inner class it reads appName, token and the credentials from the enclosing client,
	 * while ip, port and the call details are its own copies.
	 */
	class CallThread extends Thread {
		private String ip;
		private int port;
		private String beanName;
		private String methodName;
		private ICallRemoteJavaResponder responder;
		private Object[] param;

		public CallThread(String ip, int port, String beanName, String methodName,
				ICallRemoteJavaResponder responder, Object... param) {
			this.ip = ip;
			this.port = port;
			this.beanName = beanName;
			this.methodName = methodName;
			this.responder = responder;
			this.param = param;
		}

		/**
		 * Reports the outcome once, through onStatus on failure or onResult on success; with a
		 * null responder the outcome is dropped.
		 */
		public void run() {
			Object result = null;
			AMFConnection con = new AMFConnection();
			try {
				if(connectUserName!=null&&connectPwd!=null){
					con.addHttpRequestHeader("amfconnectusername",connectUserName);
					con.addHttpRequestHeader("amfconnectpwd",connectPwd);
				}
				if(ip.startsWith("https")){
					con.connect(ip + ":" + port + "/" + appName + "/"+"messagebroker/amfsecure?token="+token);
				}else{
					con.connect(ip + ":" + port + "/" + appName + "/"+"messagebroker/amf?token="+token);
				}
			} catch (Exception e) {
				// A failure while adding headers or connecting is reported here and ends the run
				// before any call is made.
				if (responder != null) {
					responder.onStatus(e);
				}
				return;
			}
			try {
				allowBeanClasses();
				result = con.call(beanName + "." + methodName, param);
			} catch (Exception e) {
				// Any exception from the call, including ClientStatusException and
				// ServerStatusException, goes to onStatus instead of being thrown.
				if (responder != null) {
					responder.onStatus(e);
				}
				return;
			}finally{
				con.close();
			}
			// Reached only after the finally block has closed the connection.
			if (responder != null) {
				responder.onResult(result);
			}
		}

	}
}
