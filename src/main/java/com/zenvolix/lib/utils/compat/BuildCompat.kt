package com.zenvolix.lib.utils.compat

import android.os.Build

/**
 * Android release checks. Java calls them as statics (`BuildCompat.isS()`); Kotlin uses either
 * `isS()` or `isS`.
 */
object BuildCompat {
    /**
     * Each check is true from that release onward, not only on it.
     */
    @JvmStatic fun isN(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    @JvmStatic fun isOreo(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    @JvmStatic fun isQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    @JvmStatic fun isR(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    @JvmStatic fun isS(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    @JvmStatic fun isT(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /**
     * The JvmName suffix is needed because the default getter name would clash with the same-named
     * function in bytecode.
     */
    @get:JvmName("isOreoProp") val isOreo: Boolean get() = isOreo()
    @get:JvmName("isQProp") val isQ: Boolean get() = isQ()
    @get:JvmName("isRProp") val isR: Boolean get() = isR()
    @get:JvmName("isSProp") val isS: Boolean get() = isS()
}
