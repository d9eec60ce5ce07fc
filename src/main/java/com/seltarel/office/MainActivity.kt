/*
 * Main screen with four tabs whose fragments are created on first use and then switched by hiding
 * and showing, plus an import button that opens the system file picker. A picked file must end in
 * a listed office extension; its bytes are then read on the IO dispatcher and uploaded through
 * App.ossClouds under a key built from the device id. After a successful upload the key is stored
 * in path, and openExcel posts it to Urls.getWebURLs while a loading dialog is shown. The
 * redirect_url from the JSON answer is opened in WebActivity. Back must be pressed twice within
 * three seconds to finish the activity.
 */
package com.seltarel.office

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.apkfuns.logutils.LogUtils
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil
import com.seltarel.office.activitys.WebActivity
import com.seltarel.office.beans.BodyBean
import com.seltarel.office.net.Urls
import com.seltarel.office.fragments.CreationFragment
import com.seltarel.office.fragments.HomeFragment
import com.seltarel.office.fragments.MineFragment
import com.seltarel.office.fragments.ResourceFragment
import com.seltarel.office.utils.ActivityManager
import com.seltarel.office.utils.MathUtils
import com.seltarel.office.utils.dialog.PopUpDialog

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class MainActivity : LibBaseActivity() {

    override fun getLayoutId(): Int = R.layout.act_main_layout

    companion object {
        fun startActivity(mContext: Context) {
            mContext.startActivity(Intent(mContext, MainActivity::class.java))
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()
    }

    private var loadDialog:Dialog? = null
    private fun initView() {
        // openExcel and its callbacks dereference this dialog with !!, so it has to be created
        // before any upload can finish.
        loadDialog =  PopUpDialog.btmMatchLog(mContext,R.layout.popup_load,Gravity.CENTER)

        ImmersionBar.with(this).init()
        ActivityManager.addActivity(this)
        setStatusBar()
        // The first tab is shown as soon as the screen is created.
        setFragment(0)
    }

    private fun initClick() {
        findViewById<RadioButton>(R.id.pptRb).setOnClickListener { setFragment(0) }
        findViewById<RadioButton>(R.id.excelRb).setOnClickListener { setFragment(1) }
        findViewById<RadioButton>(R.id.wordRb).setOnClickListener { setFragment(2) }
        findViewById<RadioButton>(R.id.mineRb).setOnClickListener { setFragment(3) }
        findViewById<ImageView>(R.id.inputClick).setOnClickListener {
            // Import is refused while this stored value is missing, blank or "0"; any other value
            // lets the picker open.
            val oneKey = SPUtil.getString(mContext, "one", "one_key")
            if (oneKey.isNullOrBlank()||oneKey == "0"){
                ToastUtil.showShort(mContext, "您不同意用户协议与隐私政策，部分功能无法使用")
                return@setOnClickListener
            }
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.type = "*/*"  //设置类型
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            // onActivityResult does not check this request code, so every result that comes back
            // is handled as a file pick.
            startActivityForResult(i, 1)
        }
    }

    private var mHomeFragment: HomeFragment? = null
    private var mCreationFragment: CreationFragment? = null
    private var mResourceFragment: ResourceFragment? = null
    private var mMineFragment: MineFragment? = null
    /**
     * Every fragment that already exists is hidden, then the chosen one is added on first use or
     * shown again. For example, setFragment(1) after setFragment(0) hides HomeFragment and adds a
     * new CreationFragment. An index outside 0..3 leaves them all hidden.
     */
    private fun setFragment(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        mHomeFragment?.let { transaction.hide(it) }
        mCreationFragment?.let { transaction.hide(it) }
        mResourceFragment?.let { transaction.hide(it) }
        mMineFragment?.let { transaction.hide(it) }

        when (index) {
            0 -> {
                if (mHomeFragment == null){
                    mHomeFragment = HomeFragment()
                    transaction.add(R.id.mainFrg, mHomeFragment!!)
                }else{
                    transaction.show(mHomeFragment!!)
                }
            }
            1 -> {
                if (mCreationFragment == null){
                    mCreationFragment = CreationFragment()
                    transaction.add(R.id.mainFrg, mCreationFragment!!)
                }else{
                    transaction.show(mCreationFragment!!)
                }
            }
            2 -> {
                if (mResourceFragment == null){
                    mResourceFragment = ResourceFragment()
                    transaction.add(R.id.mainFrg, mResourceFragment!!)
                }else{
                    transaction.show(mResourceFragment!!)
                }
            }
            3 -> {
                if (mMineFragment == null){
                    mMineFragment = MineFragment()
                    transaction.add(R.id.mainFrg, mMineFragment!!)
                }else{
                    transaction.show(mMineFragment!!)
                }
            }
        }
        transaction.commit()

    }
    /**
     * Holds the storage key of the last successful upload, which openExcel sends as ossFileUrl; it
     * stays empty until an upload succeeds.
     */
    var path = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick only shows a toast.
        if (resultCode != RESULT_OK) {
            ToastUtil.showShort(mContext, "请选择文件")
            return
        }
        if (data?.data != null){
            try {
                // The File is built from the URI path only so that its last segment can serve as
                // the upload and display name.
                val file = File(data.data!!.path!!)
                val pathPicker = data.data!!.path!!
                val  sections =  listOf("XLS","XLSX","xlsx","xls","doc","docx","DOC","DOCX","ppt","pptx","PPT","PPTX")
                // The check is a case-sensitive test of the URI path's extension, which is why upper
                // and lower case forms are listed.
                val unContain = sections.none { pathPicker.endsWith(".$it") }
                if (unContain){
                    ToastUtil.showShort(mContext, "请选择办公文件")
                    return
                }
                // Reading and uploading run on the IO dispatcher. path and openExcel are touched
                // on Main only when upLoading returns true, so a false result shows nothing to the
                // user.
                lifecycleScope.launch(Dispatchers.IO) {
                    val contentResolver = mContext.contentResolver
                    var inputStream: InputStream? = null
                    try {
                        inputStream = contentResolver.openInputStream(data.data!!)
                        // For example, device id "abc" and file "a.docx" give the key
                        // "user/abc/a.docx".
                        val path_to = "user/"+MathUtils.getDeviceId(mContext)+"/"+file.name
                        val uploaded = App.ossClouds!!.upLoading(path_to, toByteArray(inputStream!!))
                        if (uploaded) {
                            lifecycleScope.launch(Dispatchers.Main){
                                path = path_to
                                openExcel(file.name)
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        // The stream is closed whether the upload succeeds or throws.
                        inputStream?.close()
                    }
                }
            }catch (e:java.lang.Exception){}

        }
    }

    /**
     * Copies the whole stream in chunks of up to 4096 bytes until read returns -1. For example,
     * 10000 bytes arrive as 4096, 4096 and 1808. The stream is left open for the caller to close.
     */
    fun toByteArray(input: InputStream): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        var count: Int
        while (true) {
            count = input.read(buffer)
            if (-1 == count) break
            output.write(buffer, 0, count)
        }
        return output.toByteArray()
    }
    /**
     * Shows the loading dialog, saves "1" under the "tryout" entry, then posts path and the device
     * id as form fields. name is used only as the title passed to WebActivity.
     */
    fun openExcel(name:String){
        loadDialog!!.show()
        SPUtil.save(mContext,"tryout","","1")
        val okHttpClient = OkHttpClient()
        val body = FormBody.Builder()
            .add("ossFileUrl", path)
            .add("_w_userid", MathUtils.getDeviceId(mContext))
            .build()
        val request = Request.Builder()
            .post(body)
            .url(Urls.getWebURLs)
            .build()
        // OkHttp runs these callbacks on its own background thread, not on the main thread.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e("请求失败....+ e===" + e.message)
                loadDialog!!.dismiss()
                ToastUtil.showShort(mContext, "请求失败，请稍候再试")
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads and consumes the body, so it is read once here and reused for
                // logging, parsing and the failure message.
                val res = response.body!!.string()
                LogUtils.e("res=========" + res)
                val bodyBean = runCatching { Gson().fromJson(res, BodyBean::class.java) }.getOrNull()
                // An error status, a body that is not the JSON answer or one without a URL fails.
                if (!response.isSuccessful || bodyBean?.redirect_url == null) return onFailure(call, IOException(res))
                loadDialog!!.dismiss()
                WebActivity.startActivity(mContext,bodyBean.redirect_url,name)

            }
        })
    }

    /**
     * Set by the first back press and cleared again after three seconds.
     */
    private var hasPressedBack = false
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasPressedBack) {
                finish()
                return true
            }
            hasPressedBack = true
            Toast.makeText(this, mContext.resources.getText(R.string.zaianyici), Toast.LENGTH_LONG).show()
            // After 3000 ms the flag is cleared, so a second press that comes later only shows the
            // toast again.
            Handler().postDelayed({ hasPressedBack = false }, 3000) //"3秒内再次点击返回键退出应用"
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
