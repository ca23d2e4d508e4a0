/*
 * Serializable bean pairing a transaction id with an amount held as a float.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 数字货币充值单
 */
public class CryptocurrencyOrder implements Serializable {

	private String txId; // 交易ID
	/**
	 * A float, so amounts are approximate.
	 */
	private float moneys;

	public String getTxId() {
		return txId;
	}

	public void setTxId(String txId) {
		this.txId = txId;
	}

	public float getMoneys() {
		return moneys;
	}

	public void setMoneys(float moneys) {
		this.moneys = moneys;
	}

}
