/*
 * Wraps the text of an xs:untypedAtomic value, as text nodes carry for their content. It is never
 * changed after construction, so materialize returns the token itself.
 */
package weblogic.xml.query.tokens.common;

import weblogic.xml.query.schema.XMLSchemaType;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.UntypedAtomicToken;

/**
 * An xs:untypedAtomic value. Everything reads the value through {@link #getStringValue()}, so a
 * subclass may take it from elsewhere.
 */
public class BEA_UntypedAtomicToken implements UntypedAtomicToken
{
    private String m_value;

    /**
     * Leaves the value null, for a subclass that overrides getStringValue.
     */
    protected BEA_UntypedAtomicToken() { }

    public BEA_UntypedAtomicToken(String value) {
        m_value = value;
    }

    public short getKind() { return Token.Kind.UNTYPED_ATOMIC; }

    /**
     * Taken from XMLSchemaType, the same name BEA_NodeToken gives text and end attribute tokens.
     */
    public QNameToken getTypeQName() { return XMLSchemaType.UNTYPEDATOMIC; }

    public String getStringValue() { return m_value; }

    public String serialize() { return getStringValue(); }

    public Token materialize() { return this; }

    /**
     * Only UntypedAtomicToken implementations can match, compared by text, so an object that is
     * only a StringToken with the same text is not equal.
     */
    public boolean equals(Object o) {
        return o instanceof UntypedAtomicToken
            && getStringValue().equals(((UntypedAtomicToken) o).getStringValue());
    }

    public int hashCode() { return getStringValue().hashCode(); }

    public String toString() { return serialize(); }
}
