/*
 * Drives the sign-in screen: it prefills the last stored username, sends the typed username with
 * an MD5 hash of the password and device details to NetworkMethods.doLogin, and on success stores
 * the token and credentials in SPUtil before routing onward with ARouter. onCreate must run
 * initView before any click, because doLogin shows the lateinit mDialog and reads the ROM,
 * OSVersion and OSType fields that onCreate fills. Both text fields share one TextWatcher that
 * toggles the login button, and the back key goes through a two-press exit that shuts the BLE
 * connection and ends the process.
 */
package com.pelrorix.module_login

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_network.Bean.LoginBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.MD5Util
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_login.*

@Route(path = "/login/login")
class LoginActivity : BaseActivity(), View.OnClickListener, TextWatcher {
	private lateinit var username: String
	private var manager: InputMethodManager? = null
	private lateinit var mDialog: ProgressDialog
	private lateinit var OSType:String
	private var ROM:String =""
	private var OSVersion:String=""
	// Set by the first back press and cleared by a timer 2000 ms later; a second press while it is
	// true exits the app.
	private var isExit:Boolean =false

	@SuppressLint("RestrictedApi")
	override fun onResume() {
		super.onResume()
		// Reads the username saved after a successful login or registration; the cursor is then
		// put at the end of the prefilled text.
		username = SPUtil[this, "USERNAME", ""] as String
		if (username != "") {
			login_username.setText(username)
			login_username.setSelection(username.length)
		}
	}

	override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
		// Both fields use this watcher, so the button follows whichever field changed last: with
		// the username "a" and the password cleared to "", the button is disabled.
		btn_login.isEnabled = s!!.isNotEmpty()
	}

	override fun afterTextChanged(s: Editable?) {

	}

	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

	}

	override fun onClick(v: View?) {
		when (v!!.id) {
			R.id.btn_login -> {
				if (isOpenNetwork()) {
					doLogin()
				} else {
					tv_login_cue.text = getString(R.string.no_network_top)
				}
			}
			R.id.login_register -> intent2Activity(AgreementActivity::class.java)
			R.id.tv_findPassword -> intent2Activity(FindPasswordActivity::class.java)
		}
	}

	private fun doLogin() {
		mDialog.show()
		val username = login_username.text.trim().toString()
		val password = login_password.text.trim().toString()
		// The password is hashed with MD5 before it is sent, and the same hash is what gets stored
		// on success.
		NetworkMethods.doLogin(username,MD5Util.MD5(password),ROM,OSVersion,OSType,  object : Observer<LoginBean> {
				   override fun onComplete() {

				   }

				   override fun onSubscribe(d: Disposable) {
				   }

				   override fun onNext(t: LoginBean) {
					   when (t.ret) {
						   0 -> {
							   mDialog.dismiss()
							   SPUtil.put(this@LoginActivity,"TOKEN",t.data.token)
						   	   SPUtil.put(this@LoginActivity,"USERNAME",username)
							   SPUtil.put(this@LoginActivity,"PASSWORD",MD5Util.MD5(password))
							   // The flag defaults to true, so the first successful login goes to
							   // /guide/bindBle and clears the flag, and every later login goes to
							   // /main/switchDevice.
							   val isFirstLogin= SPUtil.get(this@LoginActivity,"HAS_FIRSTLOGIN",true) as Boolean
								if (isFirstLogin){
									SPUtil.put(this@LoginActivity,"HAS_FIRSTLOGIN",false)
									ARouter.getInstance().build("/guide/bindBle").navigation()
									finish()
								}
								else{
									ARouter.getInstance().build("/main/switchDevice").navigation()
									finish()
								}
						   }
						   else -> {
							   mDialog.dismiss()
							   tv_login_cue.text = t.msg
						   }
					   }
					   // Runs for both success and failure replies, after the when block.
					   Log.e("st",t.msg)
				   }

				   override fun onError(e: Throwable) {
					   mDialog.dismiss()
					   tv_login_cue.text = getString(R.string.no_network_top)
					   Log.e("st",e.message)
				   }

			   })
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_login)
		initView()
		SPUtil.put(this,"HAVE_ADD_MSG",true)
		SPUtil.put(this,"SELECTED_TIME",System.currentTimeMillis())
		val value = intent.getStringExtra("key")
		if (value != null && value == "logout") {
			Log.e("start2", value)
			ActivityCollector.finishAll(this)

		}
		OSType = "android"
		// Example: manufacturer "X" and model "Y" give a ROM value of "X -> Y", and OSVersion
		// holds the API level as a string.
		OSVersion = Build.VERSION.SDK
		ROM = Build.MANUFACTURER+" -> "+Build.MODEL
	}

	private fun initView() {
		btn_login.setOnClickListener(this)
		tv_findPassword.setOnClickListener(this)
		login_register.setOnClickListener(this)
		login_username.addTextChangedListener(this)
		login_password.addTextChangedListener(this)
		manager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		mDialog = ProgressDialog(this)
		mDialog.setTitle("登陆")
		mDialog.setMessage("登录中~")
	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		// Touches that no child view consumes reach here, so pressing on empty space hides the
		// soft keyboard.
		if (event.action == MotionEvent.ACTION_DOWN && currentFocus != null && currentFocus.windowToken != null) {
			if (manager != null) {
				manager!!.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
			}
		}
		return super.onTouchEvent(event)
	}

	// super is not called, so the default back handling is skipped and only exitBy2Click reacts;
	// false is returned for every key.
	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click()
		}
		return false
	}

	private fun exitBy2Click() {
		val timer: Timer
		if (!isExit) {
			isExit = true
			Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
			timer = Timer()
			timer.schedule(object : TimerTask() {
				override fun run() {
					isExit = false
				}
			}, 2000)
		} else
		{
			// Closes the BLE GATT connection and finishes every tracked activity before
			// System.exit ends the process.
			BluetoothLeService.bleManager.closeBluetoothGatt()
			ActivityCollector.finishAll()
			finish()
			System.exit(0)

		}

	}
}
