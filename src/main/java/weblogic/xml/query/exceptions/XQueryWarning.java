package weblogic.xml.query.exceptions;

/**
 * A problem reported to an {@link XQueryWarningListener} without stopping the work, made from a
 * code the same way as an exception.
 */
public class XQueryWarning
{
    private final XQueryErrorCode m_code;
    private final String m_message;
    private final XQuerySourceLocation m_location;

    public XQueryWarning(XQueryErrorCode code, Object[] args) {
        m_code = code;
        m_message = code.format(args);
        m_location = XQueryErrorCode.find(args, XQuerySourceLocation.class);
    }

    public XQueryErrorCode getErrorCode() { return m_code; }

    public String getMessage() { return m_message; }

    public String toString() {
        return m_location == null ? m_message : m_location + ": " + m_message;
    }
}
