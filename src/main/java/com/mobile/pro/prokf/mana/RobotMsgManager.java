/*
 * Loads one slice of stored robot-chat messages, newest first, by running raw SQL through LitePal
 * and mapping each cursor row into a RobotMsg by hand.
 */
package com.mobile.pro.prokf.mana;

import android.database.Cursor;

import com.mobile.pro.prokf.model.RobotMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class RobotMsgManager {

    public static List<RobotMsg> getPageMsg(int page_index, int max_size) {
        List<RobotMsg> robotMsgList = new ArrayList<>();
        Cursor cursor = null;

        try {
            // SQLite reads LIMIT a,b as offset a and count b, so page_index is a row offset rather
            // than a page number. For example, getPageMsg(20, 10) returns rows 21 to 30 counting
            // from the newest.
            String sql = "select * from RobotMsg order by createTime desc limit " + page_index + "," + max_size;
            cursor = DataSupport.findBySQL(sql);
            while (cursor.moveToNext()) {
                cursor.getColumnNames();
                // The flag is stored as an integer; only 1 maps to true, and any other value maps
                // to false.
                int send_fail = cursor.getInt(cursor.getColumnIndexOrThrow("sendfail"));
                boolean sendFail = false;
                if(send_fail == 1) {
                    sendFail = true;
                }
                RobotMsg model = new RobotMsg();
                model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                model.setMsg(cursor.getString(cursor.getColumnIndexOrThrow("msg")));
                model.setSendFail(sendFail);
                model.setSendType(cursor.getInt(cursor.getColumnIndexOrThrow("sendtype")));
                model.setCreateTime(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("createtime"))));
                model.setIndexId(cursor.getString(cursor.getColumnIndexOrThrow("indexid")));
                model.setTranslateContent(cursor.getString(cursor.getColumnIndexOrThrow("translatecontent")));
                robotMsgList.add(model);
            }
            cursor.close();
            return robotMsgList;
        } catch(Exception e) {
            try {
                cursor.close();
            } catch (Exception ex) {
                e.printStackTrace();
            }
            e.printStackTrace();
            return null;
        }
    }
}
