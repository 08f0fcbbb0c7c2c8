/*
 * Collects a new user's nickname, sex, birth date, area and avatar, and sends them as a profile
 * update before returning the user to the login screen. A location client started in onCreate
 * pre-fills the area field with province, city and district, and the user can replace that value
 * from an address wheel. The avatar path runs through activity results: a camera shot or gallery
 * pick goes to the crop activity, and the crop output small.png on external storage is uploaded at
 * once. The server's avatar value is stored on the shared baseInfo object, so finishRegister sends
 * it only if the upload answered before the user submits.
 */
package com.pelrorix.module_login

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.pelrorix.module_network.Bean.AvatarPostBean
import com.pelrorix.module_network.Bean.BaseInfoPutBean
import com.pelrorix.module_network.Dao.BaseInfoPutDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.ActionSheetDialog
import com.pelrorix.module_utils.CustomizeView.CustomAlertDialog
import com.pelrorix.module_utils.CustomizeView.wheelCityView.AddressModel
import com.pelrorix.module_utils.CustomizeView.wheelCityView.ChooseAddressWheel
import com.pelrorix.module_utils.CustomizeView.wheelCityView.JsonUtil
import com.pelrorix.module_utils.CustomizeView.wheelCityView.OnAddressChangeListener
import com.pelrorix.module_utils.CustomizeView.wheelCityView.Utils
import com.pelrorix.module_utils.CustomizeView.wheelview.ScreenInfo
import com.pelrorix.module_utils.CustomizeView.wheelview.WheelMain
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.CheckUtil
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URI
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_register_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Screen for the second registration step. Pickers, location callbacks and activity results write
 * into the fields below, and finishRegister reads them back when the user submits.
 */
@SuppressLint("Registered", "HandlerLeak", "SetTextI18n")
class RegisterInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Must be assigned before the camera branch of onActivityResult reads it. The camera sheet
     * item assigns it only when storage is mounted, and the crop branch reassigns it to small.png
     * before uploading.
     */
    private lateinit var avatar: File  // 下发给服务器
    /**
     * Filled from the field text by finishRegister and CheckUserBirth.
     */
    private var birth: String? = null
    /**
     * Set only by CheckUserName, after the name is known to be non-blank.
     */
    private var name: String? = null
    private var area: String? = null
    /**
     * 0 for 男 and 1 for 女. It is set by the sex dialog and set again from the field text in
     * CheckUserSex.
     */
    private var sex: Int = 0
    private var image: String? = null
    /**
     * Last text built by the location listener. It is empty when the fix failed.
     */
    private var address_location: String? = null

    /**
     * 拍照的requestCode
     */
    private val CAMERA_REQUEST_CODE = 1

    /**
     * 相册选择的requestCode
     */
    private val GALLERY_REQUEST_CODE = 2

    /**
     * 调用系统裁剪程序requestCode
     */
    private val CROP_REQUEST_CODE = 3

    /**
     * Request body for the profile update. upAvatar fills its avatar and finishRegister fills the
     * other fields just before sending.
     */
    lateinit var baseInfo: BaseInfoPutDao

    private var manager: InputMethodManager? = null

    /**
     * Rebuilt on every showDateDialog call, so the save button always reads the picker that is
     * currently shown.
     */
    private lateinit var wheelMain: WheelMain  // 选择时间

    /**
     * Result codes compared against CheckUtil.checkSex's return and returned by the other checks.
     * A check passes only when it returns SUECESS, which is 0.
     */
    private val NULL = -1 // 空
    private val ERR = 1//错误
    private var SUECESS = 0 // 验证通过

    /**
     * The location listener is registered before start() so that the first fix reaches it.
     * initDialog runs before any click handler can call mDialog.show().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_info)
        manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (mLocationClient == null) {
            mLocationClient = LocationClient(baseContext)
        }
        mLocationClient!!.registerLocationListener(myListener)
        var option: LocationClientOption = LocationClientOption()
        // The listener builds its text from province, city and district, and this option asks the
        // SDK to fill them in.
        option.setIsNeedAddress(true)
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)//设置定位模式为高精度
        option.setOpenGps(true)//使用gps
        option.setCoorType("bd09ll")//设置返回的定位结果坐标系
        mLocationClient!!.setLocOption(option)
        mLocationClient!!.start()
        initDialog()
        initView()
        // Created last. Both writers of baseInfo run only after user input or a network answer, so
        // they always find it set.
        baseInfo = BaseInfoPutDao()
    }

    /**
     * Reloads small.png each time the screen returns to the foreground, so an earlier crop is
     * shown again. A missing file or a failed decode shows the placeholder icon.
     */
    override fun onResume() {
        super.onResume()

        // The same path is built in startImageZoom and in the crop branch, so all three places
        // refer to one file.
        avatarUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().path + "/" + "small.png")
        try {
            var bm: Bitmap? = contentResolver.openInputStream(avatarUri).use { BitmapFactory.decodeStream(it) }
            if (bm != null) {
                register_user_img.setImageBitmap(bm)
                register_user_img.visibility = View.VISIBLE
                img_register_icon.visibility = View.GONE
            } else {
                register_user_img.visibility = View.GONE
                img_register_icon.visibility = View.VISIBLE
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            register_user_img.visibility = View.GONE
            img_register_icon.visibility = View.VISIBLE
        }
    }

    /**
     * Each picker field has TYPE_NULL so the keyboard cannot type into it. A field opens its
     * picker both on focus gain and on click, because a tap that only moves focus does not arrive
     * as a click.
     */
    private fun initView() {
        register_change_img.setOnClickListener(this)
        register_data_birth.setOnClickListener(this)
        register_data_birth.inputType = InputType.TYPE_NULL
        register_data_birth.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    showDateDialog()
                }
            }
        })
        register_data_area.setOnClickListener(this)
        register_data_area.inputType = InputType.TYPE_NULL
        register_data_area.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // initWheel must run before initCityData, which dereferences
                    // chooseAddressWheel. The wheel and the parsed asset are rebuilt on every
                    // open.
                    initWheel()
                    initCityData()
                    Utils.hideKeyBoard(this@RegisterInfoActivity)
                    chooseAddressWheel!!.show(v)
                }
            }
        })

        register_data_sex.setOnClickListener(this)
        register_data_sex.inputType = InputType.TYPE_NULL
        register_data_sex.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    showChooseSexDialog()
                }
            }
        })

        btn_finish_register.setOnClickListener(this)
    }

    /**
     * 显示选择头像对话框
     */
    private fun showCameDialog() {
        // Offers two sources for the avatar. Both results come back through onActivityResult and
        // are sent on to the crop activity.
        ActionSheetDialog(this@RegisterInfoActivity)
            .builder()
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .addSheetItem("用相机更换头像", ActionSheetDialog.SheetItemColor.Blue,
                ActionSheetDialog.OnSheetItemClickListener { which ->
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // If storage is not mounted, no output file is passed. In that case
                    // onActivityResult shows the no-sdcard toast instead of reading avatar.
                    if (hasSdcard()) {
                        avatar = File(
                            Environment
                                .getExternalStorageDirectory(), PHOTO_FILE_NAME
                        )
                        // The camera writes the full image here. The camera branch of
                        // onActivityResult then crops it through Uri.fromFile(avatar).
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatar))
                    }
                    startActivityForResult(intent, CAMERA_REQUEST_CODE)
                })
            .addSheetItem("去相册选择头像", ActionSheetDialog.SheetItemColor.Blue,
                ActionSheetDialog.OnSheetItemClickListener { which ->
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.type = "image/*"
                    startActivityForResult(intent, GALLERY_REQUEST_CODE)
                }).show()
    }

    /**
     * Turns each location fix into the area text. It runs on the SDK's callback and writes
     * straight into register_data_area.
     */
    private inner class MyLocationListener : BDLocationListener {
        override fun onReceiveLocation(location: BDLocation) {
            var sb: StringBuffer = StringBuffer(256)
            sb.append("time : ")
            sb.append(location.getTime())
            sb.append("\nerror code : ")
            sb.append(location.getLocType())
            sb.append("\nlatitude : ")
            sb.append(location.getLatitude())
            sb.append("\nlontitude : ")
            sb.append(location.getLongitude())
            sb.append("\nradius : ")
            sb.append(location.getRadius())
            // GPS, network and offline fixes all give "province city district". Every other type,
            // including server, network and criteria errors, gives an empty string.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                // GPS定位结果
                address_location = location.getProvince() + " " + location.getCity() + " " + location.getDistrict()
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // 网络定位结果
                address_location = location.getProvince() + " " + location.getCity() + " " + location.getDistrict()
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                // 离线定位结果
                address_location = location.getProvince() + " " + location.getCity() + " " + location.getDistrict()
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                address_location = ""
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                address_location = ""
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                address_location = ""
            } else {
                address_location = ""
            }
            // Every callback replaces what the area field holds. A fix that arrives after the user
            // picks from the wheel overwrites that choice, and an error clears it.
            register_data_area.setText(address_location)
        }

    }

    /**
     * Routes clicks from the views wired in initView. The area branch repeats the focus listener's
     * steps in the same order.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.register_data_birth -> showDateDialog()
            R.id.register_data_sex -> showChooseSexDialog()
            R.id.register_data_area -> {
                initWheel()
                initCityData()
                Utils.hideKeyBoard(this@RegisterInfoActivity)
                chooseAddressWheel!!.show(v)
            }
            R.id.btn_finish_register -> {
                // When this reports no network, no request is made and the message goes to the cue
                // view.
                if (isOpenNetwork()) {
                    finishRegister()
                } else {
                    tv_register_data_cue.setText(R.string.no_network_top)
                }
            }
            R.id.register_change_img -> showCameDialog()
            else -> {
            }
        }
    }

    /**
     * The same instance is registered in onCreate and unregistered in onStop and onDestroy, so
     * unregistering finds it.
     */
    var myListener: BDLocationListener = MyLocationListener()
    var mLocationClient: LocationClient? = null // 定位类

    /**
     * Validates the form and, when every check passes, sends baseInfo while the progress dialog is
     * shown.
     */
    private fun finishRegister() {
        area = register_data_area.text.toString().trim()
        birth = register_data_birth.text.toString().trim()
        // 昵称、性别、生日、地区检查
        if (CheckUserName() == SUECESS && CheckUserSex() == SUECESS && CheckUserBirth() == SUECESS && CheckUserArea() == SUECESS) {
            baseInfo.birthday = birth
            baseInfo.name = name
            baseInfo.city = area
            baseInfo.sex = sex
            // 加载提示框
            mDialog.show()
            // The user name comes from SPUtil under "USERNAME", with "" when it is absent. The
            // second argument is the fixed string "token".
            NetworkMethods.BaseInfoPut((SPUtil.get(this, "USERNAME", "") as String), "token", baseInfo, object : Observer<BaseInfoPutBean> {

                override fun onNext(t: BaseInfoPutBean) {
                    mDialog.dismiss()
                    // When ret is 0, HAVE_ADD_MSG is saved and the user is sent to LoginActivity
                    // through intent2ActivityClear. Any other ret shows the server's msg in the
                    // cue view.
                    when (t.ret) {
                        0 -> {
                            SPUtil.put(this@RegisterInfoActivity, "HAVE_ADD_MSG", true)
                            intent2ActivityClear(LoginActivity::class.java)
                        }
                        else -> {
                            tv_register_data_cue.text = t.msg
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onComplete() {
                }

                // Only the dialog is dismissed and the error logged. The cue view is left
                // unchanged.
                override fun onError(e: Throwable) {
                    mDialog.dismiss()
                    Log.e("st", "finishRegister" + e.message)
                }

            })

        }
    }

    /**
     * Cancelling is disabled, so once the sheet is open the user must choose one of the two
     * entries.
     */
    private fun showChooseSexDialog() {
        ActionSheetDialog(this@RegisterInfoActivity)
            .builder()
            .setTitle("请选择性别")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
                ActionSheetDialog.OnSheetItemClickListener { which ->
                    register_data_sex.setText("男")
                    sex = 0
                    // Puts the cursor after the one-character text.
                    register_data_sex.setSelection(1)
                })
            .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
                ActionSheetDialog.OnSheetItemClickListener { which ->
                    register_data_sex.setText("女")
                    sex = 1
                    register_data_sex.setSelection(1)
                }).show()
    }

    /**
     * Builds a new date wheel set to today's date and writes the chosen date into the birth field
     * on save. Calendar.MONTH is zero-based, so January is passed as 0.
     */
    private fun showDateDialog() {
        var inflater = LayoutInflater.from(this@RegisterInfoActivity)
        var timepickerview = inflater.inflate(R.layout.timepicker, null)
        var screenInfo = ScreenInfo(this@RegisterInfoActivity)
        wheelMain = WheelMain(timepickerview)
        wheelMain.screenheight = screenInfo.getHeight()
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DATE)
        wheelMain.initDateTimePicker(year, month, day)

        CustomAlertDialog(this@RegisterInfoActivity)
            .builder()
            .setTitle("出生日期")
            .setView(timepickerview)
            .setNegativeButton(getString(R.string.cancel), View.OnClickListener {  })
            .setPositiveButton(getString(R.string.save), View.OnClickListener {
                // getTime() is called a second time for the cursor position. The cursor is moved
                // to the end of that text.
                register_data_birth.setText(wheelMain.getTime().trim())
                register_data_birth.setSelection(wheelMain.getTime().trim().length)
            })
            .show()
    }

    /**
     * Parses the address.txt asset into provinces and a default selection. Any null link in the
     * chain leaves the wheel without data, and no error is reported.
     */
    private fun initCityData() {
        val jsonData = Utils.readAsset(this, "address.txt")
        val addressModel = JsonUtil.parseJson(jsonData, AddressModel::class.java)
        if (addressModel != null) {
            val result = addressModel.Result
            if (result != null) {
                if(result.ProvinceItems != null) {
                    if(result.ProvinceItems.Province != null) {
                        chooseAddressWheel!!.setProvince(result.ProvinceItems.Province)
                        chooseAddressWheel!!.defaultValue(result.Province, result.City, result.Area)
                    }
                }
            }
        }


    }

    private var chooseAddressWheel: ChooseAddressWheel? = null

    /**
     * The Activity receives only touches that no view handled, so a tap on empty space hides the
     * keyboard of the focused view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        //点击屏幕关闭键盘
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (currentFocus != null
                && currentFocus!!.windowToken != null
                && manager != null
            ) {
                manager!!.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Created in initDialog during onCreate. It is shown before the profile request and dismissed
     * in onNext and onError.
     */
    private lateinit var mDialog: ProgressDialog // 等待提示框

    private fun initDialog() {
        mDialog = ProgressDialog(this)
        mDialog.setTitle("注册")
        mDialog.setMessage("提交资料中~")
    }

    /**
     * The listener writes "province city area" both into the field and into the area property. For
     * example, ("A", "B", "C") gives "A B C". A null part is written as "null" by string
     * concatenation.
     */
    private fun initWheel() {
        chooseAddressWheel = ChooseAddressWheel(this)
        chooseAddressWheel!!.setOnAddressChangeListener( object: OnAddressChangeListener {
            override fun onAddressChange(province: String?, city: String?, area: String?) {
                register_data_area.setText(province + " " + city + " " + area)
                register_data_area.setSelection((province + " " + city + " " + area).length)
                this@RegisterInfoActivity.area = province + " " + city + " " + area
            }

        })
    }

    /**
     * Location updates stop here. onResume does not restart them, so no fix arrives after the user
     * returns from the camera or crop screens.
     */
    override fun onStop() {
        mLocationClient!!.unRegisterLocationListener(myListener)
        mLocationClient!!.stop()
        super.onStop()
    }

    /**
     * Unregisters and stops again after onStop has already done so.
     */
    override fun onDestroy() {
        mLocationClient!!.unRegisterLocationListener(myListener)
        mLocationClient!!.stop()
        super.onDestroy()
    }

    /**
     * 检查该设备上是否存在SDCard的挂载
     */
    private fun hasSdcard(): Boolean {
        // Only MEDIA_MOUNTED counts. A read-only mount returns false.
        val state = Environment.getExternalStorageState()
        return if (state == Environment.MEDIA_MOUNTED) {
            true
        } else {
            false
        }
    }

    /*
        判断是否存在SDCard的挂载
        调用相机拍照，跳转系统裁剪，获取本地相册图片
        注意：重写onActivityResult()回调截取本地resize过得图片
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The three request codes form a chain: the camera and gallery branches start the crop,
        // and the crop branch uploads and shows small.png.
        when (requestCode) {
            CAMERA_REQUEST_CODE -> {// 调用系统相机返回
                if (hasSdcard()) {
                    // resultCode 0 is RESULT_CANCELED. With EXTRA_OUTPUT the camera may return no
                    // data Intent, so only the result code tells a cancel.
                    if (resultCode == RESULT_CANCELED) { // 用户按返回键取消
                    } else {
                        val uri = Uri.fromFile(avatar)
                        startImageZoom(uri) //开始对图片进行裁剪处理
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show()
                }
            }
            // A gallery image is first written to a PNG file by convertUri so the crop activity
            // receives a file Uri. A null data Intent, as on cancel, does nothing.
            GALLERY_REQUEST_CODE -> {// 直接从相册获取
                if (data != null) {
                    val uri = data.data
                    // If convertUri fails it returns null, and the crop is then started with a
                    // null Uri.
                    startImageZoom(convertUri(uri!!))
                }
            }
            // The crop result is handled only when a data Intent comes back. The image itself is
            // read from small.png, not from the Intent.
            CROP_REQUEST_CODE -> {// 调用系统裁剪返回,显示到相应图片位置
                if (data != null) {
                    avatarUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().path + "/" + "small.png")
                    // The Uri is converted to a java.net.URI because File has a constructor that
                    // takes one.
                    avatar = File(URI(avatarUri.toString())) //用于上传服务器裁剪头像
                    // The upload starts before the image is shown, and its answer arrives later
                    // through the Observer.
                    upAvatar(avatar)

                    try {
                        var bm = contentResolver.openInputStream(avatarUri).use { BitmapFactory.decodeStream(it) }
                        Log.e("size", bm?.width.toString() + "-----" + bm?.height.toString())
                        if (bm != null) {
                            register_user_img.setImageBitmap(bm)
                            img_register_icon.visibility = View.GONE
                        }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Sends the file as a multipart part named "file" with filename small.png. The returned avatar
     * value is stored on baseInfo so that the next finishRegister includes it.
     */
    private fun upAvatar(file: File) {
        var requestBody = RequestBody.create(MediaType.parse("image/*"), file)
        var avatarPart = MultipartBody.Part.createFormData("file", "small.png", requestBody)
        NetworkMethods.AvatarPost(avatarPart, object : Observer<AvatarPostBean> {

            override fun onNext(t: AvatarPostBean) {
                when (t.ret) {
                    0 -> {
                        baseInfo.avatar = t.data.avatar
                        Log.e("st avatar", t.data.avatar)
                    }
                    else -> {
                        // The failure text is the avatar_save_failed string followed by the
                        // server's msg.
                        Toast.makeText(this@RegisterInfoActivity, getString(R.string.avatar_save_failed) + t.msg, Toast.LENGTH_LONG).show()
                        Log.e("st avatar", t.msg)
                    }
                }
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }

            // Any transport or parsing error shows the generic failure toast, and baseInfo.avatar
            // stays as it was.
            override fun onError(e: Throwable) {
                Toast.makeText(this@RegisterInfoActivity, getString(R.string.avatar_save_failed), Toast.LENGTH_LONG).show()
                Log.e("upAvatar", e.message.toString())
                Log.e("upAvatar", e.localizedMessage.toString())
            }

        })
    }

    /**
     * Returns NULL (-1) for a blank name. Otherwise it stores the trimmed name, clears the cue and
     * returns SUECESS (0).
     */
    private fun CheckUserName(): Int {
        /*
            检查用户昵称是否为空
         */
        val userName = register_data_name.text.toString().trim()
        if (userName == "") {
            tv_register_data_cue.setText(R.string.register_data_name_empty)
            return NULL
        }
        name = register_data_name.text.toString().trim()
        tv_register_data_cue.text = ""
        return SUECESS
    }

    /**
     * Returns CheckUtil.checkSex's code unchanged. Any code other than NULL or ERR clears the cue,
     * but finishRegister accepts only 0. On a pass, 男 maps to 0 and 女 to 1.
     */
    private fun CheckUserSex(): Int {
        /*
            检查用户性别
         */
        val usersex = register_data_sex.text.toString()
        val code = CheckUtil.checkSex(usersex)
        if (code == NULL)
            tv_register_data_cue.setText(R.string.register_sex_empty)
        else if (code == ERR)
            tv_register_data_cue.setText(R.string.register_sex_err)
        else {
            tv_register_data_cue.text = ""
            if (usersex == "男")
                sex = 0
            else if (usersex == "女")
                sex = 1
        }
        return code
    }

    /**
     * Same pattern as CheckUserName: NULL for a blank date, otherwise it stores the trimmed text
     * and returns SUECESS.
     */
    private fun CheckUserBirth(): Int {
        val userBirth = register_data_birth.text.toString().trim()
        if ("" == userBirth) {
            tv_register_data_cue.setText(R.string.register_data_birth_empty)
            return NULL
        }
        birth = register_data_birth.text.toString().trim()
        tv_register_data_cue.text = ""
        return SUECESS
    }

    /**
     * Same pattern: NULL for a blank area, otherwise it stores the trimmed text and returns
     * SUECESS.
     */
    private fun CheckUserArea(): Int {
        val userArea = register_data_area.text.toString().trim()
        if (userArea == "") {
            tv_register_data_cue.setText(R.string.register_data_area_empty)
            return NULL
        }
        area = register_data_area.text.toString().trim()
        tv_register_data_cue.text = ""
        return SUECESS
    }

    /**
     * Asks a crop activity for a square 200×200 PNG, since aspect 32:32 gives 1:1. The output goes
     * to small.png, and the result returns under CROP_REQUEST_CODE.
     */
    private fun startImageZoom(uri: Uri?) {
        val intent = Intent("com.android.camera.action.CROP") // 直接调用系统裁剪
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 32)
        intent.putExtra("aspectY", 32)
        intent.putExtra("outputX", 200)
        intent.putExtra("outputY", 200)
        avatarUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().path + "/" + "small.png")
        intent.putExtra("output", avatarUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
        startActivityForResult(intent, CROP_REQUEST_CODE)
    }

    /**
     * 将Uri指向的图片另存为文件，并返回该文件的Uri
     */
    private fun convertUri(uri: Uri): Uri? {
        // Decodes the picked image and rewrites it through saveBitmap. Any exception, including
        // one caused by a failed decode, returns null.
        try {
            val inputStream: InputStream = contentResolver.openInputStream(uri)
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
            return saveBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 将Bitmap写入SD卡中的一个文件中,并返回写入文件的Uri
     */
    private fun saveBitmap(bm: Bitmap): Uri? {
        // mkdir creates one directory level when it is missing.
        val tmpDir = File(Environment.getExternalStorageDirectory().toString() + "/picture")
        if (!tmpDir.exists()) {
            tmpDir.mkdir()
        }
        val img = File(tmpDir.absolutePath + "ble.png")
        try {
            var fos: FileOutputStream = FileOutputStream(img)
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            return Uri.fromFile(img)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Property initializers run when the object is constructed, so this name is set before any
     * dialog can use it.
     */
    private val PHOTO_FILE_NAME = "avatar_photo.jpg"  // 保存到sdcard 临时文件名
    /**
     * Null until onResume first builds the small.png Uri.
     */
    private var avatarUri: Uri? = null
}
