package weblogic.xml.query.runtime.debug;

import weblogic.xml.query.compiler.Variable;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Told by a running query where it is: the source location it reaches, the operators it enters
 * and leaves, and the values it gives its variables.
 */
public interface DebugListener {
    /** The query reaches the given source location. */
    void at(XQuerySourceLocation srcLoc);

    /** The query enters a call of the operator. */
    void enter(Operator operator);

    /** The query leaves the call it entered last. */
    void exit(Operator operator);

    /** The variable is given a value, a materialized stream that the listener may open and read. */
    void set(Variable var, TokenIterator materializedValue) throws XQueryException;
}
