package weblogic.xml.query.tokens;

/** Begins an element; its attributes, namespaces and children follow, then the end element. */
public interface BeginElementToken extends Token
{
    QNameToken getQName();
}
