/*
 * Declares the codes for engine or environment failures; each builds an XQuerySystemException
 * through this constructor when created or raised.
 */
package weblogic.xml.query.exceptions;

/**
 * Failures of the engine or its environment rather than of the query.
 */
public class XQuerySystemException extends XQueryException
{
    private static final long serialVersionUID = 1L;

    /**
     * The first argument fills {0}, and the first Throwable argument also becomes the cause, e.g.
     * create(e) gives the message "Unexpected error: " plus e's text, with e as cause.
     */
    public static final XQueryErrorCode UNEXPECTED =
        new XQueryErrorCode(XQuerySystemException::new, "Unexpected error: {0}");
    public static final XQueryErrorCode RT_INTERRUPT =
        new XQueryErrorCode(XQuerySystemException::new, "Query execution interrupted: {0}");
    public static final XQueryErrorCode NO_CONTEXT =
        new XQueryErrorCode(XQuerySystemException::new, "Missing context: {0}");
    public static final XQueryErrorCode RECURSIVE_FUNCTION_DECL =
        new XQueryErrorCode(XQuerySystemException::new, "Recursive function declaration: {0}");

    public XQuerySystemException(XQueryErrorCode code, Object[] args) {
        super(code, args);
    }
}
