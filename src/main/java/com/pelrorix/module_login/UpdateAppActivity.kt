/*
 * Update prompt opened when the cached update flag for the running version is nonzero. onCreate
 * reads that flag and reveals the cancel button only for flag 2. The update button downloads from
 * the link and description that StartActivity cached. Cancel runs login, which repeats
 * StartActivity's routing to the guide, registration, login, wait-connect or device-switch screen.
 */
package com.pelrorix.module_login

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.UpdateAppUtils

class UpdateAppActivity : BaseActivity() {
    private var isFinish = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_app)

        val nowVersion = getAppVersionName(this)
        // The key is the version name, matching where StartActivity stored the server's flag; an
        // absent key reads as 0.
        val appFlag = SPUtil.get(this@UpdateAppActivity, nowVersion, 0)
        // Only flag 2 makes cancel visible here; other nonzero flags leave it as the layout sets
        // it.
        if (appFlag == 2) {
            findViewById<Button>(R.id.update_cancel).visibility = View.VISIBLE
        }
        initView()
    }

    private fun initView() {
        findViewById<Button>(R.id.update_app).setOnClickListener {
            // Checks connectivity before downloading and shows a toast instead when offline.
            if (!isOpenNetwork()) {
                Toast.makeText(this, getString(R.string.no_network_top),
                        Toast.LENGTH_SHORT).show()
            } else {
                // The link and description come from the last successful update check; if none has
                // run, the defaults are empty strings.
                UpdateAppUtils.downloadApk(this,
                        SPUtil.get(this@UpdateAppActivity, "SERVER_APP_LINK", "") as String,
                        SPUtil.get(this@UpdateAppActivity, "APP_DESCRIPTION", "") as String,
                        "云夹", "pelrorix_ap")
            }
        }

        findViewById<Button>(R.id.update_cancel).setOnClickListener {
            login()
        }
    }

    private fun login() {
        // Read fresh from preferences, because this activity has none of StartActivity's loaded
        // fields.
        val isFirstStart = SPUtil.get(this, "HAS_FIRSTSTART", true) as Boolean
        val username = SPUtil.get(this, "USERNAME", "") as String
        val password = SPUtil.get(this, "PASSWORD", "") as String

        if (isFirstStart) {
            ARouter.getInstance().build("/guide/firstInApp").navigation()
            finish()
        } else {
            val hasAddMsg: Boolean = SPUtil.get(this, "HAVE_ADD_MSG", false) as Boolean
            if (!hasAddMsg) {
                intent2Activity(RegisterInfoActivity::class.java)
                finish()
            } else {
                if (username == "" || password == "") {
                    intent2Activity(LoginActivity::class.java)
                    finish()
                } else {
                    // Same guard as in StartActivity: isFinish stops a repeated cancel tap from
                    // opening the screen twice.
                    if (SPUtil.get(this, "ADDRESS", "") != ""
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


    /**
     * Same lookup as StartActivity's; returns an empty string when the name is null or empty or
     * the lookup fails.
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
}
