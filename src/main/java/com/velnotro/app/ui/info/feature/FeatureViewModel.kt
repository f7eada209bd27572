/*
 * Runs feature config reads and writes on the IO dispatcher and reports outcomes through
 * featureState: Loading then Success with the list for a read, and Changed after each write.
 */
package com.velnotro.app.ui.info.feature

import androidx.lifecycle.LiveData
import com.velnotro.app.base.BaseViewModel
import com.velnotro.data.BoxRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.FeatureConfigManager
import unnamed.StateLiveData
import unnamed.ViewState

class FeatureViewModel : BaseViewModel() {

    private val _state = StateLiveData<ViewState>()
    val featureState: LiveData<ViewState> = _state

    fun changeConfig(userId: Int, pkg: String, type: Int, state: Boolean) {
        launch {
            withContext(Dispatchers.IO) {
                FeatureConfigManager.setConfig(userId, pkg, type, state)
                // Posted only after setConfig returns, so an exception there skips the Changed
                // state.
                _state.post(ViewState.Changed)
            }
        }
    }

    fun loadConfig(userId: Int, pkg: String) {
        // Loading is posted before the read starts so the screen can ignore updates until Success
        // arrives.
        _state.post(ViewState.Loading)
        launch {
            val features = withContext(Dispatchers.IO) {
                FeatureConfigManager.getConfig(userId, pkg)
            }
            _state.post(ViewState.Success(features))
        }
    }

    /**
     * Posts no state; callers get no signal when the restart finishes.
     */
    fun restartSystemProcess() {
        launch {
            BoxRepository.restartCore()
        }
    }
}
