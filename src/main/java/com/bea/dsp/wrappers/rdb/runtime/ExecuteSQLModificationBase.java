package com.bea.dsp.wrappers.rdb.runtime;

import com.bea.dsp.wrappers.rdb.sql.lang.ColumnDescription;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Base of the internal functions that modify rows of a table. Their columns argument gives, for
 * each SQL parameter, the position in the table of the column it is bound to (-1 for none); a
 * bound parameter is passed as its column's SQL type.
 */
public abstract class ExecuteSQLModificationBase extends ExecuteSQLInternal {
    protected ExecuteSQLModificationBase(final Context inContext, final TokenIterator[] inSubIters) {
        super(inContext, inSubIters);
    }

    /**
     * Reads the arguments only: subclasses call prepareParameters() once they are ready for it.
     */
    protected void fetchQueryAndParameters() throws XQueryException {
        readArguments();
    }

    protected void prepareParameter(final int parameterIndex) throws XQueryException {
        final int position = integer(m_columns.get(parameterIndex));
        if (position < 0) {
            super.prepareParameter(parameterIndex);
        } else {
            prepareColumnBoundParameter(parameterIndex,
                    m_dataservice.getColumnsMetadata().getColumnByPosition(position));
        }
    }

    protected void prepareColumnBoundParameter(final int parameterIndex,
                                               final ColumnDescription columnDescription) {
        m_sqlParameterTypes.set(parameterIndex, columnDescription.getSQLType());
    }

    protected abstract void executeSQL() throws XQueryException;

    protected abstract StreamBuilder createStreamBuilder();
}
