package weblogic.xml.query.tokens;

/** An xs:boolean value. */
public interface BooleanToken extends AtomicToken
{
    boolean getBooleanValue();
}
