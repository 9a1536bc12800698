package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

import java.util.List;

/**
 * An SQL operator applied to its arguments: infix between them (e.g. " = ", " AND ") and an
 * optional suffix after them (e.g. " IS NULL"). Arguments that are operator calls themselves
 * print in parentheses.
 */
public final class SQLOperatorCall extends SQLExpression {
    private final String m_infix;
    private final String m_suffix;

    public SQLOperatorCall(SQLStatementContext context, String infix, String suffix,
                           List<? extends SQLExpression> args) {
        super(context);
        m_infix = infix;
        m_suffix = suffix;
        m_children.addAll(args);
    }

    public void print(SQLPrinter p) {
        for (int i = 0; i < m_children.size(); i++) {
            SQLElement arg = m_children.get(i);
            if (i > 0)
                p.print(m_infix);
            if (arg instanceof SQLOperatorCall)
                p.print("(").print(arg).print(")");
            else
                p.print(arg);
        }
        p.print(m_suffix);
    }
}
