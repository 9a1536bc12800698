package weblogic.xml.query.tokens;

/**
 * One event of a token stream: a node boundary, a node without children, or an atomic value.
 */
public interface Token
{
    /** The kind code, see {@link Kind}. */
    short getKind();

    /** The name of the token's type: the atomic type of a value, the type annotation of a node. */
    QNameToken getTypeQName();

    /**
     * Returns a token with the same content that no longer depends on the producer's state (a
     * parser reuses its tokens); immutable tokens return themselves.
     */
    Token materialize();

    /**
     * The kind codes. Bit 0x4000 marks a token that begins a pair, 0x2000 one that ends it,
     * 0x1000 other node tokens, 0x0400 simple (atomic) values, 0x0800 typed atomic values; the
     * low bits tell the node kind (1 attribute, 2 document, 3 element) or the atomic type.
     */
    final class Kind
    {
        public static final short BEGIN_ATTRIBUTE = 0x5001;
        public static final short BEGIN_DOCUMENT = 0x5002;
        public static final short BEGIN_ELEMENT = 0x5003;
        public static final short END_ATTRIBUTE = 0x2001;
        public static final short END_DOCUMENT = 0x2002;
        public static final short END_ELEMENT = 0x2003;
        public static final short NAMESPACE = 0x1002;
        public static final short TEXT = 0x1004;
        public static final short FULL_NODE = 0x1005;
        public static final short COMMENT = 0x1006;
        public static final short PI = 0x1007;
        public static final short ARRAY_TUPLE = 0x1008;
        public static final short UNTYPED_ATOMIC = 0x0401;
        public static final short ANYURI = 0x0C02;
        public static final short BOOLEAN = 0x0C04;
        public static final short INTEGER = 0x0C11;
        public static final short QNAME = 0x0C12;
        public static final short STRING = 0x0C13;

        private Kind() { }

        public static boolean isBegin(short kind) { return (kind & 0x4000) != 0; }

        public static boolean isBegin(Token token) { return isBegin(token.getKind()); }

        public static boolean isEnd(short kind) { return (kind & 0x2000) != 0; }

        public static boolean isEnd(Token token) { return isEnd(token.getKind()); }

        public static boolean isSimple(short kind) { return (kind & 0x0400) != 0; }

        public static boolean isSimple(Token token) { return isSimple(token.getKind()); }

        public static boolean isOneOf(Token token, short[] kinds) {
            short kind = token.getKind();
            for (short k : kinds) {
                if (k == kind) return true;
            }
            return false;
        }

        public static String toString(short kind) {
            switch (kind) {
            case BEGIN_ATTRIBUTE: return "begin_attribute";
            case BEGIN_DOCUMENT: return "begin_document";
            case BEGIN_ELEMENT: return "begin_element";
            case END_ATTRIBUTE: return "end_attribute";
            case END_DOCUMENT: return "end_document";
            case END_ELEMENT: return "end_element";
            case NAMESPACE: return "namespace";
            case TEXT: return "text";
            case FULL_NODE: return "full_node";
            case COMMENT: return "comment";
            case PI: return "processing_instruction";
            case ARRAY_TUPLE: return "array_tuple";
            case UNTYPED_ATOMIC: return "untypedAtomic";
            case ANYURI: return "anyURI";
            case 0x0C03: return "base64Binary";
            case BOOLEAN: return "boolean";
            case 0x0C05: return "date";
            case 0x0C06: return "dateTime";
            case 0x0C07: return "decimal";
            case 0x0C08: return "double";
            case 0x0C09: return "duration";
            case 0x0C0A: return "float";
            case 0x0C10: return "hexBinary";
            case INTEGER: return "integer";
            case QNAME: return "QName";
            case STRING: return "string";
            case 0x0C14: return "time";
            default: return "kind_" + Integer.toHexString(kind);
            }
        }
    }
}
