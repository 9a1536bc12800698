package weblogic.xml.query.exceptions;

/**
 * An error of the XQuery engine, made from an {@link XQueryErrorCode} and its arguments. The
 * kinds (static, dynamic, type, system, pragma) are subclasses that declare their own codes.
 */
public class XQueryException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final transient XQueryErrorCode m_code;

    public XQueryException(XQueryErrorCode code, Object[] args) {
        super(code.format(args), XQueryErrorCode.find(args, Throwable.class));
        m_code = code;
    }

    public XQueryErrorCode getErrorCode() {
        return m_code;
    }

    /** Throws this exception, e.g. one kept from another thread. */
    public void raise() throws XQueryException {
        throw this;
    }
}
