package weblogic.xml.query.tokens;

/** An xs:untypedAtomic value, e.g. the value of an attribute that has no type. */
public interface UntypedAtomicToken extends AtomicToken
{
    String getStringValue();
}
