package com.velnotro.app.ui.info.component

import unnamed.BoxComponentBean

/** One component of a clone (or one of its processes) and whether it may run. */
typealias ComponentBean = BoxComponentBean

/** The component list of one type. */
sealed class ComponentListState {
    /**
     * Shown until the list of this type is read. Success may carry an empty list.
     */
    object Loading : ComponentListState()
    class Success(val items: List<ComponentBean>) : ComponentListState()
}

/** A change of a component's state: under way, or done. */
sealed class ControlState {
    object Loading : ControlState()
    object Idle : ControlState()
    class Done : ControlState()
}
