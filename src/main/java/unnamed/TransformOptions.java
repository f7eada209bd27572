package unnamed;

/**
 * Options of a bitmap transform: placeholder resource and the source size.
 */
public class TransformOptions
{
    /**
     * All three are 0 until set.
     */
    public int placeholder;
    public int width;
    public int height;
}
