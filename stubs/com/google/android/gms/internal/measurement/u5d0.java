// Stand-in for a play-services-measurement internal class (not served): an event (name,
// timestamp, parameters) that can be copied. Only what unnamed.CallbackRegistry calls.
package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.Map;

public class u5d0 implements Cloneable {
    public String name;
    public long timestamp;
    public Map<String, Object> params = new HashMap<>();

    @Override
    public u5d0 clone() {
        try {
            u5d0 copy = (u5d0) super.clone();
            copy.params = new HashMap<>(params);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
