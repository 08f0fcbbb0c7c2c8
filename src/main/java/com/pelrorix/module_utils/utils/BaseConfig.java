/*
 * Central string constants, grouped in nested classes, that the app uses as keys for stored values
 * and for passing data, plus the BLE service and characteristic UUIDs. UpdateAppUtils shows how
 * they are used: it reads and writes UploadApp.DOWNLOAD_APK_ID_PREFS through SPUtil.get and
 * SPUtil.put, so a stored entry is found by the key's string, not by its field name. A few fields
 * in Key are plain mutable statics that hold process-wide state rather than keys.
 */
package com.pelrorix.module_utils.utils;

//常用的一些静态常量
public class BaseConfig {
    public static final String PREFERENCE_NAME ="TWO_PREFERENCE_NAME";

    /**
     * Keys for user profile, login, device state, reminder settings and counters; a lookup uses
     * each field's string, so two fields given the same string would read and write the same
     * entry.
     */
    public static class Key {
        public static final String AVATAR ="AVATAR";//用户头像   img/server_avatar;
        public static final String NICKNAME ="NICKNAME";//用户昵称
        public static final String USERNAME ="USERNAME";//用户电话
        public static final String CITY ="CITY";
        public static final String SEX ="SEX";
        public static final String NAME ="NAME";//用户姓名
        public static final String BIRTHDAY ="BIRTHDAY";//出生日期
       public static final String HAS_CLICK ="HAS_CLICK";//换肤功能 权限
        public static final String ADDRESS ="ADDRESS";//现居城市 地址
        //网络请求返回的token
        public static final String TOKEN ="TOKEN";
        public static final String PASSWORD ="PASSWORD";

        public static final String REAL ="REAL";//是否是真实
        public static final String RANKING ="RANKING";//排名
        public static final String BIND_TIME ="BIND_TIME";//绑定眼易拉的时间戳
        public static final String CLOSE_TAG ="CLOSE_TAG";//关闭震动标签

        public static final String BTCONNECT ="BTCONNECT";// 蓝牙是否连接的状态

        /**
         * The string differs from the field name, so stored data for this key sits under
         * "HAVE_NEED_PUSH_PROX", not "DFU_ADDRESS".
         */
        public static final String DFU_ADDRESS ="HAVE_NEED_PUSH_PROX";//dfu设备的mac地址
        /**
         * Like DFU_ADDRESS, the stored name is "IS_FORCED_UPGRADE", not the field name.
         */
        public static final String UPDATA ="IS_FORCED_UPGRADE";//强制更新APP标签
        public static final String FIRMWARE_VERSION ="FIRMWARE_VERSION";//固件版本号

        public static final String BATTERY ="BATTERY";//电量
        public static final String BATTERY_STATUS ="BATTERY_STATUS";//电量状态

        public static final String SERVER_APP_LINK ="SERVER_APP_LINK";//服务器app软件  下载链接
        public static final String  APP_DESCRIPTION ="APP_DESCRIPTION";//app版本描述
        public static final String  LOGINED ="LOGINED";

        public static final String TAG_ANGLE ="TAG_ANGLE";


        // 仪表盘提示时间间隔
        public static final String SELECTED_TIME="SELECTED_TIME";

        /**
         * Not final, so any code can reassign it at runtime, and every later reader then uses the
         * new key string, unlike the final constants around it.
         */
        public static String BLENumberCount="BLENUMBERCOUNT";//跳到GuideActivity的蓝牙连接次数


        // 判断用户是否有浏览过应用
        public static final String HAS_FIRSTSTART = "HAS_FIRSTSTART";
        /**
         * These strings drop the IN of their field names (HAS_FIRSTMAIN, HAS_FIRSTDAILY); changing
         * them to match the field names would stop flags saved under the old strings from being
         * found.
         */
        public static final String HAS_FIRSTINMAIN = "HAS_FIRSTMAIN";
        public static final String HAS_FIRSTINDAILY = "HAS_FIRSTDAILY";
        public static final String HAS_FIRSTLOGIN = "HAS_FIRSTLOGIN";
        public static final String HAS_UPDATE_FW = "HAS_UPDATE_FW"; // 是否更新固件

        /**
         * A mutable in-memory flag, not a key: its 0 or 1 is never stored by this class and resets
         * to 0 whenever the class is loaded in a new process.
         */
        public static int CONNECTEDSHOW=0;// 0是预览 1是实机

        public static int DISCONNECTEDSHOW=0;// 0是预览 1是实机

        /**
         * Also non-final, like BLENumberCount and LEVEL below, so other code can replace the key
         * string itself.
         */
        public static String VIBRATE="VIBRATE";//智能震屏开关
        public static final String TAG_PROXY="TAG_PROXY";//接近视力等级5米
        public static final String TAG_ZHIJIAN="TAG_ZHIJIAN";//志坚眼易拉防丢设置/长时间不当,1-多久不当

        public static String LEVEL="LEVEL";//智能设备当前手机的亮度等级

        /**
         * Five keys, one for each step from 20 to 60 in the name; each stored string carries a
         * BACK_TO_CHECK_ prefix that the field name leaves off.
         */
        public static final String PROXY_20_NUM = "BACK_TO_CHECK_PROXY_20_NUM";//预留遮蔽眼易挂失记录，系统会对识别的挂失时间打上标记（校对用，分段分析）
        public static final String PROXY_30_NUM = "BACK_TO_CHECK_PROXY_30_NUM";
        public static final String PROXY_40_NUM = "BACK_TO_CHECK_PROXY_40_NUM";
        public static final String PROXY_50_NUM = "BACK_TO_CHECK_PROXY_50_NUM";
        public static final String PROXY_60_NUM = "BACK_TO_CHECK_PROXY_60_NUM";

        public static final String DISTANCE_ADD_THREE = "DISTANCE_ADD_THREE";//接近视力1米  建议视力最适合 接近距离（critical）
        public static final String DISTANCE_ADD_HALF = "DISTANCE_ADD_HALF";//接近视力0.5米 营养过剩（不健康）接近距离（critical）
        public static final String DISTANCE_BASE = "DISTANCE_BASE";//接近视力接近视力0.1米 健康最近距离（critical）

        public static final String NEAR_WORK_WARN_COUNT = "NEAR_WORK_WARN_COUNT";//近距离操作 提醒次数
        public static final String NEAR_WORK_TRUE_COUNT = "NEAR_WORK_TRUE_COUNT";//近距离操作 真正提醒次数
        public static final String OVER_LOOK_WARN_COUNT = "OVER_LOOK_WARN_COUNT";

        public static final String DAILY_TIME="DAILY_TIME";//仪表盘的时间

        public static final String INTELLIGENT_SHAKE_STATE="INTELLIGENT_SHAKE_STATE";//智能震屏的状态
        public static final String SHAKE_POINT="SHAKE_POINT";//震屏的点的传值

        public static final String HAVE_ADD_MSG="HAVE_ADD_MSG";//初始连接是否添加消息

        public static final String DATA_PAGE = "DATA_PAGE";//定义页码
    }
    /**
     * Settings sent to or read from the device; its three distance keys carry an InfoForPelrorix_
     * prefix, so they never share an entry with the keys of the same name in Key.
     */
    public static class InfoForPelrorix {

        public static final String TYPE = "TYPE"; // 0: 提醒仅仅用震动，1：提醒用震屏特殊

        public static final String SHAKE_OPEN_STATE = "SHAKE_OPEN_STATE";//震动状态

        //距离接近：远=D1*k^（N1-1)  I=I0*k^(N2-1)   默认 I0=128     N1 N2=1,2,3,4,5   k=2,3
        public static final String DISTANCE_BASE = "InfoForPelrorix_DISTANCE_BASE";//接近视力接近视力0.1米 健康最近距离（critical）
        /**
         * Worked from the formula above with the default I0=128: k=2 and N2=3 give I = 128 × 2^2 =
         * 512, and N2=1 gives I0 itself for any k.
         */
        public static final String DISTANCE_ADD_HALF = "InfoForPelrorix_DISTANCE_ADD_HALF";//接近视力0.5米 营养过剩（不健康）接近距离（critical）
        public static final String DISTANCE_ADD_THREE =  "InfoForPelrorix_DISTANCE_ADD_THREE";//接近视力1米  建议视力最适合 接近距离（critical）
        public static final String SHAKE_TIME = "SHAKE_TIME";//震动时间
        public static final String SHAKE_INTENSITY = "SHAKE_INTENSITY";//震动强度（0 代表最低强度）
        public static final String SHAKE_MAX_LIGHT = "SHAKE_MAX_LIGHT";//模拟环境光强度限值（DAFAULT 为 230 lux）
        public static final String SHAKE_MIN_LIGHT = "SHAKE_MIN_LIGHT";//模拟环境光强度限值（DAFAULT 为 23 lux）
        public static final String SHAKE_INTERVAL = "SHAKE_INTERVAL";//防丢失提醒间隔（64ms 的倍数），
        public static final String NOTIFY_MSG_NUM = "NOTIFY_MSG_NUM";//提醒次数
        public static final String USE_EYE_TIRE_TIME = "USE_EYE_TIRE_TIME";//连续使用用眼时长 /分钟

        public static final String BATTERY_STATE = "BATTERY_STATE";//电池状态
        public static final String BATTERY_PERCENT = "BATTERY_PERCENT";//当前电量百分百
    }
    /**
     * Full 128-bit UUIDs on the Bluetooth base UUID (xxxxxxxx-0000-1000-8000-00805f9b34fb),
     * differing only in the leading part; as strings they must be parsed into java.util.UUID
     * before Android's BLE calls, which take UUID objects.
     */
    public static class InfoForBluetooth {
        public static final String UUID_SERVICE_MAIN ="00002000-0000-1000-8000-00805f9b34fb";
        public static final String UUID_CHARACTOR_DATA ="00003001-0000-1000-8000-00805f9b34fb";

    }
    /**
     * Keys for firmware-update state; the three *_PROX names mirror the base, half and three
     * distance keys in the other groups but use their own strings.
     */
    public static class InfoForDfu {
        public static final String NEED_DFU_NINT ="NEED_DFU_NINT";
        public static final String OLD_MSG ="OLD_MSG";
        public static final String BASE_PROX ="BASE_PROX";
        public static final String HALF_PROX ="HALF_PROX";
        public static final String THREE_PROX ="THREE_PROX";
        public static final String STATE_DFU_ADDRESS ="STATE_DFU_ADDRESS";
        public static final String DEVICE_VERSION =  "DEVICE_VERSION";
        public static final String KIND_VERSION = "KIND_VERSION";

    }
    /**
     * The dotted key holds the DownloadManager id of the last enqueued APK; UpdateAppUtils reads
     * it with a default of -1 and overwrites it each time it enqueues a new download.
     */
    public static class UploadApp {
        public static final String DOWNLOAD_APK_ID_PREFS = "prefs_consts.download_apk_id_prefs";
    }
}
