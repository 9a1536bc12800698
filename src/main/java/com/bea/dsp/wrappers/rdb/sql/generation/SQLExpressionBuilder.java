package com.bea.dsp.wrappers.rdb.sql.generation;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLExpression;

import java.util.List;

/**
 * Builds the SQL expression that translates one XQuery function call, given the SQL
 * translations of its arguments.
 */
public interface SQLExpressionBuilder {
    /**
     * @param sqlContext the statement's context; when null, the context of the first argument
     * @param xqueryNode the XQuery expression translated, or null
     * @param args the translated arguments
     */
    public SQLExpression createSQLExpression(SQLStatementContext sqlContext, Object xqueryNode,
                                             List<SQLExpression> args);
}
