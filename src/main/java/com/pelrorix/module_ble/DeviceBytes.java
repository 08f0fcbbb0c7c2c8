/*
 * Builds outgoing device frames and converts between bytes and hex text. The four public builders
 * vary only the kind (set or get) and the protocol byte (2, or 1 for the P1 ones). All of them go
 * through frame, which stamps the next sequence number.
 */
package com.pelrorix.module_ble;

/*
 * 与夹子通信的帧(收发同一格式,见 BluetoothLeService.subPackageOnce):
 * FE 01 | 帧总长(2 字节,大端,含 12 字节帧头) | 类别(2 字节:0001 设置,0002 读取;夹子发来的为 0003) | 消息序号(2 字节)
 * | 0A 00 12 | 数据长度 n(varint:n < 128 为 1 字节,否则 2 字节) | 数据 n 字节
 * 数据 = 协议(01 = Pelrorix/TYPE 1,02 = Pelrorix P2/TYPE 2) | 命令 | 参数
 */
public class DeviceBytes {
    private static final int KIND_SET = 1;
    private static final int KIND_GET = 2;
    /**
     * Shared across all frames. frame increments it first and masks it to 16 bits, so numbering
     * starts at 1 and wraps from 0xFFFF to 0.
     */
    private static int msgNum = 0;

    //每个字节两个十六进制字符(大写),无分隔
    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    //广播里的 MAC 与地址同序:去掉冒号
    public static String getMac(String address) {
        return address.replace(":", "");
    }

    public static byte[] hexStringToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] infoSet(byte cmd, String hexParams) {
        return frame(KIND_SET, 2, cmd, hexParams);
    }

    public static byte[] infoSetP1(byte cmd, String hexParams) {
        return frame(KIND_SET, 1, cmd, hexParams);
    }

    public static byte[] infoGet(byte cmd) {
        return frame(KIND_GET, 2, cmd, "");
    }

    public static byte[] infoGetP1(byte cmd) {
        return frame(KIND_GET, 1, cmd, "");
    }

    private static synchronized byte[] frame(int kind, int protocol, byte cmd, String hexParams) {
        byte[] params = hexStringToByte(hexParams);
        // n counts the protocol and command bytes plus the parameters. Example: one parameter byte
        // gives n = 3, head 12 and 15 bytes in all. n = 200 gives head 13, length bytes C8 01 and
        // 213 bytes in all.
        int n = params.length + 2;
        int head = n < 128 ? 12 : 13;
        byte[] frame = new byte[head + n];
        msgNum = (msgNum + 1) & 0xFFFF;
        int[] prefix = {0xFE, 0x01, (head + n) >> 8, head + n, kind >> 8, kind, msgNum >> 8, msgNum, 0x0A, 0x00, 0x12,
                n < 128 ? n : (n & 0x7F) | 0x80, n >> 7};
        for (int i = 0; i < head; i++) {
            frame[i] = (byte) prefix[i];
        }
        frame[head] = (byte) protocol;
        frame[head + 1] = cmd;
        System.arraycopy(params, 0, frame, head + 2, params.length);
        return frame;
    }
}
