package unnamed;

public final class NoopCallback implements CallbackProvider {

    public static final class Companion {

        public final Callbacks.Callback getEmptyCallback() {
            return NoopCallback.EMPTY_CALLBACK;
        }

        public Companion() {
        }

        public Companion(d5 $constructor_marker) {
            this();
        }
    }


    public static final NoopCallback.Companion Companion = new NoopCallback.Companion((d5) null);


    /**
     * A single shared callback that overrides nothing.
     */
    public static final Callbacks.Callback EMPTY_CALLBACK = new Callbacks.Callback() {
    };

}
