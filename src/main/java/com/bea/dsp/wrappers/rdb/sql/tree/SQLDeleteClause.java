/*
 * Prints DELETE FROM followed by its one child, the table given to the constructor.
 */
package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

/**
 * DELETE FROM table.
 */
public final class SQLDeleteClause extends SQLClause {
    public SQLDeleteClause(SQLStatementContext context, SQLTableRef tableRef) {
        super(context);
        m_children.add(tableRef);
    }

    public void print(SQLPrinter p) {
        p.print("DELETE FROM ").print(m_children.get(0));
    }
}
