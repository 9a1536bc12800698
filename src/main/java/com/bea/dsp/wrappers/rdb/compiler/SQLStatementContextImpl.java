/*
 * Holds what the elements of one SQL statement ask their context for: the base and final data
 * source names and the SQL provider, fixed at construction, plus a name factory attached later.
 */
package com.bea.dsp.wrappers.rdb.compiler;

import com.bea.dsp.wrappers.rdb.providers.spi.SQLProvider;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLNameFactory;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

import weblogic.xml.query.xdbc.Context;

public final class SQLStatementContextImpl implements SQLStatementContext {
    private final String m_baseDatasourceName;
    private final String m_finalDatasourceName;
    private final SQLProvider m_sqlProvider;
    /**
     * Null until setSQLNameFactory runs, and the getter returns it as is, so
     * SQLSourceLocation.createNames must not run before the factory is set.
     */
    private SQLNameFactory m_nameFactory;

    /** The query context is not kept: no statement element here needs it. */
    public SQLStatementContextImpl(String baseDatasourceName, String finalDatasourceName,
                                   SQLProvider sqlProvider, Context xqueryContext) {
        m_baseDatasourceName = baseDatasourceName;
        m_finalDatasourceName = finalDatasourceName;
        m_sqlProvider = sqlProvider;
    }

    /**
     * SQLSubstitution looks up substitutions by this name together with the base SQL.
     */
    public String getBaseDatasourceName() {
        return m_baseDatasourceName;
    }

    public String getFinalDatasourceName() {
        return m_finalDatasourceName;
    }

    public SQLProvider getSQLProvider() {
        return m_sqlProvider;
    }

    public SQLNameFactory getSQLNameFactory() {
        return m_nameFactory;
    }

    public void setSQLNameFactory(SQLNameFactory nameFactory) {
        m_nameFactory = nameFactory;
    }
}
