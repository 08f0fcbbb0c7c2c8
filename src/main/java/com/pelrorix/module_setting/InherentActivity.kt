/*
 * Shows and edits twelve diopter values, a left and a right one for each of six EyeLeftRightView
 * rows, and syncs them with the server through NetworkMethods. onCreate reads the stored USERNAME
 * and TOKEN, and then initView presets every field to "0.0" and calls geneticInfoGet to overwrite
 * them with the server's values. A single button toggles between view and edit mode, tracked by
 * canEdit. Entering edit mode needs a network connection. Leaving it disables the fields and sends
 * all twelve values through geneticInfoPut. Both requests share the same result handling: ret 0 is
 * success, 100003 opens the token-overdue dialog, and any other ret shows the server's msg.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.pelrorix.module_network.Bean.GeneticInfoGetBean
import com.pelrorix.module_network.Bean.GeneticInfoPutBean
import com.pelrorix.module_network.Dao.GeneticInfoDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.EyeLeftRightView
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class InherentActivity : BaseActivity() {
    /**
     * Read from SPUtil in onCreate, with "" as the default, and passed to both network calls.
     */
    private lateinit var token: String
    private lateinit var phoneNumber: String
    /**
     * True while the twelve fields are enabled and the button shows the save text, and false while
     * they are read-only and it shows the edit text.
     */
    private var canEdit =false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inherent)
        // These reads must come before initView, because initView ends by calling geneticInfoGet,
        // which reads both lateinit fields; reversing the order would throw an
        // uninitialized-property exception.
        phoneNumber = SPUtil.get(this, "USERNAME", "") as String
        token = SPUtil.get(this, "TOKEN", "") as String
        initView()
        canEdit = false
    }

    private fun initView() {
        findViewById<ImageView>(R.id.inherent_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                finish()
            }
        })
        findViewById<EyeLeftRightView>(R.id.father_info).setMark(this)
        findViewById<EyeLeftRightView>(R.id.mother_info).setMark(this)
        findViewById<EyeLeftRightView>(R.id.grandpa_info).setMark(this)
        findViewById<EyeLeftRightView>(R.id.grandma_info).setMark(this)
        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).setMark(this)
        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).setMark(this)
        // Each tap flips canEdit and sets all twelve fields' enabled state to the new value, so
        // the fields and the button label always change together.
        findViewById<TextView>(R.id.save).setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View) {
                // Leaving edit mode: the fields are disabled first and the upload is sent
                // afterwards, and no network check is made here, so a failed upload is reported
                // only through the observer's onError.
                if(canEdit) {
                    canEdit = !canEdit
                    findViewById<TextView>(R.id.save).setText(R.string.edit)
                    findViewById<EyeLeftRightView>(R.id.father_info).editLeft.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.father_info).editRight.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.mother_info).editLeft.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.mother_info).editRight.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.grandpa_info).editLeft.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.grandpa_info).editRight.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.grandma_info).editLeft.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.grandma_info).editRight.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editLeft.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editRight.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editLeft.isEnabled = canEdit
                    findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editRight.isEnabled = canEdit
                    // The upload's outcome does not touch canEdit, so after a failed save the
                    // screen stays read-only and the user must tap again to re-enter edit mode.
                    geneticInfoPut()
                }else{
                    // Entering edit mode is refused without a network connection: canEdit, the
                    // label and the fields stay unchanged and only a toast is shown.
                    if(isOpenNetwork()) {
                        canEdit = !canEdit
                        findViewById<TextView>(R.id.save).setText(R.string.save)
                        findViewById<EyeLeftRightView>(R.id.father_info).editLeft.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.father_info).editRight.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.mother_info).editLeft.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.mother_info).editRight.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.grandpa_info).editLeft.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.grandpa_info).editRight.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.grandma_info).editLeft.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.grandma_info).editRight.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editLeft.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editRight.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editLeft.isEnabled = canEdit
                        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editRight.isEnabled = canEdit
                    }else
                        Toast.makeText(this@InherentActivity, R.string.no_network_top, Toast.LENGTH_SHORT).show()
                }

            }

        })
        // Presetting "0.0" gives every field a value even when the fetch fails or returns a
        // non-zero ret, because those paths never write to the fields.
        findViewById<EyeLeftRightView>(R.id.father_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.father_info).editRight.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_info).editRight.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.grandpa_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.grandpa_info).editRight.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.grandma_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.grandma_info).editRight.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editRight.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editLeft.setText("0.0")
        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editRight.setText("0.0")
        // Called last, once the listeners and defaults are in place, so a fast response overwrites
        // the "0.0" presets rather than being overwritten by them.
        geneticInfoGet()
    }

    /**
     * Sends the stored phone number and token, and on ret 0 copies the twelve values from t.data
     * into the matching left and right fields.
     */
    private fun geneticInfoGet(){
        NetworkMethods.geneticInfoGet(phoneNumber, token, object : Observer<GeneticInfoGetBean> {
            override fun onError(e: Throwable) {
                // On a transport failure only a toast is shown, so the fields keep whatever they
                // held, which is "0.0" on the first load.
                Toast.makeText(this@InherentActivity, R.string.err_network_top, Toast.LENGTH_SHORT).show()
            }

            override fun onNext(t: GeneticInfoGetBean) {
                // A ret of 0 means success and fills all twelve fields. 100003 is handled by
                // showTokenOverdueDialog(), and any other code shows the server's msg while leaving the
                // fields unchanged.
                when(t.ret){
                    0->{
                        findViewById<EyeLeftRightView>(R.id.father_info).editLeft.setText(t.data.fathDiopLeft)
                        findViewById<EyeLeftRightView>(R.id.father_info).editRight.setText(t.data.fathDiopRight)
                        findViewById<EyeLeftRightView>(R.id.mother_info).editLeft.setText(t.data.mothDiopLeft)
                        findViewById<EyeLeftRightView>(R.id.mother_info).editRight.setText(t.data.mothDiopRight)
                        findViewById<EyeLeftRightView>(R.id.grandpa_info).editLeft.setText(t.data.grandpaDiopLeft)
                        findViewById<EyeLeftRightView>(R.id.grandpa_info).editRight.setText(t.data.grandpaDiopRight)
                        findViewById<EyeLeftRightView>(R.id.grandma_info).editLeft.setText(t.data.grandmaDiopLeft)
                        findViewById<EyeLeftRightView>(R.id.grandma_info).editRight.setText(t.data.grandmaDiopRight)
                        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editLeft.setText(t.data.getmGrandpaDiopLeft())
                        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editRight.setText(t.data.getmGrandpaDiopRight())
                        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editLeft.setText(t.data.getmGrandmaDiopLeft())
                        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editRight.setText(t.data.getmGrandmaDiopRight())
                    }
                    100003->showTokenOverdueDialog()
                    else->Toast.makeText(this@InherentActivity, t.msg, Toast.LENGTH_SHORT).show()
                }

            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

        })
    }

    /**
     * Reads each field's text at the moment of the call, so the upload carries exactly what is on
     * screen. For example, if father_info shows "-1.25" on the left and "-1.50" on the right,
     * those two strings are sent as they are, with no parsing or validation.
     */
    private fun geneticInfoPut(){
        // GeneticInfoDao's arguments are positional, so the order of the twelve values passed here
        // must match its constructor's parameter order.
        NetworkMethods.geneticInfoPut(phoneNumber, token,
                GeneticInfoDao(
                        findViewById<EyeLeftRightView>(R.id.father_info).editLeft.text.toString(),
                        findViewById<EyeLeftRightView>(R.id.father_info).editRight.text.toString(),
                        findViewById<EyeLeftRightView>(R.id.mother_info).editLeft.text.toString(),
                        findViewById<EyeLeftRightView>(R.id.mother_info).editRight.text.toString(),
                        findViewById<EyeLeftRightView>(R.id.grandpa_info).editLeft.text.toString(),
                        findViewById<EyeLeftRightView>(R.id.grandpa_info).editRight.text.toString(),
                        findViewById<EyeLeftRightView>(R.id.grandma_info).editLeft.text.toString(),
                        findViewById<EyeLeftRightView>(R.id.grandma_info).editRight.text.toString(),
                        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editLeft.text.toString(),
                        findViewById<EyeLeftRightView>(R.id.mother_grandma_info).editRight.text.toString(),
                        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editLeft.text.toString(),
                        findViewById<EyeLeftRightView>(R.id.mother_grandpa_info).editRight.text.toString()), object :Observer<GeneticInfoPutBean>{
            override fun onNext(t: GeneticInfoPutBean) {
                // Uses the same ret codes as geneticInfoGet, but success only shows save_success,
                // because the screen already displays the saved values.
                when(t.ret){
                    0->Toast.makeText(this@InherentActivity, R.string.save_success, Toast.LENGTH_SHORT).show()
                    100003->showTokenOverdueDialog()
                    else->Toast.makeText(this@InherentActivity, t.msg, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@InherentActivity, R.string.err_network_top, Toast.LENGTH_SHORT).show()
            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

        })
    }
}
