package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;

/**
 * A table read in the FROM clause; its XQuery node is the call of the table's function.
 */
public final class SQLNamedSource extends SQLElement {
    public SQLNamedSource(SQLTableRef table) {
        super(table.getContext());
        m_children.add(table);
    }

    public void print(SQLPrinter p) {
        p.print(m_children.get(0));
    }
}
