package com.bea.dsp.wrappers.rdb.annotations;

/**
 * The annotation of a function calling a stored procedure.
 */
public interface SPAnnotation extends RDBAnnotation {
  String getProcedureName();
  String getPackageName();
}
