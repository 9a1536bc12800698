package com.bea.dsp.wrappers.rdb.sql.lang;

import com.bea.dsp.wrappers.rdb.providers.spi.SQLProvider;

/**
 * What the elements of one SQL statement share: its data source names, its SQL provider and its
 * name factory.
 */
public interface SQLStatementContext {
    public String getBaseDatasourceName();

    public String getFinalDatasourceName();

    public SQLProvider getSQLProvider();

    public SQLNameFactory getSQLNameFactory();
}
