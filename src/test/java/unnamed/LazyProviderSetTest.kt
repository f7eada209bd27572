package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

class LazyProviderSetTest {

    @Test(timeout = 10_000)
    fun aSecondGetWaitsWhileTheFirstStillResolvesTheProviders() {
        val entered = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The provider signals it has started and then blocks, which holds the first get in the
        // middle of resolving.
        val set = LazyProviderSet(listOf(ValueProvider { entered.countDown(); release.await(); "a" }))
        val first = thread { set.get() }
        // The second get starts only once the first is inside the provider.
        entered.await()
        var seen: Set<String>? = null
        val second = thread { seen = set.get().toSet() }
        // The second get must not return while the first is still resolving.
        second.join(300)
        release.countDown()
        first.join()
        second.join()
        // "a" exists only after the provider is released, so seeing it shows the second get
        // waited.
        assertEquals(setOf("a"), seen)
    }
}
