/*
 * The base of the SQL statements: the constructor adds the given clauses as children, and print
 * joins them with single spaces, for example "UPDATE t SET c = ? WHERE d = ?".
 */
package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

import java.util.List;

/**
 * An SQL statement: its clauses, printed in order.
 */
public abstract class SQLStatement extends SQLElement {
    protected SQLStatement(SQLStatementContext context, List<? extends SQLClause> clauses) {
        super(context);
        m_children.addAll(clauses);
    }

    public void print(SQLPrinter p) {
        p.print(m_children, " ");
    }
}
