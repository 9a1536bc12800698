package com.bea.dsp.wrappers.rdb.annotations;

/**
 * The annotation of a function running an SQL query.
 */
public interface SQLAnnotation extends RDBAnnotation {
  String getSQL();

  /** Whether the query may be used as a subquery of generated SQL. */
  boolean isSubquery();
}
