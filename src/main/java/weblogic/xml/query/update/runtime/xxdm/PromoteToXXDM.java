package weblogic.xml.query.update.runtime.xxdm;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.BeginAttributeToken;
import weblogic.xml.query.tokens.BeginElementToken;
import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.update.xxdm.XElementToken;
import weblogic.xml.query.update.xxdm.basic.BasicXTokenFactory;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Promotes an element of the plain data model to the updatable one (XXDM): the element, its
 * attributes, child elements and atomic values all carry the given update kind; other content
 * (text, comments) stays as it is.
 */
public final class PromoteToXXDM {
    private static final BasicXTokenFactory F = BasicXTokenFactory.INSTANCE;

    private PromoteToXXDM() {
    }

    /**
     * Reads one element from the open input, begin element to end element; child elements may
     * come as full node tokens.
     */
    public static XElementToken convert(TokenIterator input, int updateKind)
        throws XQueryException {
        return element(input.next(), input, updateKind);
    }

    private static XElementToken element(Token begin, TokenIterator input, int updateKind)
        throws XQueryException {
        TokenBuffer attributes = new TokenBuffer();
        TokenBuffer children = new TokenBuffer();
        for (Token t = input.next(); t != null && t.getKind() != Token.Kind.END_ELEMENT;
             t = input.next()) {
            if (t.getKind() == Token.Kind.BEGIN_ELEMENT) {
                children.add(element(t, input, updateKind));
            } else if (t.getKind() == Token.Kind.BEGIN_ATTRIBUTE) {
                TokenBuffer value = new TokenBuffer();
                for (Token v = input.next(); !Token.Kind.isEnd(v); v = input.next())
                    value.add(promote(v, updateKind));
                attributes.add(F.createXAttribute(((BeginAttributeToken)t).getQName(),
                    t.getTypeQName(), value, updateKind));
            } else if (t.getKind() == Token.Kind.FULL_NODE
                && ((FullNodeToken)t).getBeginKind() == Token.Kind.BEGIN_ELEMENT) {
                TokenIterator source = ((FullNodeToken)t).getSource();
                source.open();
                children.add(convert(source, updateKind));
                source.close();
            } else {
                children.add(promote(t, updateKind));
            }
        }
        return F.createXElement(((BeginElementToken)begin).getQName(), begin.getTypeQName(),
            attributes, children, null, updateKind);
    }

    private static Token promote(Token t, int updateKind) {
        return Token.Kind.isSimple(t) ? F.createXAtomic((AtomicToken)t, updateKind)
            : t.materialize();
    }
}
