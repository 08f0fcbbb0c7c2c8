/*
 * Edits the user's eye values: left and right diopter and pupil distance. onCreate reads the phone
 * number and token from SPUtil and starts getInfo to fill the fields from the server. It then
 * calls initView, which writes placeholders and wires a single edit/save toggle button. Leaving
 * edit mode calls infoPut, which uploads the current field texts. Both network calls report their
 * results only through toasts.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.pelrorix.module_network.Bean.EyeInfoGetBean
import com.pelrorix.module_network.Bean.EyeInfoPutBean
import com.pelrorix.module_network.Dao.EyeInfoPutDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.EyeDataEdit
import com.pelrorix.module_utils.CustomizeView.EyeLeftRightView
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class BaseEyeDataActivity : BaseActivity() {
    /**
     * Read once in onCreate with "" as the requested default, then passed unchanged to both
     * eyeInfoGet and eyeInfoPut.
     */
    private lateinit var phoneNumber: String
    private lateinit var token: String
    /**
     * false means view mode (button shows edit) and true means edit mode; only the save button's
     * listener changes it.
     */
    private var canEdit: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_eye_data)
        phoneNumber = SPUtil.get(this, "USERNAME", "") as String
        token = SPUtil.get(this, "TOKEN", "") as String
        //get info from service
        getInfo()
        // The "0.0" texts set in initView are placeholders that getInfo's onNext replaces when the
        // server answers with ret 0.
        initView()
    }

    private fun initView() {
        findViewById<EyeLeftRightView>(R.id.base_vision_data_edit).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.base_vision_data_edit).editRight.setText("0.0")
        findViewById<EyeDataEdit>(R.id.pupillary_distance).edit_eye_data.setText("0.0")

        // The button toggles modes. In view mode it unlocks the three fields and turns into Save,
        // but only when isOpenNetwork is true. In edit mode it locks the fields, turns back into
        // Edit and uploads.
        findViewById<TextView>(R.id.save).setOnClickListener {
            if (!canEdit) {
                if (isOpenNetwork()) {
                    // canEdit is false in this branch, so the flip always sets it to true.
                    canEdit = !canEdit
                    findViewById<TextView>(R.id.save).setText(R.string.save)
                    findViewById<EyeLeftRightView>(R.id.base_vision_data_edit).editLeft.isEnabled = true
                    findViewById<EyeLeftRightView>(R.id.base_vision_data_edit).editRight.isEnabled = true
                    findViewById<EyeDataEdit>(R.id.pupillary_distance).edit_eye_data.isEnabled = true
                } else {
                    Toast.makeText(this, R.string.no_network_top, Toast.LENGTH_SHORT).show()
                }

            } else {
                // Fields are locked and the mode reset before infoPut, so a failed upload still
                // returns to view mode with the unsaved text left in place.
                findViewById<EyeLeftRightView>(R.id.base_vision_data_edit).editLeft.isEnabled = false
                findViewById<EyeLeftRightView>(R.id.base_vision_data_edit).editRight.isEnabled = false
                findViewById<EyeDataEdit>(R.id.pupillary_distance).edit_eye_data.isEnabled = false
                canEdit = false
                findViewById<TextView>(R.id.save).setText(R.string.edit)
                infoPut()
            }
        }
        findViewById<EyeLeftRightView>(R.id.base_vision_data_edit).setMark(this)
        findViewById<EyeDataEdit>(R.id.pupillary_distance).setMark(this)

        findViewById<ImageView>(R.id.base_data_back).setOnClickListener {
            finish()
        }
    }

    /**
     * Copies the three field texts as raw strings, with no parsing or range check, into an
     * EyeInfoPutDao. It sends them with the stored phone number and token. The outcome is only a
     * toast: save_success for ret 0, the server's msg for any other ret, or err_network_top on
     * error.
     */
    private fun infoPut() {
        val eyeInfo = EyeInfoPutDao()
        eyeInfo.diopLeft=findViewById<EyeLeftRightView>(R.id.base_vision_data_edit).editLeft.text.toString()
        eyeInfo.diopRight=findViewById<EyeLeftRightView>(R.id.base_vision_data_edit).editRight.text.toString()
        eyeInfo.pupil=findViewById<EyeDataEdit>(R.id.pupillary_distance).edit_eye_data.text.toString()

        NetworkMethods.eyeInfoPut(phoneNumber, token, eyeInfo, object : Observer<EyeInfoPutBean> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: EyeInfoPutBean) {
                when (t.ret) {
                    0 -> {
                        Toast.makeText(this@BaseEyeDataActivity, R.string.save_success, Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(this@BaseEyeDataActivity, t.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@BaseEyeDataActivity, R.string.err_network_top, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Loads the saved values. With ret 0, t.data's diopLeft, diopRight and pupil fill the three
     * fields. Any other ret toasts msg, and a transport error toasts err_network_top; in both
     * cases the "0.0" placeholders stay.
     */
    private fun getInfo() {
        NetworkMethods.eyeInfoGet(phoneNumber, token, object : Observer<EyeInfoGetBean> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: EyeInfoGetBean) {
                when (t.ret) {
                    0 -> {
                        findViewById<EyeLeftRightView>(R.id.base_vision_data_edit).editLeft.setText(t.data.diopLeft)
                        findViewById<EyeLeftRightView>(R.id.base_vision_data_edit).editRight.setText(t.data.diopRight)
                        findViewById<EyeDataEdit>(R.id.pupillary_distance).edit_eye_data.setText(t.data.pupil)
                        Log.e("editLeft", t.data.diopLeft)
                    }
                    else -> {
                        Toast.makeText(this@BaseEyeDataActivity, t.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onComplete() {

            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@BaseEyeDataActivity, R.string.err_network_top, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
