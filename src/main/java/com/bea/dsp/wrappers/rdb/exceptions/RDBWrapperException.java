/*
 * Defines the relational wrapper's error codes and the exception they raise. Each code is a
 * message template whose {n} slots are filled by position from the argument array.
 */
package com.bea.dsp.wrappers.rdb.exceptions;

import weblogic.xml.query.exceptions.XQueryErrorCode;
import weblogic.xml.query.exceptions.XQueryException;

/**
 * Errors of the relational wrapper.
 */
public class RDBWrapperException extends XQueryException
{
    private static final long serialVersionUID = 1L;

    /**
     * Each code gets RDBWrapperException::new as its factory, which matches the (code, args)
     * constructor below; this one uses its single argument as the whole message.
     */
    public static final XQueryErrorCode GENERIC_ERROR =
        new XQueryErrorCode(RDBWrapperException::new, "{0}");
    public static final XQueryErrorCode METADATA_ACCESS_ERROR =
        new XQueryErrorCode(RDBWrapperException::new, "Cannot read database metadata: {0}");
    /**
     * Takes five arguments, {0} through {4}, in the order the template names them.
     */
    public static final XQueryErrorCode UPDATE_NO_EQ_OPERATOR =
        new XQueryErrorCode(RDBWrapperException::new,
            "No equality to check column {0} ({1}, SQL type {2}) against an old value of type {3} as SQL type {4}");

    public static final XQueryErrorCode BAD_SQL_DATATYPE_READ =
        new XQueryErrorCode(RDBWrapperException::new, "Unknown SQL type of result column {0}");
    public static final XQueryErrorCode BAD_XQUERY_TYPE_READ =
        new XQueryErrorCode(RDBWrapperException::new, "Cannot read a value of type {0} from result column {1}");
    public static final XQueryErrorCode DATA_READ_ERROR =
        new XQueryErrorCode(RDBWrapperException::new, "Cannot read result column {0}: {1}");
    public static final XQueryErrorCode UNEXPECTED_NULL_VALUE =
        new XQueryErrorCode(RDBWrapperException::new, "SQL NULL in result column {0} of a required element");
    public static final XQueryErrorCode SCHEMA_BAD_ROW_ELEMENT =
        new XQueryErrorCode(RDBWrapperException::new, "Row element {0} does not match the result columns");

    /**
     * Template slots are filled from args by position, so a code with {2} needs at least three
     * entries.
     */
    public RDBWrapperException(XQueryErrorCode code, Object[] args) {
        super(code, args);
    }
}
