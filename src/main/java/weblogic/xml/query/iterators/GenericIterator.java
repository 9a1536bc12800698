package weblogic.xml.query.iterators;

import weblogic.xml.query.exceptions.XQueryErrorCode;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.xdbc.Context;

/**
 * Base of the iterators that produce a stream from outside input, such as parsers.
 */
public abstract class GenericIterator extends TokenCreatingIterator
{
    protected GenericIterator(Context context) {
        super(context);
    }

    /**
     * Ends the stream after the token being fetched now: later calls return null without
     * fetching.
     */
    protected final void markGenericDone() {
        markDone();
    }

    /** Throws the error of the code, made from the arguments. */
    protected void reportUserError(XQueryErrorCode code, Object... args) throws XQueryException {
        code.raise(args);
    }

    protected void reportUserError(XQueryException e) throws XQueryException {
        throw e;
    }
}
