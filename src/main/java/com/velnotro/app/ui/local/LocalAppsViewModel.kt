package com.velnotro.app.ui.local

import com.velnotro.app.base.BaseViewModel
import com.velnotro.data.BoxRepository
import unnamed.LocalAppState
import unnamed.StateLiveData

class LocalAppsViewModel : BaseViewModel() {

    val uiState = StateLiveData<LocalAppState>()

    //获取本地应用列表
    fun getLocalAppList(): StateLiveData<LocalAppState> {
        // Each call starts a new load and returns the same LiveData, so repeated calls post
        // Loading again.
        // Off the main thread: the copy waits while initLocalAppList rebuilds the list.
        launchIO {
            uiState.postValue(LocalAppState.Loading)
            val list = BoxRepository.copyLocalApps()
            // An empty copy result is posted as Empty rather than a Success with no apps.
            uiState.postValue(
                if (list.isEmpty()) LocalAppState.Empty
                else LocalAppState.Success(list)
            )
        }
        return uiState
    }
}
