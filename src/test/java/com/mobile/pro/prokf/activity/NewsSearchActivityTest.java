/*
 * Reaches the news search from the news screen, which opens from the home grid, after publishing
 * two local-news stories: one whose title holds a unique word, and one without it. A search with a
 * blank keyword shows no tip. A search by the keyboard action lists only the matching story. A
 * search for an unknown word shows the no-data tip and clears the earlier hit.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class NewsSearchActivityTest extends CmsTestBase {

	/** Search the news from the news screen: a blank keyword is ignored, a keyword lists only the stories holding it. */
	@Test
	public void searchNewsByKeyword() {
		MainActivity main = loginInNewCommunity();
		String word = "暴雨" + System.nanoTime();
		// hit contains word and other does not, so the result set is known in advance.
		String hit = "新闻" + word;
		String other = "新闻" + System.nanoTime();
		publish("本地新闻", hit, "今天有雨");
		publish("本地新闻", other, "今天天气晴");
		main.findViewById(R.id.custom_service).performClick();
		main.findViewById(R.id.newsview).performClick();
		NewsActivity news = next(NewsActivity.class);
		news.findViewById(R.id.searchInput).performClick();
		NewsSearchActivity search = next(NewsSearchActivity.class);
		ListView list = search.findViewById(R.id.foodList);
		TextView tip = search.findViewById(R.id.nodatatip);
		EditText input = search.findViewById(R.id.et_search);

		// A blank keyword must trigger no search, so the no-data tip stays GONE.
		search.tv_right.performClick();
		assertEquals(View.GONE, tip.getVisibility());

		input.setText(word);
		// This search is fired by the IME search action instead of the right button.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForRow(list, hit);
		assertNull(findText(list, other));

		input.setText("无此词" + System.nanoTime());
		search.tv_right.performClick();
		// The timeout is 15000 ms here, longer than for the row waits.
		waitFor(() -> "无搜索数据".equals(tip.getText().toString()), 15000);
		// The earlier hit must be gone from the list, so old results are replaced, not kept.
		assertNull(findText(list, hit));
	}
}
