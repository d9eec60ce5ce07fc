// Part of the com.contrast.backend stand-in (see ContrastBackend): the data of its answers.
package com.contrast.backend.entity.response

data class AppConfigResponseData(val adSwitch: Boolean?, val paySwitch: String?)

data class LoginResponseData(val token: String)

data class VipStatusResponseData(val isVip: Boolean)

data class UserInfoResponseData(val name: String?, val introduction: String?, val avatar: String?)

data class AliPayOrderResponseData(val orderNo: String, val sign: String)
