/*
 * Declares how the updatable tokens are made, each carrying the update kind it is given. It
 * extends ExtendedTokenFactory, so one factory also supplies the plain tokens.
 */
package weblogic.xml.query.update.xxdm;

import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.ExtendedTokenFactory;
import weblogic.xml.query.tokens.QNameToken;

/** Makes the tokens of the updatable data model. */
public interface XTokenFactory extends ExtendedTokenFactory
{
    XAtomicToken createXAtomic(AtomicToken value, int updateKind);

    XAttributeToken createXAttribute(QNameToken name, QNameToken typeName,
                                     TokenBuffer typedValue, int updateKind);

    XElementToken createXElement(QNameToken name, QNameToken typeName, TokenBuffer attributes,
                                 TokenBuffer children, TokenBuffer typedValue, int updateKind);

    /**
     * Same as the form above, plus the nilled flag, which is an atomic token with its own update
     * kind.
     */
    XElementToken createXElement(QNameToken name, QNameToken typeName, TokenBuffer attributes,
                                 TokenBuffer children, TokenBuffer typedValue, int updateKind,
                                 XAtomicToken nilled);
}
