package com.bea.dsp.wrappers.rdb.providers.framework;

import com.bea.dsp.wrappers.rdb.providers.spi.SQLProvider;
import com.bea.dsp.wrappers.rdb.providers.standard.StandardSQLProvider;

/**
 * Gives the SQL provider for a data source. This library ships one provider, for standard SQL
 * over JDBC, which serves every data source.
 */
public class RelationalProviderLoader {
    private final SQLProvider m_standardProvider = new StandardSQLProvider();

    public SQLProvider getSQLProvider(String dataSourceName) {
        return m_standardProvider;
    }
}
