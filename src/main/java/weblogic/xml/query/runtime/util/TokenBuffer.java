package weblogic.xml.query.runtime.util;

import java.util.ArrayList;
import java.util.List;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.xdbc.iterators.DefaultTokenIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * A list of tokens that can be read as a stream any number of times. Tokens are kept as given;
 * callers add materialized ones.
 */
public class TokenBuffer
{
    private final List<Token> m_tokens = new ArrayList<Token>();

    /** Opens the iterator, keeps its tokens materialized, and closes it. */
    public static TokenBuffer read(TokenIterator it) throws XQueryException {
        TokenBuffer value = new TokenBuffer();
        it.open();
        for (Token t = it.next(); t != null; t = it.next()) {
            value.add(t.materialize());
        }
        it.close();
        return value;
    }

    public void add(Token token) {
        m_tokens.add(token);
    }

    public Token get(int index) {
        return m_tokens.get(index);
    }

    public int size() {
        return m_tokens.size();
    }

    /** A new iterator over the tokens, from the first, each time it is opened. */
    public TokenIterator iterator() {
        return new DefaultTokenIterator() {
            private int m_index;

            protected void onOpen() {
                m_index = 0;
            }

            protected Token fetchNext() {
                return m_index < m_tokens.size() ? m_tokens.get(m_index++) : null;
            }
        };
    }
}
