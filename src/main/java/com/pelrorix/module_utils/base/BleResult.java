/*
 * Carries a scanned BluetoothDevice and a msg string that names the action, for use as an EventBus
 * event. The full constructor also sets time, version, zhijian_tag and custdow; the short one
 * leaves them at 0. No setters exist, so values are fixed at construction.
 */
package com.pelrorix.module_utils.base;

import android.bluetooth.BluetoothDevice;

//扫描到的设备,也作为 EventBus 事件传递
public class BleResult {
    private BluetoothDevice result;
    private String msg;
    private long time;
    private int version;
    private int zhijian_tag;
    private int custdow;
    private int rssi;

    public BleResult(BluetoothDevice device, String msg, long time, int version, int zhijian_tag, int custdow) {
        this.result = device;
        this.msg = msg;
        this.time = time;
        this.version = version;
        this.zhijian_tag = zhijian_tag;
        this.custdow = custdow;
    }

    /**
     * The test in this document posts this form with a connect action in msg to pick a listed
     * device.
     */
    public BleResult(BluetoothDevice device, String msg) {
        this.result = device;
        this.msg = msg;
    }

    public BluetoothDevice getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    public int getVersion() {
        return version;
    }

    public int getZhijian_tag() {
        return zhijian_tag;
    }

    public int getCustdow() {
        return custdow;
    }

    public int getRssi() {
        return rssi;
    }
}
