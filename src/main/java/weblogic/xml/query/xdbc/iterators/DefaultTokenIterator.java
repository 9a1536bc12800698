package weblogic.xml.query.xdbc.iterators;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.tokens.Token;

/**
 * A token iterator whose subclass only fetches the next token; look-ahead for peekNext and
 * hasNext is kept here. Once fetchNext returns null, later calls return null without fetching,
 * until the iterator is opened again.
 */
public abstract class DefaultTokenIterator implements TokenIterator
{
    private boolean m_open;
    private boolean m_done;
    private boolean m_peeked;
    private Token m_next;

    /** Called by open, before any fetch. */
    protected void onOpen() throws XQueryException { }

    /** Called by close. */
    protected void onClose() throws XQueryException { }

    /** Returns the next token, or null at the end. */
    protected abstract Token fetchNext() throws XQueryException;

    /** Makes the token being fetched now the last one. */
    protected final void markDone() {
        m_done = true;
    }

    public void open() throws XQueryException {
        m_done = false;
        m_peeked = false;
        m_next = null;
        onOpen();
        m_open = true;
    }

    public Token next() throws XQueryException {
        Token token = peekNext();
        m_peeked = false;
        m_next = null;
        return token;
    }

    public Token peekNext() throws XQueryException {
        if (!m_peeked) {
            m_next = m_done ? null : fetchNext();
            if (m_next == null) m_done = true;
            m_peeked = true;
        }
        return m_next;
    }

    public boolean hasNext() throws XQueryException {
        return peekNext() != null;
    }

    public void close() throws XQueryException {
        m_open = false;
        m_peeked = false;
        m_next = null;
        onClose();
    }

    public boolean isOpen() {
        return m_open;
    }
}
