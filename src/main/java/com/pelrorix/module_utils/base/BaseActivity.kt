/*
 * Base screen for subclasses to inherit. On creation it draws the window edge to edge behind
 * transparent system bars, or under a translucent status bar before Lollipop, hides the action bar
 * and registers with ActivityCollector, then unregisters in onDestroy. It also has helpers that
 * check connectivity and start other screens. When a main-thread event with action
 * "ACTION_TOKEN_NOUSE" arrives, it shows a dialog whose button clears stored credentials and
 * routes to "/login/login".
 */
package com.pelrorix.module_utils.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager

import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_utils.CustomizeView.CustomDialog
import com.pelrorix.module_utils.R
import com.pelrorix.module_utils.utils.SPUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseActivity : AppCompatActivity() {
    /**
     * Assigned only inside showTokenOverdueDialog, so reading it elsewhere before the first token
     * event throws.
     */
    lateinit var tokenOverdueDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // These layout flags let content extend under the status and navigation bars, and the
            // colors below make those bars see-through.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
            // Without this flag the statusBarColor and navigationBarColor settings have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        } else {
            val attributes = window.attributes
            val flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            attributes.flags = attributes.flags or flagTranslucentStatus
            window.attributes = attributes
        }
        // Requires a theme that supplies an action bar, because !! throws when there is none.
        this.supportActionBar!!.hide()
        super.onCreate(savedInstanceState)
        ActivityCollector.addActivity(this)
    }


    open fun isOpenNetwork(): Boolean {
        val connManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connManager.activeNetworkInfo
        // A null activeNetworkInfo, meaning no active network, yields false.
        return networkInfo?.isAvailable ?: false
    }

    fun intent2Activity(trgActivity: Class<out Activity>) {
        val intent = Intent(baseContext, trgActivity)
        startActivity(intent)
    }

    fun intent2Activity(trgActivity: Class<out Activity>,flag:Int) {
        val intent = Intent(baseContext, trgActivity)
        // Replaces any flags on the intent rather than adding to them.
        intent.flags = flag
        startActivity(intent)
    }

    fun intent2ActivityClear(trgActivity: Class<out Activity>) {
        val intent = Intent(baseContext, trgActivity)
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        ActivityCollector.removeActivity(this)
        super.onDestroy()
    }


    /*Token过期*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun getTokenEvent(event: BluetoothMsg) {
        // Any other action is ignored.
        when (event.action) {
            "ACTION_TOKEN_NOUSE" -> {
                showTokenOverdueDialog()
            }
        }

    }

    //token过期弹出
    fun showTokenOverdueDialog() {
        val builder = CustomDialog.Builder(this)
        builder.setMessage(R.string.token_failure)
        builder.setTitle(R.string.token_overdue_title)

        builder.setPositiveButton(R.string.token_overdue_btn,
            DialogInterface.OnClickListener { dialog, _ ->
                SPUtil.put(this@BaseActivity, "PASSWORD", "")
                // The keys are overwritten with empty strings, not removed.
                SPUtil.put(this@BaseActivity, "TOKEN", "")
                SPUtil.put(this@BaseActivity, "ADDRESS", "")
                // The dialog is closed before the login route is opened.
                dialog.cancel()
                ARouter.getInstance()
                    .build("/login/login")
                    .withString("key", "logout")
                    .navigation()
            })
        // Built once per screen and not cancelable; a repeated event finds it already showing.
        if (!::tokenOverdueDialog.isInitialized) {
            tokenOverdueDialog = builder.create()
            tokenOverdueDialog.setCancelable(false)
        }
        // Stops a second event from showing the dialog again while it is open.
        if (!tokenOverdueDialog.isShowing) {
            tokenOverdueDialog.show()
        }


    }
}
