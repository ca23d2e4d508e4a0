/*
 * Shows the community's "volunteer" catalog in a FoodMainListFragment and sets the title bar's
 * right-hand control according to whether the signed-in agent has already published an entry
 * there. initView configures and attaches the fragment, and initData calls loadCmsitem.
 * loadCmsitem asks the remote cmsManager for entries created by the current agent and posts the
 * reply to mHandler, as code 7 for a non-null result and code 6 otherwise. For code 7, a positive
 * total count installs a popup menu with edit and delete actions; a zero count wires the "成为志愿者"
 * text to open PublishFoodActivity. A RESULT_OK return from that screen hands the new item to the
 * fragment and calls loadCmsitem again, so the right-hand control is rebuilt.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.PopuWinList;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.mobile.pro.prokf.fragment.IOnDataListener;
import com.mobile.pro.prokf.utils.AdapterUtils;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Volunteerctivity extends BaseActivity {
    private EditText searchInput;
    private ImageButton search_clear;
    private ImageButton search_button;
    /**
     * Request code used by the publish and edit launches. onActivityResult acts only on results
     * that carry this code together with RESULT_OK.
     */
    private static final int REQUESTCODE_PUBLISH = 1001;
    private FoodMainListFragment myfragment;
    /**
     * Filled in when the activity is constructed and read again in initView, so the fragment and
     * later remote calls use the address current when the view is built.
     */
    private String serverAddress = SysConfig.communityAppSite.getDomainAddress();
    /**
     * One catalog key goes to the fragment, the search and publish screens, and every cmsManager
     * call, so they all work on the same catalog.
     */
    private String catalogName = "volunteer";
    /**
     * Built only when a code-7 reply reports a positive total count, and replaced each time that
     * happens. It stays null otherwise, which the iv_right click handler checks.
     */
    private PopuWinList popuWindown;
    private View ll_title;//整个Top

    @Override
    public void initView() {
        setContentView(R.layout.activity_volunteer);
        searchInput = (EditText) findViewById(R.id.searchInput);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        search_button = (ImageButton) findViewById(R.id.search_button);
        ll_title = (View) findViewById(R.id.ll_title);

        serverAddress = SysConfig.communityAppSite.getDomainAddress();
        // Every setter runs before the transaction at the end of initView commits the fragment, so
        // the fragment already has its address, catalog, community, display mode, sort field and
        // icon when it is attached.
        myfragment = new FoodMainListFragment();
        myfragment.setServerAddress(serverAddress);
        myfragment.setCatalogName(catalogName);
        myfragment.setCommuntyId(SysConfig.communityId);
        myfragment.setShowModel(2);
        myfragment.setSortField("createTime");
        myfragment.setIcon(R.drawable.noticeicon);
        // Of the three callbacks only onDataDelete does anything. When the fragment reports a
        // deletion, the menu icon is hidden and the text button is brought back.
        myfragment.setOnDataListener(new IOnDataListener() {
            @Override
            public void onDataAdd(Object obj) {

            }

            @Override
            public void onDataDelete(Object obj) {
                //去成为志愿者
                iv_right.setVisibility(View.GONE);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText("成为志愿者");
                // Unlike the edit path in mHandler, no cmsItemId extra is sent here. The result
                // comes back through onActivityResult under the same request code.
                tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Volunteerctivity.this, PublishFoodActivity.class);
                        intent.putExtra("serverAddress", serverAddress);
                        intent.putExtra("catalogName", catalogName);
                        goActivityForResult(intent, REQUESTCODE_PUBLISH);
                    }
                });
            }

            @Override
            public void onDataEdit(Object obj) {
            }

        });

        // replace removes any fragment already in fragmentContainer. commit schedules the change
        // instead of running it at once.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, myfragment).commit();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("社区志愿者");
        // The reply to this query decides which right-hand control the title bar shows.
        loadCmsitem();
    }

    //查询当前用户发布的志愿者信息
    public void loadCmsitem() {
        Map<String, Object> dbFilters = new HashMap<String, Object>();
        // The only filter is createrId equal to the current agent's id, so the server counts only
        // entries this agent created.
        dbFilters.put("createrId", SysConfig.curAgent.getAgentId());

        JavaRemoteCallClient remoteCaller = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
        ICallRemoteJavaResponder goodResponder = new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object obj) {
                // A null reply is posted as code 6, the same code as a status callback, so both
                // show the network-error toast.
                if (obj != null) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onStatus(Object msg) {
                Message message = Message.obtain();
                message.what = 6;
                message.obj = msg;
                mHandler.sendMessage(message);
            }
        };
        // Later code reads only the total count and the first record of the returned Paging
        // object. The two integer arguments are passed through as given.
        remoteCaller.callRemoteMethod("cmsManager", "getCmsItemPaging", goodResponder, new Object[]{catalogName, 0, 1, dbFilters});
    }

    @Override
    public void initListener() {
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
    }

    private void goSearch() {
        Intent intent = new Intent(Volunteerctivity.this, CmsSearchActivity.class);
        intent.putExtra("serverAddress", serverAddress);
        intent.putExtra("catalogName", catalogName);
        intent.putExtra("communityId", SysConfig.communityId);
        goActivity(intent);
    }

    /**
     * Exposes mHandler to BaseActivity through the shared getHandler contract.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The no-argument Handler binds to the thread that constructs the activity's fields. Remote
     * replies posted here therefore touch views on that thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 6:
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 7:

                    // Code 7 is sent only for a non-null result, and this cast expects that result
                    // to be a Paging.
                    final Paging cmsitem = (Paging) msg.obj;
                    if (cmsitem.getTotalCount() > 0) {
                        iv_right.setBackgroundResource(R.drawable.iv_menu_selector);
                        iv_right.setVisibility(View.VISIBLE);
                        // Menu entries come from the volunteer_items array, and only positions 0
                        // and 1 are acted on below. The popup width is 180 dp converted to pixels.
                        popuWindown = new PopuWinList(Volunteerctivity.this, iv_right, AdapterUtils.getStringAdapter(Volunteerctivity.this, getResources().getStringArray(R.array.volunteer_items)), DrawInfo.dip2px(Volunteerctivity.this, 180));
                        popuWindown.setOnItemClickListener(new PopuWinList.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                popuWindown.dismiss();
                                // Takes the first record of the Paging captured from this message.
                                // Its id is used by both menu actions.
                                final CmsItem cmsItem = (CmsItem) cmsitem.getRecords().get(0);
                                // Edit passes the existing item's id as cmsItemId. The result
                                // returns through onActivityResult like a new publication.
                                if (position == 0) {
                                    //编辑志愿者
                                    Intent intent = new Intent(Volunteerctivity.this, PublishFoodActivity.class);
                                    intent.putExtra("serverAddress", serverAddress);
                                    intent.putExtra("catalogName", catalogName);
                                    intent.putExtra("cmsItemId", cmsItem.getId());
                                    goActivityForResult(intent, REQUESTCODE_PUBLISH);
                                } else if (position == 1) {
                                    // Deletion runs only after the user confirms the alert. Cancel
                                    // and close do nothing.
                                    CommAlertDialog dialog = new CommAlertDialog();
                                    dialog.setAlertMsg("确信要删除吗？");
                                    dialog.setDialogListener(new DialogListener() {
                                        @Override
                                        public void onConfirm(DialogFragment dialogFragment) {
                                            // Delete replies go to the fragment's handler rather
                                            // than mHandler: code 18 for a non-null result, and
                                            // code 19 for a null result or a status callback. The
                                            // fragment decides how to react.
                                            ICallRemoteJavaResponder goodResponder = new ICallRemoteJavaResponder() {
                                                public void onResult(Object obj) {
                                                    if (obj != null) {
                                                        Message msg = Message.obtain();
                                                        msg.what = 18;
                                                        msg.obj = obj;
                                                        myfragment.getHandler().sendMessage(msg);
                                                    } else {
                                                        Message msg = Message.obtain();
                                                        msg.what = 19;
                                                        msg.obj = obj;
                                                        myfragment.getHandler().sendMessage(msg);
                                                    }
                                                }

                                                @Override
                                                public void onStatus(Object obj) {
                                                    Message msg = Message.obtain();
                                                    msg.what = 19;
                                                    msg.obj = obj;
                                                    myfragment.getHandler().sendMessage(msg);
                                                }
                                            };
                                            JavaRemoteCallClient remoteCaller = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
                                            // The server receives the catalog and the item id. The
                                            // list is changed only through the fragment's handling
                                            // of codes 18 and 19.
                                            remoteCaller.callRemoteMethod("cmsManager", "deleteCmsItem", goodResponder, new Object[]{catalogName, cmsItem.getId()});
                                        }

                                        @Override
                                        public void onCancel(DialogFragment dialogFragment) {

                                        }

                                        @Override
                                        public void onClose(DialogFragment dialogFragment) {

                                        }
                                    });
                                    // The dialog is shown with the fragment's FragmentManager, so
                                    // the fragment must still be attached when the user picks
                                    // delete.
                                    dialog.show(myfragment.getFragmentManager(), "commAlertDialog");
                                }
                            }
                        });

                        // Each time this branch runs, it installs a fresh listener bound to the
                        // newest popup.
                        iv_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int[] location = new int[2];
                                ll_title.getLocationOnScreen(location);
                                // Acts as a toggle: a click opens the popup below the whole title
                                // bar, offset horizontally by DrawInfo.sys_width, and a click
                                // while it is showing dismisses it.
                                if (popuWindown != null && !popuWindown.isShowing()) {
                                    popuWindown.showAsDropDown(ll_title, DrawInfo.sys_width, 0);
                                } else {
                                    popuWindown.dismiss();
                                }
                            }
                        });
                    } else {
                        // A zero total count leaves iv_right unchanged and only sets the text and
                        // click action of tv_right.
                        tv_right.setText("成为志愿者");
                        tv_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Volunteerctivity.this, PublishFoodActivity.class);
                                intent.putExtra("serverAddress", serverAddress);
                                intent.putExtra("catalogName", catalogName);
                                goActivityForResult(intent, REQUESTCODE_PUBLISH);
                            }
                        });
                    }


                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled publish or edit, or a result with another request code, changes nothing.
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK) {
            if (data != null) {
                // The text button is hidden first. The reload at the end then installs the menu
                // icon once the server reports the new entry.
                tv_right.setVisibility(View.GONE);
                // The returned item is read from the "cmsItem" extra and wrapped in a one-element
                // list, because addCmsItems takes a list.
                CmsItem cmsItem = (CmsItem) data.getSerializableExtra("cmsItem");
                List<CmsItem> cmsItemsList = new ArrayList<CmsItem>();
                cmsItemsList.add(cmsItem);
                myfragment.addCmsItems(cmsItemsList);
                loadCmsitem();
            }
        }
    }
}
