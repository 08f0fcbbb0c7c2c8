/*
 * Carries a device mac plus five aux values in one object. Either constructor builds it, and the
 * values are read back only through getters, since there are no setters.
 */
package com.pelrorix.module_network.Dao;

public class FwBindInfoDao {

    int aux20, aux30, aux40, aux50, aux60;

    public int getAux20() {
        return aux20;
    }

    public int getAux30() {
        return aux30;
    }

    public int getAux40() {
        return aux40;
    }

    public int getAux50() {
        return aux50;
    }

    public int getAux60() {
        return aux60;
    }

    public int getWriteBack() {
        return writeBack;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Neither constructor assigns it, so it stays 0, which the note marks as off.
     */
    int writeBack;  //0 ： 关闭 1:  开启
    String mac;

    public FwBindInfoDao(String mac) {
        this.mac = mac;
    }

    public FwBindInfoDao(String mac, int aux20, int aux30, int aux40, int aux50, int aux60) {
        this.aux20 = aux20;
        this.aux30 = aux30;
        this.aux40 = aux40;
        this.aux50 = aux50;
        this.aux60 = aux60;
        this.mac = mac;
    }
}
