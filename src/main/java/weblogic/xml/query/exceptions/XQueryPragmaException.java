package weblogic.xml.query.exceptions;

/**
 * Errors in the pragmas (annotations) of a query; the codes belong to the pragma handlers.
 */
public class XQueryPragmaException extends XQueryException
{
    private static final long serialVersionUID = 1L;

    public XQueryPragmaException(XQueryErrorCode code, Object[] args) {
        super(code, args);
    }
}
