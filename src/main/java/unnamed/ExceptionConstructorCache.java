/*
 * Caches, for each Throwable subclass, the function that ExceptionConstructors.createConstructor
 * builds, behind a read-write lock. A lookup first tries under the read lock. On a miss, the
 * thread drops its read holds, takes the write lock, checks again and builds the entry. The
 * WeakHashMap holds its class keys weakly.
 */
package unnamed;

import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.internal.CtorCache;

public final class ExceptionConstructorCache extends CtorCache {

    public static final ExceptionConstructorCache instance = new ExceptionConstructorCache();

    public static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public static final WeakHashMap<Class<? extends Throwable>, Function1<Throwable, Throwable>> cache = new WeakHashMap<>();

    @Override
    public Function1<Throwable, Throwable> get(Class<? extends Throwable> klass) {
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();

        readLock.lock();

        try {
            Function1<Throwable, Throwable> provider = cache.get(klass);

            if (provider != null) return provider;
        } finally {
            readLock.unlock();
        }

        // A ReentrantReadWriteLock cannot upgrade a read hold to a write hold, so the read holds
        // this thread got from its callers are counted and released. A thread that already holds
        // the write lock can re-enter it and releases nothing. With 2 read holds and no write
        // hold, readRecursion is 2.
        readLock = lock.readLock();

        int readRecursion = 0;

        if (lock.getWriteHoldCount() == 0) {
            readRecursion = lock.getReadHoldCount();
        }

        // Release all read-locks
        for (int i = 0; i < readRecursion; i++) {
            readLock.unlock();
        }

        lock.writeLock().lock();

        try {
            // Checked again because another thread may fill the entry between the read unlock and
            // the write lock.
            Function1<Throwable, Throwable> provider = cache.get(klass);

            if (provider != null) return provider;

            provider = ExceptionConstructors.createConstructor(klass);

            cache.put(klass, provider);

            return provider;
        } finally {
            // restore read-locks
            for (int i = 0; i < readRecursion; i++) {
                readLock.lock();
            }

            lock.writeLock().unlock();
        }
    }

}
