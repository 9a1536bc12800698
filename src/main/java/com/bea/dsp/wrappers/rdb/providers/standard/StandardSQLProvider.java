/*
 * Fills four tables in its constructor, and every other method is a lookup in one of them. One
 * maps JDBC type codes to SQL types, one maps SQL types to marshallers, one maps XQuery types to a
 * default SQL type, and one maps XQuery operators to expression builders. Result set columns are
 * typed by their JDBC code, parameters through mapXQueryType, and function calls through
 * translateFunction, whose builders join argument expressions with fixed SQL text. The tables are
 * written only by the private type() and by the constructor.
 */
package com.bea.dsp.wrappers.rdb.providers.standard;

import com.bea.dsp.wrappers.rdb.providers.framework.SQLTypeDescriptions;
import com.bea.dsp.wrappers.rdb.providers.spi.SQLProvider;
import com.bea.dsp.wrappers.rdb.sql.execution.SQLRuntimeContext;
import com.bea.dsp.wrappers.rdb.sql.generation.FunctionDescription;
import com.bea.dsp.wrappers.rdb.sql.generation.SQLExpressionBuilder;
import com.bea.dsp.wrappers.rdb.sql.generation.SQLGenerationNote;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLType;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLTypeMarshaller;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLTypeSelector;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLExpression;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLOperatorCall;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import weblogic.xml.query.compiler.CompilerConstants;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.types.XQueryType;

/**
 * The provider for standard SQL over JDBC: the standard JDBC data types, each with a marshaller
 * that passes values as JDBC parameters, and the SQL of emptiness tests, conjunction and the
 * typed equalities.
 */
public class StandardSQLProvider implements SQLProvider {
    /**
     * Keyed by java.sql.Types code. A code the constructor does not list, such as Types.ARRAY,
     * maps to null.
     */
    private final Map<Integer, SQLType> m_types = new HashMap<Integer, SQLType>();
    /**
     * Keyed by the SQLType instances type() creates, which are the same instances getSQLType
     * returns, so every type this provider hands out has a marshaller.
     */
    private final Map<SQLType, SQLTypeMarshaller> m_marshallers = new HashMap<SQLType, SQLTypeMarshaller>();
    /** Per XQuery type, the SQL type of its first JDBC type, in the order they are declared. */
    private final Map<XQueryType, SQLType> m_defaultTypes = new LinkedHashMap<XQueryType, SQLType>();
    /**
     * The equality operators all share one builder, which is possible because it holds no per-call
     * state.
     */
    private final Map<Operator, SQLExpressionBuilder> m_functions = new HashMap<Operator, SQLExpressionBuilder>();

    public StandardSQLProvider() {
        // Order within a call matters because the first code becomes the XQuery type's default.
        // Here xs:boolean parameters go as BOOLEAN, not BIT, while a BIT column still reads as
        // xs:boolean.
        type(XQueryType.BOOLEAN, Types.BOOLEAN, Types.BIT);
        type(XQueryType.BYTE, Types.TINYINT);
        type(XQueryType.SHORT, Types.SMALLINT);
        type(XQueryType.INT, Types.INTEGER);
        type(XQueryType.LONG, Types.BIGINT);
        type(XQueryType.DECIMAL, Types.DECIMAL, Types.NUMERIC);
        type(XQueryType.FLOAT, Types.REAL);
        // Types.FLOAT columns read as xs:double, while xs:float values go as REAL and xs:double
        // values go as DOUBLE.
        type(XQueryType.DOUBLE, Types.DOUBLE, Types.FLOAT);
        type(XQueryType.STRING, Types.VARCHAR, Types.CHAR, Types.LONGVARCHAR, Types.NVARCHAR,
             Types.NCHAR, Types.LONGNVARCHAR, Types.CLOB);
        type(XQueryType.DATE, Types.DATE);
        type(XQueryType.TIME, Types.TIME);
        type(XQueryType.DATETIME, Types.TIMESTAMP);
        type(XQueryType.HEXBINARY, Types.VARBINARY, Types.BINARY, Types.LONGVARBINARY);

        // EMPTY prints its argument followed by IS NULL, AND joins its arguments with AND, and
        // each equality joins its sides with =.
        m_functions.put(CompilerConstants.EMPTY, new OperatorBuilder("", " IS NULL"));
        m_functions.put(CompilerConstants.AND, new OperatorBuilder(" AND ", ""));
        SQLExpressionBuilder eq = new OperatorBuilder(" = ", "");
        for (Operator op : new Operator[] {
                 CompilerConstants.BOOLEAN_EQ, CompilerConstants.DATE_EQ, CompilerConstants.DATETIME_EQ,
                 CompilerConstants.DECIMAL_EQ, CompilerConstants.DOUBLE_EQ, CompilerConstants.FLOAT_EQ,
                 CompilerConstants.INTEGER_EQ, CompilerConstants.STRING_EQ, CompilerConstants.TIME_EQ,
                 CompilerConstants.HEXBINARY_EQ})
            m_functions.put(op, eq);
    }

    private void type(XQueryType xqueryType, int... jdbcTypes) {
        for (int jdbcType : jdbcTypes) {
            // The SQL type takes the JDBC name of the code, e.g. VARCHAR for Types.VARCHAR.
            SQLType t = new SQLType(JDBCType.valueOf(jdbcType).getName(), jdbcType, xqueryType);
            m_types.put(jdbcType, t);
            m_marshallers.put(t, new StandardTypeMarshaller(t));
            // Only the first code registered for an XQuery type becomes its default; later codes
            // are still readable but never chosen for parameters.
            if (!m_defaultTypes.containsKey(xqueryType))
                m_defaultTypes.put(xqueryType, t);
        }
    }

    public SQLType getSQLType(int jdbcType) {
        return m_types.get(jdbcType);
    }

    public SQLType getSQLType(SQLTypeDescriptions.ResultSetMetaDataReader column) throws SQLException {
        return getSQLType(column.getJDBCType());
    }

    public SQLTypeMarshaller getSQLTypeMarshaller(SQLType sqlType) {
        return m_marshallers.get(sqlType);
    }

    public String getColumnLabel(ResultSetMetaData metadata, int column, SQLRuntimeContext sqlContext)
        throws SQLException {
        return metadata.getColumnLabel(column);
    }

    /**
     * Values of a type are passed as the SQL type of that type or else of the nearest type it
     * derives from (an xs:integer as DECIMAL).
     */
    public SQLTypeSelector mapXQueryType(XQueryType xqueryType) {
        // Both the exact lookup and the subtype search below use the prime type, and the prime
        // type is also what the selector carries.
        XQueryType prime = xqueryType.primeType();
        SQLType t = m_defaultTypes.get(prime);
        // When no exact default exists, the first default in declaration order whose XQuery type
        // the prime type derives from wins. The t == null test stops later matches from replacing
        // it, so the declaration order in the constructor decides ties.
        for (SQLType d : m_defaultTypes.values())
            if (t == null && prime.isSubtypeOf(d.getXQueryType()))
                t = d;
        // Null when no registered XQuery type matches, leaving the caller without an SQL type for
        // such values.
        return t == null ? null : new SQLTypeSelector(prime, t);
    }

    public SQLExpressionBuilder translateFunction(FunctionDescription function,
                                                  SQLGenerationNote.Ref notes) {
        // Null for every operator the constructor did not put in m_functions.
        return m_functions.get(function.getOperator());
    }

    /**
     * Builds an SQL operator over the arguments; a single argument stands for itself.
     */
    private static final class OperatorBuilder implements SQLExpressionBuilder {
        private final String m_infix;
        private final String m_suffix;

        OperatorBuilder(String infix, String suffix) {
            m_infix = infix;
            m_suffix = suffix;
        }

        public SQLExpression createSQLExpression(SQLStatementContext sqlContext, Object xqueryNode,
                                                 List<SQLExpression> args) {
            // A lone argument with no suffix comes back unchanged, so AND over one condition is
            // that condition. EMPTY has a suffix, so it always wraps its argument.
            if (args.size() == 1 && m_suffix.length() == 0)
                return args.get(0);
            // Without a statement context, the first argument's context is used.
            SQLExpression e = new SQLOperatorCall(sqlContext != null ? sqlContext : args.get(0).getContext(),
                                                  m_infix, m_suffix, args);
            // Records which XQuery node the SQL expression stands for.
            e.setXQueryNode(xqueryNode);
            return e;
        }
    }
}
