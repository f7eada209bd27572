package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData under the names the view models use: [setState] sets the value on the main
 * thread, [post] posts it from any thread.
 */
class StateLiveData<T> : MutableLiveData<T>() {
    fun setState(state: T) {
        // LiveData's setValue must run on the main thread and throws elsewhere.
        value = state
    }

    fun post(state: T) {
        // If several values are posted before the main thread runs, only the last one is
        // delivered.
        postValue(state)
    }
}
