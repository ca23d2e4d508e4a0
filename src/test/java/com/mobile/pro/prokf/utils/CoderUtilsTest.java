/*
 * Checks CoderUtils' percent-encoding round trip and its empty, null and stray-percent cases, plus
 * MD5's lowercase hex output, under Robolectric with a plain Application.
 */
package com.mobile.pro.prokf.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoderUtilsTest {

	@Test
	public void encodedTextDecodesBack() {
		String encoded = CoderUtils.toUNICODE("客服 a b");
		// Spaces come out as %2520, which is %20 percent-encoded a second time, while the Chinese
		// characters are encoded only once.
		assertEquals("%E5%AE%A2%E6%9C%8D%2520a%2520b", encoded);
		// Two decodes are needed: the first turns %2520 into %20, the second turns that into a
		// space.
		assertEquals("客服 a b", CoderUtils.unicode2String(CoderUtils.unicode2String(encoded)));
	}

	@Test
	public void emptyAndStrayPercent() {
		assertEquals("", CoderUtils.toUNICODE(""));
		assertEquals("", CoderUtils.unicode2String(null));
		// A trailing percent sign with no hex digits after it is kept as it is.
		assertEquals("50%", CoderUtils.unicode2String("50%"));
	}

	@Test
	public void md5IsAlwaysThirtyTwoHexDigits() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5("abc"));
	}
}
