package com.mobile.pro.prokf.adpter;

/** 
 * @ClassName OnCheckListener 
 * @Description 选项改变监听器
 */
public interface OnCheckListener {

	/**
	 * Called when a checked state becomes isChecked. The caller defines what tag and obj hold.
	 */
	public void onCheck(Object tag, Object obj, boolean isChecked);

}
