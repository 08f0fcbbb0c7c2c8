/*
 * Static holders for screen size and image scale ratios, with two helpers that multiply a scale by
 * a standard size, for example 1.5 × 100 = 150.0.
 */
package com.pelrorix.module_utils.utils;

public class ScaleRateStaticVariable {
    public static double scaleRate_H,scaleRate_W;//记录图片显示比例
    public static int sWidth=0;
    public static int sHeight=0;

    /**
     * 图片显示比例变化
     * @param scale :该界面实际缩放大小
     * @param standardSize ：原图标准大小
     */
    public static double getImageWidth(double scale,int standardSize){
        return  scale * standardSize;
    }

    public static double getImageHeight(double scale,int standardSize){
        return scale * standardSize;
    }
}
