package com.bea.dsp.wrappers.rdb.providers.spi;

import com.bea.dsp.wrappers.rdb.providers.framework.SQLTypeDescriptions;
import com.bea.dsp.wrappers.rdb.sql.execution.SQLRuntimeContext;
import com.bea.dsp.wrappers.rdb.sql.generation.FunctionDescription;
import com.bea.dsp.wrappers.rdb.sql.generation.SQLExpressionBuilder;
import com.bea.dsp.wrappers.rdb.sql.generation.SQLGenerationNote;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLType;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLTypeMarshaller;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLTypeSelector;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import weblogic.xml.query.types.XQueryType;

/**
 * The SQL dialect of a kind of database: its data types with their marshallers and the SQL
 * translation of XQuery functions.
 */
public interface SQLProvider {
    /**
     * The SQL type of a column, from its JDBC type code (java.sql.Types); null when the
     * provider does not know it.
     */
    public SQLType getSQLType(int jdbcType);

    /** The SQL type of the result set column the reader points at; null when unknown. */
    public SQLType getSQLType(SQLTypeDescriptions.ResultSetMetaDataReader column) throws SQLException;

    public SQLTypeMarshaller getSQLTypeMarshaller(SQLType sqlType);

    /** The name of a result set column (1-based index), as the query labels it. */
    public String getColumnLabel(ResultSetMetaData metadata, int column, SQLRuntimeContext sqlContext)
        throws SQLException;

    /** The selector of the SQL types for values of an XQuery type; null when there is none. */
    public SQLTypeSelector mapXQueryType(XQueryType xqueryType);

    /**
     * The builder of the SQL expression for the described call, or null when the provider has no
     * translation for it; notes on the way go to the journal.
     */
    public SQLExpressionBuilder translateFunction(FunctionDescription function,
                                                  SQLGenerationNote.Ref notes);
}
