/*
 * Shows the settings screen: each resume fetches the profile with the stored USERNAME and TOKEN,
 * caches the returned fields in SPUtil, and shows the name and avatar. Click handlers open person
 * settings, reminders, optometry data and a device switch. The switch path asks for confirmation,
 * then shows a progress dialog stored in customProgressDialog, then calls unbindDevice. On
 * success, unbindDevice posts an EventBus message and later navigates to the rebind route. Both
 * requests treat ret 100003 as an expired token, and profile subscriptions are collected in
 * profileRequests until onDestroy.
 */
package com.pelrorix.module_setting

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_network.Bean.BaseInfoGetBean
import com.pelrorix.module_network.Bean.FwBindInfoPutBean
import com.pelrorix.module_network.Dao.FwBindInfoDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomDialog
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.MultiplexItemView
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

@Route(path = "/setting/setting")
class SettingActivity : BaseActivity() {
    /**
     * Created only by the confirm button of the switch dialog and dismissed from either
     * unbindDevice callback; it stays null until that button is first pressed.
     */
    var customProgressDialog: CustomProgressDialog? = null
    /**
     * Written by the avatar worker thread and read inside the block it posts to the UI thread; as
     * a lateinit field, reading it before any successful load would throw.
     */
    lateinit var bitmap: Bitmap
    /**
     * Built with no looper on the thread that creates the activity, so the delayed dismiss and
     * navigation runnables run there.
     */
    var handle: Handler = Handler()
    // Pending profile requests are dropped at destroy, so no reply touches a destroyed screen.
    private val profileRequests = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only at creation, so the name and avatar are fetched again
        // whenever this screen returns to the front.
        getBaseInfo()
    }

    private fun getBaseInfo() {
        // When nothing is stored, both values are empty strings and are still sent to BaseInfoGet.
        val userName = SPUtil.get(this, "USERNAME", "").toString()
        val token: String = SPUtil.get(this, "TOKEN", "").toString()
        NetworkMethods.BaseInfoGet(userName, token, object : Observer<BaseInfoGetBean> {
            override fun onSubscribe(d: Disposable) {
                profileRequests.add(d)
            }

            override fun onNext(t: BaseInfoGetBean) {
                // If ret is 0, the profile fields are cached in SPUtil and the name is shown. If
                // ret is 100003, showTokenOverdueDialog() runs. Any other ret shows the server's msg.
                when (t.ret) {
                    0 -> {
                        Log.e("setting", t.data.getSex().toString())
                        SPUtil.put(this@SettingActivity, "NICKNAME", t.data.getName())
                        SPUtil.put(this@SettingActivity, "AVATAR", t.data.getAvatar())
                        SPUtil.put(this@SettingActivity, "BIRTHDAY", t.data.getBirthday())
                        SPUtil.put(this@SettingActivity, "CITY", t.data.getCity())
                        SPUtil.put(this@SettingActivity, "SEX", t.data.getSex())
                        findViewById<TextView>(R.id.user_name).setText(t.data.getName())
                        // Both an empty string and "0" count as no avatar, so the image view keeps
                        // what it already shows.
                        if(t.data.getAvatar()!=""&&t.data.getAvatar()!="0"){
                            // 头像在子线程中下载,再回到主线程显示
                            val thread = Thread {
                                // Glide's get() blocks until the 200x200 bitmap is ready, so it
                                // runs on a worker thread, and only the setImageBitmap step goes
                                // back to the UI thread. A load that fails leaves the image as it is.
                                bitmap = try { Glide.with(this@SettingActivity).load(t.data.getAvatar()).asBitmap().into(200,200).get() } catch (e: Exception) { return@Thread }
                                runOnUiThread {
                                    findViewById<CircleImageView>(R.id.user_img).setImageBitmap(bitmap)
                                }
                            }
                            thread.start()
                        }
                    }
                    100003 -> showTokenOverdueDialog()
                    else -> {
                        Toast.makeText(this@SettingActivity, t.msg, Toast.LENGTH_LONG).show()

                    }
                }
            }

            override fun onError(e: Throwable) {
                // Any failure shows the same no-network toast and leaves the cached SPUtil profile
                // values untouched.
                Toast.makeText(this@SettingActivity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()

            }

            override fun onComplete() {
            }
        })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        profileRequests.dispose()
        super.onDestroy()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.person_setting).setOnClickListener {
            intent2Activity(PersonSettingActivity::class.java)
        }
        findViewById<ImageView>(R.id.setting_back).setOnClickListener {
            finish()
        }

        findViewById<MultiplexItemView>(R.id.reminder).setOnClickListener {
            // Reminder screens open only while bleManager reports a live connection; otherwise
            // only a toast appears.
            if (BluetoothLeService.bleManager.isConnected) {
                // TYPE defaults to 2, so a missing value opens RemindActivity, e.g. stored 1 opens
                // RemindP1Activity and stored 2 or nothing opens RemindActivity.
                val type = SPUtil.get(this, "TYPE", 2) as Int
                if (type == 1) {
                    intent2Activity(RemindP1Activity::class.java)
                } else {
                    intent2Activity(RemindActivity::class.java)
                }
            } else {
                Toast.makeText(this, getString(R.string.has_disconnect_device), Toast.LENGTH_LONG).show()
            }
        }

        findViewById<MultiplexItemView>(R.id.optical_data).setOnClickListener {
            intent2Activity(OptometryDataActivity::class.java)
        }

        findViewById<MultiplexItemView>(R.id.switch_setting).setOnClickListener {
            // The confirmation dialog appears only when isOpenNetwork() is true; otherwise a short
            // toast is shown and no request is sent.
            if (isOpenNetwork()) {
                val builder = CustomDialog.Builder(this)
                builder.setMessage(R.string.switch_setting_context)
                builder.setTitle(R.string.switch_setting)
                builder.setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                    // The dialog is kept in a field so the unbindDevice callbacks can dismiss it
                    // later.
                    customProgressDialog = CustomProgressDialog.show(this, getString(R.string.unbind))
                    unbindDevice()
                })
                // Declining only closes the dialog, so no progress dialog is created and
                // unbindDevice is not called.
                builder.setNegativeButton(getString(R.string.no), DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                })
                builder.create().show()
            } else {
                Toast.makeText(this, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()

            }

        }
    }
    /**
     * Sends FwBindInfoPut for the stored user with FwBindInfoDao(""), then branches on ret: 0
     * starts the device-change flow, 100003 shows the token dialog, and any other value toasts the
     * server's msg.
     */
    fun unbindDevice() {
        val userName = SPUtil.get(this@SettingActivity, "USERNAME", "") as String
        val token: String = SPUtil.get(this@SettingActivity, "TOKEN", "") as String
        NetworkMethods.FwBindInfoPut(userName, token, FwBindInfoDao(""), object : Observer<FwBindInfoPutBean> {
            // The Disposable is not added to profileRequests, so disposing that container in
            // onDestroy does not cancel this request.
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(fwBindInfoPutBean: FwBindInfoPutBean) {
                // The progress dialog is closed 500 ms later on both success and error. The null
                // check covers unbindDevice being called without the confirm button having created the
                // dialog.
                if (customProgressDialog != null) {
                    handle.postDelayed(Runnable {
                        customProgressDialog!!.dismiss()
                    }, 500)
                }
                when (fwBindInfoPutBean.ret) {
                    0 -> {
                        // Posted at once so subscribers react immediately. After a reply, the
                        // progress dialog closes at 500 ms, and at 1000 ms the time is stored and
                        // navigation starts.
                        EventBus.getDefault().post(BluetoothMsg("ACTION_TO_CHANGE_BLE_DEVICE"))
                        handle.postDelayed({
                            // The stored millisecond timestamp is taken when the delayed block
                            // runs, about one second after the server reply, not at the reply
                            // itself.
                            SPUtil.put(this@SettingActivity, "SELECTED_TIME", System.currentTimeMillis())
                            // Navigation is by ARouter path only; this activity is not finished
                            // here, so it stays in the back stack.
                            ARouter.getInstance().build("/guide/reBindBle").navigation()

                        }, 1000)
                    }
                    100003 -> showTokenOverdueDialog()
                    else -> {
                        Toast.makeText(this@SettingActivity, fwBindInfoPutBean.msg, Toast.LENGTH_SHORT).show()

                    }
                }
            }

            // This path does the same delayed dismiss as onNext, but it posts no EventBus message
            // and starts no navigation.
            override fun onError(e: Throwable) {
                if (customProgressDialog != null) {
                    handle.postDelayed(Runnable {
                        customProgressDialog!!.dismiss()
                    }, 500)
                }
                Toast.makeText(this@SettingActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()

            }

            override fun onComplete() {
            }
        })
    }
}
