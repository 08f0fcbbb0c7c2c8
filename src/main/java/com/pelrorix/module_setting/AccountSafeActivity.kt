/*
 * Account screen that shows the stored USERNAME and offers two actions. One opens the password
 * route through ARouter. The other logs out: it blanks the stored username, password and address,
 * posts a disconnect message on EventBus, then routes to the login screen with key "logout".
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_utils.CustomizeView.MultiplexItemView
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil
import org.greenrobot.eventbus.EventBus

class AccountSafeActivity :BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_safe)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.account_safe_back).setOnClickListener { finish()  }
        //get phone number
        val phoneNumber: String = SPUtil.get(this, "USERNAME", "") as String
        findViewById<TextView>(R.id.tv_right).text = phoneNumber
        //修改登录密码
        findViewById<MultiplexItemView>(R.id.change_password).setOnClickListener {
            ARouter.getInstance().build("/login/findPassword").navigation()
        }
        //退出账号
        findViewById<TextView>(R.id.exit_account).setOnClickListener {
            // Values are set to empty strings, not removed, and TOKEN is left untouched.
            SPUtil.put(this, "USERNAME", "")
            SPUtil.put(this, "PASSWORD", "")

            SPUtil.put(this, "ADDRESS", "")
            // 通知Service断开连接
            EventBus.getDefault().post(BluetoothMsg("ACTION_TO_DISCONNECT_BLE_DEVICE"))
            // This activity is not finished here; the login route only receives the extra "key" =
            // "logout".
            ARouter.getInstance().build("/login/login").withString("key", "logout").navigation()
        }
    }
}
