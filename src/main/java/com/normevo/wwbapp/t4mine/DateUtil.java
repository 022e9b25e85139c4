/*
 * Turns a timestamp into a relative Chinese label counting seconds, minutes, hours, days, months
 * or years ago. The timestamp can be a "yyyy-MM-dd HH:mm:ss" string, which is parsed and handed to
 * the Date form.
 */
package com.normevo.wwbapp.t4mine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public static String getTimeCount(String time) {
        String string = "";
        try {
            // On a parse error the stack trace is printed and the empty string is returned.
            string = getTimeCount(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return string;
    }


    public static String getTimeCount(Date date) {
        String str = "";
        if (date == null) {
            str = "";
        } else {
            // seconds; "now" is rounded up by one second
            long now = System.currentTimeMillis() / 1000 + 1;
            long old = date.getTime() / 1000;
            if ((now - old) / 60 < 1) {
                str = now - old + "秒前";
            } else if ((now - old) / 60 < 60) {
                str = (now - old) / 60 + "分钟前";
            } else if ((now - old) / 60 / 60 < 24) {
                str = (now - old) / 60 / 60 + "小时前";
            } else if ((now - old) / 60 / 60 / 24 < 31) {
                str = (now - old) / 60 / 60 / 24 + "天前";
            } else if ((now - old) / 60 / 60 / 24 / 31 < 12) {
                str = (now - old) / 60 / 60 / 24 / 31 + "月前";
            } else {
                str = (now - old) / 60 / 60 / 24 / 365 + "年前";
            }
        }
        return str;
    }

}
