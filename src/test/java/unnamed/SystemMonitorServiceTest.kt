package unnamed

import com.zenvolix.lib.FCore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SystemMonitorServiceTest {
    @Test
    fun registeredCallbackReceivesTheNotification() {
        FCore.get().init(RuntimeEnvironment.getApplication())
        SystemBootstrap.instance.start()
        val got = mutableListOf<String?>()
        val callback = object : ISystemMonitor.ISystemMonitorStub() {
            override fun report(serviceName: String?, description: String?) {
                got += listOf(serviceName, description)
            }
        }
        // As a client does: the binder registered under the name, through the interface's proxy.
        val monitor = SystemMonitorInterface.Stub.Proxy(FCore.get().getService("system_monitor_manager")!!)
        monitor.registerCallback(callback)
        monitor.notifyService("com.example.clone", null)
        // The null description reaches the callback as an empty string.
        assertEquals(listOf("com.example.clone", ""), got)
    }
}
