package com.velnotro.app.ui.info.permission

import android.content.pm.PackageInfo
import com.velnotro.app.bean.PermissionBean

/** The permission list of a clone. */
sealed class PermissionState {
    object Loading : PermissionState()
    /**
     * info is the clone's package info. items may be empty.
     */
    class Success(val info: PackageInfo, val items: List<PermissionBean>) : PermissionState()
}
