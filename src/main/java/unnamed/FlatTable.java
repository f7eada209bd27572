package unnamed;

import java.nio.ByteBuffer;

/**
 * Base of a table read in place from a flat buffer: the table starts at position, and a vtable
 * (found at position minus the int stored there) gives each field's offset, 0 for an absent field.
 */
public class FlatTable
{
    public int position;
    public ByteBuffer buffer;
    public int vtableStart;
    public int vtableSize;

    public void reset(int i, ByteBuffer bb)
    {
        buffer = bb;
        if (bb != null)
        {
            position = i;
            // The table's first int is the signed distance back to its vtable. Example: position
            // 100 holding 12 gives vtableStart 88.
            vtableStart = position - bb.getInt(position);
            vtableSize = bb.getShort(vtableStart);
        }
        else
        {
            position = 0;
            vtableStart = 0;
            vtableSize = 0;
        }
    }

    public int fieldOffset(int vtableOffset)
    {
        // Slots at or past vtableSize read as 0, the same as an absent field.
        return vtableOffset < vtableSize ? buffer.getShort(vtableStart + vtableOffset) : 0;
    }

    public int indirect(int offset)
    {
        return offset + buffer.getInt(offset);
    }

    public int vectorLength(int offset)
    {
        // The offset is relative to the table. The int stored there points on to the vector's
        // length word.
        offset += position;
        offset += buffer.getInt(offset);
        return buffer.getInt(offset);
    }

    public int vectorStart(int offset)
    {
        offset += position;
        // Adds 4 to skip the length int that comes before the elements.
        return offset + buffer.getInt(offset) + 4;
    }
}
