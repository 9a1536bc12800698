package weblogic.xml.query.compiler.tools;

import javax.xml.namespace.QName;

import weblogic.xml.query.types.XQueryType;

/**
 * Takes XQuery types apart for printing: the kind of the item type, its name and the quantifier.
 */
public final class XQueryTypePrimitives {
    private static final String[] QUANTIFIERS = {"empty", "one", "optional", "plus", "star"};

    private XQueryTypePrimitives() {
    }

    /**
     * Returns the parts of <code>type</code>, or null for null.
     */
    public static XQuerySequenceType getXQuerySequenceType(XQueryType type) {
        if (type == null) {
            return null;
        }
        XQueryType prime = type.primeType();
        return new XQuerySequenceType(
            prime.isAtomic() ? "atomic" : prime.name().getName().getStringValue(),
            prime.isAtomic() ? prime.name().asQName() : null,
            QUANTIFIERS[type.quantifier()]);
    }

    /**
     * A sequence type: the kind of its items (atomic, element, item, ...), the atomic type's
     * name (null for other kinds) and the quantifier (empty, one, optional, plus, star).
     */
    public static class XQuerySequenceType {
        private final String m_kind;
        private final QName m_qname;
        private final String m_quantifier;

        XQuerySequenceType(String kind, QName qname, String quantifier) {
            m_kind = kind;
            m_qname = qname;
            m_quantifier = quantifier;
        }

        public String getKind() {
            return m_kind;
        }

        public QName getQName() {
            return m_qname;
        }

        public String getQuantifier() {
            return m_quantifier;
        }
    }
}
