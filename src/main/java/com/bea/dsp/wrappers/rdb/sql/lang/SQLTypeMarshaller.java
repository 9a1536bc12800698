/*
 * Defines how values of one SQL type move between query tokens and JDBC in two directions.
 * Marshalling writes a value as SQL text or binds it into a PreparedStatement, and unmarshalling
 * reads it back from a ResultSet column or a registered CallableStatement output parameter. The
 * two supports methods tell callers which direction a subclass implements, and hasFeature reports
 * the optional behaviours listed in Feature. Values travel in a MarshallingData holder, which
 * carries either a null or a Token.
 */
package com.bea.dsp.wrappers.rdb.sql.lang;

import com.bea.dsp.wrappers.rdb.sql.execution.SQLRuntimeContext;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLExpression;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;

public abstract class SQLTypeMarshaller
{
    /**
     * Holder that is read while marshalling (isNull, getValue) and filled while unmarshalling
     * (setNull, setValue).
     */
    public static interface MarshallingData {
        public boolean isNull();
        public void setNull();
        public Token getValue();
        public void setValue(Token value);
    }

    public static enum Feature {
        SPECIAL_MARSHALLING_SQL,
        SPECIAL_UNMARSHALLING_SQL,
        NO_MARSHALL_CONSTANT,
    }

    public abstract boolean supportsMarshalling();

    /**
     * Returns inExpr unchanged unless a subclass overrides it to wrap the expression.
     */
    public SQLExpression createMarshallingSQL(SQLExpression inExpr)
    {
        return inExpr;
    }

    public abstract void marshallConstant(SQLPrinter p, MarshallingData data, SQLStatementContext sqlContext); // write constant SQL if marshalling supported

    public abstract void writeMarshallingSQL(SQLPrinter p, SQLStatementContext sqlContext); // write SQL if marshalling supported

    public abstract void marshall(PreparedStatement opst, int idx, MarshallingData data,
                                  SQLRuntimeContext sqlContext) throws XQueryException, SQLException; // marshall into prepared statement if marshalling supported


    public abstract boolean supportsUnmarshalling();

    /**
     * Like createMarshallingSQL, the default returns inExpr untouched and ignores isFinalQuery.
     */
    public SQLExpression createUnmarshallingSQL(SQLExpression inExpr, boolean isFinalQuery)
    {
        return inExpr;
    }

    public abstract void writeUnmarshallingSQL(SQLPrinter p, SQLExpression inExpr); // write SQL if unmarshalling supported

    /**
     * JDBC needs output parameters registered before the statement executes, so this must run
     * before the CallableStatement overload of unmarshall reads index idx.
     */
    public abstract void registerForUnmarshalling(CallableStatement opst, int idx, SQLRuntimeContext sqlContext)
      throws XQueryException, SQLException; // register output parameter for unmarshalling if unmarshalling supported

    public abstract void unmarshall(ResultSet rset, int idx, MarshallingData data,
                                    SQLRuntimeContext sqlContext, TokenFactory tokenFactory)
      throws XQueryException, SQLException; // unmarshall from result set if unmarshalling supported

    public abstract void unmarshall(CallableStatement opst, int idx, MarshallingData data,
                                    SQLRuntimeContext sqlContext, TokenFactory tokenFactory)
      throws XQueryException, SQLException; // unmarshall from output parameter if unmarshalling supported

    public abstract boolean hasFeature(Feature feature);
}
