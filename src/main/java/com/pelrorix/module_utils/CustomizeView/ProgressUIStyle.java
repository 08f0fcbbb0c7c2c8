/*
 * Holds two ints, progressColor and imgBackGround, without any checks. They can be read and
 * changed both as public fields and through the getters and setters, which act on the same fields.
 */
package com.pelrorix.module_utils.CustomizeView;

public class ProgressUIStyle {


    public int progressColor;
    public int imgBackGround;

    public ProgressUIStyle(int progressColor, int imgBackGround) {
        this.progressColor = progressColor;
        this.imgBackGround = imgBackGround;
    }



    public int getProgressColor() {
        return progressColor;
    }



    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }


    public int getImgBackGround() {
        return imgBackGround;
    }

    public void setImgBackGround(int imgBackGround) {
        this.imgBackGround = imgBackGround;
    }
}
