/*
 * Runs component lookups and enable/disable changes on Dispatchers.IO and reports their progress
 * through two StateLiveData holders. Each call first posts Loading and then launches a coroutine
 * that posts the result when the repository call returns. restartSystemProcess posts no state at
 * all.
 */
package com.velnotro.app.ui.info.component

import androidx.lifecycle.LiveData
import com.velnotro.app.base.BaseViewModel
import unnamed.StateLiveData
import com.velnotro.data.BoxRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ComponentViewModel : BaseViewModel() {
    val listState = StateLiveData<ComponentListState>()
    private val controlLiveData = StateLiveData<ControlState>()

    fun controlState() = controlLiveData

    /**
     * 修改组件的禁用启用状态
     * **/
    fun changeComponentStatus(userID: Int, pkg: String, type: Int, name: String, status: Boolean) {
        // Loading is posted before the coroutine starts, so observers see it before any IO begins.
        controlState().post(ControlState.Loading)
        launch {
            withContext(Dispatchers.IO) {
                ComponentRepository.setComponentEnabled(userID, pkg, type, name, status)
            }
            // Done is posted only after setComponentEnabled has returned on the IO dispatcher.
            controlState().post(ControlState.Done())
        }
    }

    /**
     * 获取组件列表
     * @param userID  获取指定用户的App组件列表
     * @param pkg     包名
     * @param type    获取组件类型
     * */
    fun loadComponentList(userID: Int, pkg: String, type: Int) {
        listState.post(ComponentListState.Loading)
        launch {
            val result = withContext(Dispatchers.IO) {
                ComponentRepository.getComponents(userID, pkg, type)
            }
            // The list is posted from the launching coroutine after withContext returns, not from
            // the IO thread.
            listState.post(ComponentListState.Success(result))
        }
    }

    /**
     * 重启系统进程
     * **/
    fun restartSystemProcess() {
        launch {
            BoxRepository.restartCore()
        }
    }
}
