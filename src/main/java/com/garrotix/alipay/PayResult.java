/*
 * Copies the resultStatus, result and memo entries of a payment result map into read-only fields;
 * result is kept whole and not parsed.
 */
package com.garrotix.alipay;

import java.util.Map;

/**
 * 支付宝支付结果，由 PayTask.payV2 返回的 Map 构造
 */
public class PayResult {

	// 9000 支付成功，8000 处理中，其他为失败
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		// A null map leaves all three fields null.
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

}
