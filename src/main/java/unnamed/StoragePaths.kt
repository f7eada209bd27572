package unnamed

import com.zenvolix.lib.FCore
import java.io.File

/**
 * The engine's storage root and the per-user files under it: baseDir/data/user/<id> holds the
 * users' app data (see PackagePaths), baseDir/users the users' own directories.
 */
object StoragePaths {
    @JvmStatic
    val baseDir: File
        get() = File(FCore.getContext().filesDir, "fv")

    /**
     * Lives inside the users directory, next to the per-user directories.
     */
    fun getUserInfoFile(): File = File(baseDir, "users/users.conf")

    fun getUserDir(userId: Int): File = File(baseDir, "users/$userId")
}
