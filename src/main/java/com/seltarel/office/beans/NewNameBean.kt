/*
 * Holds a numeric code with mutable message and status strings.
 */
package com.seltarel.office.beans

data class NewNameBean(
    var code: Long,
    var msg: String,
    var status: String
)
