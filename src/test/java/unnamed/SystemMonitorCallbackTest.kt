package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SystemMonitorCallbackTest {
    @Test
    fun reportCrossesTheBinderInOrder() {
        val got = mutableListOf<String?>()
        val stub = object : ISystemMonitor.ISystemMonitorStub() {
            override fun report(serviceName: String?, description: String?) {
                got += serviceName
                got += description
            }
        }
        // The call travels as a transaction from proxy to stub, so swapped or lost arguments show
        // up as a wrong list.
        ISystemMonitor.ISystemMonitorStub.ISystemMonitorProxy(stub).report("com.demo", "started")
        assertEquals(listOf("com.demo", "started"), got)
    }
}
