/*
 * Turns the Map from an authorization call into three strings: resultStatus straight from the map,
 * plus result_code and user_id pulled out of the "&"-joined result text.
 */
package com.garrotix.alipay;

import java.util.Map;

/**
 * 支付宝授权结果，由 AuthTask.authV2 返回的 Map 构造。result 形如
 * success=true&auth_code=...&result_code=200&alipay_open_id=...&user_id=...
 */
public class AuthResult {

	// 9000 请求处理成功
	private String resultStatus;
	// 200 授权成功
	private String resultCode;
	// 支付宝用户ID
	private String userId;

	/**
	 * @param removeBrackets 去掉 result 中各值两端的引号
	 */
	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		// A null map, or a map without a result entry, leaves the fields that were not reached
		// null.
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		String result = rawResult.get("result");
		if (result == null) {
			return;
		}
		// Each pair splits at its first "=", so with removeBrackets "user_id=\"2088\"" gives 2088;
		// pairs with no "=" and other keys are skipped, and a repeated key keeps its last value.
		for (String pair : result.split("&")) {
			int pos = pair.indexOf('=');
			if (pos < 0) {
				continue;
			}
			String key = pair.substring(0, pos);
			String value = pair.substring(pos + 1);
			if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			if (key.equals("result_code")) {
				resultCode = value;
			} else if (key.equals("user_id")) {
				userId = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getUserId() {
		return userId;
	}

}
