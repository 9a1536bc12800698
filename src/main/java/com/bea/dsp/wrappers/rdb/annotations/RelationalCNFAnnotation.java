package com.bea.dsp.wrappers.rdb.annotations;

import java.util.Set;

/**
 * The annotation of a custom native function of a library over relational data sources;
 * the names are those of the native function in the data source at the locator.
 */
public interface RelationalCNFAnnotation {
  Set getDataSources();
  String getCatalogName(String locator);
  String getSchemaName(String locator);
  String getPackageName(String locator);
  String getNativeName(String locator);
}
