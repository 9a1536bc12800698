package weblogic.xml.query.adapter.java.exceptions;

import weblogic.xml.query.exceptions.XQueryErrorCode;
import weblogic.xml.query.exceptions.XQueryException;

/**
 * Errors of the Java adapter, which passes XQuery values to and from Java code.
 */
public class JavaAdapterException extends XQueryException
{
    private static final long serialVersionUID = 1L;

    /** {0} the XQuery type, {1} the Java class name. */
    public static final XQueryErrorCode JAVA_ADAPTER_PARAMETER_TYPE_NATIVE_TYPE_MISMATCH =
        new XQueryErrorCode(JavaAdapterException::new,
                            "XQuery type {0} does not match the Java type {1}");

    public JavaAdapterException(XQueryErrorCode code, Object[] args) {
        super(code, args);
    }
}
