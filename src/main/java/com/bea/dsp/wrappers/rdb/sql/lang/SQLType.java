package com.bea.dsp.wrappers.rdb.sql.lang;

import weblogic.xml.query.types.XQueryType;

/**
 * An SQL data type of a provider: its name, its JDBC type code (java.sql.Types) and the XQuery
 * type its values map to.
 */
public final class SQLType {
    private final String m_name;
    private final int m_jdbcType;
    private final XQueryType m_xqueryType;

    public SQLType(String name, int jdbcType, XQueryType xqueryType) {
        m_name = name;
        m_jdbcType = jdbcType;
        m_xqueryType = xqueryType;
    }

    public String getName() {
        return m_name;
    }

    public int getJDBCType() {
        return m_jdbcType;
    }

    public XQueryType getXQueryType() {
        return m_xqueryType;
    }

    public String toString() {
        return m_name;
    }
}
