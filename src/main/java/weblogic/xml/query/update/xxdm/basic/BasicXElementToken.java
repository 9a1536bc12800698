/*
 * Holds an element's name, type, attribute tokens, children, typed value, nilled flag and update
 * kind, and presents them as a full node that begins with BEGIN_ELEMENT. The iterator accessors go
 * through BasicXAttributeToken.iterator, so they are new on every call and empty when a buffer is
 * null. getSource flattens the element through BasicXAttributeToken.source.
 */
package weblogic.xml.query.update.xxdm.basic;

import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.BasicTokenFactory;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.update.xxdm.XAtomicToken;
import weblogic.xml.query.update.xxdm.XElementToken;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/** An element with its attributes, children, typed value, nilled flag and update kind. */
public class BasicXElementToken implements XElementToken
{
    private final QNameToken m_name;
    private final QNameToken m_typeName;
    private final TokenBuffer m_attributes;
    private final TokenBuffer m_children;
    /**
     * Enters getSource only when children is null; PromoteToXXDM passes null for this buffer.
     */
    private final TokenBuffer m_typedValue;
    private final int m_updateKind;
    /**
     * Returned by getNilled as it was given, including null.
     */
    private final XAtomicToken m_nilled;

    public BasicXElementToken(QNameToken name, QNameToken typeName, TokenBuffer attributes,
                              TokenBuffer children, TokenBuffer typedValue, int updateKind,
                              XAtomicToken nilled) {
        m_name = name;
        m_typeName = typeName;
        m_attributes = attributes;
        m_children = children;
        m_typedValue = typedValue;
        m_updateKind = updateKind;
        m_nilled = nilled;
    }

    public short getKind() { return Token.Kind.FULL_NODE; }

    public short getBeginKind() { return Token.Kind.BEGIN_ELEMENT; }

    public int getXKind() { return XKind.ELEMENT; }

    public int getUpdateKind() { return m_updateKind; }

    public QNameToken getQName() { return m_name; }

    public QNameToken getTypeQName() { return m_typeName; }

    public TokenIterator getAttributes() { return BasicXAttributeToken.iterator(m_attributes); }

    public TokenIterator getChildren() { return BasicXAttributeToken.iterator(m_children); }

    public TokenIterator getTypedValue() { return BasicXAttributeToken.iterator(m_typedValue); }

    public XAtomicToken getNilled() { return m_nilled; }

    /**
     * Begin element, the attributes, the children (the typed value when there are no children),
     * end element.
     */
    public TokenIterator getSource() {
        // An empty but non-null children buffer still wins over the typed value, giving begin,
        // attributes, end. With attributes holding one attribute, null children and a typed value
        // of 5, the stream is begin, attribute, 5, end. Attributes built by PromoteToXXDM are full
        // node tokens, so they appear here unexpanded.
        return BasicXAttributeToken.source(
            BasicTokenFactory.INSTANCE.createBeginElement(m_name, m_typeName),
            BasicTokenFactory.INSTANCE.createEndElement(),
            m_attributes, m_children != null ? m_children : m_typedValue);
    }

    public XElementToken materialize() { return this; }
}
