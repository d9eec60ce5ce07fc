/*
 * Describes one template entry with a drawable id, file title and url.
 */
package com.seltarel.office.beans

data class OfficeBean(
    var img: Int,
    var title: String,
    var url: String,
)
