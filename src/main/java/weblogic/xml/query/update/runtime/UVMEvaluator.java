package weblogic.xml.query.update.runtime;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.update.compiler.UVMIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Runs the instructions of an update routine.
 */
public interface UVMEvaluator {

    /**
     * Runs the instructions until one returns.
     *
     * @param args the values of the routine's parameters
     * @return the returned value, unopened; empty when no instruction returns
     */
    TokenIterator run(UVMIterator input, TokenIterator[] args) throws XQueryException;

    /** Stops the run: it raises the reason before its next instruction. */
    void die(XQueryException reason);
}
