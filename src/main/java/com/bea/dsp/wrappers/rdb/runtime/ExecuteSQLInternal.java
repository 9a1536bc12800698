package com.bea.dsp.wrappers.rdb.runtime;

import com.bea.dsp.wrappers.rdb.adapter.RelationalDataService;
import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperException;
import com.bea.dsp.wrappers.rdb.providers.spi.SQLProvider;
import com.bea.dsp.wrappers.rdb.sql.execution.SQLRuntimeContext;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLType;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLTypeSelector;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import weblogic.xml.query.compiler.CompilerConstants;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.iterators.TokenCreatingIterator;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.runtime.querycide.Mortal;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.ExtendedTokenFactory;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * The executeSQL internal function: runs an SQL query on the data source of a relational data
 * service and returns each row as a tuple of its column values. Its arguments, one sub-iterator
 * each: the data source name; the columns (here the encoded XQuery types of the result columns);
 * the SQL; one value (or empty) per SQL parameter; the name and arity of the data service's
 * operator; the substitution name (or empty); the base SQL; an empty sequence.
 */
public class ExecuteSQLInternal extends TokenCreatingIterator implements SQLRuntimeContext, Mortal {
    /** The arguments besides the SQL parameters. */
    private static final int FIXED_ARGUMENT_COUNT = 8;

    protected final TokenIterator[] m_subIters;
    protected final ExtendedTokenFactory m_extendedTokenFactory;
    /** The tokens of the columns argument. */
    protected List<Token> m_columns;
    protected String m_sqlQuery;
    /** One token per SQL parameter, <code>null</code> for an empty value. */
    protected List<Token> m_sqlParameters;
    protected List<SQLType> m_sqlParameterTypes;
    protected RelationalDataService m_dataservice;
    protected JDBCSession m_session;
    /** Query timeout in seconds, 0 for none. */
    protected int m_timeout;
    protected ResultSet m_resultSet;
    private StreamBuilder m_streamBuilder;

    public ExecuteSQLInternal(final Context inContext, final TokenIterator[] inSubIters) {
        super(inContext);
        m_subIters = inSubIters;
        m_extendedTokenFactory = inContext.getTokenFactory();
    }

    /**
     * The token that stands for a result column of this type in the columns argument.
     */
    public static Token encodeColumnType(final XQueryType type) {
        return type.primeType().name();
    }

    /**
     * Whether the operator is one of the executeSQL functions that {@link #create} makes
     * iterators of.
     */
    public static boolean isExecuteSQL(final Operator op) {
        return op == CompilerConstants.EXECUTE_SQL_INTERNAL || op == CompilerConstants.EXECUTE_SQL_INSERT_INTERNAL
                || op == CompilerConstants.EXECUTE_SQL_UPDATE_INTERNAL
                || op == CompilerConstants.EXECUTE_SQL_DELETE_INTERNAL;
    }

    /**
     * The iterator of a call to an executeSQL function over the iterators of its arguments.
     */
    public static TokenIterator create(final Context ctx, final Operator op, final TokenIterator[] args) {
        return op == CompilerConstants.EXECUTE_SQL_INTERNAL ? new ExecuteSQLInternal(ctx, args)
                : op == CompilerConstants.EXECUTE_SQL_INSERT_INTERNAL ? new ExecuteSQLInsertInternal(ctx, args)
                : new ExecuteSQLUpdateInternal(ctx, args);
    }

    public Context getXQueryContext() {
        return m_context;
    }

    public SQLProvider getSQLProvider() {
        return m_dataservice.getSQLProvider();
    }

    protected void onOpen() throws XQueryException {
        fetchQueryAndParameters();
        m_session = new JDBCSession(m_dataservice.getDataSource(), this);
        m_context.getResourceCloser().addResource(m_session);
        executeSQL();
        m_streamBuilder = createStreamBuilder();
    }

    protected Token fetchNext() throws XQueryException {
        return m_streamBuilder.fetchNext();
    }

    protected void onClose() throws XQueryException {
        m_streamBuilder = null;
        m_resultSet = null;
        if (m_session != null) {
            m_context.getResourceCloser().removeResource(m_session);
            m_session.close();
            m_session = null;
        }
    }

    public void die(final XQueryException cause) {
        final StreamBuilder builder = m_streamBuilder;
        if (builder != null) {
            builder.die(cause);
        }
    }

    /**
     * Reads the arguments and prepares the parameters.
     */
    protected void fetchQueryAndParameters() throws XQueryException {
        readArguments();
        prepareParameters();
    }

    /**
     * Reads the arguments and looks up the data service of the operator they name.
     */
    protected final void readArguments() throws XQueryException {
        final int paramCount = m_subIters.length - FIXED_ARGUMENT_COUNT;
        final String dataSourceName = ((AtomicToken) readArgument(0).get(0)).serialize();
        m_columns = readArgument(1);
        m_sqlQuery = ((AtomicToken) readArgument(2).get(0)).serialize();
        readParameters(3, paramCount);
        final QNameToken opName = (QNameToken) readArgument(3 + paramCount).get(0);
        final int arity = integer(readArgument(4 + paramCount).get(0));
        final Operator op = m_context.getOperatorManager().getOperator(opName, arity);
        if (op == null) {
            throw RDBWrapperException.GENERIC_ERROR.create("No relational function " + opName.serialize() + "#" + arity
                    + " for data source " + dataSourceName);
        }
        m_dataservice = RelationalDataService.lookup(op, m_context);
    }

    /**
     * Reads the SQL parameters from the given arguments, in order: an empty value is SQL null.
     */
    protected final void readParameters(final int first, final int count) throws XQueryException {
        m_sqlParameters = new ArrayList<Token>(count);
        for (int i = 0; i < count; i++) {
            final List<Token> value = readArgument(first + i);
            m_sqlParameters.add(value.isEmpty() ? null : value.get(0));
        }
    }

    protected void prepareParameters() throws XQueryException {
        m_sqlParameterTypes = new ArrayList<SQLType>(Collections.<SQLType>nCopies(m_sqlParameters.size(), null));
        for (int i = 0; i < m_sqlParameters.size(); i++) {
            prepareParameter(i);
        }
    }

    /**
     * Gives a parameter the SQL type the provider chooses for its value's XQuery type; an empty
     * value has none and is SQL null.
     */
    protected void prepareParameter(final int parameterIndex) throws XQueryException {
        final Token t = m_sqlParameters.get(parameterIndex);
        if (t != null) {
            final XQueryType type = m_context.getTypeManager().getXQueryType(t);
            final SQLTypeSelector selector = type == null ? null : getSQLProvider().mapXQueryType(type);
            if (selector == null) {
                throw RDBWrapperException.GENERIC_ERROR.create("No SQL type for parameter " + (parameterIndex + 1)
                        + " of type " + t.getTypeQName().serialize());
            }
            m_sqlParameterTypes.set(parameterIndex, selector.getDefaultType());
        }
    }

    protected void executeSQL() throws XQueryException {
        m_resultSet = m_session.executeQuery(m_sqlQuery, m_sqlParameters, m_sqlParameterTypes, m_timeout);
    }

    /**
     * Streams the rows of the query as tuples of the column types.
     */
    protected StreamBuilder createStreamBuilder() throws XQueryException {
        final XQueryType[] types = new XQueryType[m_columns.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = m_context.getTypeManager().findType((QNameToken) m_columns.get(i));
        }
        return new RowStreamBuilder(m_resultSet,
                new TupleTokenBuilder(m_resultSet, this, m_extendedTokenFactory, types));
    }

    /**
     * The value of a single integer token.
     */
    protected static int integer(final Token t) {
        return Integer.parseInt(((AtomicToken) t).serialize());
    }

    private List<Token> readArgument(final int index) throws XQueryException {
        final TokenIterator it = m_subIters[index];
        final List<Token> tokens = new ArrayList<Token>();
        it.open();
        try {
            for (Token t = it.next(); t != null; t = it.next()) {
                tokens.add(t.materialize());
            }
        } finally {
            it.close();
        }
        return tokens;
    }
}
