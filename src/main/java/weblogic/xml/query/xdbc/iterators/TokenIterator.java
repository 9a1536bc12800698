package weblogic.xml.query.xdbc.iterators;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.tokens.Token;

/**
 * A stream of tokens, read between open and close; next returns null at the end.
 */
public interface TokenIterator
{
    void open() throws XQueryException;

    Token next() throws XQueryException;

    boolean hasNext() throws XQueryException;

    /** The token the next call to next returns, without consuming it. */
    Token peekNext() throws XQueryException;

    void close() throws XQueryException;

    boolean isOpen();
}
