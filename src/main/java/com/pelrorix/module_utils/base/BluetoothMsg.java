/*
 * An EventBus event made of an action string, with an optional data string or an optional
 * BleResult. Each constructor sets only its own fields and leaves the others null. The BleResult
 * form puts the result first, which keeps it apart from the (String, String) form.
 */
package com.pelrorix.module_utils.base;

//EventBus 上传递的蓝牙指令与状态
public class BluetoothMsg {
    private String action;
    private String data;
    private BleResult bleResult;

    public BluetoothMsg(String action) {
        this.action = action;
    }

    public BluetoothMsg(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public BluetoothMsg(BleResult bleResult, String action) {
        this.bleResult = bleResult;
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    public BleResult getBleResult() {
        return bleResult;
    }
}
