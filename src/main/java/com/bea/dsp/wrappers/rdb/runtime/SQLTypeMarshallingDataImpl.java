package com.bea.dsp.wrappers.rdb.runtime;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLTypeMarshaller;

import weblogic.xml.query.tokens.Token;

/**
 * Holds the value that a marshaller writes or reads: a token, or SQL null. A new or cleared
 * holder, and one given a <code>null</code> token, holds SQL null.
 */
final class SQLTypeMarshallingDataImpl implements SQLTypeMarshaller.MarshallingData {
    private Token m_value;

    public boolean isNull() {
        return m_value == null;
    }

    public void setNull() {
        m_value = null;
    }

    public Token getValue() {
        return m_value;
    }

    public void setValue(final Token value) {
        m_value = value;
    }

    void clear() {
        m_value = null;
    }
}
