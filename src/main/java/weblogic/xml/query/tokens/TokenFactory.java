package weblogic.xml.query.tokens;

import javax.xml.namespace.QName;

/**
 * Creates the tokens of the data model; producers such as parsers take one so that their users
 * choose the token implementation.
 */
public interface TokenFactory
{
    Token createBeginDocument(URIToken baseURI, URIToken documentURI, StringToken encoding);

    Token createEndDocument();

    Token createBeginElement(QNameToken name, QNameToken typeName);

    Token createEndElement();

    Token createBeginAttribute(QNameToken name, QNameToken typeName);

    Token createEndAttribute();

    /** @param name prefix as local part, namespace as URI */
    Token createNamespace(QNameToken name);

    Token createText(String content);

    Token createComment(StringToken content);

    Token createPI(QNameToken target, StringToken data);

    UntypedAtomicToken createUntypedAtomic(String value);

    StringToken createString(String value);

    URIToken createURI(String value);

    QNameToken createQName(String localName);

    /** @param namespaceURI null or "" for no namespace */
    QNameToken createQName(String localName, String namespaceURI);

    QNameToken createQName(QName name);

    BooleanToken createBoolean(boolean value);

    AtomicToken createInteger(long value);

    /**
     * An atomic value of another kind (see Token.Kind, e.g. date 0x0C05), held as a Java value
     * whose toString is its lexical form (e.g. a BigDecimal, an XMLGregorianCalendar).
     */
    AtomicToken createAtomic(short kind, Object value);
}
