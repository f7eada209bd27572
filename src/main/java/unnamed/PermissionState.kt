package unnamed

/**
 * The runtime-permission check before a clone is launched: [Launch] when the host holds every
 * permission the clone asks for, else [RequestPermission] with the ones to request.
 */
sealed class PermissionState {
    /**
     * Shown while the check runs; it carries no app yet.
     */
    object Loading : PermissionState()
    data class Launch(val appBean: BoxAppBean) : PermissionState()
    data class RequestPermission(val appBean: BoxAppBean, val permissions: List<String>) : PermissionState()
}
