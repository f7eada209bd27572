package unnamed;

/**
 * The frame a value is derived from: start and end frame, start and end values, the linear and
 * interpolated progress and the overall progress. set fills it and returns it.
 */
public class ValueFrame<T>
{
    public float startFrame;
    public float endFrame;
    public T startValue;
    public T endValue;
    public float linearKeyframeProgress;
    public float interpolatedKeyframeProgress;
    public float overallProgress;

    /**
     * Overwrites every field and returns this, so one instance can be reused. Anyone holding it
     * sees later set calls.
     */
    public ValueFrame<T> set(float startFrame, float endFrame, T startValue, T endValue,
                             float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress)
    {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        this.linearKeyframeProgress = linearKeyframeProgress;
        this.interpolatedKeyframeProgress = interpolatedKeyframeProgress;
        this.overallProgress = overallProgress;
        return this;
    }
}
