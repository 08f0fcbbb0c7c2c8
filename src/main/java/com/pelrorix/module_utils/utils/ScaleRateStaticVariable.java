package com.pelrorix.module_utils.utils;

public class ScaleRateStaticVariable {
    public static double scaleRate_H,scaleRate_W;//记录图片显示比例
    public static int sWidth=0;
    public static int sHeight=0;

    /**
     * 图片显示比例变化
     * @param Sb :该界面实际缩放大小
     * @param Ss ：原图标准大小
     */
    public static double getImageWidth(double Sb,int Ss){
        return  Sb * Ss;
    }

    public static double getImageHeight(double Sb,int Ss){
        return Sb * Ss;
    }
}
