/*
 * Shows forum pages in a ViewPager with tabs. The global forum is always the first page, and a
 * community forum page is added when SysConfig.community is set. Both pages are ForumMainView
 * instances the pager adapter caches. The community page is rebuilt only when the community site's
 * domain address changes, which freshView makes the pager check. initView registers this fragment
 * with the main activity's pager adapter, and onResume asks each page to load if it needs to.
 * Category and item clicks from the pages come back here and open ForumActivity or
 * ShowCmsItemActivity.
 */
package com.mobile.pro.prokf.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.activity.ForumActivity;
import com.mobile.pro.prokf.activity.ShowCmsItemActivity;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsType;

/**
 * 论坛类单元
 *
 */

public class ForumMainFragment extends BaseFragment implements ForumMainView.FormMainViewEvent {
    private ViewPager viewPager;
    private TabLayout tab_layout;
    /**
     * Created with the fragment, so its cached page views outlive any one ViewPager attachment.
     */
    private SamplePagerAdapter adapter = new SamplePagerAdapter();

    //全局的名字
    private String globalforumName;

    @Override
    protected void initView(View root) {
        tab_layout = (TabLayout) root.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) root.findViewById(R.id.ac_tab_vp);
        viewPager.setAdapter(adapter);
        // With at most two pages, a limit of 2 keeps both pages attached.
        viewPager.setOffscreenPageLimit(2);
        tab_layout.setupWithViewPager(viewPager);
        // The tab strip is hidden when there is only the global forum page.
        if (adapter.getCount() == 1) {
            tab_layout.setVisibility(View.GONE);
        }
        // 登记到主页面的适配器
        XtApplication.mainActivity.getMainPagerAdapter().setFragment(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // getItem builds or returns the cached page without attaching it, so checkLoad can run
        // even before the pager has shown that page.
        ForumMainView formMainView = adapter.getItem(0);
        formMainView.checkLoad();
        if (adapter.getCount() > 1) {
            formMainView = adapter.getItem(1);
            formMainView.checkLoad();
        }
    }

    /**
     * Called after the community settings change. notifyDataSetChanged makes the pager ask
     * getItemPosition about each page and re-evaluates the page count.
     */
    public void freshView() {
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 1) {
            tab_layout.setVisibility(View.VISIBLE);
        } else {
            tab_layout.setVisibility(View.GONE);
        }
    }

    private class SamplePagerAdapter extends PagerAdapter {

        /**
         * Passes a null container, so instantiateItem only creates or returns the cached view and
         * adds nothing to the layout.
         */
        public ForumMainView getItem(int position) {
            return (ForumMainView) instantiateItem(null, position);
        }

        @Override
        public int getCount() {
            // The page count follows SysConfig.community on every call, which is why freshView
            // must run after it changes.
            if (SysConfig.community != null) {
                return 2;
            }
            return 1;
        }

        private ForumMainView globalForum;
        private ForumMainView communityForm;
        private String communityAddress;

        /**
         * The global page is always kept. The community page is kept unless the site's domain
         * differs from the one it was built with. For example, built with domain a while the site
         * now reports b gives POSITION_NONE, the pager drops the page and instantiateItem builds a
         * new one for b.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object == globalForum) {
                return POSITION_UNCHANGED;
            }
            if (object == communityForm && (SysConfig.communityAppSite == null
                    || TextUtils.equals(SysConfig.communityAppSite.getDomainAddress(), communityAddress))) {
                return POSITION_UNCHANGED;
            }
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                // Read from the app name resource on first use, then cached in the fragment.
                if (globalforumName == null) {
                    globalforumName = getResources().getString(R.string.app_name);
                }
                return globalforumName;
            }
            if (SysConfig.community != null) {
                return SysConfig.community.getCommunityName();
            }

            // Shown when there is a second page but no community object to name it.
            return "我的小区";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                if (globalForum == null) {
                    globalForum = new ForumMainView(ForumMainFragment.this.getContext(),
                            SysConfig.forumWebAddress, "forum_global_type",
                            ForumMainFragment.this, R.drawable.forumiconglobal, R.drawable.forumitemiconglobal);
                }

                // Views are cached and rebuilt only when the community address changes. destroyItem
                // only detaches them, so a later instantiateItem re-adds the same instance.
                if (container != null) {
                    container.addView(globalForum, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                return globalForum;
            }

            // A new community view is built on first use or when the site domain no longer matches
            // the cached address. Otherwise the cached view is reused.
            if (communityForm == null || (SysConfig.communityAppSite != null
                    && !TextUtils.equals(SysConfig.communityAppSite.getDomainAddress(), communityAddress))) {
                communityAddress = SysConfig.communityAppSite.getDomainAddress();
                communityForm = new ForumMainView(ForumMainFragment.this.getContext(),
                        communityAddress, "forum_type",
                        ForumMainFragment.this, R.drawable.forumicon, R.drawable.forumitemicon);
            }

            if (container != null) {
                container.addView(communityForm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            return communityForm;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The cached instance is kept for reuse.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is also its page object.
            return view == object;
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle saveInstanceBundle) {
    }

    @Override
    protected int setView() {
        return R.layout.forum_main;
    }

    @Override
    public void onCmsTypeClick(CmsType cmsType, String serverAddress) {
        // Opens the forum list for the clicked category on the server the page was built with.
        Intent intent = new Intent(getContext(), ForumActivity.class);
        intent.putExtra("typeId", cmsType.getId());
        intent.putExtra("typeName", cmsType.getTypeName());
        intent.putExtra("serverAddress", serverAddress);
        ((BaseActivity) getActivity()).goActivity(intent);
    }

    @Override
    public void cmsItemClick(String serverAddress, CmsItem cmsItem) {
        // Opens the clicked post with its own catalog name and the page's server address.
        Intent intent = new Intent(getContext(), ShowCmsItemActivity.class);
        intent.putExtra("serverAddress", serverAddress);
        intent.putExtra("cmsItemId", cmsItem.getId());
        intent.putExtra("catalogName", cmsItem.getCatalogName());
        ((BaseActivity) getActivity()).goActivity(intent);
    }
}
