/*
 * Lets the user view and edit their profile. On creation it fetches user info with the stored app
 * token and fills in the avatar, name and signature. Picking an avatar from the gallery stores the
 * cropped file path in imgUrl and previews it. Saving then scales that image, writes it under
 * Constants.outPutPath, reads the bytes back and sends them with the name and signature. Backend
 * calls run on the IO dispatcher and hop back to Main through nested lifecycleScope launches, so
 * pending work is cancelled when the activity is destroyed.
 */
package com.seltarel.office.activitys

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.contrast.backend.ContrastBackend
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.lib_base.utils.GlideEngine
import com.seltarel.lib_base.utils.RecorderUtil
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil
import com.seltarel.office.MainActivity
import com.seltarel.office.R
import com.seltarel.office.cons.Constants
import com.seltarel.office.utils.ActivityManager
import com.seltarel.office.utils.MathUtils
import com.seltarel.office.utils.SaveUtils
import com.seltarel.office.utils.baserecycler.GlideUtils
import kotlinx.android.synthetic.main.act_edit_mine_layout.*
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditMineDataActivity : LibBaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, EditMineDataActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_edit_mine_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        headClick.setOnClickListener {
            selectImg()
        }
        saveClick.setOnClickListener {
            saveData()
        }
        backClick.setOnClickListener {
            finish()
        }
        logoutClick.setOnClickListener {
            logOut()
        }
    }

    private fun initData() {
        // The token is read from shared preferences and passed to the backend as it is, even when
        // none has been stored.
        val appToken = SPUtil.getString(mContext, "apptoken", "apptoken_key")
        lifecycleScope.launch(Dispatchers.IO) {
            val response = ContrastBackend.getInstance(mContext).obtainUserInfo(appToken)
            val data = response.data
            // Views may only be touched on the main thread. Empty fields in the response leave the
            // layout's existing text in place, and a missing avatar falls back to the default
            // drawable.
            lifecycleScope.launch(Dispatchers.Main) {
                if (!TextUtils.isEmpty(data?.avatar)) {
                    GlideUtils.loadCircleImage(headImg, data?.avatar)
                } else {
                    headImg.setImageResource(R.drawable.head_def_img)
                }
                if (!TextUtils.isEmpty(data?.name)) {
                    usernameEdit.setText(data?.name)
                }
                if (!TextUtils.isEmpty(data?.introduction)) {
                    signatureEdit.setText(data?.introduction)
                }
            }
        }
    }

    /**
     * Stays null until a crop is picked, so saveData uploads image bytes only when a new avatar
     * was chosen in this session.
     */
    var imgUrl: String? = null

    private fun selectImg() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(4)
            .isReturnEmpty(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .isCamera(false)
            .isZoomAnim(true)
            .isEnableCrop(true)
            .isCompress(true)
            .synOrAsy(true)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(true)
            .cutOutQuality(10)
            .minimumCompressSize(100)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Single mode with maxSelectNum 1 yields one entry. The loop keeps the last
                // entry's cutPath, which is the cropped copy because cropping is enabled.
                override fun onResult(result: List<LocalMedia>) {
                    for (resultBean in result) {
                        imgUrl = resultBean.cutPath
                        Glide.with(mContext)
                            .load(imgUrl)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .into(headImg)
                    }
                }

                // Cancelling keeps any avatar picked earlier, so it is still uploaded on save.
                override fun onCancel() {
                }
            })
    }

    private fun logOut() {
        lifecycleScope.launch(Dispatchers.IO) {
            // The account is identified by the device id, not by the app token.
            val id = MathUtils.getDeviceId(mContext)
            ContrastBackend.getInstance(mContext).deleteAccount(id)
            lifecycleScope.launch(Dispatchers.Main) {
                ToastUtil.showShort(
                    mContext,
                    mContext.resources.getString(R.string.kaishizhuxiao)
                )
                // The token and pay status are reset before the activities close, so the restarted
                // main screen sees a logged-out state with pay_status "0".
                SPUtil.save(mContext, "apptoken", "apptoken_key", null)
                SPUtil.save(mContext, "pay_status", "pay_status_key", "0")
                finish()
                ActivityManager.exit()
                MainActivity.startActivity(mContext)
            }
        }
    }

    private fun saveData() {
        val appToken = SPUtil.getString(mContext, "apptoken", "apptoken_key")
        val username = usernameEdit.text.toString()
        val signature = signatureEdit.text.toString()
        lifecycleScope.launch(Dispatchers.IO) {
            // The current millisecond count names the saved image, so each save writes a new file.
            // The file is later read back from outPutPath, picName and a ".png" suffix.
            val picName = System.currentTimeMillis().toString()
            // Only a newly picked avatar is scaled and written out for upload
            if (imgUrl != null) {
                val bitmap = BitmapFactory.decodeFile(imgUrl)
                // Both sides are forced to 256, so a free-style crop that is not square gets
                // stretched to 256 by 256.
                val resizedBitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true)
                SaveUtils.savePhotoToSDCard(mContext, resizedBitmap, Constants.outPutPath, picName)
            }
            lifecycleScope.launch(Dispatchers.Main) {
                if (!File(Constants.outPutPath).exists()) {
                    File(Constants.outPutPath).mkdirs()
                }
                // Starts as an empty array, so without a new avatar an empty byte payload is sent
                // alongside the text fields.
                var photoData: ByteArray? = byteArrayOf()
                if (imgUrl != null) {
                    photoData = RecorderUtil.readFile(File(Constants.outPutPath + "/" + picName + ".png"))
                }
                lifecycleScope.launch(Dispatchers.IO) {
                    val response = ContrastBackend.getInstance(mContext).editUserInfo(appToken, username, photoData!!, signature)
                    lifecycleScope.launch(Dispatchers.Main) {
                        // The server's message is shown and the screen closes whatever the
                        // response says.
                        ToastUtil.showShort(mContext, response.message)
                        finish()
                    }
                }
            }
        }
    }
}
