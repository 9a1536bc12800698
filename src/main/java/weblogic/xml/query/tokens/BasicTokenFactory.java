/*
 * Builds the engine's token objects: node tokens are BEA_NodeToken instances that hold their kind
 * and parts in a fixed order, and atomic values use the matching BEA_* classes. End tokens and the
 * two booleans are shared constants, so those calls return the same instance each time, while the
 * other methods return new tokens. The factory holds no state of its own, which lets static
 * initialisers such as XMLSchemaType's use INSTANCE.
 */
package weblogic.xml.query.tokens;

import javax.xml.namespace.QName;

import weblogic.xml.query.schema.XMLSchemaType;
import weblogic.xml.query.tokens.common.BEA_AtomicToken;
import weblogic.xml.query.tokens.common.BEA_BooleanToken;
import weblogic.xml.query.tokens.common.BEA_NodeToken;
import weblogic.xml.query.tokens.common.BEA_QNameToken;
import weblogic.xml.query.tokens.common.BEA_StringToken;
import weblogic.xml.query.tokens.common.BEA_URIToken;
import weblogic.xml.query.tokens.common.BEA_UntypedAtomicToken;
import weblogic.xml.query.types.XQueryType;

/**
 * Makes immutable tokens. It needs no Context, so {@link #INSTANCE} serves static initialisers.
 */
public class BasicTokenFactory implements TokenFactory
{
    /**
     * Static fields are set in declaration order, so INSTANCE exists before the constants below;
     * the constructor uses none of them.
     */
    public static final BasicTokenFactory INSTANCE = new BasicTokenFactory();

    /**
     * End tokens carry no parts, so one shared instance per kind serves every call.
     */
    private static final Token END_DOCUMENT = new BEA_NodeToken(Token.Kind.END_DOCUMENT);
    private static final Token END_ELEMENT = new BEA_NodeToken(Token.Kind.END_ELEMENT);
    private static final Token END_ATTRIBUTE = new BEA_NodeToken(Token.Kind.END_ATTRIBUTE);
    private static final BooleanToken TRUE = new BEA_BooleanToken(true);
    private static final BooleanToken FALSE = new BEA_BooleanToken(false);

    /**
     * Protected so that subclasses such as BasicExtendedTokenFactory can extend it; other code
     * uses INSTANCE.
     */
    protected BasicTokenFactory() { }

    public Token createBeginDocument(URIToken baseURI, URIToken documentURI, StringToken encoding) {
        // Part order matters: Serializer writes parts 0 to 2 of a begin-document token as base
        // URI, document URI, encoding, and Materializer passes them back in that order.
        return new BEA_NodeToken(Token.Kind.BEGIN_DOCUMENT, baseURI, documentURI, encoding);
    }

    public Token createEndDocument() { return END_DOCUMENT; }

    public Token createBeginElement(QNameToken name, QNameToken typeName) {
        return new BEA_NodeToken(Token.Kind.BEGIN_ELEMENT, name, typeName);
    }

    public Token createEndElement() { return END_ELEMENT; }

    public Token createBeginAttribute(QNameToken name, QNameToken typeName) {
        return new BEA_NodeToken(Token.Kind.BEGIN_ATTRIBUTE, name, typeName);
    }

    public Token createEndAttribute() { return END_ATTRIBUTE; }

    public Token createNamespace(QNameToken name) {
        return new BEA_NodeToken(Token.Kind.NAMESPACE, name);
    }

    public Token createText(String content) {
        // The content is wrapped as an untyped atomic token, the text node's only part.
        return new BEA_NodeToken(Token.Kind.TEXT, createUntypedAtomic(content));
    }

    public Token createComment(StringToken content) {
        return new BEA_NodeToken(Token.Kind.COMMENT, content);
    }

    public Token createPI(QNameToken target, StringToken data) {
        // Target and data become parts 0 and 1, the two parts Serializer writes for a processing
        // instruction.
        return new BEA_NodeToken(Token.Kind.PI, target, data);
    }

    public UntypedAtomicToken createUntypedAtomic(String value) {
        return new BEA_UntypedAtomicToken(value);
    }

    public StringToken createString(String value) {
        return new BEA_StringToken(value);
    }

    public URIToken createURI(String value) {
        return new BEA_URIToken(value);
    }

    public QNameToken createQName(String localName) {
        // A null namespace stands for a name in no namespace.
        return new BEA_QNameToken(localName, null);
    }

    public QNameToken createQName(String localName, String namespaceURI) {
        return new BEA_QNameToken(localName, namespaceURI);
    }

    public QNameToken createQName(QName name) {
        // QName reports no namespace as an empty string, which is passed on as is rather than
        // turned into null.
        return new BEA_QNameToken(name.getLocalPart(), name.getNamespaceURI());
    }

    public BooleanToken createBoolean(boolean value) {
        // Returns one of the two cached instances, so no boolean token is ever allocated here.
        return value ? TRUE : FALSE;
    }

    public AtomicToken createInteger(long value) {
        // The long is boxed as a Long, the value type that Serializer writes under its long tag.
        return new BEA_AtomicToken(Token.Kind.INTEGER, XQueryType.INTEGER.name(),
                                   Long.valueOf(value));
    }

    public AtomicToken createAtomic(short kind, Object value) {
        // The type name is the kind's name as Token.Kind.toString gives it, placed in the XML
        // Schema namespace.
        return new BEA_AtomicToken(kind, createQName(Token.Kind.toString(kind),
                                   XMLSchemaType.XMLSCHEMA_URI), value);
    }
}
