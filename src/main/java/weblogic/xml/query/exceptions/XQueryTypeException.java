package weblogic.xml.query.exceptions;

/**
 * Values that do not match the type required of them.
 */
public class XQueryTypeException extends XQueryException
{
    private static final long serialVersionUID = 1L;

    public static final XQueryErrorCode BAD_VAL_FOR_TYPE =
        new XQueryErrorCode(XQueryTypeException::new, "Invalid value \"{0}\" for type {1}");

    public XQueryTypeException(XQueryErrorCode code, Object[] args) {
        super(code, args);
    }
}
