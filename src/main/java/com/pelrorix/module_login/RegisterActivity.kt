/*
 * Drives account registration: four form fields are checked through CheckUtil when they lose
 * focus, and again in order when the next button is pressed, with every check writing its message
 * into the single tv_register_cue view. A verification code is requested with
 * NetworkMethods.CodeGet while the code button counts down, and when every check passes the code,
 * the username and an MD5 hash of the password go through NetworkMethods.UserPost. On success the
 * credentials are stored in SPUtil and the user moves on to RegisterInfoActivity. initDialog has
 * to run in onCreate before any click, since doRegister shows the lateinit myDialog.
 */
package com.pelrorix.module_login

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.pelrorix.module_network.Bean.GetCodeBean
import com.pelrorix.module_network.Bean.UserPostBean
import com.pelrorix.module_network.Dao.UserPostDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.CheckUtil
import com.pelrorix.module_utils.utils.MD5Util
import com.pelrorix.module_utils.utils.MyCountTimer
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener {

	// Result codes compared with CheckUtil's return values: 0 passes, -1 means the field is empty
	// and 1 means its content is rejected.
	private var SUCCESS = 0
	private val NULL = -1
	private val ERR = 1
	private var manager: InputMethodManager? = null
	private lateinit var myDialog:ProgressDialog
	@SuppressLint("SetTextI18n")
	override fun onFocusChange(v: View?, hasFocus: Boolean) {
		// Checks run only when a field loses focus, so a message appears as the user moves to the
		// next field.
		if (!hasFocus) {
			when (v!!.id) {
				R.id.tv_register_username -> CheckUsername()
				R.id.register_code -> CheckCode()
				R.id.register_password -> CheckPassword()
				R.id.register_password_again -> CheckPasswordAgain()
			}
		}
	}

	// Each Check method returns the CheckUtil code and shares one cue view, so a later check
	// replaces the message of an earlier one.
	private fun CheckPasswordAgain(): Int {
		val result = CheckUtil.checkPasswordAgain(register_password.text.toString(), register_password_again.text.toString())
		if (result == NULL) {
			tv_register_cue.setText(R.string.register_surepassword_empty)
		} else if (result == ERR) {
			tv_register_cue.setText(R.string.verification_password)
		} else {
			tv_register_cue.setText("")
		}
		return result
	}

	private fun CheckPassword(): Int {
		val result = CheckUtil.checkPassword(register_password.text.toString())
		if (result == NULL) {
			tv_register_cue.setText(R.string.register_password_empty)
		} else if (result == ERR) {
			tv_register_cue.setText(R.string.register_password_correct)
		} else {
			tv_register_cue.setText("")
		}
		return result
	}

	private fun CheckCode(): Int {
		val result = CheckUtil.checkCode(register_code.text.toString())
		// Only the empty case gets a message here; every other result clears the cue.
		if (result == NULL) {
			tv_register_cue.setText(R.string.register_code_empty)
		} else {
			tv_register_cue.setText("")
		}
		return result
	}

	private fun CheckUsername(): Int {
		val result = CheckUtil.checkUsername(tv_register_username.text.toString())
		if (result == NULL) {
			tv_register_cue.setText(R.string.register_name_empty)
		} else if (result == ERR) {
			tv_register_cue.setText(R.string.register_name_correct)
		} else {
			tv_register_cue.setText("")
		}
		return result
	}

	@SuppressLint("CheckResult")
	override fun onClick(v: View?) {
		when (v!!.id) {
			R.id.register_get_code -> if (isOpenNetwork()) {
				getCode(tv_register_username.text.toString())
			} else {
				tv_register_cue.setText(R.string.no_network_top)
			}
			R.id.btn_register_next ->
				doRegister()
			R.id.tv_register_usefile -> intent2Activity(UserUsesProtocolActivity::class.java)
		}
	}

	private fun doRegister() {
		// The checks run in form order and stop at the first failure, so the cue shows the message
		// for the first bad field.
		if (CheckUsername() != SUCCESS) return
		if (CheckCode() != SUCCESS) return
		if (CheckPassword() != SUCCESS) return
		if (CheckPasswordAgain() != SUCCESS) return
		// The values are trimmed only here, after validation has already seen the untrimmed text.
		val username = tv_register_username.text.toString().trim()
		val password = register_password.text.toString().trim()
		val code = register_code.text.toString().trim()
		myDialog.show()
		NetworkMethods.UserPost(UserPostDao(code,username,MD5Util.MD5(password)),object :Observer<UserPostBean>{
			override fun onError(e: Throwable) {
				myDialog.dismiss()
				tv_register_cue.setText(R.string.no_network_top)
			}

			override fun onSubscribe(d: Disposable) {

			}

			override fun onComplete() {
			}

			override fun onNext(t: UserPostBean) {
				myDialog.dismiss()
				when(t.ret){
					0->{
						tv_register_cue.setText(R.string.get_code_success)
						SPUtil.put(this@RegisterActivity,"USERNAME",username)
						SPUtil.put(this@RegisterActivity,"PASSWORD",MD5Util.MD5(password))
						// LoginActivity.onCreate sets this key back to true, and here it is set to
						// false after a successful registration.
						SPUtil.put(this@RegisterActivity,"HAVE_ADD_MSG",false)
						intent2ActivityClear(RegisterInfoActivity::class.java)
					}else->{
						tv_register_cue.setText(t.msg)
					}
				}
			}

		})
	}

	private fun getCode(account: String) {
		// The countdown lasts 60 seconds with 1-second ticks on the get-code button, and it starts
		// before the request is sent, whatever the outcome.
		val countTimer = MyCountTimer(60000, 1000, register_get_code,R.string.get_code_hint)
		countTimer.start()
		NetworkMethods.CodeGet(account,0,object :Observer<GetCodeBean>{
			override fun onComplete() {
			}

			override fun onSubscribe(d: Disposable) {

			}


			override fun onNext(t: GetCodeBean) {
				when(t.ret){
					0->{
						// The first-start flag is cleared only when the server accepts the code
						// request with ret 0.
						SPUtil.put(this@RegisterActivity,"HAS_FIRSTSTART",false)
						tv_register_cue.setText(R.string.get_code_success)
					}else->{
						tv_register_cue.setText(t.msg)
					}
				}
			}

			override fun onError(e: Throwable) {
				tv_register_cue.setText(R.string.no_network_top)
			}


		})
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_register)
		toolBar_register.setNavigationIcon(R.mipmap.back)
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing LoginActivity and removes the activities
		// above it instead of stacking a new copy.
		toolBar_register.setNavigationOnClickListener { intent2Activity(LoginActivity::class.java, Intent.FLAG_ACTIVITY_CLEAR_TOP) }
		// The next button can be pressed only while the agreement box is checked.
		checkbox_register_confirm.setOnCheckedChangeListener { _, isChecked -> btn_register_next.isEnabled = isChecked }
		initView()
		initDialog()
	}

	private fun initView() {
		register_get_code.setOnClickListener(this)
		btn_register_next.setOnClickListener(this)
		tv_register_usefile.setOnClickListener(this)
		tv_register_username.setOnFocusChangeListener(this)
		register_code.setOnFocusChangeListener(this)
		register_password.setOnFocusChangeListener(this)
		register_password_again.setOnFocusChangeListener(this)
	}

	private fun initDialog() {
		myDialog= ProgressDialog(this)
		myDialog.setTitle("注册")
		myDialog.setMessage("注册账号~~~")
	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		// The keyboard is hidden only when manager is not null, and no line shown here assigns
		// manager.
		if (event.action == MotionEvent.ACTION_DOWN && currentFocus != null && currentFocus.windowToken != null) {
			if (manager != null) {
				manager!!.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
			}
		}
		return super.onTouchEvent(event)
	}
}
