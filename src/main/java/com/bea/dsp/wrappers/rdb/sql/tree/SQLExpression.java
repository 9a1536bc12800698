/*
 * Base of SQL value expressions; it only passes on the statement context.
 */
package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

/**
 * An SQL value expression.
 */
public abstract class SQLExpression extends SQLElement {
    protected SQLExpression(SQLStatementContext context) {
        super(context);
    }
}
