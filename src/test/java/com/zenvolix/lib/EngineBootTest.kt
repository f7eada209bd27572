package com.zenvolix.lib

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.HookGuard
import unnamed.IUserManager
import unnamed.UserManagerService

@RunWith(RobolectricTestRunner::class)
class EngineBootTest {

    @Test
    fun applicationBootsEngineAndServicesAreLookedUpByName() {
        val app = RuntimeEnvironment.getApplication()
        // This test never calls start(). The binder exists because the application boots the
        // engine.
        val binder = FCore.get().getService("user_manager")
        assertNotNull(binder)
        // The registered binder is the user service the holder hands out in the server.
        assertSame(UserManagerService.holder.getService(), IUserManager.Stub.asInterface(binder))

        val screenOff = Intent(Intent.ACTION_SCREEN_OFF)
        // The screen-off receiver must be registered on the application.
        assertTrue(shadowOf(app).getReceiversForIntent(screenOff).any { it is ScreenOffReceiver })
        app.sendBroadcast(screenOff)
        shadowOf(Looper.getMainLooper()).idle()
        // The server's branch ran: it logs, then reruns the package manager's systemReady with the
        // hooks bypassed and restores the flag.
        assertTrue(ShadowLog.getLogsForTag("FCore").any { it.msg == "ACTION_SCREEN_OFF by server." })
        // The bypass flag must be false again after the broadcast.
        assertFalse(HookGuard.bypass)
    }
}
