/*
 * Groups a token stream into whole nodes. fetchNext reads one token; when it begins a node, it
 * keeps reading and materializing tokens until the begin/end depth falls back to zero, then wraps
 * the buffer in a Node. Opening and closing pass straight to the single input. Node answers kind,
 * name and type questions from its first buffered token and replays the buffer as its source.
 */
package weblogic.xml.query.runtime.node;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.iterators.TokenCreatingIterator;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.BeginAttributeToken;
import weblogic.xml.query.tokens.BeginElementToken;
import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Turns each node of its input stream, from its begin token to the matching end token, into one
 * full node token; other tokens (atomic values, full nodes) pass as they are.
 */
public class Inflate extends TokenCreatingIterator {
    private final TokenIterator m_input;

    public Inflate(Context context, TokenIterator[] subIters) {
        super(context);
        m_input = subIters[0];
    }

    protected void onOpen() throws XQueryException {
        m_input.open();
    }

    protected void onClose() throws XQueryException {
        m_input.close();
    }

    protected Token fetchNext() throws XQueryException {
        Token t = m_input.next();
        if (t == null || !Token.Kind.isBegin(t))
            return t;
        TokenBuffer buffer = new TokenBuffer();
        int depth = 0;
        do {
            buffer.add(t.materialize());
            // Depth counts open begins: for <a><b/></a>, begin a gives 1, begin b 2, end b 1, end
            // a 0, so the loop stops right after the matching end is buffered.
            depth += Token.Kind.isBegin(t) ? 1 : Token.Kind.isEnd(t) ? -1 : 0;
        } while (depth > 0 && (t = m_input.next()) != null);
        return new Node(buffer);
    }

    /** A node held as its buffered tokens. */
    static final class Node implements FullNodeToken {
        private final TokenBuffer m_tokens;

        Node(TokenBuffer tokens) {
            m_tokens = tokens;
        }

        public short getKind() {
            return Token.Kind.FULL_NODE;
        }

        public short getBeginKind() {
            return m_tokens.get(0).getKind();
        }

        public QNameToken getQName() {
            Token begin = m_tokens.get(0);
            // Only element and attribute begins carry a name; any other node kind gives null.
            return begin instanceof BeginElementToken ? ((BeginElementToken)begin).getQName()
                : begin instanceof BeginAttributeToken ? ((BeginAttributeToken)begin).getQName() : null;
        }

        public QNameToken getTypeQName() {
            return m_tokens.get(0).getTypeQName();
        }

        public TokenIterator getSource() {
            return m_tokens.iterator();
        }

        public Token materialize() {
            return this;
        }
    }
}
