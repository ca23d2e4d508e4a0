/*
 * Acts as the account sync adapter; its only work on each sync is to start XtIMService. The
 * account, extras, authority and provider arguments are ignored, and syncResult is left untouched.
 */
package com.mobile.pro.prokf.service.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;

import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.service.XtIMService;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private Context mContext;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // From Android O on, a background start needs startForegroundService, and the started
        // service must then promptly call startForeground.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.O) {
            mContext.startService(new Intent(XtApplication.getInstance(), XtIMService.class));
        }else{
            mContext.startForegroundService(new Intent(XtApplication.getInstance(),XtIMService.class));
        }
    }
}
