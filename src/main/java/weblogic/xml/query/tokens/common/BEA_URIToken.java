/*
 * Wraps a Java string as a token of kind ANYURI named xs:anyURI. It is never changed after
 * construction, so materialize returns the token itself.
 */
package weblogic.xml.query.tokens.common;

import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.URIToken;
import weblogic.xml.query.types.XQueryType;

/**
 * An xs:anyURI value. Everything reads the value through {@link #getURIValue()}, so a subclass may
 * take it from elsewhere.
 */
public class BEA_URIToken implements URIToken
{
    private String m_value;

    /**
     * Leaves the value null, for a subclass that overrides getURIValue.
     */
    protected BEA_URIToken() { }

    public BEA_URIToken(String value) {
        m_value = value;
    }

    public short getKind() { return Token.Kind.ANYURI; }

    public QNameToken getTypeQName() { return XQueryType.ANYURI.name(); }

    public String getURIValue() { return m_value; }

    public String serialize() { return getURIValue(); }

    public URIToken materialize() { return this; }

    /**
     * Any URIToken with the same URI text is equal, whatever its class. hashCode hashes that same
     * text.
     */
    public boolean equals(Object o) {
        return o instanceof URIToken && getURIValue().equals(((URIToken) o).getURIValue());
    }

    public int hashCode() { return getURIValue().hashCode(); }

    public String toString() { return serialize(); }
}
