package com.bea.dsp.wrappers.rdb.exceptions;

/**
 * Unchecked exception for internal errors of the relational wrapper, such as a
 * parser that cannot be configured or a resource that cannot be loaded.
 */
public class RDBWrapperInternalException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public RDBWrapperInternalException(final String message)
    {
        super(message);
    }

    public RDBWrapperInternalException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
