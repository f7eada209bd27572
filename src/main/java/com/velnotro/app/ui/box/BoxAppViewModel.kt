/*
 * Holds the state for the box app screen: an observable app-list state, an observable
 * permission-check state, and results of per-app actions posted to the inherited mutableState.
 * Every action except the permission check posts Idle first and then Success or Fail, so observers
 * see a reset before each outcome. The work itself is done by BoxRepository, PermissionChecker and
 * BoxExporter inside the base class's launch, and the permission check and export run on
 * Dispatchers.IO.
 */
package com.velnotro.app.ui.box

import android.net.Uri
import androidx.lifecycle.LiveData
import com.app.clone.box.R
import com.velnotro.app.base.BaseViewModel
import unnamed.getStringRes
import unnamed.BoxAppBean
import com.velnotro.data.BoxExporter
import com.velnotro.data.BoxRepository
import com.velnotro.data.PermissionChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppListState
import unnamed.PermissionState
import unnamed.ActionResult
import unnamed.StateLiveData

class BoxAppViewModel : BaseViewModel() {

    /**
     * Only the read-only LiveData views are exposed, so only this class can set list or permission
     * states.
     */
    private val appListState = StateLiveData<AppListState>()
    val appListLiveData: LiveData<AppListState> = appListState

    private val permissionState = StateLiveData<PermissionState>()
    val permissionLiveData: LiveData<PermissionState> = permissionState

    fun reloadAppList(userId: Int) {
        // Loading is posted before the fetch so observers can show progress at once;
        // refreshBoxAppList then replaces it with Empty or Loaded.
        appListState.setState(
            AppListState.Loading.LOADING
        )
        refreshBoxAppList(userId)
    }

    private fun refreshBoxAppList(userId: Int) {
        launch {
            val apps = BoxRepository.getInstalledApps()
            // An empty result gets its own Empty state rather than Loaded with no items.
            if (apps.isEmpty()) {
                appListState.setState(
                    AppListState.Empty.EMPTY
                )
            } else {
                appListState.setState(
                    AppListState.Loaded(apps)
                )
            }
        }
    }

    fun clearData(bean: BoxAppBean) {
        launch {
            // Resets the shared result before the repository call.
            mutableState.setState(ActionResult.Idle.IDLE)
            BoxRepository.clearPackage(bean.pkg, bean.userID)
            mutableState.setState(ActionResult.Success())

        }
    }

    fun forceStop(bean: BoxAppBean) {
        launch {
            mutableState.setState(ActionResult.Idle.IDLE)
            BoxRepository.stopPackage(bean.pkg, bean.userID)
            mutableState.setState(ActionResult.Success())
        }

    }

    fun unInstallApp(bean: BoxAppBean) {
        launch {
            mutableState.setState(ActionResult.Idle.IDLE)
            BoxRepository.uninstallPackage(bean.pkg, bean.userID)
            // refreshBoxAppList starts its own coroutine, so the Success below can be posted
            // before the reloaded list arrives.
            refreshBoxAppList(bean.userID)
            mutableState.setState(ActionResult.Success())
        }
    }

    fun launchApp(bean: BoxAppBean) {
        launch {
            // runCatching wraps both the Idle post and the launch call, so any exception ends in
            // onFailure as Fail with the launch_fail text instead of escaping the coroutine.
            runCatching {
                mutableState.setState(ActionResult.Idle.IDLE)
                BoxRepository.launchApp(bean.pkg, bean.userID)
            }.onSuccess {
                mutableState.setState(ActionResult.Success())
            }.onFailure { e ->
                e.printStackTrace()
                mutableState.setState(ActionResult.Fail(getStringRes(R.string.launch_fail)))
            }
        }
    }

    fun getAllowPermission(bean: BoxAppBean) {
        // Set before launching so the UI sees Loading while the IO check runs.
        permissionState.setState(PermissionState.Loading)
        launch {
            val info = withContext(Dispatchers.IO) {
                PermissionChecker.checkPermissions(bean.userID, bean.pkg)
            }
            // With no check result there is nothing to request, so the app goes straight to
            // Launch.
            if (info == null) {
                permissionState.setState(PermissionState.Launch(bean))
                return@launch
            }
            val noAllowPermission = withContext(Dispatchers.IO) {
                // Keeps the names of entries whose status is 0; for example, statuses 0, 1, 0 for
                // a, b, c give [a, c], which leads to RequestPermission.
                info.second.filter { it.status == 0 }.map { it.name }
            }
            // An empty list reports Launch, the same state as a null check result, so the UI
            // treats both alike.
            if (noAllowPermission.isEmpty()) {
                permissionState.setState(PermissionState.Launch(bean))
            } else {
                permissionState.setState(PermissionState.RequestPermission(bean, noAllowPermission))
            }
        }
    }

    fun exportData(userID: Int, pkg: String, uri: Uri) {
        launch {
            mutableState.setState(ActionResult.Idle.IDLE)
            val msg = withContext(Dispatchers.IO) {
                BoxExporter.export(userID, pkg, uri)
            }
            // A null or empty message from the exporter counts as success, and any other text
            // becomes the failure reason.
            if (msg.isNullOrEmpty()) {
                mutableState.setState(ActionResult.Success(getStringRes(R.string.export_success)))
            } else {
                mutableState.setState(ActionResult.Fail(msg))
            }
        }
    }
}
