package com.bea.dsp.wrappers.rdb.runtime;

import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperException;
import com.bea.dsp.wrappers.rdb.sql.execution.SQLRuntimeContext;

import java.sql.ResultSet;
import java.util.List;

import weblogic.xml.query.tokens.ExtendedTokenFactory;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;

/**
 * Makes each row an element named by the row element name that holds one element per column,
 * in column order; a column that is SQL null has no element.
 */
abstract class ElementTokenBuilderBase extends TokenBuilderBase {
    protected final QNameToken m_rowElemName;

    protected ElementTokenBuilderBase(final ResultSet rs, final SQLRuntimeContext sqlContext,
                                      final ExtendedTokenFactory tf, final QNameToken rowElemName)
            throws RDBWrapperException {
        super(rs, sqlContext, tf);
        m_rowElemName = rowElemName;
    }

    /**
     * The type of the row element, whose schema name annotates it.
     */
    protected abstract XQueryType getXQueryRowType();

    /**
     * The begin element token of a column's element.
     */
    public abstract Token beginColumn(int columnIndex);

    public void addRow(final List<Token> out) throws RDBWrapperException {
        out.add(m_tokenFactory.createBeginElement(m_rowElemName, getXQueryRowType().schemaName()));
        for (int i = 0; i < m_columnCount; i++) {
            final Token value = columnTypedValue(i);
            if (value != null) {
                out.add(beginColumn(i));
                out.add(value);
                out.add(m_tokenFactory.createEndElement());
            }
        }
        out.add(m_tokenFactory.createEndElement());
    }
}
