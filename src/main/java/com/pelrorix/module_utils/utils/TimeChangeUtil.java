package com.pelrorix.module_utils.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

//时间戳	10或13位数字，通常为10位，可能会有13位的情况，精确的时间戳是13位。有10位需要补三个000再转换成Date

public class TimeChangeUtil {
    /*
     * 将时间戳转换为时间
     */
    public static String stampToDate(long s){
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月d日 HH:mm");
        Date date = new Date(s);
        res = simpleDateFormat.format(date);
        return res;
    }
    /*
     * 将时间戳转换为时间
     */
    public static String stampToDate2(long s){
        String res;
        if (s == 0){
            return res = "设备需要两分钟收集数据，请稍等";
        }else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月d日");
            Date date = new Date(s);
            res = simpleDateFormat.format(date);
            return res;
        }
    }
    public static String stampToDateHM(long s){
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date(s);
        res = simpleDateFormat.format(date);
        return res;
    }
    public static String stampToDateMD(long s){
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月d日");
        Date date = new Date(s);
        res = simpleDateFormat.format(date);
        return res;
    }
}
