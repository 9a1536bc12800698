package com.bea.dsp.wrappers.rdb.compiler;

import com.bea.dsp.wrappers.rdb.adapter.RelationalDataService;
import com.bea.dsp.wrappers.rdb.adapter.RelationalDataServiceAnnotation;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLName;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLNameFactory;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.xdbc.Context;

/**
 * Where the table of a relational operator lives: data source, catalog, schema and table name.
 */
final class SQLSourceLocation {
    private final String m_datasourceName;
    private final String m_catalogName;
    private final String m_schemaName;
    private final String m_tableName;

    private SQLSourceLocation(String datasourceName, String catalogName, String schemaName,
                              String tableName) {
        m_datasourceName = datasourceName;
        m_catalogName = catalogName;
        m_schemaName = schemaName;
        m_tableName = tableName;
    }

    /**
     * The names the data service's annotation gives.
     */
    static SQLSourceLocation createFromBaseNames(Operator op, RelationalDataService rds) {
        RelationalDataServiceAnnotation a = rds.getAnnotation();
        return new SQLSourceLocation(a.getDataSourceName(), a.getCatalogName(), a.getSchemaName(),
                                     a.getTableName());
    }

    /**
     * The names used at run time. This library maps no data source or table to another name, so
     * they are the base names.
     */
    static SQLSourceLocation createFromFinalNames(Operator op, RelationalDataService rds,
                                                  SQLSourceLocation baseLoc, Context ctx) {
        return baseLoc;
    }

    String getDatasourceName() {
        return m_datasourceName;
    }

    /**
     * The catalog, schema and table names, each with its base and final text (null when both
     * locations lack it).
     */
    static SQLName[] createNames(SQLStatementContext sqlContext, SQLSourceLocation baseLoc,
                                 SQLSourceLocation finalLoc) {
        SQLNameFactory f = sqlContext.getSQLNameFactory();
        return new SQLName[] {
            f.createName(baseLoc.m_catalogName, finalLoc.m_catalogName),
            f.createName(baseLoc.m_schemaName, finalLoc.m_schemaName),
            f.createName(baseLoc.m_tableName, finalLoc.m_tableName)
        };
    }
}
