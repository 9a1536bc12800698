package weblogic.xml.query.update.runtime.xxdm;

import java.util.ArrayDeque;
import java.util.Deque;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.iterators.TokenCreatingIterator;
import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.update.xxdm.XAtomicToken;
import weblogic.xml.query.update.xxdm.XToken;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Reads one version of updatable (XXDM) tokens as plain tokens: the parts whose update kind is
 * the filter kind are left out (3 leaves out old values and gives the current version, 1 leaves
 * out new values and gives the old one); elements and attributes are expanded into their token
 * streams and atomic values unwrapped.
 */
public class CurrentOrOldValue extends TokenCreatingIterator {
    private final TokenIterator m_input;
    private final int m_filterKind;
    private final Deque<TokenIterator> m_open = new ArrayDeque<TokenIterator>();

    public CurrentOrOldValue(Context context, TokenIterator[] subIters, int filterKind) {
        super(context);
        m_input = subIters[0];
        m_filterKind = filterKind;
    }

    protected void onOpen() throws XQueryException {
        m_input.open();
        m_open.clear();
        m_open.push(m_input);
    }

    protected void onClose() throws XQueryException {
        while (!m_open.isEmpty())
            m_open.pop().close();
    }

    protected Token fetchNext() throws XQueryException {
        while (!m_open.isEmpty()) {
            TokenIterator it = m_open.peek();
            Token t = it.next();
            if (t == null) {
                if (it != m_input)
                    m_open.pop().close();
                else
                    return null;
                continue;
            }
            if (!(t instanceof XToken))
                return t;
            XToken x = (XToken)t;
            if (x.getUpdateKind() == m_filterKind)
                continue;
            if (x.getXKind() == XToken.XKind.ATOMIC)
                return ((XAtomicToken)x).getValue();
            TokenIterator source = ((FullNodeToken)x).getSource();
            source.open();
            m_open.push(source);
        }
        return null;
    }
}
