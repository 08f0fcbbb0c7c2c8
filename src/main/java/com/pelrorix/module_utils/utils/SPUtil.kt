/*
 * Reads and writes one SharedPreferences file, choosing the typed getter or putter by the runtime
 * type of the default or the value. Any other type is stored and read back as its toString text.
 */
package com.pelrorix.module_utils.utils

import android.content.Context

/**
 * 保存在 BaseConfig.PREFERENCE_NAME 里的键值:取值的类型跟随默认值的类型。
 */
object SPUtil {

    @JvmStatic
    operator fun get(context: Context, key: String, default: Any): Any? {
        val sp = context.getSharedPreferences(BaseConfig.PREFERENCE_NAME, Context.MODE_PRIVATE)
        // The default must have the type the key was saved with: reading with 0 a key saved as a
        // Long throws ClassCastException. From Java, a Long default must be written (long) -1, as
        // InstallReceiver does, or it boxes to Integer.
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default.toString())
        }
    }

    @JvmStatic
    fun put(context: Context, key: String, value: Any?) {
        val editor = context.getSharedPreferences(BaseConfig.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
        // A null value reaches putString(key, null), which SharedPreferences treats as removing
        // the key.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // apply writes to disk in the background, while a get right afterward in the same process
        // already sees the new value.
        editor.apply()
    }
}
