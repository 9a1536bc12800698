package weblogic.xml.query.update.xxdm;

import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * An element with its update kind, carried as a full node. The iterators are new on every call
 * and empty for a part the element lacks.
 */
public interface XElementToken extends XToken, FullNodeToken
{
    TokenIterator getAttributes();

    TokenIterator getChildren();

    TokenIterator getTypedValue();

    /** Whether the element is nilled, as an xs:boolean with its own update kind. */
    XAtomicToken getNilled();
}
