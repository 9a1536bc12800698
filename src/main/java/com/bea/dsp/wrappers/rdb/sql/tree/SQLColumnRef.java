/*
 * Prints a reference to a table's column, as the table, a dot and the column's name, or as the
 * bare name when the table hides its source name.
 */
package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.ColumnDescription;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;

/**
 * A column of a table. The table is referenced, not a child.
 */
public final class SQLColumnRef extends SQLExpression {
    private final SQLTableRef m_tableRef;
    private final ColumnDescription m_column;

    public SQLColumnRef(SQLTableRef tableRef, ColumnDescription column) {
        super(tableRef.getContext());
        m_tableRef = tableRef;
        m_column = column;
    }

    public void print(SQLPrinter p) {
        if (!m_tableRef.isHideSourceName())
            p.print(m_tableRef).print(".");
        p.print(m_column.getSQLName());
    }
}
