package com.bea.dsp.wrappers.rdb.runtime;

import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperException;

import java.util.List;

import weblogic.xml.query.tokens.Token;

/**
 * Makes tokens of the current row of a result set. Column indexes are 0-based.
 */
interface TokenBuilder {
    /**
     * The value of a column of the current row as a token of the column's XQuery type;
     * <code>null</code> for SQL null.
     */
    Token columnTypedValue(int columnIndex) throws RDBWrapperException;

    /**
     * Adds the tokens of the current row to <code>out</code>.
     */
    void addRow(List<Token> out) throws RDBWrapperException;
}
