package weblogic.xml.query.tokens;

import javax.xml.namespace.QName;

/**
 * An xs:QName value; also the name of nodes and types.
 */
public interface QNameToken extends AtomicToken
{
    StringToken getName();

    /** The namespace URI, or null when the name has none. */
    URIToken getURI();

    QName asQName();
}
