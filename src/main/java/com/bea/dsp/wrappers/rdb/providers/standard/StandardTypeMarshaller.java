/*
 * Converts values of one SQL type, fixed at construction, between query tokens and JDBC. Outbound,
 * writeMarshallingSQL prints a single ? and marshall binds the converted token at that index
 * through toJava. Inbound, unmarshall reads the column as the Java class javaClass picks, and
 * setValue turns it into a token, using toCalendar for date and time types. Every branch follows
 * the XQuery type of the SQL type, so parameters and columns of that type take matching paths. One
 * DatatypeFactory is created lazily and shared by all instances.
 */
package com.bea.dsp.wrappers.rdb.providers.standard;

import com.bea.dsp.wrappers.rdb.sql.execution.SQLRuntimeContext;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLType;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLTypeMarshaller;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLExpression;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.HexFormat;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySystemException;
import weblogic.xml.query.exceptions.XQueryTypeException;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.types.XQueryType;

/**
 * Moves the values of one standard SQL type between tokens and JDBC as parameters ("?"): a
 * token's lexical form is converted to the Java value of the type's XQuery type, and a column's
 * Java value into a token of that type. Constants are never written into SQL.
 */
final class StandardTypeMarshaller extends SQLTypeMarshaller {
    /**
     * Shared by every instance and read only through datatypeFactory(), which creates it on first
     * use.
     */
    private static DatatypeFactory s_datatypeFactory;

    private final SQLType m_type;
    private final XQueryType m_xqueryType;

    StandardTypeMarshaller(SQLType type) {
        m_type = type;
        m_xqueryType = type.getXQueryType();
    }

    public boolean supportsMarshalling() {
        return true;
    }

    public void marshallConstant(SQLPrinter p, MarshallingData data, SQLStatementContext sqlContext) {
        // hasFeature(NO_MARSHALL_CONSTANT) tells callers never to route constants here.
        throw new UnsupportedOperationException("values are passed as parameters");
    }

    public void writeMarshallingSQL(SQLPrinter p, SQLStatementContext sqlContext) {
        // Prints one placeholder per parameter; marshall binds the value at the matching index.
        p.print("?");
    }

    public void marshall(PreparedStatement opst, int idx, MarshallingData data,
                         SQLRuntimeContext sqlContext) throws XQueryException, SQLException {
        // setNull needs a type code, so SQL NULL is bound with this type's JDBC code.
        if (data.isNull())
            opst.setNull(idx, m_type.getJDBCType());
        else
            opst.setObject(idx, toJava(data.getValue()), m_type.getJDBCType());
    }

    public boolean supportsUnmarshalling() {
        return true;
    }

    public void writeUnmarshallingSQL(SQLPrinter p, SQLExpression inExpr) {
        // The column expression is selected unchanged; all conversion happens in unmarshall.
        p.print(inExpr);
    }

    public void registerForUnmarshalling(CallableStatement opst, int idx, SQLRuntimeContext sqlContext)
        throws SQLException {
        // The out parameter must be registered with this type's JDBC code before the call runs, or
        // unmarshall(CallableStatement, ...) cannot read it.
        opst.registerOutParameter(idx, m_type.getJDBCType());
    }

    public void unmarshall(ResultSet rset, int idx, MarshallingData data,
                           SQLRuntimeContext sqlContext, TokenFactory tokenFactory)
        throws XQueryException, SQLException {
        // Requests the Java class that setValue later casts to; SQL NULL comes back as null.
        setValue(data, rset.getObject(idx, javaClass()), tokenFactory);
    }

    public void unmarshall(CallableStatement opst, int idx, MarshallingData data,
                           SQLRuntimeContext sqlContext, TokenFactory tokenFactory)
        throws XQueryException, SQLException {
        setValue(data, opst.getObject(idx, javaClass()), tokenFactory);
    }

    public boolean hasFeature(Feature feature) {
        return feature == Feature.NO_MARSHALL_CONSTANT;
    }

    private Class<?> javaClass() {
        XQueryType t = m_xqueryType;
        // Every type derived from xs:integer is read as Long, and types not listed here, including
        // xs:string, fall through to String.
        return t == XQueryType.BOOLEAN ? Boolean.class
            : t.isSubtypeOf(XQueryType.INTEGER) ? Long.class
            : t == XQueryType.DECIMAL ? BigDecimal.class
            : t == XQueryType.FLOAT ? Float.class
            : t == XQueryType.DOUBLE ? Double.class
            : t == XQueryType.DATE ? java.sql.Date.class
            : t == XQueryType.TIME ? java.sql.Time.class
            : t == XQueryType.DATETIME ? java.sql.Timestamp.class
            : t == XQueryType.HEXBINARY ? byte[].class
            : String.class;
    }

    /**
     * The Java value of the token's lexical form, as JDBC takes it for this type.
     */
    private Object toJava(Token token) throws XQueryException {
        // The trimmed text feeds the non-string branches and the error message.
        String s = ((AtomicToken)token).serialize().trim();
        XQueryType t = m_xqueryType;
        try {
            // Strings use the untrimmed form, so leading and trailing spaces reach the database.
            if (t == XQueryType.STRING)
                return ((AtomicToken)token).serialize();
            // Only true and 1 give true; any other text, e.g. 0 or false, gives false rather than
            // an error.
            if (t == XQueryType.BOOLEAN)
                return Boolean.valueOf(s.equals("true") || s.equals("1"));
            // A value past the long range, e.g. 9223372036854775808, makes Long.valueOf throw
            // NumberFormatException, an IllegalArgumentException that the catch reports as
            // BAD_VAL_FOR_TYPE.
            if (t.isSubtypeOf(XQueryType.INTEGER))
                return Long.valueOf(s);
            if (t == XQueryType.DECIMAL)
                return new BigDecimal(s);
            // Replacing INF with Infinity lets Float.valueOf accept both INF and -INF, and NaN
            // parses as is.
            if (t == XQueryType.FLOAT)
                return Float.valueOf(s.replace("INF", "Infinity"));
            if (t == XQueryType.DOUBLE)
                return Double.valueOf(s.replace("INF", "Infinity"));
            // Odd length or a non-hex digit throws IllegalArgumentException, which is reported
            // like any bad value.
            if (t == XQueryType.HEXBINARY)
                return HexFormat.of().parseHex(s);
            // Date, time and dateTime text goes through the XML calendar's lexical parser and then
            // to epoch milliseconds. The java.sql class follows the XQuery type, with Timestamp as
            // the fallthrough.
            long millis = datatypeFactory().newXMLGregorianCalendar(s).toGregorianCalendar().getTimeInMillis();
            return t == XQueryType.DATE ? new java.sql.Date(millis)
                : t == XQueryType.TIME ? new java.sql.Time(millis) : new java.sql.Timestamp(millis);
        } catch (IllegalArgumentException e) {
            throw XQueryTypeException.BAD_VAL_FOR_TYPE.create(s, t, e);
        }
    }

    /**
     * Stores the token of a column's Java value, or SQL NULL.
     */
    private void setValue(MarshallingData data, Object v, TokenFactory tf) throws XQueryException {
        if (v == null) {
            data.setNull();
            return;
        }
        XQueryType t = m_xqueryType;
        Token token;
        // Each cast relies on the class javaClass requested for the same XQuery type, so changing
        // one without the other fails with ClassCastException. Binary becomes upper-case hex, e.g.
        // bytes 0x0a and 0xff give 0AFF.
        if (t == XQueryType.STRING)
            token = tf.createString((String)v);
        else if (t == XQueryType.BOOLEAN)
            token = tf.createBoolean(((Boolean)v).booleanValue());
        else if (t.isSubtypeOf(XQueryType.INTEGER))
            token = tf.createInteger(((Long)v).longValue());
        else if (t == XQueryType.DECIMAL)
            token = tf.createAtomic((short)0x0C07, v);
        else if (t == XQueryType.FLOAT)
            token = tf.createAtomic((short)0x0C0A, v);
        else if (t == XQueryType.DOUBLE)
            token = tf.createAtomic((short)0x0C08, v);
        else if (t == XQueryType.HEXBINARY)
            token = tf.createAtomic((short)0x0C10, HexFormat.of().withUpperCase().formatHex((byte[])v));
        else
            token = tf.createAtomic(t == XQueryType.DATE ? (short)0x0C05 : t == XQueryType.TIME ? (short)0x0C14
                                    : (short)0x0C06, toCalendar((java.util.Date)v));
        data.setValue(token);
    }

    /**
     * The date, time or dateTime of a JDBC value, without timezone, as its XQuery value.
     */
    private XMLGregorianCalendar toCalendar(java.util.Date v) throws XQueryException {
        // A GregorianCalendar in the default timezone splits the milliseconds into fields, and
        // those fields then stand without a timezone.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(v);
        XMLGregorianCalendar x = datatypeFactory().newXMLGregorianCalendar(cal);
        x.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
        // A date keeps only year, month and day, and a time keeps only hour, minute and second.
        if (m_xqueryType == XQueryType.DATE)
            x.setTime(DatatypeConstants.FIELD_UNDEFINED,
                      DatatypeConstants.FIELD_UNDEFINED,
                      DatatypeConstants.FIELD_UNDEFINED);
        else if (m_xqueryType == XQueryType.TIME) {
            x.setYear(DatatypeConstants.FIELD_UNDEFINED);
            x.setMonth(DatatypeConstants.FIELD_UNDEFINED);
            x.setDay(DatatypeConstants.FIELD_UNDEFINED);
        }
        // Milliseconds are kept only for a dateTime with a nonzero fraction. For 12:30:00.500, a
        // dateTime keeps .500, a time drops it, and a dateTime with 0 ms prints no fraction.
        if (m_xqueryType != XQueryType.DATETIME || x.getMillisecond() == 0)
            x.setMillisecond(DatatypeConstants.FIELD_UNDEFINED);
        return x;
    }

    /**
     * Synchronized so that concurrent first calls create a single factory. If creation fails, the
     * field stays null and the next call tries again.
     */
    private static synchronized DatatypeFactory datatypeFactory() throws XQueryException {
        if (s_datatypeFactory == null) {
            try {
                s_datatypeFactory = DatatypeFactory.newInstance();
            } catch (DatatypeConfigurationException e) {
                throw XQuerySystemException.UNEXPECTED.create(e);
            }
        }
        return s_datatypeFactory;
    }
}
