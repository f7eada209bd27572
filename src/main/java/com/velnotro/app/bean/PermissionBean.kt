package com.velnotro.app.bean

import androidx.annotation.StringRes

/** A permission a clone asks for; [group] is the title of the group it is listed under. */
data class PermissionBean(val permissionName: String, @StringRes val group: Int)
