/*
 * Encodes and decodes URL text so that the two methods round-trip spaces.
 */
package com.mobile.pro.prokf.utils;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class CoderUtils {
	//URL编码,防止传递中文时乱码
	public static String toUNICODE(String pass){
		if(TextUtils.isEmpty(pass)){
			return "";
		}

		// Spaces become %20, which encode then turns into %2520, so "a b" gives a%2520b.
		String newPass = pass.replaceAll(" ", "%20");
		try {
			return URLEncoder.encode(newPass, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	//URL解码，不合法的%会先转义为%25
	public static String unicode2String(String address){
		if (address != null && !address.equalsIgnoreCase("")) {
			try {
			    // A stray % is escaped to %25 so decode does not throw, and a%2520b decodes to
			    // a%20b, which the %20 replacement then turns into a b.
			    address = URLDecoder.decode(address.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
			} catch (Exception e) {
				return address;
			}
			
			address = address.replaceAll("%20", " ");
		} else {
			return "";
		}
		return address;
	}
}
