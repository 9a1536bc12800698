package weblogic.xml.query.exceptions;

/**
 * Receives the warnings raised through {@link XQueryErrorCode#raise(XQueryWarningListener, Object...)}.
 */
public interface XQueryWarningListener
{
    void giveWarning(XQueryWarning warning);
}
