/*
 * Keeps chat records in a local SQLite database, with one table per chat key for the current
 * agent. init builds the single instance. When the schema version saved in preferences is below
 * the target, init first adds newer columns to existing msg_ tables. newInstance then hands that
 * instance out. Each operation builds a quoted table name from the agent id and chat key. Saves
 * create the table if needed and then update or insert by id. Reads return pages ordered newest
 * first by accept time. Most failures are caught and come back as false or an empty list.
 */
package com.mobile.pro.prokf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.utils.SPUtils;
import com.mobile.pro.prokf.utils.UUIDGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageDB {
    /**
     * Singleton set only by init; newInstance returns null until init has run.
     */
    private static MessageDB msgdb;
    private Context mcontex;
    private final String DATABASE_NAME="xtmsg.db";
    private DbHelper helper=null;
    /**
     * Schema version last recorded in preferences under "dbversion", defaulting to 1; the
     * constructor reads it.
     */
    public static int dbversion = 1;
    /**
     * Target schema version; once an upgrade succeeds, init stores this value so later starts skip
     * upgradeTable.
     */
    private static int needDbCersion = 6;
    private MessageDB(Context context)
    {
        mcontex=context;
        dbversion = SPUtils.getInstance(mcontex, null).getInt("dbversion",1);
        helper=new DbHelper(mcontex, DATABASE_NAME);
    }

    public static MessageDB newInstance()
    {
        return msgdb;
    }

    public static void init(Context context)
    {
        // Only the first init does any work, so the context passed on later calls is ignored.
        if(msgdb==null)
        {
            msgdb=new MessageDB(context);
            // The version is saved only when upgradeTable returns true, so a failed upgrade is
            // tried again on the next init in a fresh process.
            if (dbversion < needDbCersion) {
                if (msgdb.upgradeTable()){
                    SPUtils.getInstance(context, null).saveInt("dbversion",needDbCersion);
                }
            }
        }
    }

    // Adds columns introduced in later versions to every existing msg_ table
    private boolean upgradeTable(){
        // Lists every table in the database so tables for all agents and chat keys are upgraded,
        // not only those of the current agent.
        Cursor c = helper.getDb().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while(c.moveToNext()) {
            String tableName = c.getString(c.getColumnIndexOrThrow("name"));
            if(tableName.toLowerCase().startsWith("msg_")) {
                boolean hasAcceptorName = false;
                boolean hasPlayed=false;
                boolean hasTranslateText = false;
                Cursor cc = helper.getDb().rawQuery("PRAGMA table_info(" + quoteIdentifier(tableName) + ")",null);
                while (cc.moveToNext()) {
                    String cName = cc.getString(cc.getColumnIndexOrThrow("name"));
                    if (cName.equalsIgnoreCase("acceptorName")) {
                        hasAcceptorName = true;
                    }
                    if (cName.equalsIgnoreCase("played")) {
                        hasPlayed = true;
                    }
                    if (cName.equalsIgnoreCase("translateText")) {
                        hasTranslateText = true;
                    }
                }
                cc.close();
                if(!hasAcceptorName) {
                    try {
                        // When an ALTER fails, the outer cursor is closed before returning false;
                        // columns already added to earlier tables stay in place.
                        helper.getDb().execSQL("ALTER TABLE " + quoteIdentifier(tableName) + " ADD COLUMN acceptorName VARCHAR");
                    } catch (Exception e) {
                        e.printStackTrace();
                        c.close();
                        return false;
                    }
                }
                if(!hasPlayed) {
                    try {
                        helper.getDb().execSQL("ALTER TABLE " + quoteIdentifier(tableName) + " ADD COLUMN played VARCHAR");
                    } catch (Exception e) {
                        e.printStackTrace();
                        c.close();
                        return false;
                    }
                }
                if(!hasTranslateText) {
                    try {
                        helper.getDb().execSQL("ALTER TABLE " + quoteIdentifier(tableName) + " ADD COLUMN translateText TEXT");
                    } catch (Exception e) {
                        e.printStackTrace();
                        c.close();
                        return false;
                    }
                }
            }
        }
        c.close();
        return true;
    }

    /**
     * Wraps a name in double quotes and doubles any inner quote; for example a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * For agent id 7 and chat key abc this yields "msg_7_abc" including the quotes, so each
     * agent/chat pair has its own table.
     */
    private static String msgTable(String chatKey) {
        return quoteIdentifier("msg_" + SysConfig.curAgent.getAgentId() + "_" + chatKey);
    }

    public boolean saveChatRecord(String chatKey,ChatRecord record){
        // Fills in a generated id on the caller's record object when it has none, so the caller
        // can see which id was stored.
        if(record.getId()==null) record.setId(new UUIDGenerator().generate());
        ContentValues values=new ContentValues();
        values.put("id",record.getId());
        values.put("creatorId", record.getCreatorId());
        values.put("senderHostId", record.getSenderHostId());
        values.put("senderPublishPointId", record.getSenderPublishPointId());
        values.put("senderServerAddress", record.getSenderServerAddress());
        values.put("creatorName",record.getCreatorName());
        values.put("acceptId",record.getAcceptId());
        // createTime and acceptTime must be non-null because getTime is called on them here,
        // outside the try, so a null date throws to the caller.
        values.put("createTime", record.getCreateTime().getTime());
        values.put("msgType", record.getMsgType());
        values.put("message", record.getMessage());
        values.put("isSystemMsg", record.isSystemMsg());
        values.put("chatGroupId", record.getChatGroupId());
        values.put("acceptTime", record.getAcceptTime().getTime());
        values.put("mediaType",record.getMediaType());
        values.put("senderType",record.getSenderType());
        values.put("accepterType",record.getAccepterType());
        values.put("acceptorName",record.getAcceptorName());
        values.put("played",record.getPlayed());
        values.put("translateText", record.getTranslateText());

        String tableName = msgTable(chatKey);

        try{
            // The table must exist before hasRecord and insert run; the update-or-insert pair acts
            // as an upsert keyed on id.
            createTable(chatKey);
            if(hasRecord(chatKey,record.getId()))
                helper.getDb().update(tableName, values,"id=?", new String[]{record.getId()});
            else
                helper.getDb().insert(tableName,null, values);
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteChatRecord(String chatKey,String recordId){
        try {
            // Returns true even when no row has that id; false only when the delete throws, for
            // example if the table does not exist.
            helper.getDb().delete(msgTable(chatKey), "id=?", new String[]{recordId});
            return true;
        }catch(Exception e){
            return false;
        }
    }

    public boolean deleteAll(String chatKey){
        try {
            // Clears every row but keeps the table and its columns.
            helper.getDb().execSQL("delete from " + msgTable(chatKey));
            return true;
        }catch(Exception e){
            return false;
        }
    }

    public boolean hasRecord(String chatKey,String recordId){
        // A null id counts as absent without querying.
        if(recordId==null) return false;
        Cursor cursor = null;
        try{
            cursor = helper.getDb().rawQuery("select * from " + msgTable(chatKey) + " where id=?",new String[]{recordId});
            if(cursor.moveToNext()){
                return true;
            }
            else{
                return false;
            }
        }catch(Exception e){
            // A failed query, typically because the table is missing, creates the table so later
            // calls find it, and the record is reported as absent.
            createTable(chatKey);
            e.printStackTrace();
            return false;
        }finally{
            if(cursor!=null) cursor.close();
        }
    }

    public boolean updatePlayStatus(String chatKey,String recordId,boolean isplayed){
        if(TextUtils.isEmpty(recordId)) return false;
        try{
            // played is stored as the text "1" or "0", matching its VARCHAR column.
            String played = isplayed?"1":"0";
            // execSQL gives no row count, so true means only that the statement ran, not that a
            // row matched.
            helper.getDb().execSQL("update " + msgTable(chatKey) + " set played=? where id=?", new Object[]{played, recordId});
            return true;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * pageStart is an offset in rows, not a page number.
     */
    public List<ChatRecord> getChatRecordPage(String chatKey, int pageStart,int oneTimeReadCount){
        List<ChatRecord> chatRecordLst =new ArrayList<ChatRecord>();
        Cursor cursor = null;
        try{
            cursor = helper.getDb().rawQuery("select * from " + msgTable(chatKey) +
                " order by acceptTime desc limit " + pageStart + "," + oneTimeReadCount,null);
            while(cursor.moveToNext()){
                ChatRecord chatRecord = new ChatRecord();
                chatRecord.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                chatRecord.setAcceptId(cursor.getString(cursor.getColumnIndexOrThrow("acceptId")));
                chatRecord.setSenderHostId(cursor.getString(cursor.getColumnIndexOrThrow("senderHostId")));
                chatRecord.setSenderPublishPointId(cursor.getString(cursor.getColumnIndexOrThrow("senderPublishPointId")));
                chatRecord.setSenderServerAddress(cursor.getString(cursor.getColumnIndexOrThrow("senderServerAddress")));
                // Times are stored as epoch milliseconds, so they are rebuilt into Date objects
                // here.
                chatRecord.setAcceptTime(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("acceptTime"))));
                chatRecord.setChatGroupId(cursor.getString(cursor.getColumnIndexOrThrow("chatGroupId")));
                chatRecord.setCreateTime(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("createTime"))));
                chatRecord.setCreatorId(cursor.getString(cursor.getColumnIndexOrThrow("creatorId")));
                chatRecord.setCreatorName(cursor.getString(cursor.getColumnIndexOrThrow("creatorName")));
                chatRecord.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                chatRecord.setMsgType(cursor.getInt(cursor.getColumnIndexOrThrow("msgType")));
                chatRecord.setSystemMsg(cursor.getInt(cursor.getColumnIndexOrThrow("isSystemMsg")));
                chatRecord.setMediaType(cursor.getInt(cursor.getColumnIndexOrThrow("mediaType")));
                chatRecord.setSenderType(cursor.getInt(cursor.getColumnIndexOrThrow("senderType")));
                chatRecord.setAccepterType(cursor.getInt(cursor.getColumnIndexOrThrow("accepterType")));
                chatRecord.setAcceptorName(cursor.getString(cursor.getColumnIndexOrThrow("acceptorName")));
                chatRecord.setPlayed(cursor.getString(cursor.getColumnIndexOrThrow("played")));
                chatRecord.setTranslateText(cursor.getString(cursor.getColumnIndexOrThrow("translateText")));
                // Marks each loaded record as already stored.
                chatRecord.setSaved(1);
                chatRecordLst.add(chatRecord);
            }
        }catch(Exception e){
            // On any failure, such as a missing table or a missing column under
            // getColumnIndexOrThrow, the records read so far are returned and the table is created
            // for later calls.
            createTable(chatKey);
            e.printStackTrace();
        }finally{
            if(cursor!=null) cursor.close();
        }
        return chatRecordLst;
    }

    private void createTable(String curKf){
        try{
            // The column list must match the keys saveChatRecord writes and the columns
            // upgradeTable adds, or saves and reads of those fields fail.
            String sql = "CREATE TABLE IF NOT EXISTS " + msgTable(curKf) +
                    "(id VARCHAR PRIMARY KEY, " +
                    "creatorId VARCHAR, " +
                    "senderHostId VARCHAR," +
                    "senderPublishPointId VARCHAR," +
                    "senderServerAddress VARCHAR, " +
                    "creatorName VARCHAR, " +
                    "acceptId VARCHAR, " +
                    "createTime INTEGER, " +
                    "msgType INTEGER, " +
                    "message TEXT, " +
                    "isSystemMsg INTEGER, " +
                    "chatGroupId VARCHAR, " +
                    "acceptTime INTEGER," +
                    "mediaType INTEGER, " +
                    "senderType INTEGER, " +
                    "accepterType INTEGER, " +
                    "acceptorName VARCHAR, " +
                    "played VARCHAR, " +
                    "translateText TEXT)";
            helper.getDb().execSQL(sql);
        }catch(Exception e){
            // creation errors are ignored
        }
    }
    /**
     * Releases the helper's database connection.
     */
    private void close()
    {
        helper.close();
    }
}
