package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

import java.util.List;

/**
 * INSERT INTO table (columns) VALUES (values); the i-th value goes into the i-th column.
 * Children: the table, the columns, the values.
 */
public final class SQLInsertClause extends SQLClause {
    private final int m_columnCount;

    public SQLInsertClause(SQLStatementContext context, SQLTableRef tableRef,
                           List<SQLColumnRef> columns, List<SQLExpression> values) {
        super(context);
        m_columnCount = columns.size();
        m_children.add(tableRef);
        m_children.addAll(columns);
        m_children.addAll(values);
    }

    public void print(SQLPrinter p) {
        p.print("INSERT INTO ").print(m_children.get(0)).print(" (");
        p.print(m_children.subList(1, 1 + m_columnCount), ", ").print(") VALUES (");
        p.print(m_children.subList(1 + m_columnCount, m_children.size()), ", ").print(")");
    }
}
