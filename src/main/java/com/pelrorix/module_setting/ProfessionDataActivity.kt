/*
 * Shows and edits one user's set of eye measurements, keeping them in step with a server. onCreate
 * reads the phone number and token from stored preferences before initView runs, because getInfo
 * and putInfo both send them. initView wires the fields, fills them with "0.0" and calls getInfo,
 * whose reply overwrites those defaults. The save button switches between view mode and edit mode
 * through canEdit, and leaving edit mode uploads every field through putInfo. Whenever a field
 * loses focus, onFocusChange normalises the number in it.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.pelrorix.module_network.Bean.EyeInfoGetBean
import com.pelrorix.module_network.Bean.EyeInfoPutBean
import com.pelrorix.module_network.Dao.EyeInfoPutDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_profession_data.*

class ProfessionDataActivity : BaseActivity() , View.OnFocusChangeListener{

    // Inclusive bounds for any typed value; onFocusChange replaces a value outside them with the
    // nearer bound and shows a toast.
    private val MAX_MARK = 10000
    private val MIN_MARK = -10000

    // True only while the fields are editable. The save click handler flips it, so it must stay in
    // step with the button label and the enabled state of the fields.
    private var canEdit: Boolean = false
    // lateinit, so reading it before onCreate assigns it throws; that is why the assignments come
    // before initView.
    private lateinit var phoneNumber: String
    private lateinit var token: String

    // Acts only when focus leaves a field, and leaves blank text untouched. It casts the view to
    // EditText, so it may only be registered on EditText views, directly or through setMark.
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val editText = v as EditText
        if (hasFocus)
        else {
            val text = editText.text.toString()
            if (text != "") {
                var mark: Float = try {
                    // Parsing the trimmed text and writing the float back normalises its form, for
                    // example " 3.50 " becomes "3.5".
                    text.trim { it <= ' ' }.toFloat().also { editText.setText(it.toString()) }
                } catch (e: NumberFormatException) {
                    // Text that cannot be parsed counts as 0 for the checks below.
                    0f
                }

                // Example: 12000 exceeds 10000, so a toast appears, the field shows "10000" and
                // mark becomes 10000 for the rounding check.
                if (mark > MAX_MARK) {
                    Toast.makeText(this, R.string.data_correct, Toast.LENGTH_SHORT).show()
                    editText.setText(MAX_MARK.toString())
                    mark = MAX_MARK.toFloat()
                } else if (mark < MIN_MARK) {
                    Toast.makeText(this, R.string.data_correct, Toast.LENGTH_SHORT).show()
                    editText.setText(MIN_MARK.toString())
                    mark = MIN_MARK.toFloat()
                }
                // keep at most two decimal places
                if (Math.round(mark * 100).toFloat() != mark * 100)
                    // Example: 1.234 gives 123.4, which rounds to 123, so the field shows "1.23".
                    // A value such as 2.5 gives exactly 250 and is left as it is.
                    editText.setText((Math.round(mark * 100).toFloat() / 100).toString())
            }
        }
    }

    // The stored values default to empty strings and are cast to String, so a non-string stored
    // under either key would throw here.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profession_data)
        canEdit = false
        // canEdit is reset to false so the first save click enters edit mode.
        phoneNumber = SPUtil.get(this@ProfessionDataActivity,"USERNAME","") as String
        token = SPUtil.get(this@ProfessionDataActivity,"TOKEN","") as String
        initView()
    }

    // Fetches the saved measurements. Return code 0 copies all thirteen values into their fields,
    // 100003 opens the token-overdue dialog, and any other code shows the server's message. A
    // transport failure shows the no-network toast, and the fields keep their current text.
    private fun getInfo(){
        NetworkMethods.eyeInfoGet(phoneNumber,token,object :Observer<EyeInfoGetBean>{
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: EyeInfoGetBean) {
                when(t.ret){
                    0 ->{
                        axl.editLeft.setText(t.data.axlLeft)
                        axl.editRight.setText(t.data.axlRight)
                        kchm.editLeft.setText(t.data.kchmLeft)
                        kchm.editRight.setText(t.data.kchmRight)
                        Pd.setText(t.data.pd)
                        Pn.setText(t.data.pn)
                        Ac.edit_eye_data.setText(t.data.ac)
                        Bcc.edit_eye_data.setText(t.data.bcc)
                        NRA.setText(t.data.nra)
                        senL.edit_eye_data.setText(t.data.senLeft)
                        senR.edit_eye_data.setText(t.data.senRight)
                        senD.edit_eye_data.setText(t.data.senDouble)
                        PRA.setText(t.data.pra)
                    }
                    100003-> showTokenOverdueDialog()
                    else-> Toast.makeText(this@ProfessionDataActivity,t.msg,Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@ProfessionDataActivity, R.string.no_network_top, Toast.LENGTH_SHORT).show()
            }
        })
    }

    // Compound rows receive this listener through setMark, while the plain EditTexts get it
    // assigned directly. Either way, every numeric field is clamped and rounded on blur.
    private fun initView(){
        profession_back.setOnClickListener {
            finish()
        }

        axl.setMark(this)
        kchm.setMark(this)
        Pd.onFocusChangeListener = this
        Pn.onFocusChangeListener = this
        Ac.setMark(this)
        Bcc.setMark(this)
        NRA.onFocusChangeListener = this
        PRA.onFocusChangeListener = this
        senL.setMark(this)
        senR.setMark(this)
        senD.setMark(this)

        // Leaving edit mode disables all fields first and then uploads them. putInfo only reads
        // the text, so disabling the fields does not change what is sent.
        save.setOnClickListener {
            if (canEdit) {//保存
                canEdit =!canEdit// 调节是否可编辑模式
                save.setText(R.string.edit)//字体 ——> “编辑”
                axl.editLeft.isEnabled = false
                axl.editRight.isEnabled =false//都变为不可编辑
                kchm.editLeft.isEnabled =false
                kchm.editRight.isEnabled=false
                Pd.isEnabled=false
                Pn.isEnabled=false
                Ac.edit_eye_data.isEnabled=false
                Bcc.edit_eye_data.isEnabled=false
                NRA.isEnabled=false
                PRA.isEnabled=false
                senL.edit_eye_data.isEnabled=false
                senR.edit_eye_data.isEnabled=false
                senD.edit_eye_data.isEnabled=false
                kchm.isEnabled=false

                putInfo()
            }else {//编辑模式——>可编辑性

                // Edit mode is entered only when isOpenNetwork returns true, so a user can't edit
                // values that could not then be saved.
                if(isOpenNetwork()){
                    canEdit =!canEdit
                    save.setText(R.string.save)
                    axl.editLeft.isEnabled = true
                    axl.editRight.isEnabled =true
                    kchm.editLeft.isEnabled =true
                    kchm.editRight.isEnabled=true
                    Pd.isEnabled=true
                    Pn.isEnabled=true
                    Ac.edit_eye_data.isEnabled=true
                    Bcc.edit_eye_data.isEnabled=true
                    NRA.isEnabled=true
                    PRA.isEnabled=true
                    senL.edit_eye_data.isEnabled=true
                    senR.edit_eye_data.isEnabled=true
                    senD.edit_eye_data.isEnabled=true
                    kchm.isEnabled=true
                }else{
                    Toast.makeText(this@ProfessionDataActivity, R.string.no_network_top, Toast.LENGTH_SHORT).show()//没网络
                }
            }
        }
        // Placeholder values shown until getInfo's reply arrives. If the fetch fails or returns a
        // nonzero code, they stay, and a later save sends them.
        axl.editLeft.setText("0.0")
        axl.editRight.setText("0.0")
        kchm.editLeft.setText("0.0")
        kchm.editRight.setText("0.0")
        Pd.setText("0.0")
        Pn.setText("0.0")
        Ac.edit_eye_data.setText("0.0")
        Bcc.edit_eye_data.setText("0.0")
        NRA.setText("0.0")
        senL.edit_eye_data.setText("0.0")
        senR.edit_eye_data.setText("0.0")
        senD.edit_eye_data.setText("0.0")
        PRA.setText("0.0")
        kchm.setFirstLabel("左眼(mm)")
        kchm.setSecondLabel("右眼(mm)")
        // Called last so the reply, which arrives later, overwrites the placeholders.
        getInfo()
    }

    // Sends the fields' current text as strings, without parsing or checking it again. The codes
    // are handled as in getInfo, except that 0 shows a save-success toast and a failure uses the
    // err_network_top message.
    private fun putInfo(){
        var eyeInfo = EyeInfoPutDao()
        eyeInfo.axlLeft= axl.editLeft.text.toString()
        eyeInfo.axlRight= axl.editRight.text.toString()
        eyeInfo.kchmLeft= kchm.editLeft.text.toString()
        eyeInfo.kchmRight= kchm.editRight.text.toString()
        eyeInfo.pd= Pd.text.toString()
        eyeInfo.pn= Pn.text.toString()
        eyeInfo.ac= Ac.edit_eye_data.text.toString()
        eyeInfo.bcc= Bcc.edit_eye_data.text.toString()
        eyeInfo.nra= NRA.text.toString()
        eyeInfo.pra= PRA.text.toString()
        eyeInfo.senLeft= senL.edit_eye_data.text.toString()
        eyeInfo.senRight= senR.edit_eye_data.text.toString()
        eyeInfo.senDouble= senD.edit_eye_data.text.toString()

        NetworkMethods.eyeInfoPut(phoneNumber,token,eyeInfo,object :Observer<EyeInfoPutBean>{
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: EyeInfoPutBean) {
                when(t.ret){
                    0-> Toast.makeText(this@ProfessionDataActivity,R.string.save_success, Toast.LENGTH_SHORT).show()
                    100003->showTokenOverdueDialog()
                    else-> Toast.makeText(this@ProfessionDataActivity,t.msg,Toast.LENGTH_SHORT).show()
                }
            }

            override fun onComplete() {

            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@ProfessionDataActivity,R.string.err_network_top,Toast.LENGTH_SHORT).show()
            }

        })
    }
}
