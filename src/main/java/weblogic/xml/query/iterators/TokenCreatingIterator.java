package weblogic.xml.query.iterators;

import weblogic.xml.query.tokens.BasicTokenFactory;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.DefaultTokenIterator;

/**
 * An iterator that makes new tokens, with the factory its user sets (the context's by default).
 */
public abstract class TokenCreatingIterator extends DefaultTokenIterator
{
    protected final Context m_context;
    protected TokenFactory m_tokenFactory;

    protected TokenCreatingIterator(Context context) {
        m_context = context;
        m_tokenFactory = context != null ? context.getTokenFactory() : BasicTokenFactory.INSTANCE;
    }

    public void setTokenFactory(TokenFactory tokenFactory) {
        m_tokenFactory = tokenFactory;
    }

    public TokenFactory getTokenFactory() {
        return m_tokenFactory;
    }
}
