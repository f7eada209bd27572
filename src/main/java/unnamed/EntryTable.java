/*
 * Reads a table from a little-endian byte buffer in FlatBuffers style. getRootAsTable sets the
 * byte order and follows the root offset stored at the buffer's position to find the table start.
 * The getters resolve each field through fieldOffset and return 0 or null when the field is
 * absent.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class EntryTable extends FlatTable {
  public static EntryTable getRootAsTable(ByteBuffer _bb) { return getRootAsTable(_bb, new EntryTable()); }
  /**
   * The int at the current position is relative, so adding position gives the absolute table
   * start.
   */
  public static EntryTable getRootAsTable(ByteBuffer _bb, EntryTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public EntryTable init(int _i, ByteBuffer _bb) { initialize(_i, _bb); return this; }
  public void initialize(int _i, ByteBuffer _bb) { reset(_i, _bb); }
  public int getValue() { int o = fieldOffset(4); return o != 0 ? buffer.getInt(o + position) : 0; }
  public int getLength() { int o = fieldOffset(6); return o != 0 ? vectorLength(o) : 0; }
  /**
   * Elements are stored as 4-byte offsets, so element j is read at vectorStart + j * 4 and
   * followed through indirect before obj is reassigned to it.
   */
  public TableEntry vectorElement(TableEntry obj, int j) { int o = fieldOffset(6); return o != 0 ? obj.assign(indirect(vectorStart(o) + j * 4), buffer) : null; }
}
