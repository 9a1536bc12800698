package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLName;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

/**
 * A table named by catalog, schema and table name; catalog and schema may be null.
 */
public final class SQLTableRef extends SQLElement {
    private final SQLName[] m_names;
    private boolean m_hideSourceName;

    public SQLTableRef(SQLStatementContext context, SQLName catalog, SQLName schema, SQLName table) {
        super(context);
        m_names = new SQLName[] {catalog, schema, table};
    }

    /**
     * With the source name hidden, column references of this table print without the table
     * qualifier, as the single table of an INSERT, UPDATE or DELETE needs none.
     */
    public void setHideSourceName(boolean hideSourceName) {
        m_hideSourceName = hideSourceName;
    }

    public boolean isHideSourceName() {
        return m_hideSourceName;
    }

    public void print(SQLPrinter p) {
        boolean first = true;
        for (SQLName name : m_names) {
            if (name == null || name.getName(p.getConfig()) == null)
                continue;
            if (!first)
                p.print(".");
            name.print(p);
            first = false;
        }
    }
}
