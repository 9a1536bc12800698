/*
 * Runs an UPDATE or DELETE statement and returns the empty sequence. On open, the base reads the
 * arguments, then parameters get their SQL types, the statement runs through the JDBC session, and
 * the stream builder ends at once.
 */
package com.bea.dsp.wrappers.rdb.runtime;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * The executeSQLUpdate and executeSQLDelete internal functions: they run the SQL and return the
 * empty sequence.
 */
public final class ExecuteSQLUpdateInternal extends ExecuteSQLModificationBase {
    public ExecuteSQLUpdateInternal(final Context inContext, final TokenIterator[] inSubIters) {
        super(inContext, inSubIters);
    }

    protected void fetchQueryAndParameters() throws XQueryException {
        super.fetchQueryAndParameters();
        // The base only reads the arguments, and preparing needs the m_columns and m_dataservice
        // that reading sets, so preparing must come after it.
        prepareParameters();
    }

    protected void executeSQL() throws XQueryException {
        m_session.executeUpdate(m_sqlQuery, m_sqlParameters, m_sqlParameterTypes, m_timeout);
    }

    protected StreamBuilder createStreamBuilder() {
        return new StreamBuilder() {
            // Always null, so the call yields no items whatever the statement changed.
            public Token fetchNext() {
                return null;
            }

            public void die(final XQueryException cause) {
            }
        };
    }
}
