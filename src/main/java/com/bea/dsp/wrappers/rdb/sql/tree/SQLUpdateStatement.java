/*
 * An UPDATE statement; its clauses, such as SQLUpdateClause and SQLWhereClause, print in order,
 * separated by spaces.
 */
package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

import java.util.List;

public final class SQLUpdateStatement extends SQLStatement {
    public SQLUpdateStatement(SQLStatementContext context, List<? extends SQLClause> clauses) {
        super(context, clauses);
    }
}
