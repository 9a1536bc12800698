package weblogic.xml.query.update.recovery;

import java.io.Serializable;

/**
 * Payload whose input, materialized and serialized forms are one Serializable
 * value. V1 logs store this class by name, so its name must stay.
 */
@SuppressWarnings("unchecked")
public class BasicPayload<I,M,S> extends AbstractPayload<I,M,S> {

    /** For reading from a log. */
    public BasicPayload() { }

    public BasicPayload(Serializable value) {
        _input = (I) value;
    }

    public int getPayloadType() {
        return LogEntry.PAYLOAD_TYPE_BASIC;
    }

    protected void serialize() {
        _serialized = (S) _input;
    }

    protected void materializeInput() {
        _materialized = (M) _input;
    }

    protected void materializeSerialized() {
        _materialized = (M) _serialized;
    }
}
