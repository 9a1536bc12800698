package com.bea.dsp.context.facilities;

import javax.sql.DataSource;

/**
 * Handed in by the caller: the JDBC data sources of the environment, by name.
 */
public interface DataSourceEnvironmentProvider {
  DataSource getDataSource(String dataSourceName);
}
