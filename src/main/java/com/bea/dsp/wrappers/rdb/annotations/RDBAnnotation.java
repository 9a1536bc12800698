package com.bea.dsp.wrappers.rdb.annotations;

import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

/**
 * The annotation of a function over a relational data source: the data source and the
 * native table, view or container it reads.
 */
public interface RDBAnnotation {
  Properties getRelationalProperties();
  String getDataSourceName();
  String getSourceBindingProviderClassName();
  String getProviderId();
  String getDBType();
  String getDBVersion();
  Map<QName, String> getDBProperties();
  String getCatalogName();
  String getSchemaName();
  String getTableName();
  boolean isRelationalView();
}
