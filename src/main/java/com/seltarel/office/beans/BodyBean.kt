package com.seltarel.office.beans

/**
 * The document service's answer; redirect_url is the editor page for the requested file.
 */
data class BodyBean(
    var code: Int,
    var message: String?,
    var redirect_url: String
)
