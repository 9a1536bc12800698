/*
 * An INSERT statement; its clauses, given in order, print separated by spaces through
 * SQLStatement.
 */
package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

import java.util.List;

public final class SQLInsertStatement extends SQLStatement {
    public SQLInsertStatement(SQLStatementContext context, List<? extends SQLClause> clauses) {
        super(context, clauses);
    }
}
