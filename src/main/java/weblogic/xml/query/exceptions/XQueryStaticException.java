/*
 * Declares the codes for errors found before a query runs; creating or raising one builds an
 * XQueryStaticException through this constructor.
 */
package weblogic.xml.query.exceptions;

/**
 * Errors found in a query before it runs.
 */
public class XQueryStaticException extends XQueryException
{
    private static final long serialVersionUID = 1L;

    public static final XQueryErrorCode UNBOUND_EXT_VAR =
        new XQueryErrorCode(XQueryStaticException::new, "No value bound to external variable {0}");
    public static final XQueryErrorCode UNDECLARED_ELEMENT =
        new XQueryErrorCode(XQueryStaticException::new, "No schema declares element {0}");

    /**
     * Reached through the codes' makers, with the arguments already flattened.
     */
    public XQueryStaticException(XQueryErrorCode code, Object[] args) {
        super(code, args);
    }
}
