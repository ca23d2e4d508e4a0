/*
 * Lists the user's stored favorites, either for one catalog or for all of them, and lets the user
 * open or delete them. loadList reads the store on a new thread and posts the result as message 7.
 * The handler copies that result into mItems, which the adapter draws from, and ends the
 * pull-refresh. A swipe menu asks for confirmation before it deletes the record and removes it
 * from mItems. Tapping a row picks a detail activity from the favorite's catalog name and passes
 * its item id and server address.
 */
package com.mobile.pro.prokf.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.activity.ShowAlbumActivity;
import com.mobile.pro.prokf.activity.ShowCmsItemActivity;
import com.mobile.pro.prokf.activity.ShowNewsActivity;
import com.mobile.pro.prokf.activity.ShowSellerActivity;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.db.bean.Favorite;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.mana.FavoriteManager;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.DrawInfo;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏单元
 *
 */

public class FavoriteFragment extends BaseFragment {

    /**
     * When this is non-null and non-empty, loadList asks only for that catalog's favorites.
     * Otherwise it loads every favorite. Set it before initData runs so the first load uses it.
     */
    private String catalogName;

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    /**
     * Holds a row's views so a recycled row skips the findViewById calls.
     */
    private class ViewHolder {
        TextView item_label;
        ImageView item_icon;
    }

    /**
     * Reads mItems directly, so any change to that list must be followed by notifyDataSetChanged.
     */
    private class FavoriteAdpter extends BaseAdapter {
        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's id is just its position. Nothing ties an id to a stored record.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated with no parent, so the layout parameters on the row's root are not
                // applied from the parent.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_favorite, null);
                holder = new ViewHolder();
                holder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.item_label = (TextView) convertView.findViewById(R.id.item_label);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Favorite favorite = mItems.get(position);
            holder.item_label.setText(favorite.getTitle());
            //加载缩略图
            if (favorite.getCatalogName().equalsIgnoreCase("news")) {
                // News favorites always show the bundled news icon, and every other favorite loads
                // its own icon. For example, a "NEWS" favorite still matches because the test
                // ignores case. The lvd drawable is shown while the image loads and again if it
                // fails.
                Glide.with(getContext()).load(R.drawable.newsicon).asBitmap().placeholder
                        (R.drawable.lvd).error(R.drawable.lvd).into(holder.item_icon);
            } else {
                Glide.with(getContext()).load(favorite.getIcon()).asBitmap().placeholder
                        (R.drawable.lvd).error(R.drawable.lvd).into(holder.item_icon);
            }
            return convertView;
        }
    }


    private PullToRefreshSwipeMenuListView favList;
    private TextView nodatatip;
    /**
     * Shared by the adapter, the click and delete handlers and the load handler. The worker thread
     * never touches it; it only hands a new list over in a message.
     */
    private List<Favorite> mItems = new ArrayList<Favorite>();

    @Override
    protected void initView(View root) {
        favList = (PullToRefreshSwipeMenuListView) root.findViewById(com.mobile.pro.prokf.R.id.favList);
        favList.setPullLoadEnable(false);
        // Only pull-to-refresh is enabled. onRefresh reloads the whole list, and the handler calls
        // stopRefresh when the data arrives.
        favList.setPullRefreshEnable(true);
        favList.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                loadList();
            }

            @Override
            public void onLoadMore() {

            }
        });

        nodatatip = (TextView) root.findViewById(R.id.nodatatip);
        // The adapter must exist before any load result reaches the handler, which calls
        // notifyDataSetChanged on it.
        adapter = new FavoriteAdpter();
        favList.setAdapter(adapter);
        //设置滑动删除菜单
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                // Each row gets a single red delete button, 80dp wide, converted to pixels for the
                // current screen density.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DrawInfo.dip2px(getContext(), 80));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                // The menu holds just this one item, so the click listener ignores the index.
                menu.addMenuItem(deleteItem);
            }
        };
        favList.setMenuCreator(swipeMenuCreator);
        favList.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The favorite is captured before the dialog opens. On confirm it is removed from
                // the list as an object, not by its position.
                final Favorite favorite = mItems.get(position);
                CommAlertDialog commAlertDialog = new CommAlertDialog();
                commAlertDialog.setAlertMsg("确信要删除吗？");
                commAlertDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onConfirm(DialogFragment dialogFragment) {
                        // Deletes the stored record first, then drops it from the list and
                        // redraws, so the list and the store stay in step.
                        favorite.delete();
                        mItems.remove(favorite);
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onCancel(DialogFragment dialogFragment) {

                    }

                    @Override
                    public void onClose(DialogFragment dialogFragment) {

                    }
                });
                // Nothing is deleted until the user confirms. Cancel and close leave the list
                // unchanged.
                commAlertDialog.show(getFragmentManager(), "commAlertDialog");
            }
        });


    }

    @Override
    protected void initListener() {


        favList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports positions counting a row before the first favorite, so one is
                // taken off to index mItems.
                Favorite favorite = mItems.get(position - 1);
                // Favorites with a null or empty server address cannot be opened, so the tap is
                // ignored.
                if (favorite.getServerAddress() == null ||
                        favorite.getServerAddress().equalsIgnoreCase("")) {
                    return;
                }
                // A favorite of type 0 has no detail screen to open.
                if (favorite.getType() == 0) {
                    return;
                }
                // The tap is also ignored when CmsUtil has no catalog info for this catalog name.
                if (CmsUtil.getCmsCatalogInfo(favorite.getCatalogName()) == null) {
                    return;
                }
                BaseActivity baseActivity = (BaseActivity) FavoriteFragment.this.getActivity();
                // Every branch below keeps these two extras and only changes the target class and
                // the catalogName extra.
                Intent intent = new Intent(baseActivity, ShowCmsItemActivity.class);
                intent.putExtra("cmsItemId", favorite.getRelationId());
                intent.putExtra("serverAddress", favorite.getServerAddress());
                // The catalog name picks the screen, ignoring case. Business opens the seller
                // screen, news the news screen and album the album screen. Food, product,
                // album_photo and any other name open the generic item screen.
                if (favorite.getCatalogName().equalsIgnoreCase("food")) {
                    intent.setClass(baseActivity, ShowCmsItemActivity.class);
                    intent.putExtra("catalogName", favorite.getCatalogName());

                } else if (favorite.getCatalogName().equalsIgnoreCase("business")) {
                    intent.setClass(baseActivity, ShowSellerActivity.class);
                    intent.putExtra("catalogName", favorite.getCatalogName());

                } else if (favorite.getCatalogName().equalsIgnoreCase("product")) {
                    intent.setClass(baseActivity, ShowCmsItemActivity.class);
                    intent.putExtra("catalogName", favorite.getCatalogName());

                } else if (favorite.getCatalogName().equalsIgnoreCase("news")) {
                    intent.setClass(baseActivity, ShowNewsActivity.class);
                    // For news, the favorite's sub-catalog name is sent as catalogName instead of
                    // its catalog name.
                    intent.putExtra("catalogName", favorite.getSubCatalogName());

                } else if (favorite.getCatalogName().equalsIgnoreCase("album")) {
                    intent.setClass(baseActivity, ShowAlbumActivity.class);
                    intent.putExtra("catalogName", favorite.getCatalogName());

                } else if (favorite.getCatalogName().equalsIgnoreCase("album_photo")) {
                    intent.setClass(baseActivity, ShowCmsItemActivity.class);
                    intent.putExtra("catalogName", favorite.getCatalogName());

                } else {
                    intent.setClass(baseActivity, ShowCmsItemActivity.class);
                    intent.putExtra("catalogName", favorite.getCatalogName());
                }
                baseActivity.goActivity(intent);

            }
        });
    }

    @Override
    protected void initData(Bundle saveInstanceBundle) {
        // The tip shows the loading text until the first result arrives and the handler updates or
        // hides it.
        nodatatip.setText(getResources().getString(R.string.loading));
        loadList();
    }

    private void loadList() {
        // Each call starts a new thread, so a refresh during a running load makes two reads. The
        // message handled last decides what the list shows.
        new Thread() {
            @Override
            public void run() {
                List<Favorite> favorites = null;
                // A null or empty catalogName means all favorites.
                if (catalogName != null && !catalogName.equalsIgnoreCase("")) {
                    favorites = FavoriteManager.query(catalogName);
                } else {
                    favorites = FavoriteManager.getAllFavorites();
                }
                Message message = Message.obtain();
                // 7 is the only code the handler reacts to.
                message.what = 7;
                message.obj = favorites;
                mHandler.sendMessage(message);
            }
        }.start();

    }

    @Override
    protected int setView() {
        return R.layout.favorite_list_fragment;
    }


    private FavoriteAdpter adapter;
    /**
     * Runs on the looper of the thread that created the fragment. This is where mItems is replaced
     * and the views are updated.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 7:
                    List<Favorite> favorites = (List<Favorite>) msg.obj;
                    // A null or empty result clears mItems and shows the tip with its no-data
                    // text.
                    if (favorites != null && favorites.size() > 0) {
                        mItems.clear();
                        mItems.addAll(favorites);
                        adapter.notifyDataSetChanged();
                        nodatatip.setVisibility(View.GONE);
                    } else {
                        mItems.clear();
                        adapter.notifyDataSetChanged();
                        nodatatip.setText("暂无收藏项目");
                        nodatatip.setVisibility(View.VISIBLE);
                    }
                    // Ends the pull-refresh indicator whether or not any favorites came back.
                    favList.stopRefresh();
                    break;
            }
        }

    };
}
