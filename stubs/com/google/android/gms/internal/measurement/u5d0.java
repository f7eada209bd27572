// Stand-in for a play-services-measurement internal class (not served): an event that can be
// copied. Only what unnamed.CallbackRegistry calls.
package com.google.android.gms.internal.measurement;

public class u5d0 implements Cloneable {
    @Override
    public u5d0 clone() {
        try {
            return (u5d0) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
