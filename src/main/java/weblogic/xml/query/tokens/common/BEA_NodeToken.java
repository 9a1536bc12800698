package weblogic.xml.query.tokens.common;

import java.util.Arrays;

import weblogic.xml.query.schema.XMLSchemaType;
import weblogic.xml.query.tokens.BeginAttributeToken;
import weblogic.xml.query.tokens.BeginElementToken;
import weblogic.xml.query.tokens.EndAttributeToken;
import weblogic.xml.query.tokens.NamespaceToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.TextToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.UntypedAtomicToken;
import weblogic.xml.query.types.XQueryType;

/**
 * The structural tokens, told apart by kind; the parts depend on it: begin element and begin
 * attribute (name, type name), namespace (name), text (untypedAtomic content), comment (string),
 * processing instruction (target, data), begin document (base URI, document URI, encoding), end
 * tokens (none). Only the accessors that fit the kind may be called.
 */
public class BEA_NodeToken
    implements BeginElementToken, BeginAttributeToken, EndAttributeToken,
               NamespaceToken, TextToken
{
    private final short m_kind;
    private final Token[] m_parts;

    public BEA_NodeToken(short kind, Token... parts) {
        m_kind = kind;
        m_parts = parts;
    }

    public short getKind() { return m_kind; }

    public Token getPart(int index) { return m_parts[index]; }

    public QNameToken getQName() { return (QNameToken) m_parts[0]; }

    /**
     * The type part of begin element and begin attribute; for the other kinds the type their
     * content has: untyped for end element and begin document, untypedAtomic for text and end
     * attribute, string for comment and processing instruction.
     */
    public QNameToken getTypeQName() {
        switch (m_kind) {
        case Kind.BEGIN_ELEMENT:
        case Kind.BEGIN_ATTRIBUTE:
            return (QNameToken) m_parts[1];
        case Kind.END_ELEMENT:
        case Kind.BEGIN_DOCUMENT:
            return XMLSchemaType.UNTYPEDANY;
        case Kind.TEXT:
        case Kind.END_ATTRIBUTE:
            return XMLSchemaType.UNTYPEDATOMIC;
        case Kind.NAMESPACE:
            return XQueryType.NAMESPACE.name();
        case Kind.COMMENT:
        case Kind.PI:
            return XQueryType.STRING.name();
        default:
            return XQueryType.ITEM_STAR.name();
        }
    }

    public UntypedAtomicToken getContent() { return (UntypedAtomicToken) m_parts[0]; }

    public Token materialize() { return this; }

    public boolean equals(Object o) {
        return o instanceof BEA_NodeToken && ((BEA_NodeToken) o).m_kind == m_kind
            && Arrays.equals(((BEA_NodeToken) o).m_parts, m_parts);
    }

    public int hashCode() { return m_kind + 31 * Arrays.hashCode(m_parts); }

    public String toString() {
        StringBuilder buf = new StringBuilder("[");
        buf.append(Kind.toString(m_kind).toUpperCase());
        for (Token part : m_parts) buf.append(' ').append(part);
        return buf.append(']').toString();
    }
}
