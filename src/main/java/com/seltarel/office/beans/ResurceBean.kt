/*
 * Wraps a single mutable image string, compared by value.
 */
package com.seltarel.office.beans

data class ResurceBean(
    var img: String,
)
