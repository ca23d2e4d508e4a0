/*
 * Creates one SyncAdapter per process, shared by every bind of this service, and returns that
 * adapter's binder to whoever binds.
 */
package com.mobile.pro.prokf.service.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 同步服务，承载SyncAdapter
 */
public class SyncService extends Service {
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        // Locking on the class keeps two onCreate calls from building two adapters, and the static
        // field outlives each service instance.
        synchronized (SyncService.class) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android always runs onCreate before onBind, so the adapter exists here.
        return syncAdapter.getSyncAdapterBinder();
    }
}
