package weblogic.xml.query.tokens;

/** An xs:string value. */
public interface StringToken extends AtomicToken
{
    String getStringValue();
}
