/*
 * Shows a splash image that zooms for three seconds, then picks the next screen. onCreate loads
 * saved credentials and flags through initData, starts the animation, and then either asks the
 * server for update info or, when offline, reuses the update flag cached under the current version
 * name. A nonzero flag opens UpdateAppActivity at once. Otherwise Start posts a delayed message to
 * mHandler, which walks the saved state to choose the guide, registration, login, wait-connect or
 * device-switch screen. onDestroy clears pending messages.
 */
package com.pelrorix.module_login

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_network.Bean.UpdataInfoBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.ScaleRateStaticVariable

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

@Route(path = "/login/start")
class StartActivity : BaseActivity() {

    /**
     * Serves as both the zoom duration and the navigation delay, so the jump happens as the
     * animation ends.
     */
    private val DELAY_MILLIS: Long = 3000
    // 发送过来的消息，进行后一个界面的跳转
    private val WHAT_INTENT2GUIDE = 1
    private val WHAT_INTENT2LOGIN = 2

    private var username: String? = null
    private var password: String? = null
    private var isFirstStart: Boolean = false
    /**
     * Set once a main-module screen has been opened, so a second WHAT_INTENT2LOGIN delivery cannot
     * open another one.
     */
    private var isFinish = false

    /**
     * Messages arrive either delayed from Start or immediately from the network error path, and
     * every branch finishes this activity after navigating.
     */
    private var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                WHAT_INTENT2GUIDE -> {
                    ARouter.getInstance().build("/guide/firstInApp").navigation()
                    finish()
                }
                WHAT_INTENT2LOGIN -> {
                    // An absent key reads as false, which sends the user to registration before
                    // anything else.
                    val hasAddMsg: Boolean = SPUtil.get(this@StartActivity, "HAVE_ADD_MSG", false) as Boolean
                    if (!hasAddMsg) {
                        intent2Activity(RegisterInfoActivity::class.java)
                        finish()
                    } else {
                        // initData stores a missing credential as an empty string, so either one
                        // being empty means a fresh login is needed.
                        if (username == "" || password == "") {
                            intent2Activity(LoginActivity::class.java)
                            finish()
                        } else {
                            // A saved address selects the wait-connect screen; without one the
                            // user is sent to pick a device.
                            if (SPUtil.get(this@StartActivity, "ADDRESS", "") != ""
                                    && !isFinish) {
                                ARouter.getInstance().build("/main/wait_connect").navigation()
                                isFinish = true
                                finish()
                            } else if (!isFinish){
                                ARouter.getInstance().build("/main/switchDevice").navigation()
                                isFinish = true
                                finish()
                            }
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        initData()

        SPUtil.put(this@StartActivity, "SELECTED_TIME", System.currentTimeMillis())
        val nowVersion = getAppVersionName(this@StartActivity)

        setAnimation()

        // When offline, the flag cached by the last successful update check for this version
        // decides; an absent key reads as 0, so the app starts normally.
        if (isOpenNetwork()) {
            updateInfo(nowVersion)
        } else {
            val appFlag: Int = SPUtil.get(this@StartActivity, nowVersion, 0) as Int
            if (appFlag == 0) {
                Start(isFirstStart)
            } else {
                intent2Activity(UpdateAppActivity::class.java)
                finish()
            }
        }
    }

    /**
     * Returns an empty string when the version name is null or empty or the package lookup throws,
     * so callers always get a non-null preference key.
     */
    fun getAppVersionName(context: Context): String {
        var versionName = ""
        try {
            // ---get the package info---
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, 0)
            versionName = pi.versionName
            val versioncode = pi.versionCode
            if (versionName == null || versionName.isEmpty()) {
                return ""
            }
            Log.e("version", versionName + "====" + versioncode)
        } catch (e: Exception) {
        }
        return versionName
    }

    private fun initData() {
        // Ratios are taken against a 1080x1920 reference; for example, a 720-pixel-wide screen
        // gives 720 / 1080 ≈ 0.667.
        ScaleRateStaticVariable.scaleRate_W = ScaleRateStaticVariable.sWidth * 1.0 / 1080
        ScaleRateStaticVariable.scaleRate_H = ScaleRateStaticVariable.sHeight * 1.0 / 1920

        username = SPUtil.get(this@StartActivity, "USERNAME", "") as String
        password = SPUtil.get(this@StartActivity, "PASSWORD", "") as String
        // Defaults to true, so with nothing stored the guide path is taken.
        isFirstStart = SPUtil.get(this@StartActivity, "HAS_FIRSTSTART", true) as Boolean
    }

    private fun setAnimation() {
        // Grows from 100% to 120% on both axes around the image centre.
        val scaleAnimation = ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = DELAY_MILLIS
        findViewById<ImageView>(R.id.img_start).animation = scaleAnimation
    }

    private fun Start(isFirstStart: Boolean?) {
        // Branches on the field loaded by initData, not on the parameter.
        if (this.isFirstStart) {
            //延时3s发送跳转到引导页Handler消息
            mHandler.sendEmptyMessageDelayed(WHAT_INTENT2GUIDE, DELAY_MILLIS)
        } else {
            //延时3s发送跳转到登录页Handler消息
            mHandler.sendEmptyMessageDelayed(WHAT_INTENT2LOGIN, DELAY_MILLIS)
        }
    }

    private fun updateInfo(nowVersion: String) {
        Log.e("updateInfo", "updateInfo")

        NetworkMethods.UpdateInfo(nowVersion, "android", object : Observer<UpdataInfoBean> {
            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {}

            // On failure, navigation happens at once, without the three-second delay.
            override fun onError(e: Throwable) {
                if (isFirstStart) {
                    mHandler.sendEmptyMessage(WHAT_INTENT2GUIDE)
                } else {
                    mHandler.sendEmptyMessage(WHAT_INTENT2LOGIN)
                }
            }

            override fun onNext(t: UpdataInfoBean) {
                // Only ret 0 stores the result; the flag is keyed by version name, so a new
                // version name starts with no cached flag.
                if (t.ret == 0) {
                    SPUtil.put(this@StartActivity, nowVersion, t.data.flag)
                    SPUtil.put(this@StartActivity, "APP_DESCRIPTION", t.data.description)
                    // 升级链接
                    SPUtil.put(this@StartActivity, "SERVER_APP_LINK", t.data.link)
                    if (t.data.flag != 0) {
                        intent2Activity(UpdateAppActivity::class.java)
                        finish()
                    } else {
                        Start(isFirstStart)
                    }
                } else {
                    Start(isFirstStart)
                }
            }
        })
    }

    override fun onDestroy() {
        // Passing null removes every pending message, so a delayed navigation cannot fire on a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
