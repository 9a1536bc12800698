package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

import java.util.List;

/**
 * UPDATE table SET column = value, ...; the i-th value goes into the i-th column.
 * Children: the table, then each column followed by its value.
 */
public final class SQLUpdateClause extends SQLClause {
    public SQLUpdateClause(SQLStatementContext context, SQLTableRef tableRef,
                           List<SQLColumnRef> columns, List<SQLExpression> values) {
        super(context);
        m_children.add(tableRef);
        for (int i = 0; i < columns.size(); i++) {
            m_children.add(columns.get(i));
            m_children.add(values.get(i));
        }
    }

    public void print(SQLPrinter p) {
        p.print("UPDATE ").print(m_children.get(0)).print(" SET ");
        for (int i = 1; i < m_children.size(); i += 2) {
            if (i > 1)
                p.print(", ");
            p.print(m_children.get(i)).print(" = ").print(m_children.get(i + 1));
        }
    }
}
