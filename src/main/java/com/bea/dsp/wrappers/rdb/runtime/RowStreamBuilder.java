/*
 * Streams a result set lazily, one row at a time. fetchNext asks the token builder for a row's
 * tokens only when the queue is empty and hands them out in order. die stores a cause that the
 * next fetchNext raises.
 */
package com.bea.dsp.wrappers.rdb.runtime;

import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.tokens.Token;

/**
 * Streams the rows of a result set, each as the tokens its token builder makes of it.
 */
final class RowStreamBuilder implements StreamBuilder {
    private final ResultSet m_result;
    private final TokenBuilder m_builder;
    private final LinkedList<Token> m_row = new LinkedList<Token>();
    private boolean m_done;
    /**
     * Volatile because die may be called from another thread than the one in fetchNext.
     */
    private volatile XQueryException m_die;

    RowStreamBuilder(final ResultSet rs, final TokenBuilder builder) {
        m_result = rs;
        m_builder = builder;
    }

    public Token fetchNext() throws XQueryException {
        if (m_die != null) {
            m_die.raise();
        }
        // Loops rather than tests once, so a row that adds no tokens is skipped instead of ending
        // the stream.
        while (m_row.isEmpty()) {
            // Once next() has returned false, the result set is not read again, and every later
            // call returns null.
            if (m_done) {
                return null;
            }
            try {
                m_done = !m_result.next();
            } catch (final SQLException e) {
                // Wraps the JDBC failure so callers see only XQuery exceptions.
                throw RDBWrapperException.GENERIC_ERROR.create(e.getMessage(), e);
            }
            if (!m_done) {
                m_builder.addRow(m_row);
            }
        }
        return m_row.removeFirst();
    }

    public void die(final XQueryException cause) {
        m_die = cause;
    }
}
