/*
 * Builds a SELECT query one clause at a time. addClause stores each clause twice: in a map keyed
 * by kind, which hasClause and getSelectClause read, and in the child list, which
 * SQLStatement.print joins with spaces in the order the clauses were added. The nested
 * SelectClause and FromClause print their projects or sources separated by commas.
 */
package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A SELECT query: its clauses, each kind at most once, printed in the order they were added.
 */
public final class SQLQueryStatement extends SQLStatement {
    /**
     * Used only for lookup by kind; printing reads the child list, not this map.
     */
    private final Map<SQLClauseKind, SQLClause> m_clauses =
        new EnumMap<SQLClauseKind, SQLClause>(SQLClauseKind.class);

    public SQLQueryStatement(SQLStatementContext context) {
        super(context, Collections.<SQLClause>emptyList());
    }

    /**
     * Print order is the order of these calls, so the SELECT clause must be added before the FROM
     * clause.
     */
    public void addClause(SQLClauseKind kind, SQLClause clause) {
        m_clauses.put(kind, clause);
        m_children.add(clause);
    }

    public boolean hasClause(SQLClauseKind kind) {
        return m_clauses.containsKey(kind);
    }

    /**
     * Returns null when no SELECT clause has been added, since EnumMap.get gives null and the cast
     * keeps it.
     */
    public SelectClause getSelectClause() {
        return (SelectClause)m_clauses.get(SQLClauseKind.SELECT);
    }

    /**
     * SELECT project, ...
     */
    public static final class SelectClause extends SQLClause {
        public SelectClause(SQLStatementContext context, List<SQLProject> projects) {
            super(context);
            m_children.addAll(projects);
        }

        /**
         * Each cast holds because the constructor adds only SQLProject children; the result is a
         * new list.
         */
        public List<SQLProject> getProjects() {
            List<SQLProject> result = new ArrayList<SQLProject>();
            for (SQLElement e : m_children)
                result.add((SQLProject)e);
            return result;
        }

        /**
         * Two projects a and b print as "SELECT a, b".
         */
        public void print(SQLPrinter p) {
            p.print("SELECT ").print(m_children, ", ");
        }
    }

    /**
     * FROM source, ...
     */
    public static final class FromClause extends SQLClause {
        public FromClause(SQLStatementContext context, List<SQLNamedSource> sources) {
            super(context);
            m_children.addAll(sources);
        }

        public void print(SQLPrinter p) {
            p.print("FROM ").print(m_children, ", ");
        }
    }
}
