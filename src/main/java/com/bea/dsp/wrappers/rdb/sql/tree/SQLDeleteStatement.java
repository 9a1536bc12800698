/*
 * A DELETE statement; the base statement class keeps the given clauses.
 */
package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

import java.util.List;

public final class SQLDeleteStatement extends SQLStatement {
    public SQLDeleteStatement(SQLStatementContext context, List<? extends SQLClause> clauses) {
        super(context, clauses);
    }
}
