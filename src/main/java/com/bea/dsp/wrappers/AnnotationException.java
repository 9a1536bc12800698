package com.bea.dsp.wrappers;

import weblogic.xml.query.exceptions.XQueryErrorCode;
import weblogic.xml.query.exceptions.XQueryPragmaException;

/**
 * Errors in the annotation pragmas of a data service. Arguments: the data service locator,
 * the pragma name, the start of its contents and what is wrong.
 */
public class AnnotationException extends XQueryPragmaException
{
    private static final long serialVersionUID = 1L;

    public static final XQueryErrorCode NON_WELL_FORMED_XML =
        new XQueryErrorCode(AnnotationException::new,
            "{0}: pragma {1} is not well-formed XML: {2}: {3}");
    public static final XQueryErrorCode VALIDATION_ERROR =
        new XQueryErrorCode(AnnotationException::new,
            "{0}: pragma {1} does not match the annotation schema: {2}{3}");

    public AnnotationException(XQueryErrorCode code, Object[] args) {
        super(code, args);
    }
}
