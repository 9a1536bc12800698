package weblogic.xml.query.runtime.util;

import weblogic.xml.query.exceptions.XQueryException;

/** Something a run holds open, such as a parser over its input. */
public interface CloseableResource
{
    void close() throws XQueryException;
}
