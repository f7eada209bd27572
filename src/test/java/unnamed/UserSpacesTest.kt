package unnamed

import com.velnotro.data.BoxRepository
import android.os.Parcel
import com.zenvolix.lib.common.user.FUserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserSpacesTest {

    @Before
    fun boot() {
        // As FSystemProvider.onCreate does in the server process: waits for (or runs) the boot the
        // App started in the background.
        SystemBootstrap.instance.start()
    }

    private fun ids() = BoxRepository.getUserList().map { it.id }

    @Test
    fun userSpacesAreCreatedAfterTheLastAndDeletedWithTheirDirs() {
        // A fresh run has only user 0; each new user takes the next id after the highest.
        assertEquals(listOf(0), ids())
        BoxRepository.createUser()
        BoxRepository.createUser()
        assertEquals(listOf(0, 1, 2), ids())

        val userDir = StoragePaths.getUserDir(2)
        assertTrue(userDir.isDirectory)
        // Removed through the service itself, which also deletes the user's directory.
        UserManagerService.holder.getService().deleteUser(2)
        assertEquals(listOf(0, 1), ids())
        assertFalse(userDir.exists())
    }

    @Test
    fun usersAreReadBackAfterServicesRestart() {
        BoxRepository.createUser()
        val restarted = UserManagerService()
        restarted.systemReady()
        // A new service reads the users from storage in systemReady, so the ids match in value and
        // order.
        assertEquals(ids(), restarted.getUsers().map { (it as FUserInfo).id })
    }

    @Test
    fun aUsersStatusComesBackFromAParcel() {
        val info = FUserInfo().apply { id = 3; name = "Work"; createTime = 42; status = UserStatus.ENABLE }
        val parcel = Parcel.obtain()
        info.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = FUserInfo.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        // createTime is a Long, so the expected value is 42L; a plain 42 would be an Int and never
        // equal.
        assertEquals(listOf(3, "Work", 42L, UserStatus.ENABLE), listOf(back.id, back.name, back.createTime, back.status))
    }
}
