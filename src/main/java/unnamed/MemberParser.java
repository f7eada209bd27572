package unnamed;

import com.android.dx.cf.direct.AttributeFactory;
import com.android.dx.cf.direct.DirectClassFile;
import com.android.dx.cf.iface.AttributeList;
import com.android.dx.cf.iface.Member;
import com.android.dx.rop.cst.CstNat;
import com.android.dx.rop.cst.CstType;

/**
 * Base of a parser of one member list (fields or methods) of a class file: the list starts at
 * offset with its count as an unsigned short.
 */
public abstract class MemberParser
{
    public final DirectClassFile classFile;
    public final CstType definingClass;
    public final int offset;
    public final AttributeFactory attributeFactory;

    public MemberParser(DirectClassFile classFile, CstType definingClass, int offset, AttributeFactory attributeFactory)
    {
        this.classFile = classFile;
        this.definingClass = definingClass;
        this.offset = offset;
        this.attributeFactory = attributeFactory;
    }

    public int getCount()
    {
        // The count is the two bytes at offset, read unsigned, so it ranges from 0 to 65535 and is
        // never negative.
        return classFile.getBytes().getUnsignedShort(offset);
    }

    /**
     * The offset parameter shadows the list's offset field. It is the value the caller passes for
     * this one member.
     */
    public abstract Member createField(int offset, int accessFlags, CstNat nameAndType, AttributeList attributeList);

    public abstract String accessFlagsString(int accessFlags);

    public abstract int getKind();

    public abstract String getKindName();
}
