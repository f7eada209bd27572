package unnamed;

/**
 * A pair of scale factors, 1 by default (no scaling).
 */
public class DefaultHelper
{
    public float scaleX;
    public float scaleY;

    public DefaultHelper()
    {
        this(1f, 1f);
    }

    public DefaultHelper(float scaleX, float scaleY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
