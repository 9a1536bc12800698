package weblogic.xml.query.tokens;

import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * A whole node carried as one token (kind {@link Token.Kind#FULL_NODE}); its source gives the
 * node as a token stream, from its begin token to its end token.
 */
public interface FullNodeToken extends Token
{
    /** The kind of the node's begin token, e.g. begin element. */
    short getBeginKind();

    QNameToken getQName();

    /** A new, unopened iterator over the node's tokens. */
    TokenIterator getSource();
}
