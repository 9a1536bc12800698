package com.bea.dsp.wrappers.rdb.sql.lang;

import weblogic.xml.query.runtime.typing.GenericCast;
import weblogic.xml.query.types.XQueryType;

/**
 * Chooses the SQL type that moves values of one XQuery type to and from the database.
 */
public final class SQLTypeSelector {
    private final XQueryType m_xqueryType;
    private final SQLType m_defaultType;

    /**
     * @param defaultType the SQL type whose values are of the XQuery type, or as near as the provider
     *                    has
     */
    public SQLTypeSelector(final XQueryType xqueryType, final SQLType defaultType) {
        m_xqueryType = xqueryType;
        m_defaultType = defaultType;
    }

    /**
     * The SQL type that passes values of the XQuery type as parameters.
     */
    public SQLType getDefaultType() {
        return m_defaultType;
    }

    /**
     * The SQL type to read a column of the database's type with: that type when its values cast
     * to the XQuery type, the default type when the database's type is unknown
     * (<code>null</code>), else <code>null</code>.
     */
    public SQLType pickUnmarshaller(final SQLType sqlDbType) {
        if (sqlDbType == null) {
            return m_defaultType;
        }
        return GenericCast.isCastable(sqlDbType.getXQueryType(), m_xqueryType) ? sqlDbType : null;
    }
}
