/*
 * Declares the codes for errors raised while a query runs; each code's maker is this constructor,
 * so code.create(args) or code.raise(args) yields an XQueryDynamicException with the placeholders
 * filled.
 */
package weblogic.xml.query.exceptions;

/**
 * Errors found while a query runs.
 */
public class XQueryDynamicException extends XQueryException
{
    private static final long serialVersionUID = 1L;

    /**
     * The message is just the first argument, e.g. create("bad input") gives the message bad
     * input.
     */
    public static final XQueryErrorCode TBD =
        new XQueryErrorCode(XQueryDynamicException::new, "{0}");
    public static final XQueryErrorCode PARSE_INPUT_XML_URI_ERROR =
        new XQueryErrorCode(XQueryDynamicException::new, "Error parsing input XML from {0}: {1}");
    public static final XQueryErrorCode PARSE_INPUT_XML_NOURI_ERROR =
        new XQueryErrorCode(XQueryDynamicException::new, "Error parsing input XML: {0}");
    public static final XQueryErrorCode CURRENT_NODE_UNDEF =
        new XQueryErrorCode(XQueryDynamicException::new, "The context item is undefined");
    public static final XQueryErrorCode INCOMPLETE_INPUT =
        new XQueryErrorCode(XQueryDynamicException::new, "Incomplete input for {0}");

    public XQueryDynamicException(XQueryErrorCode code, Object[] args) {
        super(code, args);
    }
}
