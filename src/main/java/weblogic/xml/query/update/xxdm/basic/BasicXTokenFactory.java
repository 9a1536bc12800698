/*
 * Creates the update-model tokens for atomic values, attributes and elements, each carrying an int
 * update kind, by constructing the Basic* implementations from the given arguments. It extends a
 * base token factory, whose createBoolean supplies the default nilled flag, and exposes one shared
 * INSTANCE. The element method without a nilled argument fills one in and calls the full element
 * method, so both element paths end in the same constructor.
 */
package weblogic.xml.query.update.xxdm.basic;

import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.BasicExtendedTokenFactory;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.update.xxdm.XAtomicToken;
import weblogic.xml.query.update.xxdm.XAttributeToken;
import weblogic.xml.query.update.xxdm.XElementToken;
import weblogic.xml.query.update.xxdm.XTokenFactory;

public class BasicXTokenFactory extends BasicExtendedTokenFactory
    implements XTokenFactory
{
    /**
     * Shared instance; the class declares no fields, so one instance can serve every caller.
     */
    public static final BasicXTokenFactory INSTANCE =
            new BasicXTokenFactory();

    public XAtomicToken createXAtomic(AtomicToken value, int updateKind)
    {
        return new BasicXAtomicToken(value, updateKind);
    }

    public XAttributeToken createXAttribute(QNameToken name,
                                            QNameToken typeName,
                                            TokenBuffer typedValue,
                                            int updateKind)
    {
        return new BasicXAttributeToken(name, typeName, typedValue, updateKind);
    }

    public XElementToken createXElement(QNameToken name,
                                        QNameToken typeName,
                                        TokenBuffer attributes,
                                        TokenBuffer children,
                                        TokenBuffer typedValue,
                                        int updateKind)
    {
        // The default nilled flag is an atomic false with update kind 0, whatever updateKind the
        // element itself gets.
        XAtomicToken nilled = createXAtomic(createBoolean(false), 0);
        return createXElement(name, typeName, attributes, children, typedValue,
                              updateKind, nilled);
    }

    public XElementToken createXElement(QNameToken name,
                                        QNameToken typeName,
                                        TokenBuffer attributes,
                                        TokenBuffer children,
                                        TokenBuffer typedValue,
                                        int updateKind,
                                        XAtomicToken nilled)
    {
        // Checked only when assertions are enabled; otherwise a null flag is passed on to the
        // element constructor.
        assert nilled != null;
        return new BasicXElementToken(name, typeName, attributes,
                              children, typedValue,
                              updateKind, nilled);
    }

}
