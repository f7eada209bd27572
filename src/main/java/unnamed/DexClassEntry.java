/*
 * Pairs a class definition with the dex file and index map it came from. The comparator orders
 * these entries by a priority that callers can change.
 */
package unnamed;

import com.android.dex.ClassDef;
import com.android.dex.Dex;
import com.android.dx.merge.IndexMap;

import java.util.Comparator;

/**
 * A tuple of the class definition and the dex file that contains it.
 */
public final class DexClassEntry {
    public static final Comparator<DexClassEntry> COMPARATOR = new Comparator() {
        public int compare(Object a, Object b) {
            DexClassEntry aEntry = (DexClassEntry)a;
            DexClassEntry bEntry = (DexClassEntry)b;

            if (aEntry == bEntry)
                return 0;
            if (bEntry == null)
                return -1;
            if (aEntry == null)
                return 1;

            // Nulls sort after non-null entries. Lower priority comes first; for example,
            // priorities 0 and 2 compare as -2. Equal priorities fall back to the class's type
            // index within its dex.
            if (aEntry.priority != bEntry.priority)
                return aEntry.priority - bEntry.priority;

            int aIdx = aEntry.classDef.getTypeIndex();
            int bIdx = bEntry.classDef.getTypeIndex();

            return aIdx - bIdx;
        }
    };

    public DexClassEntry(
            final Dex dex,
            final IndexMap indexMap,
            final ClassDef classDef
    )  {
        this.dex = dex;
        this.indexMap = indexMap;
        this.classDef = classDef;
    }

    public final Dex dex;
    public final IndexMap indexMap;
    public final ClassDef classDef;
    /**
     * Stays at -1 until a caller assigns a priority.
     */
    public int priority = -1;
}
