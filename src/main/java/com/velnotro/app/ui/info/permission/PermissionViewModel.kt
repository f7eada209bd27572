/*
 * Holds the permission list state for the fragment and exposes it as read-only LiveData over a
 * private StateLiveData. loadPermission emits Loading, queries PermissionRepository on the IO
 * dispatcher, and emits Success built from the two parts of the returned pair.
 */
package com.velnotro.app.ui.info.permission

import androidx.lifecycle.LiveData
import com.velnotro.app.base.BaseViewModel
import unnamed.StateLiveData
import com.velnotro.app.data.PermissionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PermissionViewModel : BaseViewModel() {
    private val permissionState = StateLiveData<PermissionState>()
    val permissionLiveData: LiveData<PermissionState> = permissionState

    fun changePermission(userID: Int, pkg: String, permission: String, action: Int) {
        launch {
            // The reload runs in the same coroutine after the change call, so it queries state
            // that already includes the change.
            PermissionRepository.changePermission(userID, pkg, permission, action)
            loadPermission(userID, pkg)
        }
    }

    fun loadPermission(userID: Int, pkg: String) {
        launch {
            permissionState.value = PermissionState.Loading
            val result = withContext(Dispatchers.IO) {
                PermissionRepository.queryPermission(userID, pkg)
            }
            // A null result emits nothing, so observers stay on Loading.
            result?.let {
                permissionState.value = PermissionState.Success(it.first, it.second)
            }
        }
    }
}
