/*
 * Event object carrying one BLE update, tagged with an action code such as the three constants
 * here, with only the fields that fit that action filled in. Each constructor fills a different
 * subset, and any field it skips stays 0, so readers must check getAction() before they rely on a
 * getter.
 */
package com.pelrorix.module_utils.utils;

public class BleDataEvent {
    public static final int ACTION_FINISH_SYNC_RET = 122;//实时传输
    int ele_state;
    int ele_percent;
    int action;
    public static final int ACTION_REAL_TIME_ELE_STATE = 50;//修改电池状态完成
    public static final int ACTION_UPDATE_REAL_TIME_UI = 110;//更新实时数据
    int proxy;
    int y,z,lux,x;
    int open_realTime_mode_ret;

    public int getProxy() {
        return proxy;
    }

    public int getZ() {
        return z;
    }

    public int getLux() {
        return lux;
    }

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }


    /**
     * Five-argument sensor form: lux comes last here, and x stays 0.
     */
    public BleDataEvent(int action,int proxy,int y,int z,int lux){
        this.action = action;
        this.proxy = proxy;
        this.y = y;
        this.z = z;
        this.lux = lux;
    }
    /**
     * The six-argument form puts lux before x, y and z, unlike the five-argument form; all are
     * int, so passing them in the wrong order compiles and silently assigns values to the wrong
     * fields.
     */
    public BleDataEvent(int action,int proxy,int lux,int x,int y,int z){
        this.action = action;
        this.proxy = proxy;
        this.z = z;
        this.lux = lux;
        this.y = y;
        this.x = x;
    }

    public int getOpen_realTime_mode_ret() {
        return open_realTime_mode_ret;
    }

    /**
     * Carries only a result code, read back through getOpen_realTime_mode_ret.
     */
    public BleDataEvent(int action,int ret){
        this.action = action;
        this.open_realTime_mode_ret=ret;
    }



    public int getEle_state() {
        return ele_state;
    }

    public void setEle_state(int ele_state) {
        this.ele_state = ele_state;
    }

    public int getEle_percent() {
        return ele_percent;
    }

    public void setEle_percent(int ele_percent) {
        this.ele_percent = ele_percent;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Battery form; the compiler tells it apart from the two-int constructor only by the number of
     * arguments.
     */
    public BleDataEvent(int action,int state,int percent){
        this.ele_state=state;
        this.ele_percent = percent;
        this.action = action;
    }
}
