/*
 * Holds a value of type T. buildValue loads the interpolation inputs into one shared ValueFrame
 * and passes it to getValue, which here ignores the frame and returns the stored value.
 */
package unnamed;

public class ValueHolder<T> {

    public final ValueFrame<T> builder = new ValueFrame<>();

    public T getValue(ValueFrame<T> builder) {
        return this.value;
    }

    public T value = null;

    public final void attach(ValueAnimation<?, ?> source) {
    }

    public final T buildValue(float id, float timeStamp, T originPath, T path, float originS, float pathS,
                              float progress) {
        return this.getValue(this.builder.set(id, timeStamp, originPath, path, originS, pathS, progress));
    }

    public ValueHolder() {
    }

    public ValueHolder(T value) {
        this.value = value;
    }
}
