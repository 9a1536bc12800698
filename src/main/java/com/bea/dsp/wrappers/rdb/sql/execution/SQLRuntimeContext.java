package com.bea.dsp.wrappers.rdb.sql.execution;

import com.bea.dsp.wrappers.rdb.providers.spi.SQLProvider;

import weblogic.xml.query.xdbc.Context;

/**
 * The run-time side of one SQL execution, handed to the marshallers of its values. The standard
 * marshallers need nothing from it.
 */
public interface SQLRuntimeContext {
    /** The context of the query that runs the SQL. */
    Context getXQueryContext();

    /** The provider of the data source the SQL runs on. */
    SQLProvider getSQLProvider();
}
