/*
 * Formats times for display: a fixed full timestamp, a chat-style stamp whose pattern depends on
 * how far the date lies from today, a seconds count spelled as hours, minutes and seconds, and
 * yesterday's bounds as a TimeInfo pair. Each call builds its own SimpleDateFormat, so no
 * formatter is shared between threads.
 */
package com.mobile.pro.prokf.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示
 */
public class DateUtil {

    /**
     * 起止时间（毫秒）
     */
    public static class TimeInfo {
        private long startTime;
        private long endTime;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public static String getFormatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /**
     * 消息、评论的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "M月d日 HH:mm"，更早
     * "yyyy年M月d日 HH:mm"。null 得到 ""
     */
    public static String getTimestampString(Date date) {
        if (date == null)
            return "";
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String pattern;
        if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // Day-of-year difference within the same year. A future date gives a negative value
            // and falls to the month-day pattern, as does any gap of two or more days.
            int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                pattern = "HH:mm";
            } else if (days == 1) {
                pattern = "昨天 HH:mm";
            } else {
                pattern = "M月d日 HH:mm";
            }
        } else if (now.get(Calendar.DAY_OF_YEAR) == 1
                && cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) - 1
                && cal.get(Calendar.DAY_OF_YEAR) == cal.getActualMaximum(Calendar.DAY_OF_YEAR)) {
            // Reached only when today is 1 January and the date is the last day of the previous
            // year, 31 December of a 365- or 366-day year, which the same-year branch cannot treat
            // as yesterday.
            pattern = "昨天 HH:mm";
        } else {
            pattern = "yyyy年M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 时长（秒）转文字，如 3725 得到 "1小时2分5秒"；不到一小时不显示小时
     */
    public static String getTimeCount(Context context, long timeCount) {
        long hour = timeCount / 3600;
        long minute = timeCount % 3600 / 60;
        long second = timeCount % 60;
        StringBuilder sb = new StringBuilder();
        if (hour > 0)
            sb.append(hour).append("小时");
        // Minutes appear whenever hours do, so 3605 gives "1小时0分5秒", 65 gives "1分5秒" and 5 gives
        // "5秒".
        if (hour > 0 || minute > 0)
            sb.append(minute).append("分");
        sb.append(second).append("秒");
        return sb.toString();
    }

    /**
     * 昨天 00:00:00.000 到 23:59:59.999
     */
    public static TimeInfo getYesterdayStartAndEndTime() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        TimeInfo info = new TimeInfo();
        info.setStartTime(cal.getTimeInMillis());
        // Adding one day to midnight and subtracting 1 ms gives 23:59:59.999 even when yesterday
        // was not 24 hours long, as across a daylight-saving change.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        info.setEndTime(cal.getTimeInMillis() - 1);
        return info;
    }
}
