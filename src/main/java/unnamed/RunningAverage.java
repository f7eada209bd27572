/*
 * Accumulates a float total and a count of added values. When count reaches Integer.MAX_VALUE both
 * are halved, which keeps their ratio and leaves room for the next increment.
 */
package unnamed;

public class RunningAverage {
    public int count;
    public float total;

    public RunningAverage() {
        this.total = 0.0f;
        this.count = 0;
    }

    public void add(final float value) {
        this.total += value;
        final int count = this.count + 1;
        this.count = count;
        if (count == Integer.MAX_VALUE) {
            this.total /= 2.0f;
            this.count /= 2;
        }
    }
}
