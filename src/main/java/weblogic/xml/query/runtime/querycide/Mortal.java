package weblogic.xml.query.runtime.querycide;

import weblogic.xml.query.exceptions.XQueryException;

/**
 * Part of a running query that can be stopped from another thread: after die, it throws the cause
 * at its next step.
 */
public interface Mortal
{
    void die(XQueryException cause);
}
