// Stand-in for a play-services-tasks internal class (not served): holds a task's success
// listener and the lock it is called under. Only what unnamed.SetResultRunnable calls.
package com.google.android.gms.tasks;

public class u5d6<TResult> {
    private final Object lock = new Object();
    private OnSuccessListener<? super TResult> listener;

    public u5d6(OnSuccessListener<? super TResult> listener) {
        this.listener = listener;
    }

    public static Object ג(u5d6<?> source) {
        return source.lock;
    }

    public static OnSuccessListener א(u5d6<?> source) {
        return source.listener;
    }
}
