// Stand-in for play-services-tasks (not served): completes a task once, with a result or an
// exception.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Object lock = new Object();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /**
     * Stores only; real setResult completes its Task.
     */
    public void setResult(TResult result) {
        synchronized (lock) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            this.result = result;
        }
    }

    public void setException(Exception e) {
        synchronized (lock) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            this.exception = e;
        }
    }
}
