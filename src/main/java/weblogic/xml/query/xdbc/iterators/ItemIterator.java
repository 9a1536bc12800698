package weblogic.xml.query.xdbc.iterators;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.tokens.Token;

/**
 * Reads one item of a bound stream: a single token, or a begin token through its matching end
 * token. It neither opens nor closes the bound stream; closing it skips what is left of the item,
 * so the stream stands at the next item.
 */
public class ItemIterator extends DefaultTokenIterator
{
    private TokenIterator m_input;
    private int m_depth;
    private boolean m_started;

    public ItemIterator() { }

    public ItemIterator(TokenIterator input) {
        m_input = input;
    }

    public void bind(TokenIterator input) {
        m_input = input;
    }

    protected void onOpen() {
        m_depth = 0;
        m_started = false;
    }

    protected Token fetchNext() throws XQueryException {
        if (m_started && m_depth <= 0) return null;
        Token token = m_input.next();
        if (token != null) {
            m_started = true;
            if (Token.Kind.isBegin(token)) m_depth++;
            else if (Token.Kind.isEnd(token)) m_depth--;
        }
        return token;
    }

    protected void onClose() throws XQueryException {
        while (m_started && m_depth > 0 && fetchNext() != null) { }
    }
}
