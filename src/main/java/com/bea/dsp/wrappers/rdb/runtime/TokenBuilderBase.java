package com.bea.dsp.wrappers.rdb.runtime;

import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperException;
import com.bea.dsp.wrappers.rdb.providers.framework.SQLTypeDescriptions;
import com.bea.dsp.wrappers.rdb.sql.execution.SQLRuntimeContext;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLType;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.runtime.typing.GenericCast;
import weblogic.xml.query.tokens.ExtendedTokenFactory;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * Public methods take 0-based column indexes and convert them with jdbcIndex() before touching
 * JDBC.
 */
abstract class TokenBuilderBase implements TokenBuilder {
    protected final SQLRuntimeContext m_sqlContext;
    protected final Context m_context;
    protected final ExtendedTokenFactory m_tokenFactory;
    protected final ResultSet m_result;
    protected final ResultSetMetaData m_resultmd;
    protected final int m_columnCount;
    protected final SQLTypeDescriptions.ResultSetMetaDataReader m_sqlTypeDesc;
    protected final SQLTypeMarshallingDataImpl m_marshallingData;

    /**
     * Creates an instance.
     *
     * @param rs         a result set to read metadata and column values from
     * @param sqlContext SQL-side context, must not be <code>null</code>
     * @param tf         a token factory to use when creating tokens
     * @throws RDBWrapperException thrown to indicate metadata-related read failure
     */
    protected TokenBuilderBase(final ResultSet rs, final SQLRuntimeContext sqlContext, final ExtendedTokenFactory tf)
            throws RDBWrapperException {
        // Any metadata failure during construction is reported as METADATA_ACCESS_ERROR.
        try {
            m_sqlContext = sqlContext;
            m_context = sqlContext.getXQueryContext();
            m_tokenFactory = tf;
            m_result = rs;
            m_resultmd = rs.getMetaData();
            m_columnCount = m_resultmd.getColumnCount();
            m_sqlTypeDesc = SQLTypeDescriptions.createResultSetMetadataReader();
            // The reader is bound once to this metadata. columnTypeSQL() then moves it from column
            // to column.
            m_sqlTypeDesc.reset(m_resultmd);
            // One holder is shared by all reads, so only one column can be unmarshalled at a time.
            m_marshallingData = new SQLTypeMarshallingDataImpl();
        } catch (final SQLException e) {
            throw (RDBWrapperException) RDBWrapperException.METADATA_ACCESS_ERROR.create(e, e.getMessage());
        }
    }

    public final int columnCount() {
        return m_columnCount;
    }

    protected SQLType columnTypeSQL(final int columnIndex, final boolean failIfUnknown) throws RDBWrapperException {
        final int jdbcIdx = jdbcIndex(columnIndex);
        // The reader must point at the column before the provider asks it for the type.
        m_sqlTypeDesc.setColumnIndex(jdbcIdx);

        final SQLType t;

        try {
            t = m_sqlContext.getSQLProvider().getSQLType(m_sqlTypeDesc);
        } catch (final SQLException e) {
            throw (RDBWrapperException) RDBWrapperException.METADATA_ACCESS_ERROR.create(e);
        }

        // A null type is returned to the caller unless failIfUnknown is set.
        if (failIfUnknown && (t == null)) {
            throw (RDBWrapperException) RDBWrapperException.BAD_SQL_DATATYPE_READ.create(String.valueOf(jdbcIdx));
        }

        return t;
    }

    protected final int jdbcIndex(final int columnIndex) {
        // For example, column 0 is JDBC column 1.
        return columnIndex + 1;
    }

    public final ExtendedTokenFactory getTokenFactory() {
        return m_tokenFactory;
    }

    /**
     * Unmarshalls the value of a single column from the result set and casts it (the value) to the
     * target XQuery type unless target and provider/source types are equal.
     *
     * @param sqlType          the SQL type whose marshaller reads the column
     * @param jdbcIdx          the 1-based JDBC column index
     * @param targetXQueryType the XQuery type to cast the value to
     * @return a token representing the unmarshalled and (if necessary) casted value according to the
     * column's SQL type and target XQuery type. <code>null</code> indicates SQL null value
     * @throws RDBWrapperException thrown to indicate a read-related or cast-related problem
     */
    protected Token unmarshall(final SQLType sqlType, final int jdbcIdx, final XQueryType targetXQueryType)
            throws RDBWrapperException {
        // Clearing first means a previous column's value or null flag can never be reported for
        // this one.
        m_marshallingData.clear();

        try {
            m_sqlContext
                    .getSQLProvider()
                    .getSQLTypeMarshaller(sqlType)
                    .unmarshall(m_result, jdbcIdx, m_marshallingData, m_sqlContext, m_tokenFactory);

            if (m_marshallingData.isNull()) {
                return null; // SQL null
            } else {
                Token t = m_marshallingData.getValue();

                // No cast happens when the marshaller already produces the target type. A null
                // token is returned as is.
                if ((t != null) && !targetXQueryType.equals(sqlType.getXQueryType())) {
                    t = GenericCast.getCastFor(m_sqlContext.getXQueryContext(), m_tokenFactory, targetXQueryType).cast(t);
                }

                return t;
            }
        } catch (final SQLException e) {
            throw (RDBWrapperException) RDBWrapperException.DATA_READ_ERROR.create(String.valueOf(jdbcIdx), e.getMessage(),
                    e);
        } catch (final XQueryException e) { // cast-related error
            throw (RDBWrapperException) RDBWrapperException.DATA_READ_ERROR.create(String.valueOf(jdbcIdx), e.getMessage(),
                    e);
        } finally {
            // Cleared again so the holder keeps no reference to the returned token.
            m_marshallingData.clear();
        }
    }
}
