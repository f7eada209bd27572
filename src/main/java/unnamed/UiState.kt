package unnamed

/** State of the install screen: the apps to install and the users offered for them. */
sealed class UiState {
    /**
     * Loading and Empty are single objects; check them with is.
     */
    object Loading : UiState()
    object Empty : UiState()
    class Ready(val apps: List<AppInfo>, val users: List<UserInfo>) : UiState()
}
