/*
 * Searches one content catalog by building a list fragment from the launching intent's extras and
 * placing it in the fragment container. The extras include server address, catalog name, keyword,
 * type keywords, an optional location circle and an optional community id. The title bar has two
 * states: a title with a search icon, or a visible search input. Every listener either switches
 * between those states or hands the typed text to the fragment's searchKeyword. All listeners use
 * foodMainListFragment, which initData creates.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;

import java.util.List;

public class CmsSearchActivity extends BaseActivity {

	private String catalogName;
	private FoodMainListFragment foodMainListFragment;

	@Override
	public void initView() {
		setContentView(R.layout.activity_cms_search);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Kept in a field and compared case-insensitively below to choose display settings.
		catalogName = getIntent().getStringExtra("catalogName");
		tv_right.setText("搜索");
		foodMainListFragment = new FoodMainListFragment();
		foodMainListFragment.setServerAddress(getIntent().getStringExtra("serverAddress"));
		foodMainListFragment.setCatalogName(catalogName);
		foodMainListFragment.setKeyword(getIntent().getStringExtra("keyword"));
		foodMainListFragment.setTypeKeyWords(getIntent().getStringArrayListExtra("typeKeyword"));
		// Every search started from this screen passes the fixed value "1".
		foodMainListFragment.setIsPublish("1");

		// Missing extras read as 0. The location filter is set only when all three values are
		// above zero, so latitude 30.5, longitude 104.0 and radius 0 set none of them.
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		int radius = getIntent().getIntExtra("radius", 0);

		if (latitude > 0 && longitude > 0 && radius > 0) {
			foodMainListFragment.setLatitude(latitude);
			foodMainListFragment.setLongitude(longitude);
			foodMainListFragment.setRadius(radius);
		}

		String communtyId = getIntent().getStringExtra("communityId");

		// A null id and an empty id both leave the community filter unset.
		if (communtyId != null && !communtyId.equalsIgnoreCase("")) {

			foodMainListFragment.setCommuntyId(communtyId);
		}

		// These checks are independent ifs. "business" also limits time and opens
		// ShowSellerActivity, "album" uses show model 1 with ShowAlbumActivity, and "volunteer"
		// only sets show model 2.
		if ("business".equalsIgnoreCase(catalogName)) {

			foodMainListFragment.setLimitTime(true);
			foodMainListFragment.setShowActivity(ShowSellerActivity.class);
		}

		if ("album".equalsIgnoreCase(catalogName)) {
			foodMainListFragment.setShowModel(1);
			foodMainListFragment.setShowActivity(ShowAlbumActivity.class);
		}

		if ("volunteer".equalsIgnoreCase(catalogName)) {

			foodMainListFragment.setShowModel(2);
		}
		iv_search.setVisibility(View.VISIBLE);
		et_search.setVisibility(View.VISIBLE);

		// With neither a keyword nor type keywords there is nothing to list yet. The fragment is
		// told not to load initial data, and the screen opens in input mode with focus in the edit
		// text.
		if (foodMainListFragment.getKeyword() == null && foodMainListFragment.getTypeKeyWords() == null) {
			foodMainListFragment.setInitData(false);
			tv_title.setVisibility(View.GONE);
			rl_search_input.setVisibility(View.VISIBLE);
			iv_search.setVisibility(View.GONE);
			et_search.requestFocus();
		}
		// Joins the type keywords with commas and no trailing comma, so ["a","b","c"] gives
		// "a,b,c" and an empty list gives an empty title.
		if (foodMainListFragment.getTypeKeyWords() != null) {
			List<String> typeKeyWords = foodMainListFragment.getTypeKeyWords();

			String keyWords = "";

			for (int i = 0; i < typeKeyWords.size(); i++) {
				if (i == typeKeyWords.size() - 1) {
					keyWords += typeKeyWords.get(i);
				} else {
					keyWords += (typeKeyWords.get(i) + ",");
				}
			}
			tv_title.setText(keyWords);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, foodMainListFragment).commit();
	}

	@Override
	public void initListener() {

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the IME search action and a hardware Enter key-down run the same search.
				// Empty text is ignored, but the event is still consumed by returning true.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					if (!TextUtils.isEmpty(et_search.getText().toString())) {
						foodMainListFragment.searchKeyword(et_search.getText().toString());
					}
					return true;
				}
				// For IME_NULL only the key-down of Enter is consumed; key-up and other keys fall
				// through to return false.
				if (actionId == EditorInfo.IME_NULL) {

					if (event != null) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {

							if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

								if (!TextUtils.isEmpty(et_search.getText().toString())) {
									foodMainListFragment.searchKeyword(et_search.getText().toString());
								}
								return true;
							}
						}

					}
				}

				return false;
			}
		});

		// Switches the title bar into input mode, the same state initData chooses when no keywords
		// were given.
		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_title.setVisibility(View.GONE);
				rl_search_input.setVisibility(View.VISIBLE);
				iv_search.setVisibility(View.GONE);
				et_search.requestFocus();
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first back press leaves input mode and restores the title; a back press
				// outside input mode closes the screen.
				if (rl_search_input.getVisibility() == View.VISIBLE) {
					rl_search_input.setVisibility(View.GONE);
					iv_search.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);

				} else {

					finish();
				}
			}
		});

		// tv_right carries the label set in initData and runs the same non-empty search as the
		// keyboard action.
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(et_search.getText().toString())) {
					foodMainListFragment.searchKeyword(et_search.getText().toString());
				}
			}
		});
	}

	@Override
	public Handler getHandler() {
		return null;
	}

}
