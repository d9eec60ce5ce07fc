/*
 * Pairs a mutable name with a url string, compared by value.
 */
package com.seltarel.office.beans

data class SaveBean(
    var name: String,
    var url: String,
)
