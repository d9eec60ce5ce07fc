package com.seltarel.office.utils

import android.Manifest
import androidx.fragment.app.Fragment
import pub.devrel.easypermissions.EasyPermissions

object PermissionUtils {
    /** Storage, for the documents that are opened, imported and downloaded. */
    val mPermission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun getPermission(fragment: Fragment) {
        EasyPermissions.requestPermissions(fragment, "使用该功能需要给予必要权限", 1, *mPermission)
    }
}
