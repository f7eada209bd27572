/*
 * Keeps one shared Callbacks.Callback that overrides nothing. That single object can be reached
 * directly as EMPTY_CALLBACK or through Companion.getEmptyCallback().
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NoopCallback implements CallbackProvider {

    public static final class Companion {

        public final Callbacks.Callback getEmptyCallback() {
            // The static field is read on each call, so every caller gets the same instance.
            return NoopCallback.EMPTY_CALLBACK;
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


    public static final NoopCallback.Companion Companion = new NoopCallback.Companion((DefaultConstructorMarker) null);


    public static final Callbacks.Callback EMPTY_CALLBACK = new Callbacks.Callback() {
    };

}
