package com.bea.dsp.wrappers.rdb.runtime;

import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperException;
import com.bea.dsp.wrappers.rdb.sql.execution.SQLRuntimeContext;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLType;

import java.sql.ResultSet;
import java.util.List;

import weblogic.xml.query.tokens.ExtendedTokenFactory;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;

/**
 * Makes each row one tuple of its column values, each read as the column's SQL type and cast to
 * the XQuery type asked for it; SQL null is a null field.
 */
final class TupleTokenBuilder extends TokenBuilderBase {
    private final XQueryType[] m_xqueryTypes;
    private final SQLType[] m_sqlTypes;

    TupleTokenBuilder(final ResultSet rs, final SQLRuntimeContext sqlContext, final ExtendedTokenFactory tf,
                      final XQueryType[] xqueryTypes) throws RDBWrapperException {
        super(rs, sqlContext, tf);
        m_xqueryTypes = xqueryTypes;
        m_sqlTypes = new SQLType[m_columnCount];
        for (int i = 0; i < m_columnCount; i++) {
            m_sqlTypes[i] = columnTypeSQL(i, true);
        }
    }

    public Token columnTypedValue(final int columnIndex) throws RDBWrapperException {
        return unmarshall(m_sqlTypes[columnIndex], jdbcIndex(columnIndex), m_xqueryTypes[columnIndex]);
    }

    public void addRow(final List<Token> out) throws RDBWrapperException {
        final Token[] values = new Token[m_columnCount];
        for (int i = 0; i < m_columnCount; i++) {
            values[i] = columnTypedValue(i);
        }
        out.add(m_tokenFactory.createArrayTuple(values));
    }
}
