package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLType;

/**
 * A value passed to the statement as a JDBC parameter; its XQuery node computes the value.
 */
public final class SQLParameter extends SQLExpression {
    private final SQLType m_type;

    public SQLParameter(SQLStatementContext context, SQLType type) {
        super(context);
        m_type = type;
    }

    public SQLType getType() {
        return m_type;
    }

    /**
     * The marshaller of the parameter's type writes its placeholder, normally "?".
     */
    public void print(SQLPrinter p) {
        m_context.getSQLProvider().getSQLTypeMarshaller(m_type).writeMarshallingSQL(p, m_context);
    }
}
