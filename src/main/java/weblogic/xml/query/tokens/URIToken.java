package weblogic.xml.query.tokens;

/** An xs:anyURI value. */
public interface URIToken extends AtomicToken
{
    String getURIValue();
}
