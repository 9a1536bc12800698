package com.bea.dsp.wrappers.rdb.compiler;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLElement;

import weblogic.xml.query.types.XQueryType;

/**
 * Helpers of SQL generation.
 */
public final class SQLTools {
    private SQLTools() {}

    /**
     * The SQL text of the tree, with base or final names as the configuration says.
     */
    public static String print(SQLElement element, SQLPrinter.Config config) {
        return new SQLPrinter(config).print(element).toString();
    }

    /**
     * The type as messages show it, e.g. xs:int.
     */
    public static String serializeXQueryTypeName(XQueryType type) {
        return type.toString();
    }
}
