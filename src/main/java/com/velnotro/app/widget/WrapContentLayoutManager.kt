package com.velnotro.app.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical [LinearLayoutManager] for lists whose items are replaced while a layout pass runs: a pass that meets
 * a stale position is dropped instead of crashing, and the next pass lays the new items out.
 */
class WrapContentLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // The exception is only logged. This pass leaves the children as they were until the
            // next layout.
            e.printStackTrace()
        }
    }
}
