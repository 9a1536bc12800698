package weblogic.xml.query.runtime.node;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySystemException;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Inflates a node recursively: the full node token of a node whose child elements are full node
 * tokens in turn; attributes and other content stay tokens.
 */
public final class InflateRec {
    private InflateRec() {
    }

    /**
     * Reads the next node of the open input, from its begin token to its end token.
     */
    public static FullNodeToken inflate(TokenIterator input, TokenFactory tf)
        throws XQueryException {
        return inflate(input.next(), input);
    }

    private static FullNodeToken inflate(Token begin, TokenIterator input)
        throws XQueryException {
        if (begin == null || !Token.Kind.isBegin(begin))
            throw XQuerySystemException.UNEXPECTED.create("no node to inflate: " + begin);
        TokenBuffer buffer = new TokenBuffer();
        buffer.add(begin.materialize());
        int depth = 1;
        while (depth > 0) {
            Token t = input.next();
            if (t == null)
                throw XQuerySystemException.UNEXPECTED.create("unterminated node");
            if (depth == 1 && t.getKind() == Token.Kind.BEGIN_ELEMENT) {
                buffer.add(inflate(t, input));
                continue;
            }
            depth += Token.Kind.isBegin(t) ? 1 : Token.Kind.isEnd(t) ? -1 : 0;
            buffer.add(t.materialize());
        }
        return new Inflate.Node(buffer);
    }
}
