package weblogic.xml.query.types;

import java.util.HashMap;
import java.util.Map;

import weblogic.xml.query.compiler.NameTest;
import weblogic.xml.query.schema.XMLSchemaType;
import weblogic.xml.query.tokens.BasicTokenFactory;
import weblogic.xml.query.tokens.QNameToken;

/**
 * An XQuery sequence type: a prime type with a quantifier. This is a small model, not a full
 * schema type system: the prime types are the atomic types of the xs:anyAtomicType hierarchy
 * named below, element(), namespace(), item(), empty-sequence() and none (the type of an
 * expression that never returns).
 */
public final class XQueryType
{
    /** Quantifiers: empty, exactly one, ?, +, *. */
    public static final int QUANT_EMPTY = 0, QUANT_ONE = 1, QUANT_OPTIONAL = 2, QUANT_PLUS = 3,
        QUANT_STAR = 4;

    private static final int NONE_KIND = 0, EMPTY_KIND = 1, ITEM_KIND = 2, ATOMIC_KIND = 3,
        ELEMENT_KIND = 4, NAMESPACE_KIND = 5;

    private static final Map<QNameToken, XQueryType> ATOMIC_TYPES =
        new HashMap<QNameToken, XQueryType>();

    public static final XQueryType NONE = new XQueryType(NONE_KIND, "none", null, null, 1);
    public static final XQueryType EMPTY_SEQ =
        new XQueryType(EMPTY_KIND, "empty-sequence", null, null, 0);
    public static final XQueryType ITEM_STAR =
        of(new XQueryType(ITEM_KIND, "item", null, null, 1), QUANT_STAR);
    public static final XQueryType ANYELEMENT =
        new XQueryType(ELEMENT_KIND, "element", null, null, 1);
    public static final XQueryType NAMESPACE =
        new XQueryType(NAMESPACE_KIND, "namespace", null, null, 1);

    public static final XQueryType ANYATOMICTYPE = atomic("anyAtomicType", null);
    public static final XQueryType UNTYPEDATOMIC = atomic("untypedAtomic", ANYATOMICTYPE);
    public static final XQueryType STRING = atomic("string", ANYATOMICTYPE);
    public static final XQueryType BOOLEAN = atomic("boolean", ANYATOMICTYPE);
    public static final XQueryType DECIMAL = atomic("decimal", ANYATOMICTYPE);
    public static final XQueryType INTEGER = atomic("integer", DECIMAL);
    public static final XQueryType LONG = atomic("long", INTEGER);
    public static final XQueryType INT = atomic("int", LONG);
    public static final XQueryType SHORT = atomic("short", INT);
    public static final XQueryType BYTE = atomic("byte", SHORT);
    public static final XQueryType FLOAT = atomic("float", ANYATOMICTYPE);
    public static final XQueryType DOUBLE = atomic("double", ANYATOMICTYPE);
    public static final XQueryType DURATION = atomic("duration", ANYATOMICTYPE);
    public static final XQueryType YEARMONTHDURATION = atomic("yearMonthDuration", DURATION);
    public static final XQueryType DAYTIMEDURATION = atomic("dayTimeDuration", DURATION);
    public static final XQueryType DATETIME = atomic("dateTime", ANYATOMICTYPE);
    public static final XQueryType DATE = atomic("date", ANYATOMICTYPE);
    public static final XQueryType TIME = atomic("time", ANYATOMICTYPE);
    public static final XQueryType QNAME = atomic("QName", ANYATOMICTYPE);
    public static final XQueryType ANYURI = atomic("anyURI", ANYATOMICTYPE);
    public static final XQueryType BASE64BINARY = atomic("base64Binary", ANYATOMICTYPE);
    public static final XQueryType HEXBINARY = atomic("hexBinary", ANYATOMICTYPE);

    public static final XQueryType ANYATOMICTYPE_STAR = of(ANYATOMICTYPE, QUANT_STAR);
    public static final XQueryType QNAME_STAR = of(QNAME, QUANT_STAR);

    private final int m_kind;
    private final QNameToken m_name;
    private final XQueryType m_base;
    private final XQueryType m_prime;
    private final int m_quantifier;
    /** The names of a named element type's elements, null for element() and other types. */
    private NameTest m_nameTest;

    private XQueryType(int kind, Object name, XQueryType base, XQueryType prime, int quantifier) {
        m_kind = kind;
        m_name = name instanceof QNameToken ? (QNameToken) name
            : BasicTokenFactory.INSTANCE.createQName((String) name);
        m_base = base;
        m_prime = prime != null ? prime : this;
        m_quantifier = quantifier;
    }

    private static XQueryType atomic(String localName, XQueryType base) {
        XQueryType type = new XQueryType(ATOMIC_KIND, BasicTokenFactory.INSTANCE.createQName(
            localName, XMLSchemaType.XMLSCHEMA_URI), base, null, 1);
        ATOMIC_TYPES.put(type.m_name, type);
        return type;
    }

    /** The atomic type of this name, or null when the model has none. */
    static XQueryType findAtomic(QNameToken name) {
        return ATOMIC_TYPES.get(name);
    }

    /**
     * The prime type of <code>type</code> with the product of its quantifier and
     * <code>quantifier</code>, e.g. of(xs:int, 4) is xs:int* and of(xs:int?, 3) is xs:int*.
     */
    public static XQueryType of(XQueryType type, int quantifier) {
        XQueryType prime = type.m_prime;
        int q = quant(min(type.m_quantifier) * min(quantifier),
                      Math.min(2, max(type.m_quantifier) * max(quantifier)));
        if (q == QUANT_EMPTY || prime.m_kind == EMPTY_KIND) return EMPTY_SEQ;
        return q == prime.m_quantifier ? prime
            : new XQueryType(prime.m_kind, prime.m_name, prime.m_base, prime, q);
    }

    /** The type of the elements with this name, exactly one. */
    public static XQueryType element(QNameToken name) {
        XQueryType type = new XQueryType(ELEMENT_KIND, "element", null, null, 1);
        type.m_nameTest = new NameTest(name);
        return type;
    }

    public XQueryType primeType() { return m_prime; }

    /** The name test of a named element type, null for other types. */
    public NameTest nameTest() { return m_prime.m_nameTest; }

    /** The type with type references resolved; the model has none, so it is this type. */
    public XQueryType effectiveType() { return this; }

    public int quantifier() { return m_quantifier; }

    public boolean isAtomic() { return m_kind == ATOMIC_KIND; }

    /** An atomic type that occurs exactly once (the model has no list or union types). */
    public boolean isAtomicSimple() { return m_kind == ATOMIC_KIND && m_quantifier == QUANT_ONE; }

    public boolean isStar() { return m_quantifier == QUANT_STAR; }

    public boolean isElement() { return m_kind == ELEMENT_KIND; }

    /** The name of the prime type: xs:... for atomic types, else the kind (item, element, ...). */
    public QNameToken name() { return m_name; }

    /** The schema type of the values: the atomic type's name, xs:anyType for elements. */
    public QNameToken schemaName() {
        return m_kind == ELEMENT_KIND ? XMLSchemaType.ANYTYPE : m_name;
    }

    /**
     * Whether every value of this type is one of <code>type</code>: the quantifier must fit and
     * the prime type be the same kind, or, for atomic types, derive from it; none is a subtype
     * of every type and the empty sequence of every type that allows no item.
     */
    public boolean isSubtypeOf(XQueryType type) {
        if (m_kind == NONE_KIND) return true;
        if (max(m_quantifier) == 0) return min(type.m_quantifier) == 0;
        if (min(m_quantifier) < min(type.m_quantifier) || max(m_quantifier) > max(type.m_quantifier))
            return false;
        XQueryType prime = type.m_prime;
        switch (prime.m_kind) {
        case ITEM_KIND:
            return true;
        case ATOMIC_KIND:
            for (XQueryType t = m_prime; t != null; t = t.m_base) {
                if (t == prime) return true;
            }
            return false;
        default:
            return m_kind == prime.m_kind;
        }
    }

    private static int min(int quantifier) {
        return quantifier == QUANT_ONE || quantifier == QUANT_PLUS ? 1 : 0;
    }

    /** 0 none, 1 at most one, 2 many. */
    private static int max(int quantifier) {
        return quantifier == QUANT_EMPTY ? 0 : quantifier <= QUANT_OPTIONAL ? 1 : 2;
    }

    private static int quant(int min, int max) {
        return max == 0 ? QUANT_EMPTY : max == 1 ? (min == 1 ? QUANT_ONE : QUANT_OPTIONAL)
            : (min == 1 ? QUANT_PLUS : QUANT_STAR);
    }

    public boolean equals(Object o) {
        if (!(o instanceof XQueryType)) return false;
        XQueryType t = (XQueryType) o;
        return m_kind == t.m_kind && m_name.equals(t.m_name) && m_quantifier == t.m_quantifier;
    }

    public int hashCode() {
        return m_name.hashCode() * 5 + m_quantifier;
    }

    public String toString() {
        String local = m_name.getName().getStringValue();
        String prime = m_kind == ATOMIC_KIND ? "xs:" + local
            : m_kind == NONE_KIND ? local : local + "()";
        return prime + new String[] {"", "", "?", "+", "*"}[m_quantifier];
    }
}
