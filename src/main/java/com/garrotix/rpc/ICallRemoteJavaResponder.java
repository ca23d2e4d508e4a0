package com.garrotix.rpc;

/**
 * 远程调用的回调，在调用线程上执行
 */
public interface ICallRemoteJavaResponder {

	/**
	 * 调用成功时的返回值，可能为null
	 */
	public void onResult(Object result);

	/**
	 * 连接或调用失败时的异常
	 */
	public void onStatus(Object status);

}
