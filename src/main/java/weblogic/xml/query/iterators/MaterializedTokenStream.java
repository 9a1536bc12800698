package weblogic.xml.query.iterators;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.xdbc.iterators.DefaultTokenIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * A token stream kept so that any number of iterators can replay it, each from the start. Taken
 * from an iterator, it reads (and materializes) the tokens as the iterators first ask for them,
 * so that source must be open by then.
 */
public class MaterializedTokenStream
{
    private TokenBuffer m_buffer = new TokenBuffer();
    private TokenIterator m_source;

    public static MaterializedTokenStream create() {
        return new MaterializedTokenStream();
    }

    public MaterializedTokenStream init(TokenBuffer buffer) {
        m_buffer = buffer;
        m_source = null;
        return this;
    }

    public MaterializedTokenStream init(TokenIterator source) {
        m_buffer = new TokenBuffer();
        m_source = source;
        return this;
    }

    public TokenIterator createIterator() {
        return new DefaultTokenIterator() {
            private int m_index;

            protected void onOpen() {
                m_index = 0;
            }

            protected Token fetchNext() throws XQueryException {
                return tokenAt(m_index++);
            }
        };
    }

    private synchronized Token tokenAt(int index) throws XQueryException {
        while (index >= m_buffer.size() && m_source != null) {
            Token token = m_source.next();
            if (token == null) m_source = null;
            else m_buffer.add(token.materialize());
        }
        return index < m_buffer.size() ? m_buffer.get(index) : null;
    }
}
