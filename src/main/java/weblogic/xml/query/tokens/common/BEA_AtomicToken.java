/*
 * Holds an atomic value of any kind as a Java object, next to its kind code and type name.
 * Equality, hashing and the lexical form all come from that object, and the token is immutable, so
 * materialize returns itself.
 */
package weblogic.xml.query.tokens.common;

import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.QNameToken;

/**
 * An atomic value of the given kind and type held as a Java value (e.g. a Long for xs:integer).
 */
public class BEA_AtomicToken implements AtomicToken
{
    private final short m_kind;
    private final QNameToken m_typeName;
    private final Object m_value;

    public BEA_AtomicToken(short kind, QNameToken typeName, Object value) {
        m_kind = kind;
        m_typeName = typeName;
        m_value = value;
    }

    public short getKind() { return m_kind; }

    public QNameToken getTypeQName() { return m_typeName; }

    public Object getValue() { return m_value; }

    /**
     * String.valueOf turns a null value into the text "null" instead of throwing; toString uses
     * this.
     */
    public String serialize() { return String.valueOf(getValue()); }

    public AtomicToken materialize() { return this; }

    /**
     * Kind and value must match, but the type name is not compared, e.g. two INTEGER tokens each
     * holding Long 5 are equal whatever type names they carry.
     */
    public boolean equals(Object o) {
        return o instanceof BEA_AtomicToken && ((BEA_AtomicToken) o).getKind() == getKind()
            && getValue().equals(((BEA_AtomicToken) o).getValue());
    }

    public int hashCode() { return getValue().hashCode(); }

    public String toString() { return serialize(); }
}
