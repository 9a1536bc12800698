package com.bea.dsp.wrappers.rdb.runtime;

import com.bea.dsp.wrappers.rdb.adapter.RelationalDataService;
import com.bea.dsp.wrappers.rdb.annotations.SQLAnnotation;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.OperatorAnnotation;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * A call of a function whose pragma gives an SQL query: runs the query on the data source of the
 * function's relational data service, with the call's arguments as its parameters, and returns
 * each row as the function's row element, the element its declared return type names, shaped by
 * that element's schema.
 */
public class ExecuteSQLFunction extends ExecuteSQLInternal {
    private final Operator m_function;

    public ExecuteSQLFunction(final Context inContext, final Operator function, final TokenIterator[] inSubIters) {
        super(inContext, inSubIters);
        m_function = function;
    }

    /**
     * Whether the operator is a function whose pragma gives an SQL query.
     */
    public static boolean isSQLQueryFunction(final Operator op) {
        return op != null && op.getAnnotation() != null
                && op.getAnnotation().getDataSourceKind() == OperatorAnnotation.DataSourceKind.SQL_QUERY;
    }

    protected void fetchQueryAndParameters() throws XQueryException {
        m_dataservice = RelationalDataService.lookup(m_function, m_context);
        m_sqlQuery = ((SQLAnnotation) m_function.getAnnotation()).getSQL();
        readParameters(0, m_subIters.length);
        prepareParameters();
    }

    protected StreamBuilder createStreamBuilder() throws XQueryException {
        final QNameToken rowElemName = m_function.getReturnType().primeType().nameTest().asQName();
        return new RowStreamBuilder(m_resultSet,
                new SchemabasedTokenBuilder2(m_resultSet, this, m_extendedTokenFactory, rowElemName));
    }
}
