package weblogic.xml.query.tokens;

import weblogic.xml.query.types.XQueryType;

/**
 * A tuple of values carried as one token; a null field is an empty value.
 */
public class ArrayTupleToken implements Token
{
    private final Token[] m_values;

    public ArrayTupleToken(Token[] values) {
        m_values = values;
    }

    public short getKind() {
        return Kind.ARRAY_TUPLE;
    }

    public QNameToken getTypeQName() {
        return XQueryType.ITEM_STAR.name();
    }

    public Token[] getValues() {
        return m_values;
    }

    public Token materialize() {
        return this;
    }
}
