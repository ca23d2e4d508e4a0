/*
 * Hosts a single NewsFragment as a search screen, set up with ads off and with the server address
 * taken from the intent extra. The title bar switches between a title with a search icon and a
 * visible search input. Back first closes the input and finishes the activity only when the input
 * is already hidden. A keyword in the field reaches the fragment through searchKeyword from the
 * keyboard search action, the Enter key or the right-hand text button, and empty text is ignored
 * on each path.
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
import com.mobile.pro.prokf.fragment.NewsFragment;

public class NewsSearchActivity extends BaseActivity {
    private NewsFragment newsFragment;
    @Override
    public void initView() {
        setContentView(R.layout.activity_news_search);
    }

    @Override
    public void initData(final Bundle bundle) {
        this.tv_right.setText("搜索");
        this.newsFragment = new NewsFragment();
        // If the extra is absent, getStringExtra returns null and that null is passed on
        // unchanged.
        this.newsFragment.setServerAddress(getIntent().getStringExtra("serverAddress"));
        this.newsFragment.setLoadAd(false);
        this.iv_search.setVisibility(View.VISIBLE);
        this.et_search.setVisibility(View.VISIBLE);
        // With no keyword, the fragment is told not to load initial data, and the screen opens
        // straight in input mode with focus in the field.
        if (this.newsFragment.getKeyword() == null) {
            this.newsFragment.setInitData(false);
            this.tv_title.setVisibility(View.GONE);
            this.rl_search_input.setVisibility(View.VISIBLE);
            this.iv_search.setVisibility(View.GONE);
            this.et_search.requestFocus();
        }
        // The fragment is fully configured before the commit. replace removes any fragment already
        // in the container.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, this.newsFragment).commit();
    }
    @Override
    public void initListener() {
        this.et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Handles both the IME search action and a hardware Enter key. Returning true
                // consumes the event even when the text is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(NewsSearchActivity.this.et_search.getText().toString())) {
                        NewsSearchActivity.this.newsFragment.searchKeyword(NewsSearchActivity.this.et_search.getText().toString());
                    }
                    return true;
                }
                // Key code 66 is KEYCODE_ENTER and action 0 is ACTION_DOWN, so only the press
                // triggers a search and the release does not. The event is null for plain IME
                // actions, which is why it is checked first.
                if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == 0 && event.getKeyCode() == 66) {
                    if (!TextUtils.isEmpty(NewsSearchActivity.this.et_search.getText().toString())) {
                        NewsSearchActivity.this.newsFragment.searchKeyword(NewsSearchActivity.this.et_search.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        this.iv_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                NewsSearchActivity.this.tv_title.setVisibility(View.GONE);
                NewsSearchActivity.this.rl_search_input.setVisibility(View.VISIBLE);
                NewsSearchActivity.this.iv_search.setVisibility(View.GONE);
                NewsSearchActivity.this.et_search.requestFocus();
            }
        });
        this.iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Back works in two steps: the first press collapses the input and restores the
                // title and search icon, and a later press finishes the activity.
                if (NewsSearchActivity.this.rl_search_input.getVisibility() == View.VISIBLE) {
                    NewsSearchActivity.this.rl_search_input.setVisibility(View.GONE);
                    NewsSearchActivity.this.iv_search.setVisibility(View.VISIBLE);
                    NewsSearchActivity.this.tv_title.setVisibility(View.VISIBLE);
                }
                else {
                    NewsSearchActivity.this.finish();
                }
            }
        });
        this.tv_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Uses the same empty-text guard as the keyboard paths, so a blank query never
                // reaches the fragment.
                if (!TextUtils.isEmpty(NewsSearchActivity.this.et_search.getText().toString())) {
                    NewsSearchActivity.this.newsFragment.searchKeyword(NewsSearchActivity.this.et_search.getText().toString());
                }
            }
        });
    }


    @Override
    public Handler getHandler() {
        return null;
    }
}
