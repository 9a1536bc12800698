package com.bea.dsp.wrappers;

import weblogic.xml.query.exceptions.XQueryErrorCode;

/**
 * Warnings about the annotation pragmas of a data service, raised to a warning listener.
 */
public final class AnnotationWarning
{
    /** Arguments: locator, pragma name, start of its contents, the expected pragma name. */
    public static final XQueryErrorCode UNEXPECTED_PRAGMA =
        new XQueryErrorCode(null, "{0}: pragma {1} ignored, expected {3}: {2}");
    /** Arguments: locator, overriding pragma name and contents, overridden name and contents. */
    public static final XQueryErrorCode OVERRIDEN_PRAGMA =
        new XQueryErrorCode(null, "{0}: pragma {1} {2} overrides the earlier pragma {3} {4}");

    private AnnotationWarning() {
    }
}
