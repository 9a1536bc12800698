package weblogic.xml.query.exceptions;

/**
 * Receives the errors that checks report instead of throwing (see Context.getExceptionListener);
 * a listener may collect them or throw.
 */
public interface XQueryExceptionListener
{
    void giveException(XQueryException e) throws XQueryException;
}
