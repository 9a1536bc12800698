package weblogic.xml.query.tokens;

/** A namespace node: the name's local part is the prefix, its URI the namespace. */
public interface NamespaceToken extends Token
{
    QNameToken getQName();
}
