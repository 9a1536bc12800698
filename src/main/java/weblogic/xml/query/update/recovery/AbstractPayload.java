/*
 * Holds the three forms of a log entry's payload and builds a missing form on demand through three
 * subclass hooks. getMaterialized uses the input when there is one and otherwise the serialized
 * form, and keeps the result in _materialized. getSerialized runs serialize only while _serialized
 * is null, and setSerialized can fill that field directly. A hook that leaves its field null is
 * run again on the next call. toString hands each part to an overridable appender.
 */
package weblogic.xml.query.update.recovery;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.xdbc.Context;

/**
 * Base payload: materializes from the input when there is one, else from the
 * serialized form, and serializes once.
 */
public abstract class AbstractPayload<I,M,S> implements Payload<I,M,S> {

    /**
     * Set by the constructor or setContext, and left for the subclass hooks to use.
     */
    protected Context _ctx;
    protected I _input;
    protected M _materialized;
    protected S _serialized;

    protected AbstractPayload() { }

    protected AbstractPayload(Context ctx) {
        _ctx = ctx;
    }

    /** Builds _serialized from the input or the materialized form. */
    protected abstract void serialize() throws XQueryException;

    /** Builds _materialized from _input. */
    protected abstract void materializeInput() throws XQueryException;

    /** Builds _materialized from _serialized. */
    protected abstract void materializeSerialized() throws XQueryException;

    public void setContext(Context ctx) {
        _ctx = ctx;
    }

    /**
     * Without an input, the serialized form is the only source, so a payload built with no input
     * needs setSerialized before this call.
     */
    public M getMaterialized() throws XQueryException {
        if (_materialized == null) {
            if (_input != null) {
                materializeInput();
            } else {
                materializeSerialized();
            }
        }
        return _materialized;
    }

    public S getSerialized() throws XQueryException {
        if (_serialized == null) {
            serialize();
        }
        return _serialized;
    }

    /**
     * Does not reset _materialized, so a form materialized earlier is still returned afterwards.
     */
    public void setSerialized(S serialized) {
        _serialized = serialized;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder(getClass().getName()).append("[input=");
        inputToString(buf);
        buf.append(", materialized=");
        materializedToString(buf);
        // Prints the serialized form only when it already exists, so toString never triggers
        // serialize.
        if (_serialized != null) {
            buf.append(", serialized=");
            serializedToString(buf);
        }
        return buf.append(']').toString();
    }

    protected void inputToString(StringBuilder buf) {
        buf.append(_input);
    }

    protected void materializedToString(StringBuilder buf) {
        buf.append(_materialized);
    }

    protected void serializedToString(StringBuilder buf) {
        buf.append(_serialized);
    }
}
