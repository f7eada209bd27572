/*
 * Byte source whose bytes are computed on demand and held only weakly, so they are computed again
 * after the garbage collector clears them.
 */
package unnamed;

import java.lang.ref.WeakReference;

public abstract class LazyByteArray extends ByteSource {
    public static final WeakReference EMPTY_REF = new WeakReference<>(null);
    public WeakReference cachedBytes = EMPTY_REF;

    public LazyByteArray(byte[] bytes) {
        super(bytes);
    }

    public abstract byte[] computeBytes();

    @Override
    public final byte[] getBytes() {
        // Locking on this makes concurrent callers share one computation. A null from computeBytes
        // is held as an empty reference and computed again on the next call.
        synchronized (this) {
            byte[] bytes = (byte[]) cachedBytes.get();
            if (bytes == null) {
                bytes = computeBytes();
                cachedBytes = new WeakReference(bytes);
            }
            return bytes;
        }
    }
}
