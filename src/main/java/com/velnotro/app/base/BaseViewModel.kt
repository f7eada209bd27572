/*
 * Holds an ActionResult stream that is exposed read-only as state, and runs coroutines in
 * viewModelScope, which cancels them when the ViewModel is cleared.
 */
package com.velnotro.app.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ActionResult
import unnamed.StateLiveData

/**
 * 提供基本功能：协程作用域/StateLiveData
 */
open class BaseViewModel : ViewModel() {
    val mutableState = StateLiveData<ActionResult>()
    val state: LiveData<ActionResult> = mutableState

    fun launch(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }

    fun launchIO(block: suspend () -> Unit) {
        // Same as launch, but runs block on Dispatchers.IO.
        viewModelScope.launch(Dispatchers.IO) { block() }
    }
}
