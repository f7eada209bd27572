package unnamed

/** While [bypass] is set, the engine's hooks let calls through to the real system. */
object HookGuard {
    /**
     * Volatile, so a change made on one thread is seen by hooks running on others.
     */
    @JvmStatic
    @Volatile
    var bypass: Boolean = false
}
