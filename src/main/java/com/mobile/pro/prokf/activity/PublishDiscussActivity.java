/*
 * Lets the user write a reply or comment on a CMS item and save it to a remote server, returning
 * the saved record to the calling activity. initView reads the target item, server address,
 * catalog name and an optional existing discussion from the intent, and initData either fills a
 * new CmsDiscuss from the current agent and site or loads the existing one into the editor
 * fragment. Saving is asynchronous: the save button uploads the editor's images, the upload
 * callback sends the discussion to the server, and the server's reply comes back through mHandler,
 * which closes the progress dialog and finishes or shows an error.
 */
package com.mobile.pro.prokf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.fragment.CmsEditerFragment;
import com.mobile.pro.prokf.interfaces.UploadListener;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.UUIDGenerator;
import com.garrotix.biz.service.bean.CmsDiscuss;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.rpc.ICallRemoteJavaResponder;

public class PublishDiscussActivity extends BaseActivity implements UploadListener {
    private CmsItem relationItem;
    private CmsDiscuss cmsDiscuss;
    private String serverAddress;
    private String catalogName;
    private CmsUtil.CmsCatalogInfo cmsCatalogInfo;
    private CmsEditerFragment cmseditorfragment;
    private TextView cms_title_label;
    private TextView cmscontenttitle;

    // 8: discuss saved, 9: save failed
    private Handler mHandler = new Handler() {
        // Every message first closes the progress dialog opened in saveCmsDiscuss. The dialog then
        // stays closed whether the save worked or failed.
        public void handleMessage(Message msg) {
            closeTipDialog();
            switch (msg.what) {
                case 8:
                    // This local shadows the field, so the object returned to the caller is the
                    // server's result rather than the locally edited instance.
                    CmsDiscuss cmsDiscuss = (CmsDiscuss) msg.obj;
                    if (SysConfig.communityAppSite != null) {
                        // The score update passes no responder, so its outcome is ignored and it
                        // never delays finishing the activity. It runs only when a community site
                        // is configured.
                        JavaRemoteUtils.getFriendRemoteObject(SysConfig.communityAppSite.getDomainAddress())
                                .callRemoteMethod("cmsManager", "addDiscussScore", null, new Object[]{SysConfig.curAgent.getUserName(), SysConfig.communityId, catalogName});
                    }
                    Intent intent = new Intent();
                    intent.putExtra("cmsDiscuss", cmsDiscuss);
                    // The caller gets RESULT_OK and the saved discussion under the "cmsDiscuss"
                    // extra.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case 9: {
                    showToast(getResources().getString(R.string.neterror));
                    break;
                }
            }
        }
    };

    public Handler getHandler() {
        return null;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_publish_discuss);
        // relationItem and catalogName must be supplied. Both are dereferenced without null checks
        // here and in initData. A "cmsDiscuss" extra switches the screen to editing an existing
        // discussion.
        relationItem = (CmsItem) getIntent().getSerializableExtra("relationItem");
        serverAddress = getIntent().getStringExtra("serverAddress");
        catalogName = getIntent().getStringExtra("catalogName");
        cmsDiscuss = (CmsDiscuss) getIntent().getSerializableExtra("cmsDiscuss");
        cmsCatalogInfo = CmsUtil.getCmsCatalogInfo(catalogName);
        cms_title_label = (TextView) findViewById(R.id.cms_title_label);
        cmscontenttitle = (TextView) findViewById(R.id.cmscontenttitle);
        // The forum catalog uses reply wording and every other catalog uses comment wording; the
        // comparison ignores case.
        if (catalogName.equalsIgnoreCase("forum")) {
            cms_title_label.setText("回贴:" + relationItem.getTitle());
            cmscontenttitle.setText("内容编辑");
        } else {
            cms_title_label.setText("发表评论:" + relationItem.getTitle());
            cmscontenttitle.setText("内容编辑");
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (catalogName.equalsIgnoreCase("forum")) {
            tv_title.setText("回贴");
        } else {
            tv_title.setText("发表评论");
        }
        tv_right.setText(getResources().getString(R.string.save));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCmsDiscuss();
            }
        });
        cmseditorfragment = new CmsEditerFragment();
        // A new discussion gets a fresh UUID and is linked to the item's community and id. It is
        // stamped with the current agent and app site, so SysConfig.curAgent and curAppSite must
        // already be set.
        if (cmsDiscuss == null) {
            cmsDiscuss = new CmsDiscuss();
            cmsDiscuss.setId(new UUIDGenerator().generate());
            cmsDiscuss.setCommuntyId(relationItem.getCommuntyId());
            cmsDiscuss.setItemId(relationItem.getId());
            cmsDiscuss.setCreaterId(SysConfig.curAgent.getAgentId());
            cmsDiscuss.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
            cmsDiscuss.setCreaterAgentNo(SysConfig.curAgent.getUserName());
            cmsDiscuss.setCreaterName(SysConfig.curAgent.getAgentName());
            cmsDiscuss.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
            // The creator host address prefers the domain address and falls back to the site
            // address when the domain is null or empty.
            if (SysConfig.curAppSite.getDomainAddress() == null || SysConfig.curAppSite.getDomainAddress().equalsIgnoreCase("")) {
                cmsDiscuss.setCreaterHostAddress(SysConfig.curAppSite.getSiteAddress());
            } else {
                cmsDiscuss.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
            }
        } else {
            cmseditorfragment.setCmsContents(cmsDiscuss.getContext());
        }
        cmseditorfragment.setServerAddress(serverAddress);
        cmseditorfragment.setUploadListener(this);
        // The discussion id is the editor's relation id, so uploaded images attach to this
        // discussion. When editing, the existing id is reused.
        cmseditorfragment.setRelationId(cmsDiscuss.getId());
        // Catalogs that CmsUtil does not recognise fall back to relation type 11.
        if (cmsCatalogInfo != null) {
            cmseditorfragment.setRelationType(cmsCatalogInfo.relationType);
        } else {
            cmseditorfragment.setRelationType(11);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, cmseditorfragment).commit();
    }


    private void saveCmsDiscuss() {
        // Nothing is uploaded or sent when the editor's validate check fails.
        if (!cmseditorfragment.validate()) {
            showToast("错误:内容不能为空");
            return;
        }
        openTipDialog(getResources().getString(R.string.saveloading));
        // Saving continues in onUploadCompleted or onUploadError once the fragment finishes
        // uploading images.
        cmseditorfragment.saveCmsImage();
    }

    @Override
    public void onUploadCompleted(Object image_status, Object object) {
        // Content is read from the editor only after the upload completes, and the device model is
        // recorded as the create phone.
        cmsDiscuss.setContext(cmseditorfragment.getEditerContents());
        cmsDiscuss.setCreatePhone(Build.MODEL);
        JavaRemoteUtils.getFriendRemoteObject(serverAddress)
                .callRemoteMethod("cmsManager", "saveDiscuss", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                // onResult posts what 8 with the server result. onStatus posts what 9 with no
                // payload, which handleMessage shows as a network error.
                Message msg = Message.obtain();
                msg.what = 8;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object result) {
                Message msg = Message.obtain();
                msg.what = 9;
                mHandler.sendMessage(msg);
            }
        }, new Object[]{catalogName, cmsDiscuss});
    }

    @Override
    public void onUploadError(Object image_status, Object object) {
        // An upload failure stops the save before any server call, and the user can retry from the
        // save button.
        closeTipDialog();
        showToast(getResources().getString(R.string.neterror));
    }
}
