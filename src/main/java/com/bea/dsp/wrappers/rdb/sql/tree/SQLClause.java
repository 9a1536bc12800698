package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

/**
 * One clause of an SQL statement.
 */
public abstract class SQLClause extends SQLElement {
    protected SQLClause(SQLStatementContext context) {
        super(context);
    }
}
