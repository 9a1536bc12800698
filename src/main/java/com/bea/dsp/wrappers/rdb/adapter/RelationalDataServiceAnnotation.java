package com.bea.dsp.wrappers.rdb.adapter;

import com.bea.dsp.wrappers.rdb.annotations.RDBAnnotation;

import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.OperatorAnnotation;

/**
 * What a relational data service takes from the annotation of its operators: the data source
 * name and, for a table or view, its catalog, schema and table name.
 */
public final class RelationalDataServiceAnnotation {
  private final String m_dataSourceName;
  private final String m_catalogName;
  private final String m_schemaName;
  private final String m_tableName;

  private RelationalDataServiceAnnotation(String dataSourceName, String catalogName,
                                          String schemaName, String tableName) {
    m_dataSourceName = dataSourceName;
    m_catalogName = catalogName;
    m_schemaName = schemaName;
    m_tableName = tableName;
  }

  static RelationalDataServiceAnnotation getFromOperator(Operator operator) {
    RDBAnnotation annotation = (RDBAnnotation)operator.getAnnotation();
    if (operator.getAnnotation().getDataSourceKind() != OperatorAnnotation.DataSourceKind.RELATIONAL_TABLE)
      return new RelationalDataServiceAnnotation(annotation.getDataSourceName(), null, null, null);
    return new RelationalDataServiceAnnotation(annotation.getDataSourceName(),
      annotation.getCatalogName(), annotation.getSchemaName(), annotation.getTableName());
  }

  public String getDataSourceName() {
    return m_dataSourceName;
  }

  public String getCatalogName() {
    return m_catalogName;
  }

  public String getSchemaName() {
    return m_schemaName;
  }

  /** Null unless the data service is over a table or view. */
  public String getTableName() {
    return m_tableName;
  }
}
