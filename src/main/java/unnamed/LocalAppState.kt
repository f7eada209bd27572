package unnamed

/** State of the device-app list on the add-apps screen. */
sealed class LocalAppState {
    /**
     * Sealed, so a when over the three states needs no else.
     */
    object Loading : LocalAppState()
    object Empty : LocalAppState()
    class Success(val apps: List<AppInfo>) : LocalAppState()
}
