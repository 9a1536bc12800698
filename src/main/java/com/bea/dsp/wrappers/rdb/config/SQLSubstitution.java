package com.bea.dsp.wrappers.rdb.config;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLStatement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import weblogic.xml.query.util.Pair;

/**
 * SQL substitutions: for a data source, a generated statement (by its base SQL) may be replaced
 * by a configured one. There is none unless one is configured.
 */
public final class SQLSubstitution {
    /** Data source name, base SQL: substitution name and SQL. */
    private static final Map<String, Pair<String, String>> s_substitutions =
        new ConcurrentHashMap<String, Pair<String, String>>();

    private SQLSubstitution() {}

    /**
     * Configures that the statement printing <code>baseSQL</code> on the data source runs as
     * <code>substSQL</code>, a statement with the same parameters and result columns.
     */
    public static void configure(String dataSourceName, String baseSQL, String name,
                                 String substSQL) {
        s_substitutions.put(dataSourceName + '\n' + baseSQL,
                            new Pair<String, String>(name, substSQL));
    }

    /**
     * The name and SQL of the substitution configured for the statement, or null.
     */
    public static Pair<String, String> getSubstitutedSQL(SQLStatementContext context,
                                                         String baseSQL) {
        return s_substitutions.get(context.getBaseDatasourceName() + '\n' + baseSQL);
    }

    /**
     * The SQL to run for the statement in place of its own: the substituted SQL, as configured.
     */
    public static String createFinalQuery(SQLStatement statement, String substSQL) {
        return substSQL;
    }
}
