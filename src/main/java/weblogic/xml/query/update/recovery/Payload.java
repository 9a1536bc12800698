package weblogic.xml.query.update.recovery;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.xdbc.Context;

/**
 * The payload of a log entry: an input value (I), the materialized form
 * read back from the log (M) and the serialized form stored in it (S).
 */
public interface Payload<I,M,S> {

    /** One of LogEntry's PAYLOAD_TYPE_ codes, stored in the log. */
    int getPayloadType();

    void setContext(Context ctx);

    M getMaterialized() throws XQueryException;

    S getSerialized() throws XQueryException;

    void setSerialized(S serialized);
}
