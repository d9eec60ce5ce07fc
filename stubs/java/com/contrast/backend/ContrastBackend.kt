// Stand-in for the com.contrast.backend sign-in, profile, config and order service (not served by
// Maven Central, its server can't be had). Accounts live in this device's SharedPreferences, made by
// register; codes from sendCode are shown in its answer, since no SMS goes out. The config's ad
// switch is on only when the JVM system property "contrast.ad" is "true". Nobody is ever VIP, and an
// order is only an order: it takes no payment.
package com.contrast.backend

import android.content.Context
import com.contrast.backend.entity.MobileResponse
import com.contrast.backend.entity.response.AliPayOrderResponseData
import com.contrast.backend.entity.response.AppConfigResponseData
import com.contrast.backend.entity.response.LoginResponseData
import com.contrast.backend.entity.response.UserInfoResponseData
import com.contrast.backend.entity.response.VipStatusResponseData
import com.google.gson.Gson
import java.io.File
import java.util.UUID
import kotlin.random.Random

class ContrastBackend private constructor(private val context: Context) {
    private data class Account(val phone: String, var password: String, val deviceId: String, var token: String,
                               var name: String? = null, var introduction: String? = null, var avatar: String? = null)

    companion object {
        private var instance: ContrastBackend? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ContrastBackend {
            val app = context.applicationContext
            if (instance?.context !== app) instance = ContrastBackend(app)
            return instance!!
        }
    }

    private val prefs = context.getSharedPreferences("contrast_backend", Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun account(phone: String?): Account? =
        prefs.getString("account_$phone", null)?.let { gson.fromJson(it, Account::class.java) }

    private fun byToken(token: String?): Account? = account(prefs.getString("token_$token", null))

    private fun store(a: Account) {
        prefs.edit().putString("account_${a.phone}", gson.toJson(a)).putString("token_${a.token}", a.phone).commit()
    }

    private fun <T> fail(message: String) = MobileResponse<T>(false, message, null)

    fun obtainAppConfig(): Any =
        MobileResponse(true, "ok", AppConfigResponseData(System.getProperty("contrast.ad") == "true", "1"))

    @Synchronized
    fun register(phone: String, password: String, deviceId: String): MobileResponse<LoginResponseData> {
        if (account(phone) != null) return fail("该手机号已注册")
        val a = Account(phone, password, deviceId, UUID.randomUUID().toString())
        store(a)
        return MobileResponse(true, "注册成功", LoginResponseData(a.token))
    }

    @Synchronized
    fun login(phone: String, password: String, deviceId: String): MobileResponse<LoginResponseData> {
        val a = account(phone) ?: return fail("账号不存在")
        if (a.password != password) return fail("密码错误")
        prefs.edit().remove("token_${a.token}").commit()
        a.token = UUID.randomUUID().toString()
        store(a)
        return MobileResponse(true, "登录成功", LoginResponseData(a.token))
    }

    fun obtainVipStatus(deviceId: String) = MobileResponse(true, "ok", VipStatusResponseData(false))

    fun sendCode(phone: String): MobileResponse<Any> {
        val code = String.format("%06d", Random.nextInt(1000000))
        prefs.edit().putString("code_$phone", code).commit()
        return MobileResponse(true, "验证码已发送：$code", null)
    }

    @Synchronized
    fun changePassword(phone: String, code: String, password: String): MobileResponse<Any> {
        val a = account(phone) ?: return fail("账号不存在")
        if (code != prefs.getString("code_$phone", null)) return fail("验证码错误")
        a.password = password
        store(a)
        prefs.edit().remove("code_$phone").commit()
        return MobileResponse(true, "密码修改成功", null)
    }

    /** Removes every account registered from this device. */
    @Synchronized
    fun deleteAccount(deviceId: String): MobileResponse<Any> {
        val editor = prefs.edit()
        prefs.all.keys.filter { it.startsWith("account_") }.mapNotNull { account(it.removePrefix("account_")) }
            .filter { it.deviceId == deviceId }
            .forEach { editor.remove("account_${it.phone}").remove("token_${it.token}") }
        editor.commit()
        return MobileResponse(true, "注销成功", null)
    }

    fun obtainUserInfo(token: String?): MobileResponse<UserInfoResponseData> {
        val a = byToken(token) ?: return fail("请先登录")
        return MobileResponse(true, "ok", UserInfoResponseData(a.name, a.introduction, a.avatar))
    }

    /** An empty avatar keeps the one stored before. */
    @Synchronized
    fun editUserInfo(token: String?, name: String, avatar: ByteArray, introduction: String): MobileResponse<Any> {
        val a = byToken(token) ?: return fail("请先登录")
        a.name = name
        a.introduction = introduction
        if (avatar.isNotEmpty()) {
            val file = File(context.filesDir, "avatar_${a.phone}.png")
            file.writeBytes(avatar)
            a.avatar = file.absolutePath
        }
        store(a)
        return MobileResponse(true, "保存成功", null)
    }

    fun createOrderByAliPay(goodsId: Int, deviceId: String): MobileResponse<Any> {
        val orderNo = UUID.randomUUID().toString().replace("-", "")
        return MobileResponse(true, "ok", AliPayOrderResponseData(orderNo,
            "out_trade_no=$orderNo&goods_id=$goodsId&device_id=$deviceId"))
    }
}
