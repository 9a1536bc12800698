package com.bea.dsp.wrappers.rdb.compiler;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLElement;

import java.util.logging.Level;
import java.util.logging.Logger;

import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.tokens.Token;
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

    /**
     * Logs, at FINE, the SQL generated for <code>source</code> (a clause, an operator name): the
     * base SQL, the substituted SQL if any, the final SQL.
     */
    public static void logSQL(Logger logger, Object source, String baseSQL, String substSQL,
                              String finalSQL) {
        if (logger.isLoggable(Level.FINE))
            logger.fine("SQL for " + source + ": " + baseSQL
                + (substSQL != null ? "; substituted: " + substSQL : "") + "; final: " + finalSQL);
    }

    /**
     * Whether the token is a full node whose begin token has the kind, e.g. an element.
     */
    public static boolean isFullNodeOfKind(Token token, short beginKind) {
        return token.getKind() == Token.Kind.FULL_NODE
            && ((FullNodeToken)token).getBeginKind() == beginKind;
    }
}
