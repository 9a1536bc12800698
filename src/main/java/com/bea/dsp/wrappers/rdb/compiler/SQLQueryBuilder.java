package com.bea.dsp.wrappers.rdb.compiler;

import com.bea.dsp.wrappers.rdb.sql.tree.SQLElement;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLParameter;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLStatement;

/**
 * Completes generated SQL statements.
 */
public final class SQLQueryBuilder {
    private SQLQueryBuilder() {}

    /**
     * Lets the marshaller of each parameter's type wrap the parameter in the SQL its values need
     * (SQLTypeMarshaller.createMarshallingSQL) and returns the finished statement.
     */
    public static SQLStatement finalizeMainSQLStatement(SQLStatement statement) {
        return (SQLStatement)SQLRewriter.run(new SQLRewriter.SQLRuleBase() {
            public SQLElement rewritePost(SQLElement data, SQLElement parent) {
                if (!(data instanceof SQLParameter))
                    return null;
                SQLParameter param = (SQLParameter)data;
                return param.getContext().getSQLProvider().getSQLTypeMarshaller(param.getType())
                    .createMarshallingSQL(param);
            }
        }, statement);
    }
}
