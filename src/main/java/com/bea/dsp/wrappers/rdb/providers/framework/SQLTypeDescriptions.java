package com.bea.dsp.wrappers.rdb.providers.framework;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Descriptions of SQL data types as JDBC metadata gives them, from which a provider picks its
 * SQL type.
 */
public final class SQLTypeDescriptions {
    private SQLTypeDescriptions() {
    }

    public static ResultSetMetaDataReader createResultSetMetadataReader() {
        return new ResultSetMetaDataReader();
    }

    /**
     * Describes the type of one column of a result set's metadata; it is bound to the metadata
     * once and moved from column to column.
     */
    public static final class ResultSetMetaDataReader {
        private ResultSetMetaData m_metadata;
        private int m_columnIndex;

        ResultSetMetaDataReader() {
        }

        public void reset(final ResultSetMetaData metadata) {
            m_metadata = metadata;
            m_columnIndex = 0;
        }

        /**
         * @param columnIndex the 1-based JDBC index of the column described
         */
        public void setColumnIndex(final int columnIndex) {
            m_columnIndex = columnIndex;
        }

        /**
         * The column's JDBC type code (java.sql.Types).
         */
        public int getJDBCType() throws SQLException {
            return m_metadata.getColumnType(m_columnIndex);
        }
    }
}
