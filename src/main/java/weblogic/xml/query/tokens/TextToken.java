package weblogic.xml.query.tokens;

/** A text node. */
public interface TextToken extends Token
{
    UntypedAtomicToken getContent();
}
