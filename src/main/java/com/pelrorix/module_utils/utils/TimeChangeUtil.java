/*
 * Formats millisecond timestamps as date or time text in the device's default time zone and
 * locale, creating a new SimpleDateFormat on each call so no formatter instance is shared between
 * threads.
 */
package com.pelrorix.module_utils.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

//时间戳	10或13位数字，通常为10位，可能会有13位的情况，精确的时间戳是13位。有10位需要补三个000再转换成Date

public class TimeChangeUtil {
    /*
     * 将时间戳转换为时间
     */
    public static String stampToDate(long s){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月d日 HH:mm");
        Date date = new Date(s);
        return simpleDateFormat.format(date);
    }
    /*
     * 将时间戳转换为时间
     */
    public static String stampToDate2(long s){
        // Zero means no data yet and returns a waiting message instead of a date; any other value,
        // even a negative one, is formatted.
        if (s == 0){
            return "设备需要两分钟收集数据，请稍等";
        }else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月d日");
            Date date = new Date(s);
            return simpleDateFormat.format(date);
        }
    }
    public static String stampToDateHM(long s){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date(s);
        return simpleDateFormat.format(date);
    }
    public static String stampToDateMD(long s){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月d日");
        Date date = new Date(s);
        return simpleDateFormat.format(date);
    }
}
