/*
 * Holds one captured exception as three strings. Extending LitePal's DataSupport lets an instance
 * be saved to and queried from the local database, and Serializable lets it be written as a byte
 * stream.
 */
package com.garrotix.biz.service.bean;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * 本机捕获的异常，先存本地，再上传服务器
 */
public class ExceptionBean extends DataSupport implements Serializable {

	private String stackInfo;
	private String exceptionMsg;
	private String buildInfo;

	public String getStackInfo() {
		return stackInfo;
	}

	public void setStackInfo(String stackInfo) {
		this.stackInfo = stackInfo;
	}

	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public void setExceptionMsg(String exceptionMsg) {
		this.exceptionMsg = exceptionMsg;
	}

	public String getBuildInfo() {
		return buildInfo;
	}

	public void setBuildInfo(String buildInfo) {
		this.buildInfo = buildInfo;
	}

}
