/*
 * Holds an attribute's name, type and typed value with an update kind, and presents them as a full
 * node whose begin kind is BEGIN_ATTRIBUTE. Each call to getSource or getTypedValue builds a new
 * iterator from the buffer. The package helpers iterator and source are shared with
 * BasicXElementToken.
 */
package weblogic.xml.query.update.xxdm.basic;

import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.BasicTokenFactory;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.update.xxdm.XAttributeToken;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/** An attribute with its typed value and update kind. */
public class BasicXAttributeToken implements XAttributeToken
{
    private final QNameToken m_name;
    private final QNameToken m_typeName;
    /**
     * May be null; then getTypedValue is empty and getSource yields only the begin and end tokens.
     */
    private final TokenBuffer m_typedValue;
    private final int m_updateKind;

    public BasicXAttributeToken(QNameToken name, QNameToken typeName, TokenBuffer typedValue,
                                int updateKind) {
        m_name = name;
        m_typeName = typeName;
        m_typedValue = typedValue;
        m_updateKind = updateKind;
    }

    public short getKind() { return Token.Kind.FULL_NODE; }

    public short getBeginKind() { return Token.Kind.BEGIN_ATTRIBUTE; }

    public int getXKind() { return XKind.ATTRIBUTE; }

    public int getUpdateKind() { return m_updateKind; }

    public QNameToken getQName() { return m_name; }

    public QNameToken getTypeQName() { return m_typeName; }

    public TokenIterator getTypedValue() { return iterator(m_typedValue); }

    /** Begin attribute, the typed value, end attribute. */
    public TokenIterator getSource() {
        return source(BasicTokenFactory.INSTANCE.createBeginAttribute(m_name, m_typeName),
                      BasicTokenFactory.INSTANCE.createEndAttribute(), m_typedValue);
    }

    public XAttributeToken materialize() { return this; }

    /**
     * Substitutes a new empty buffer for null, so callers always get an iterator and never null.
     */
    static TokenIterator iterator(TokenBuffer buffer) {
        return (buffer != null ? buffer : new TokenBuffer()).iterator();
    }

    /** The stream of begin, the tokens of the non-null parts in order, and end. */
    static TokenIterator source(Token begin, Token end, TokenBuffer... parts) {
        // Copies the tokens into a new buffer, so each call gets its own stream. For example, a
        // begin token, a part holding a and b, a null part and an end token give four tokens:
        // begin, a, b, end.
        TokenBuffer all = new TokenBuffer();
        all.add(begin);
        for (TokenBuffer part : parts) {
            // The null check sits in the loop condition, so a null part contributes nothing.
            for (int i = 0; part != null && i < part.size(); i++) all.add(part.get(i));
        }
        all.add(end);
        return all.iterator();
    }
}
