/*
 * Holds an immutable image int with mutable name, number and id strings.
 */
package com.seltarel.office.beans

data class ToDayBean(
    val img: Int,
    var name: String,
    var number: String,
    var id: String
)
