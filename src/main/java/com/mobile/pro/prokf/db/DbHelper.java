package com.mobile.pro.prokf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper behind MessageDB (xtmsg.db). The database holds one chat table per agent and
 * chat key ("msg_<agentId>_<chatKey>"); MessageDB creates each of them on first use and adds
 * later columns itself, so nothing is created or upgraded here.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private SQLiteDatabase db;

    public DbHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 聊天表按会话创建，见 MessageDB.createTable
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 列的升级由 MessageDB.upgradeTable 完成
    }

    /**
     * The writable database, opened on first call and kept until close().
     */
    public synchronized SQLiteDatabase getDb() {
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        return db;
    }

    @Override
    public synchronized void close() {
        super.close();
        db = null;
    }
}
