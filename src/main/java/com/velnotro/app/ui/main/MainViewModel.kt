package com.velnotro.app.ui.main

import androidx.lifecycle.LiveData
import com.velnotro.app.base.BaseViewModel
import com.velnotro.data.BoxRepository
import unnamed.StateLiveData
import unnamed.UserInfo

/**
 * Activity-scoped state of the launcher screen: the user space whose apps are shown. Every value
 * set on [currentUser], the same user included, makes the grid reload.
 */
class MainViewModel : BaseViewModel() {
    private val mutableCurrentUser = StateLiveData<UserInfo>()
    val currentUser: LiveData<UserInfo> = mutableCurrentUser

    /** Selects the first user space of the box. */
    fun loadUser() {
        launch {
            // With no user spaces the current user stays null, and the grid gets no user.
            BoxRepository.getUserList().firstOrNull()?.let(mutableCurrentUser::setState)
        }
    }

    /** Sets the current user again, so its app list is read anew. */
    fun reload() {
        // Does nothing before a user is set.
        currentUser.value?.let(mutableCurrentUser::setState)
    }
}
