/*
 * Serializable holder for the file name the server saved an upload under; CmsItem keeps a list of
 * these as its images.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 上传的公共文件
 */
public class CommonFile implements Serializable {

	private String saveFileName; // 服务器保存的文件名

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

}
