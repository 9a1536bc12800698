package weblogic.xml.query.tokens;

/** Begins an attribute; its value follows, then the end attribute. */
public interface BeginAttributeToken extends Token
{
    QNameToken getQName();
}
