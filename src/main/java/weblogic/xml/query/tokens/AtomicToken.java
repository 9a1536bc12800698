package weblogic.xml.query.tokens;

/**
 * A token holding one atomic value.
 */
public interface AtomicToken extends Token
{
    /** The value in its lexical form. */
    String serialize();
}
