/*
 * Keeps received bytes in one array that each change replaces. appendBuffer adds at the end,
 * getFrontBuffer copies a prefix and releaseFrontBuffer drops it, and each call takes its own lock
 * on the instance.
 */
package com.pelrorix.module_ble;

import java.util.Arrays;

//夹子发来的字节:按到达顺序暂存,取走完整的一帧后释放
public class BluetoothBuffer {
    private byte[] buffer = new byte[0];

    public synchronized void appendBuffer(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        byte[] joined = Arrays.copyOf(buffer, buffer.length + bytes.length);
        System.arraycopy(bytes, 0, joined, buffer.length, bytes.length);
        buffer = joined;
    }

    public synchronized void clearBuffer() {
        buffer = new byte[0];
    }

    public synchronized int getBufferSize() {
        return buffer.length;
    }

    public synchronized byte[] getBuffer() {
        return buffer.clone();
    }

    //前 n 个字节(不移除)
    public synchronized byte[] getFrontBuffer(int n) {
        // If n is larger than the stored length, the copy is padded with zero bytes.
        return Arrays.copyOf(buffer, n);
    }

    //丢掉前 n 个字节
    public synchronized void releaseFrontBuffer(int n) {
        buffer = Arrays.copyOfRange(buffer, n, buffer.length);
    }
}
