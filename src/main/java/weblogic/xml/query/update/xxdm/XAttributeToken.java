package weblogic.xml.query.update.xxdm;

import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/** An attribute with its update kind, carried as a full node. */
public interface XAttributeToken extends XToken, FullNodeToken
{
    /** A new iterator over the typed value. */
    TokenIterator getTypedValue();
}
