package weblogic.xml.query.tokens.common;

import javax.xml.namespace.QName;

import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.StringToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.URIToken;
import weblogic.xml.query.types.XQueryType;

/**
 * An xs:QName value. Everything reads the name through {@link #getName()} and {@link #getURI()},
 * so a subclass may take them from elsewhere.
 */
public class BEA_QNameToken implements QNameToken
{
    private StringToken m_name;
    private URIToken m_uri;

    protected BEA_QNameToken() { }

    /** @param namespaceURI null or "" for no namespace */
    public BEA_QNameToken(String localName, String namespaceURI) {
        m_name = new BEA_StringToken(localName);
        m_uri = namespaceURI == null || namespaceURI.length() == 0 ? null
            : new BEA_URIToken(namespaceURI);
    }

    public short getKind() { return Token.Kind.QNAME; }

    public QNameToken getTypeQName() { return XQueryType.QNAME.name(); }

    public StringToken getName() { return m_name; }

    public URIToken getURI() { return m_uri; }

    public QName asQName() {
        URIToken uri = getURI();
        return new QName(uri == null ? "" : uri.getURIValue(), getName().getStringValue());
    }

    /** The name as {uri}local, or local when it has no namespace. */
    public String serialize() { return asQName().toString(); }

    public QNameToken materialize() { return this; }

    public boolean equals(Object o) {
        return o instanceof QNameToken && asQName().equals(((QNameToken) o).asQName());
    }

    public int hashCode() { return asQName().hashCode(); }

    public String toString() { return serialize(); }
}
