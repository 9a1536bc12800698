/*
 * Wraps a Java string as a token of kind STRING named xs:string. It is never changed after
 * construction, so materialize returns the token itself.
 */
package weblogic.xml.query.tokens.common;

import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.StringToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;

/**
 * An xs:string value. Everything reads the value through {@link #getStringValue()}, so a subclass
 * may take it from elsewhere.
 */
public class BEA_StringToken implements StringToken
{
    private String m_value;

    /**
     * Leaves the value null, for a subclass that overrides getStringValue.
     */
    protected BEA_StringToken() { }

    public BEA_StringToken(String value) {
        m_value = value;
    }

    public short getKind() { return Token.Kind.STRING; }

    public QNameToken getTypeQName() { return XQueryType.STRING.name(); }

    public String getStringValue() { return m_value; }

    public String serialize() { return getStringValue(); }

    public StringToken materialize() { return this; }

    /**
     * Matches any StringToken implementation by its string value alone, so a subclass or another
     * class with the same text is equal. hashCode hashes the same string, so equal tokens hash
     * alike.
     */
    public boolean equals(Object o) {
        return o instanceof StringToken
            && getStringValue().equals(((StringToken) o).getStringValue());
    }

    public int hashCode() { return getStringValue().hashCode(); }

    public String toString() { return serialize(); }
}
