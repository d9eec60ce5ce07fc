/*
 * Saves a bitmap as a PNG file in a folder, creating the folder when it is missing.
 */
package com.seltarel.office.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object SaveUtils {
    /** Writes the bitmap as dirPath/name.png. */
    fun savePhotoToSDCard(context: Context, bitmap: Bitmap, dirPath: String, name: String) {
        val dir = File(dirPath)
        // mkdirs also creates any missing parent folders.
        if (!dir.exists()) dir.mkdirs()
        // Example: name "a" writes dirPath/a.png and overwrites an existing file; PNG is lossless,
        // so 100 does not change the output.
        FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
