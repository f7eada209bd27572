package unnamed;

/**
 * A source of bytes; subclasses may compute them instead of holding them.
 */
public abstract class ByteSource
{
    /**
     * Kept as given, with no copy made, so changes to the array show through getBytes.
     */
    public final byte[] bytes;

    public ByteSource(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public byte[] getBytes()
    {
        return bytes;
    }
}
