package com.bea.dsp.wrappers.rdb.sql.tree;

/**
 * The clauses of an SQL query, in the order they print.
 */
public enum SQLClauseKind {
    SELECT, FROM, WHERE, GROUP_BY
}
