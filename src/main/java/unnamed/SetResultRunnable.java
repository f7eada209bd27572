/*
 * Runnable that holds the monitor of the object ג returns for the source. While holding it, it
 * passes the given Task's result to onSuccess on the object א returns, if that object is not null.
 */
package unnamed;

public final class SetResultRunnable implements Runnable {
    public final com.google.android.gms.tasks.u5d6 source;
    public final com.google.android.gms.tasks.Task resultHolder;

    public SetResultRunnable(com.google.android.gms.tasks.u5d6 task, com.google.android.gms.tasks.Task result) {
        source = task;
        resultHolder = result;
    }

    @Override
    public final void run() {
        synchronized (com.google.android.gms.tasks.u5d6.ג(source)) {
            // When א returns null, getResult() is not called at all.
            if ((com.google.android.gms.tasks.u5d6.א(source)) != null) {
                com.google.android.gms.tasks.u5d6.א(source).onSuccess(resultHolder.getResult());
            }
        }
    }
}
