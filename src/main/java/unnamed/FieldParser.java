/*
 * Specializes the member parser for the fields of a class file. The base parser drives parsing and
 * calls createField for each entry. createField wraps the flags, name-and-type and attributes in a
 * StdField owned by the defining class and stores it at its index in the fields list. The other
 * overrides supply field access-flag formatting, the kind code and the kind name.
 */
package unnamed;

import com.android.dx.cf.direct.AttributeFactory;
import com.android.dx.cf.direct.DirectClassFile;
import com.android.dx.cf.iface.AttributeList;
import com.android.dx.cf.iface.Member;
import com.android.dx.cf.iface.StdField;
import com.android.dx.cf.iface.StdFieldList;
import com.android.dx.rop.code.AccessFlags;
import com.android.dx.rop.cst.CstNat;
import com.android.dx.rop.cst.CstType;

public final class FieldParser
        extends MemberParser
{
    /**
     * The list is sized from getCount() while fields are initialized, which happens only after the
     * super constructor has returned.
     */
    public final StdFieldList fields = new StdFieldList(getCount());

    public FieldParser(DirectClassFile directClassFile, CstType cstType, int attributeContext, AttributeFactory attributeFactory)
    {
        super(directClassFile, cstType, attributeContext, attributeFactory);
    }

    @Override
    public Member createField(int offset, int accessFlags, CstNat nameAndType, AttributeList attributeList)
    {
        StdField stdField = new StdField(definingClass, accessFlags, nameAndType, attributeList);
        // The entry replaces whatever is stored at this index, so the list ends up in the order
        // given by offset.
        fields.set(offset, stdField);

        return stdField;
    }

    @Override
    public String accessFlagsString(int accessFlags)
    {
        return AccessFlags.fieldString(accessFlags);
    }

    @Override
    public int getKind()
    {
        // Fixed kind code that marks this parser as handling fields.
        return 1;
    }

    @Override
    public String getKindName()
    {
        return "field";
    }
}
