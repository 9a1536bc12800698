package com.bea.dsp.wrappers.rdb.runtime;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.tokens.Token;

/**
 * Builds the result sequence of an executed SQL statement, one token at a time.
 */
interface StreamBuilder {
    /**
     * The next token, or <code>null</code> at the end.
     */
    Token fetchNext() throws XQueryException;

    /**
     * Makes the next fetchNext() throw the cause.
     */
    void die(XQueryException cause);
}
