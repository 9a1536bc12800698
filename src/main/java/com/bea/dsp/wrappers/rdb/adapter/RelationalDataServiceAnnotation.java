package com.bea.dsp.wrappers.rdb.adapter;

import com.bea.dsp.wrappers.rdb.annotations.RDBAnnotation;
import com.bea.dsp.wrappers.rdb.annotations.SQLAnnotation;

import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.OperatorAnnotation;

/**
 * What a relational data service takes from the annotation of its operators: the data source
 * name and, for a table or view, its catalog, schema and table name, or for an SQL query, its SQL.
 */
public final class RelationalDataServiceAnnotation {
  private final String m_dataSourceName;
  private final String m_catalogName;
  private final String m_schemaName;
  private final String m_tableName;
  private final String m_sql;

  private RelationalDataServiceAnnotation(String dataSourceName, String catalogName,
                                          String schemaName, String tableName, String sql) {
    m_dataSourceName = dataSourceName;
    m_catalogName = catalogName;
    m_schemaName = schemaName;
    m_tableName = tableName;
    m_sql = sql;
  }

  static RelationalDataServiceAnnotation getFromOperator(Operator operator) {
    RDBAnnotation annotation = (RDBAnnotation)operator.getAnnotation();
    if (operator.getAnnotation().getDataSourceKind() == OperatorAnnotation.DataSourceKind.SQL_QUERY)
      return new RelationalDataServiceAnnotation(annotation.getDataSourceName(), null, null, null,
        ((SQLAnnotation)annotation).getSQL());
    if (operator.getAnnotation().getDataSourceKind() != OperatorAnnotation.DataSourceKind.RELATIONAL_TABLE)
      return new RelationalDataServiceAnnotation(annotation.getDataSourceName(), null, null, null, null);
    return new RelationalDataServiceAnnotation(annotation.getDataSourceName(),
      annotation.getCatalogName(), annotation.getSchemaName(), annotation.getTableName(), null);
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

  /** Null unless the data service runs an SQL query. */
  public String getSQL() {
    return m_sql;
  }
}
