// Part of the com.contrast.backend stand-in (see ContrastBackend): the answer of every call.
package com.contrast.backend.entity

data class MobileResponse<T>(val success: Boolean, val message: String, val data: T?)
