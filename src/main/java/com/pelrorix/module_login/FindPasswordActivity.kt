/*
 * A password reset screen where the user enters an account, requests a verification code, then
 * submits a new password with that code. getCode starts a 60-second countdown on the code button
 * and asks NetworkMethods.CodeGet for a code. findPassword checks the two password fields with
 * CheckUtil, then sends the code and the MD5 of the new password through
 * NetworkMethods.PasswordPut. Both replies report to tv_findPassword_again_cue: ret 0 shows a
 * success message, and any other value shows the server's msg. After a successful reset, the MD5
 * hash is saved under "PASSWORD" with SPUtil and the screen closes.
 */
package com.pelrorix.module_login

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_network.Bean.GetCodeBean
import com.pelrorix.module_network.Bean.PasswordPutBean
import com.pelrorix.module_network.Dao.PasswordPutDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.CheckUtil
import com.pelrorix.module_utils.utils.MD5Util
import com.pelrorix.module_utils.utils.MyCountTimer
import com.pelrorix.module_utils.utils.SPUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_find_password.*

@Route(path = "/login/findPassword")
class FindPasswordActivity : BaseActivity(),View.OnClickListener {
    // These are compared with the result of CheckUtil.checkPasswordAgain. -1 shows the
    // empty-confirmation message, 1 shows the verification message, and any other value lets the
    // request go ahead.
    private val NULL = -1
    private val ERR = 1
    private lateinit var mDialog: ProgressDialog

    override fun onClick(v: View?) {
        when (v!!.id) {
            // A code is requested only when isOpenNetwork reports a connection. Otherwise the
            // no-network message is shown and no countdown starts.
            R.id.find_get_code -> if (isOpenNetwork()) {
                getCode(tv_findPassword_username.text.toString().trim())
            } else {
                tv_findPassword_again_cue.setText(R.string.no_network_top)
            }
            R.id.btn_findPassword_next -> findPassword()
            else -> {
            }
        }
    }

    private fun findPassword() {
        val username = tv_findPassword_username.text.toString().trim()
        val password = findPassword_password.text.toString().trim()
        val code = find_code.text.toString().trim()
        val resultPassword = CheckUtil.checkPasswordAgain(findPassword_password.text.toString(),
                findPassword_again.text.toString())
        if (resultPassword == NULL) {
            tv_findPassword_again_cue.setText(R.string.register_surepassword_empty)
        } else if (resultPassword == ERR) {
            tv_findPassword_again_cue.setText(R.string.verification_password)
        } else {
            // The cue text is cleared before the request so that an earlier validation message
            // does not stay next to the new result.
            tv_findPassword_again_cue.setText("")
            NetworkMethods.PasswordPut(username, PasswordPutDao(code, MD5Util.MD5(password)), object : Observer<PasswordPutBean> {
                override fun onComplete() {

                }
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: PasswordPutBean) {
                    when (t.ret) {
                        0 -> {
                            Toast.makeText(this@FindPasswordActivity, R.string.reset_password, Toast.LENGTH_SHORT).show()
                            // The hash is stored rather than the typed password. It is the same
                            // MD5 of the same trimmed input that was sent in the request.
                            SPUtil.put(this@FindPasswordActivity, "PASSWORD", MD5Util.MD5(password))
                            finish()
                        }
                        else -> tv_findPassword_again_cue.setText(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    // Any failure of the request is shown as the no-network message, whatever the
                    // cause.
                    tv_findPassword_again_cue.setText(R.string.no_network_top)
                }
            })
        }
    }

    private fun getCode(account: String) {
        // The timer runs 60000 ms in 1000 ms ticks, which is 60 ticks. It starts before the
        // request, so the countdown runs whatever the server answers.
        val countTimer = MyCountTimer(60000L, 1000L, find_get_code,R.string.get_code_hint)
        countTimer.start()
        NetworkMethods.CodeGet(account, 1, object : Observer<GetCodeBean> {
            override fun onComplete() {

            }
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: GetCodeBean) {
                when (t.ret) {
                    0 -> {
                        tv_findPassword_again_cue.setText(R.string.get_code_success)
                    }
                    else -> tv_findPassword_again_cue.setText(t.msg)
                }
            }

            override fun onError(e: Throwable) {
                // As in findPassword, every error is reported as the no-network message.
                tv_findPassword_again_cue.setText(R.string.no_network_top)
            }
        })
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_password)
        toolBar.setNavigationIcon(R.mipmap.back)
        toolBar.setNavigationOnClickListener { finish() }
        initWidget()
        initDialog()
    }
    private fun initDialog() {

        mDialog = ProgressDialog(this)
        mDialog.setTitle("找回密码")
        mDialog.setMessage("新密码提交中~")
    }

    private fun initWidget(){
        // Both buttons share this activity's onClick, which dispatches on the view id.
        btn_findPassword_next.setOnClickListener(this)
        find_get_code.setOnClickListener(this)
    }
}
