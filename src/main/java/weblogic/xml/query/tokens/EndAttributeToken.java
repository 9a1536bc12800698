package weblogic.xml.query.tokens;

/** Ends an attribute. */
public interface EndAttributeToken extends Token
{
}
