/*
 * Shows the signed-in user's profile (nickname, avatar, birthday, city, sex) read from SPUtil and
 * lets each value be edited through dialogs, pickers and an image pipeline. Each edit writes the
 * new value to SPUtil first, then calls UpdateBaseInfo, which re-reads all five keys into the
 * shared BaseInfoPutDao and sends them with NetworkMethods.BaseInfoPut. A new avatar goes camera
 * or gallery, then the system crop activity, then a multipart upload. The returned URL is cached
 * in SPUtil before the same profile save runs. initView must run before any save, because it
 * creates baseInfo.
 */
package com.pelrorix.module_setting

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.pelrorix.module_network.Bean.AvatarPostBean
import com.pelrorix.module_network.Bean.BaseInfoPutBean
import com.pelrorix.module_network.Dao.BaseInfoPutDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.ActionSheetDialog
import com.pelrorix.module_utils.CustomizeView.CustomAlertDialog
import com.pelrorix.module_utils.CustomizeView.EditTextWithDeleteIcon
import com.pelrorix.module_utils.CustomizeView.MultiplexItemView
import com.pelrorix.module_utils.CustomizeView.wheelCityView.AddressModel
import com.pelrorix.module_utils.CustomizeView.wheelCityView.ChooseAddressWheel
import com.pelrorix.module_utils.CustomizeView.wheelCityView.JsonUtil
import com.pelrorix.module_utils.CustomizeView.wheelCityView.OnAddressChangeListener
import com.pelrorix.module_utils.CustomizeView.wheelCityView.Utils
import com.pelrorix.module_utils.CustomizeView.wheelview.ScreenInfo
import com.pelrorix.module_utils.CustomizeView.wheelview.WheelMain
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Editing rows check the network before opening; navigation rows to other settings screens open
 * without that check.
 */
class PersonSettingActivity : BaseActivity() {

    private lateinit var name: String
    private var address_location: String? = null
    /**
     * The three request codes let onActivityResult tell the camera, gallery and crop results
     * apart, so they must stay distinct.
     */
    private val CAMERA_REQUEST_CODE = 1
    /**
     * Holds the crop output file URI; startImageZoom and the crop branch of onActivityResult both
     * build the same small.png path.
     */
    private var avatarUri: Uri? = null
    private lateinit var birthday: String
    private lateinit var city: String
    /**
     * Sex is stored as 0 or 1; 0 shows as 男 and any other value as 女.
     */
    private var sex: Int = 0
    /**
     * Stays null until the area row is first clicked; every click replaces it with a fresh wheel.
     */
    private var chooseAddressWheel: ChooseAddressWheel? = null
    /**
     * Set to the camera output file in showCameDialog and to the cropped file in onActivityResult,
     * then passed to upAvatar.
     */
    private lateinit var image: File
    private val PHOTO_FILE_NAME = "avatar_photo.jpg"
    private lateinit var avatar: String
    private val GALLERY_REQUEST_CODE = 2
    private val CROP_REQUEST_CODE = 3
    private val NULL = -1
    private val ERR = 1
    private var SUECESS = 0
    /**
     * Shared request body for the profile save; UpdateBaseInfo overwrites every field from SPUtil
     * before each request, so values set elsewhere last only until the next save.
     */
    lateinit var baseInfo: BaseInfoPutDao
    /**
     * Shown when UpdateBaseInfo starts a request and dismissed in both onNext and onError.
     */
    private lateinit var mDialog: ProgressDialog
    /**
     * Rebuilt each time the date dialog opens; the save button reads the time from the instance
     * made for that dialog.
     */
    private lateinit var wheelMain: WheelMain


    /**
     * initView runs before initDialog, but mDialog is only used inside click callbacks, so it is
     * ready by the time a save can start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_setting)

        initView()
        initDialog()
    }

    private fun initView() {
        // The defaults "" and 0 stand in for keys that were never saved, so every row renders even
        // on first launch.
        name = SPUtil.get(this, "NICKNAME", "") as String
        avatar = SPUtil.get(this, "AVATAR", "") as String
        birthday = SPUtil.get(this, "BIRTHDAY", "") as String
        city = SPUtil.get(this, "CITY", "") as String
        sex = SPUtil.get(this, "SEX", 0) as Int
        findViewById<MultiplexItemView>(R.id.person_setting_name).textViewRight.text = name
        findViewById<MultiplexItemView>(R.id.person_setting_birthday).textViewRight.text = birthday
        findViewById<MultiplexItemView>(R.id.person_setting_area).textViewRight.text = city
        if (sex == 0) {
            findViewById<MultiplexItemView>(R.id.person_setting_sex).textViewRight.text = "男"
        } else {
            findViewById<MultiplexItemView>(R.id.person_setting_sex).textViewRight.text = "女"
        }
        // Each editable row ends in a network save, so its dialog opens only when isOpenNetwork is
        // true; otherwise a toast is shown.
        findViewById<MultiplexItemView>(R.id.person_setting_name).setOnClickListener {
            if (isOpenNetwork()) {
                showNameDialog()
            } else {
                Toast.makeText(this, R.string.no_network_top, Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<MultiplexItemView>(R.id.person_setting_sex).setOnClickListener {
            if (isOpenNetwork()) {
                showChooseSexDialog()
            } else {
                Toast.makeText(this, R.string.no_network_top, Toast.LENGTH_SHORT).show()
            }
        }
        // The wheel is created and the address asset parsed again on every click, then the wheel
        // is shown anchored to the area row.
        findViewById<MultiplexItemView>(R.id.person_setting_area).setOnClickListener {
            if (isOpenNetwork()) {
                initWheel()
                initCityData()
                chooseAddressWheel!!.show(findViewById<MultiplexItemView>(R.id.person_setting_area))
            } else {
                Toast.makeText(this, R.string.no_network_top, Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<MultiplexItemView>(R.id.person_setting_avatar).setOnClickListener {
            if (isOpenNetwork()) {
                showCameDialog()
            } else {
                Toast.makeText(this, R.string.no_network_top, Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<MultiplexItemView>(R.id.person_setting_birthday).setOnClickListener {
            if (isOpenNetwork()) {
                showDateDialog()
            } else {
                Toast.makeText(this, R.string.no_network_top, Toast.LENGTH_SHORT).show()
            }
        }
        //返回
        findViewById<ImageView>(R.id.person_setting_back).setOnClickListener { finish() }
        findViewById<MultiplexItemView>(R.id.person_setting_safe).setOnClickListener {
            intent2Activity(AccountSafeActivity::class.java)
        }
        findViewById<MultiplexItemView>(R.id.common_problem).setOnClickListener { intent2Activity(CommonProblemActivity::class.java) }
        findViewById<MultiplexItemView>(R.id.about_pelrorix).setOnClickListener { intent2Activity(AboutPelrorixActivity::class.java) }
        // Glide's into(200, 200).get() blocks until the bitmap is loaded, so it runs inside
        // doAsync and only the view update goes back to the UI thread.
        doAsync {
            val bitmap = Glide.with(this@PersonSettingActivity)
                    .load(avatar)
                    .asBitmap()
                    .into(200, 200).get()
            uiThread {
                findViewById<MultiplexItemView>(R.id.person_setting_avatar).imgIcon.setImageBitmap(bitmap)
            }
        }
        // Created here rather than in a field initializer, so upAvatar and UpdateBaseInfo depend
        // on initView having run.
        baseInfo = BaseInfoPutDao()
        findViewById<MultiplexItemView>(R.id.person_service).setOnClickListener {
            // The service screen opens only when hasPermission reports the CAMERA permission
            // granted; otherwise a toast is shown.
            if (hasPermission(this)) {
                intent2Activity(CareServiceActivity::class.java)
            } else {
                Toast.makeText(this,
                        getString(R.string.no_permission), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initDialog() {
        // The same progress dialog is reused for every profile save.
        mDialog = ProgressDialog(this)
        mDialog.setTitle("注册")
        mDialog.setMessage("提交资料中~")
    }

    /**
     * 选择性别
     */
    private fun showChooseSexDialog() {
        // Cancel and outside touches are disabled, so the sheet closes only through one of the two
        // choices.
        ActionSheetDialog(this).builder().setTitle("请选择性别")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
                        ActionSheetDialog.OnSheetItemClickListener {
                            findViewById<MultiplexItemView>(R.id.person_setting_sex).textViewRight.text = "男"
                            sex = 0
                            // SPUtil is written before UpdateBaseInfo because that method takes
                            // every value from SPUtil, not from the sex field.
                            SPUtil.put(this, "SEX", sex)
                            UpdateBaseInfo()
                        }).addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
                        ActionSheetDialog.OnSheetItemClickListener {
                            findViewById<MultiplexItemView>(R.id.person_setting_sex).textViewRight.text = "女"
                            sex = 1
                            SPUtil.put(this, "SEX", sex)
                            UpdateBaseInfo()
                        }).show()
    }

    /**
     * 拍照修改头像
     */
    private fun showCameDialog() {
        ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("用相机更换头像", ActionSheetDialog.SheetItemColor.Blue,
                        ActionSheetDialog.OnSheetItemClickListener {
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // With storage mounted, the camera is told to write the full photo to
                            // avatar_photo.jpg in the external storage root; without storage, the
                            // intent carries no output path.
                            if (hasSdcard()) {
                                image = File(Environment
                                        .getExternalStorageDirectory(), PHOTO_FILE_NAME)
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(image))
                            }
                            startActivityForResult(intent, CAMERA_REQUEST_CODE)

                        }).addSheetItem("去相册选择头像", ActionSheetDialog.SheetItemColor.Blue,
                        ActionSheetDialog.OnSheetItemClickListener {
                            val intent = Intent(
                                    Intent.ACTION_PICK)
                            intent.type = "image/*"
                            startActivityForResult(intent, GALLERY_REQUEST_CODE)
                        }).show()

    }

    /**
     * 相机和相册回传的
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        // Camera and gallery results both feed startImageZoom, and only the crop result leads to
        // an upload, so an avatar change always makes two round trips through this method.
        if (requestCode == CAMERA_REQUEST_CODE) {
            // A camera given EXTRA_OUTPUT returns no data, so the photo is read from image; any
            // result except RESULT_CANCELED is treated as a photo taken.
            if (hasSdcard()) {
                // 有sd卡，照片已写在image里（传了EXTRA_OUTPUT的相机不回传数据）
                if (resultCode != Activity.RESULT_CANCELED) {
                    // 将路径转换成URI
                    val imageUri = Uri.fromFile(image)

                    startImageZoom(imageUri)// 调用系统裁剪功能
                }

            } else {// 没有sd卡
                Toast.makeText(this, "未找到存储卡，无法存储照片！",
                        Toast.LENGTH_SHORT).show()
            }

        } else if (requestCode == GALLERY_REQUEST_CODE) {
            if (data != null) {
                // The gallery URI is copied into a local PNG by convertUri before cropping, so the
                // crop activity gets a file URI rather than the picker's content URI.
                val uri = data.data

                startImageZoom(convertUri(uri))// 调用系统裁剪功能
            }
        } else if (requestCode == CROP_REQUEST_CODE)// 裁切完返回在这里
        {
            // The crop activity wrote to the EXTRA_OUTPUT path set in startImageZoom, so that same
            // small.png path is rebuilt here and uploaded.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    avatarUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.png")
                    image = File(URI(avatarUri.toString()))
                    upAvatar(image)

                }
            }
        }
    }

    /**
     * 调用系统功能来裁剪照片
     */
    private fun startImageZoom(uri: Uri?) {
        // Sends the image to the crop action with a 32:32 (square) aspect and a 200×200 output,
        // written as PNG to small.png.
        val intent = Intent("com.android.camera.action.CROP")

        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 32)
        intent.putExtra("aspectY", 32)
        intent.putExtra("outputX", 200)
        intent.putExtra("outputY", 200)
        // This path must match the one read in the crop branch of onActivityResult, or the
        // uploaded file would not be the cropped one.
        avatarUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.png")

        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri)
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.PNG.toString())
        startActivityForResult(intent, CROP_REQUEST_CODE)
    }

    /**
     * 处理uri
     */
    private fun convertUri(uri: Uri): Uri? {
        // Decodes the content stream to a bitmap and re-saves it through saveBitmap; any exception
        // is logged and yields null.
        try {
            val inputStream = contentResolver.openInputStream(uri)
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream!!.close()
            return saveBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Creates the picture directory if it is missing, then writes the bitmap as PNG and returns
     * that file's URI, or null if writing throws.
     */
    private fun saveBitmap(bm: Bitmap): Uri? {

        val tmpDir = File(Environment.getExternalStorageDirectory().toString() + "/picture")
        if (!tmpDir.exists()) {
            tmpDir.mkdir()
        }
        val img = File(tmpDir.absolutePath + "ble.png")
        try {
            val fos = FileOutputStream(img)
            // PNG is lossless, so the quality value of 100 does not change the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            return Uri.fromFile(img)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun upAvatar(file: File) {
        val photoRequestBody = RequestBody.create(MediaType.parse("image/*"), file)
        val avatarPart = MultipartBody.Part.createFormData("file", "small.png",
                photoRequestBody)
        NetworkMethods.AvatarPost(avatarPart, object : Observer<AvatarPostBean> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@PersonSettingActivity,
                        this@PersonSettingActivity.getString(R.string.avatar_save_failed), Toast.LENGTH_LONG).show()
            }

            override fun onComplete() {

            }

            override fun onNext(t: AvatarPostBean) {
                when (t.ret) {
                    // With ret 0, the new avatar URL goes into baseInfo and SPUtil, the row
                    // reloads it on a background thread, and the profile save then sends the new
                    // URL.
                    0 -> {
                        baseInfo.avatar = t.data.avatar
                        SPUtil.put(this@PersonSettingActivity, "AVATAR", t.data.avatar)
                        doAsync {
                            val bitmap = Glide.with(this@PersonSettingActivity)
                                    .load(t.data.avatar)
                                    .asBitmap()
                                    .into(200, 200).get()
                            uiThread {
                                findViewById<MultiplexItemView>(R.id.person_setting_avatar).imgIcon.setImageBitmap(bitmap)
                            }
                        }

                        this@PersonSettingActivity.UpdateBaseInfo()
                    }
                    else -> Toast.makeText(this@PersonSettingActivity,
                            this@PersonSettingActivity.getString(R.string.avatar_save_failed) + t.msg, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * The name layout is inflated without a parent and passed to the dialog, which hosts it.
     */
    private fun showNameDialog() {
        val inflater = LayoutInflater.from(this@PersonSettingActivity)
        val nameView = inflater.inflate(R.layout.person_setting_name_layout, null)
        val nameEditText = nameView.findViewById<View>(R.id.editText_name) as EditTextWithDeleteIcon
        CustomAlertDialog(this@PersonSettingActivity).builder()
                .setTitle("请输入名字").setView(nameView).setNegativeButton("取消",
                        {

                        }).setPositiveButton("保存", {
                    val txtName = nameEditText.text.toString().trim()
                    // Input is trimmed first, so a name of only spaces counts as empty and the
                    // save is skipped.
                    if (txtName == "") {
                        Toast.makeText(this@PersonSettingActivity, "姓名不能为空", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    } else {
                        name = txtName
                        // The name is stored before UpdateBaseInfo because that method sends the
                        // value from SPUtil, not from the name field.
                        SPUtil.put(this, "NICKNAME", name)
                        UpdateBaseInfo()
                        findViewById<MultiplexItemView>(R.id.person_setting_name).textViewRight.text = txtName
                    }
                }).show()
    }

    /**
     * Sends all five cached fields, whichever one changed. For example, after a sex change, name,
     * avatar, birthday and city go out again unchanged with sex set to 1.
     */
    fun UpdateBaseInfo() {
        baseInfo.name = SPUtil.get(this@PersonSettingActivity, "NICKNAME", "") as String
        baseInfo.avatar = SPUtil.get(this, "AVATAR", "") as String
        baseInfo.birthday = SPUtil.get(this, "BIRTHDAY", "") as String
        baseInfo.city = SPUtil.get(this, "CITY", "") as String
        baseInfo.sex = SPUtil.get(this, "SEX", 0) as Int
        Log.e("birthday", baseInfo.birthday)
        mDialog.show()
        val username = SPUtil.get(this, "USERNAME", "") as String
        // TOKEN is read with toString instead of a cast, while USERNAME is cast to String.
        val token = SPUtil.get(this, "TOKEN", "").toString()
        NetworkMethods.BaseInfoPut(username, token, baseInfo, object : Observer<BaseInfoPutBean> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                mDialog.dismiss()
            }

            override fun onComplete() {

            }

            // The progress dialog is closed before the result is checked, so it goes away on both
            // success and a non-zero ret.
            override fun onNext(t: BaseInfoPutBean) {
                mDialog.dismiss()
                when (t.ret) {
                    // ret 0 means saved; any other ret shows the server's msg.
                    0 -> {
                        Toast.makeText(this@PersonSettingActivity, this@PersonSettingActivity.getString(R.string.save_success),
                                Toast.LENGTH_LONG).show()
                    }
                    else -> Toast.makeText(this@PersonSettingActivity,
                            t.msg, Toast.LENGTH_LONG).show()
                }


            }

        })
    }

    /**
     * 初始化地址
     */
    private fun initWheel() {
        // The listener joins the three parts with single spaces. For province P, city C and
        // district D, the row and the CITY key become "P C D" before the save.
        chooseAddressWheel = ChooseAddressWheel(this)
        chooseAddressWheel!!.setOnAddressChangeListener(object : OnAddressChangeListener {
            override fun onAddressChange(province: String?, myCity: String?, district: String?) {
                findViewById<MultiplexItemView>(R.id.person_setting_area).textViewRight.text = "$province $myCity $district"

                city = "$province $myCity $district"
                SPUtil.put(this@PersonSettingActivity, "CITY", city)
                this@PersonSettingActivity.UpdateBaseInfo()
            }

        })
    }

    private fun initCityData() {
        // The address data is read from the address.txt asset and parsed into AddressModel.
        val json = Utils.readAsset(this, "address.txt")
        val addressModel = JsonUtil.parseJson<AddressModel>(json, AddressModel::class.java)
        val result = addressModel?.Result
        if (addressModel != null && result != null) {
            Log.e("cyy", result.Province + " " + result.City + " " + result.Area)
            // The wheel is filled, and its default set to Result's Province, City and Area, only
            // when the parse produced a province list; otherwise it is shown without data.
            if (result.ProvinceItems != null && result.ProvinceItems.Province != null) {
                chooseAddressWheel!!.setProvince(result.ProvinceItems.Province)
                chooseAddressWheel!!.defaultValue(result.Province, result.City, result.Area)
            }
        }
    }

    /**
     * Returns true only for MEDIA_MOUNTED; a read-only mount or a missing card counts as no
     * storage.
     */
    private fun hasSdcard(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * 显示日期选择器
     */
    private fun showDateDialog() {
        val inflater = LayoutInflater.from(this)
        val timePickerView = inflater.inflate(R.layout.timepicker, null)
        val screenInfo = ScreenInfo(this)
        wheelMain = WheelMain(timePickerView)
        wheelMain.screenheight = screenInfo.height
        // The picker starts at today's date. Calendar.MONTH is zero-based (March is 2), and it is
        // passed to initDateTimePicker unchanged.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        wheelMain.initDateTimePicker(year, month, day)
        CustomAlertDialog(this).builder().setTitle(
                "出生日期").setView(timePickerView).setNegativeButton(getString(R.string.cancel), View.OnClickListener {

        }).setPositiveButton(getString(R.string.save), View.OnClickListener {
            // The trimmed picker time is shown in the row and stored as BIRTHDAY before
            // UpdateBaseInfo sends it.
            this@PersonSettingActivity.findViewById<MultiplexItemView>(R.id.person_setting_birthday).textViewRight.text = wheelMain.getTime().trim()

            SPUtil.put(this, "BIRTHDAY", wheelMain.getTime().trim())
            UpdateBaseInfo()
        }).show()
    }

    /**
     * 权限检查
     */
    private fun hasPermission(context: Context): Boolean {
        // 如果有权限
        var perm = context.checkCallingOrSelfPermission(android.Manifest.permission.CAMERA)
        // checkCallingOrSelfPermission reports the CAMERA permission for this process or the
        // caller; only PERMISSION_GRANTED returns true.
        if (perm == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        return false
    }
}
