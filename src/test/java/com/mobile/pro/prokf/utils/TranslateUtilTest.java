package com.mobile.pro.prokf.utils;

import static org.junit.Assert.assertEquals;

import com.mobile.pro.prokf.ImTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class TranslateUtilTest extends ImTestBase {

	/** The language is detected first; text in the target language comes back as it is, other text needs a translation package. */
	@Test
	public void detectsFirstAndTranslatesOnlyWithAPackage() {
		newConnectedAgent();
		assertEquals("Hello, are you there?", translate("Hello, are you there?", "en"));
		assertEquals("翻译失败：无可用翻译资源包", translate("你好，在吗", "en"));
		assertEquals("翻译失败：语种识别错误，code=sourceTextErr", translate("123 ...", "en"));
		assertEquals("翻译失败：不支持目标语言", translate("你好", "xx"));
		assertEquals("翻译失败：翻译内容过长", translate("长".repeat(2001), "en"));
	}

	/** What checkAndTranslate hands back: the text, or the error. */
	private static String translate(String text, String lng) {
		String[] answer = new String[1];
		TranslateUtil.getInstance().checkAndTranslate(text, lng, new TranslateUtil.ITranslateCallback() {
			@Override
			public void onSuccess(String result) {
				answer[0] = result;
			}

			@Override
			public void onError(String errorMsg) {
				answer[0] = errorMsg;
			}
		});
		waitFor(() -> answer[0] != null, 10000);
		return answer[0];
	}
}
