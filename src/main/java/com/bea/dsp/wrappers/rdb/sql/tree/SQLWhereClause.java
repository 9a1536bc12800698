/*
 * A WHERE clause holding one condition expression as its only child; it prints that expression
 * after "WHERE ", for example "WHERE a = ?".
 */
package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

/**
 * WHERE condition.
 */
public final class SQLWhereClause extends SQLClause {
    public SQLWhereClause(SQLStatementContext context, SQLExpression condition) {
        super(context);
        m_children.add(condition);
    }

    public void print(SQLPrinter p) {
        p.print("WHERE ").print(m_children.get(0));
    }
}
