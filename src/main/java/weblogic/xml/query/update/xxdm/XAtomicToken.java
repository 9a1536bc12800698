package weblogic.xml.query.update.xxdm;

import weblogic.xml.query.tokens.AtomicToken;

/** An atomic value with its update kind; its token kind is the value's. */
public interface XAtomicToken extends XToken, AtomicToken
{
    AtomicToken getValue();
}
