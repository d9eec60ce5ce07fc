package com.seltarel.lib_base.utils

import java.io.File

object RecorderUtil {
    /** The whole file, or null when it can't be read. */
    @JvmStatic
    fun readFile(file: File): ByteArray? = if (file.isFile) file.readBytes() else null
}
