// Stand-in for a play-services-measurement internal class (not served): the event row that
// script callbacks edit; holds the current event, which can be read and replaced.
package com.google.android.gms.internal.measurement;

public class u5d1 {
    private u5d0 current;

    public u5d0 ב() {
        return current;
    }

    public void ו(u5d0 event) {
        current = event;
    }
}
