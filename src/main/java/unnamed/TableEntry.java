package unnamed;

import java.nio.ByteBuffer;

/**
 * A table element of a vector in a flat buffer.
 */
public class TableEntry extends FlatTable
{
    /**
     * Repositions this object at i in bb and returns it, so one instance can be reused.
     */
    public TableEntry assign(int i, ByteBuffer bb)
    {
        reset(i, bb);
        return this;
    }
}
