/*
 * Holds one recovery-log record: an id, a transaction number, a type object and an optional
 * payload wrapper that can give its content in materialized or serialized form. Every field is
 * transient and encoded by hand through Externalizable. writeExternal always emits the version-3
 * layout. readExternal dispatches on a leading magic byte so that entries written in the version
 * 1, 2 or 3 layouts can all be rebuilt, recreating the payload wrapper and handing it the
 * serialized form. Two comparators order entries by id.
 */
package weblogic.xml.query.update.recovery;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Constructor;
import java.util.Comparator;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.xdbc.Context;

/**
 * Log entry carrying a typed payload. Several versioned external encodings
 * are accepted when reading; the latest one is written.
 */
public class LogEntry<T,I,M,S> implements Externalizable {

    static final long serialVersionUID = 1L;

    /**
     * Orders entries by their LogEntryId's own compareTo, so both entries must have a non-null id.
     */
    public static final Comparator<LogEntry> ASCENDING_ID;
    public static final Comparator<LogEntry> DESCENDING_ID;

    static {
        ASCENDING_ID = new Comparator<LogEntry>() {
            public int compare(LogEntry o1, LogEntry o2) {
                return o1.getId().compareTo(o2.getId());
            }
        };

        // Reverses ASCENDING_ID by swapping the arguments rather than negating the result, which
        // also stays correct if compare returns Integer.MIN_VALUE.
        DESCENDING_ID = new Comparator<LogEntry>() {
                public int compare(LogEntry o1, LogEntry o2) {
                    return ASCENDING_ID.compare(o2,o1);
                }
            };
    }

    /**
     * Required by Externalizable; readExternal fills in the fields afterwards.
     */
    public LogEntry() { /* placeholder for Externalizable */ }

    public LogEntry(T type) {
        _type = type;
    }

    public LogEntry(T type, Payload<I,M,S> payloadWrapper) {
        this(type);
        _payload = payloadWrapper;
    }

    /**
     * Pass the context on to the payload, if there is one.
     */
    public void setContext(Context ctx) {
        // Entries without a payload simply ignore the context.
        if (_payload != null) {
            _payload.setContext(ctx);
        }
    }

    /** restricted access (package private) **/
    void setId(LogEntryId id) {
        _id = id;
    }

    public LogEntryId getId() {
        return _id;
    }

    public T getType() {
        return _type;
    }

    public int getTxId() {
        return _txId;
    }

    /** restricted access (package private) **/
    void setTxId(int txId) {
        _txId = txId;
    }

    public void setPayloadWrapper(Payload<I,M,S> w) {
        _payload = w;
    }

    /**
     * Null when there is no payload; otherwise the payload wrapper produces the materialized form.
     */
    public M getPayloadMaterialized() throws XQueryException {
        return (_payload == null)
            ? null
            : _payload.getMaterialized();
    }

    public S getPayloadSerialized() throws XQueryException {
        return (_payload == null)
            ? null
            : _payload.getSerialized();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(120)
            .append("logentry ")
            .append("type=")
            .append(_type)
            .append(":id=")
            .append(_id)
            .append(":payload=")
            .append(_payload);
        return sb.toString();
    }

    /**
     * The write order (magic, id, txId, type, payload-type byte, serialized payload) must match
     * the V3 branch of readExternal exactly. A missing payload is written as PAYLOAD_TYPE_NULL
     * with nothing after it.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        try {
            out.writeByte(V3_MAGIC);
            out.writeObject(_id);
            out.writeInt(_txId);
            out.writeObject(_type);
            if (_payload == null) {
                out.writeByte(PAYLOAD_TYPE_NULL);
            } else {
                // The payload supplies its own type code, which must be one that readExternal
                // recognizes; otherwise reading fails with "unknown payloadType".
                out.writeByte(_payload.getPayloadType());
                out.writeObject(_payload.getSerialized());
            }
        } catch (XQueryException e) {
            // XQueryException from getSerialized is not an IOException, so it is attached as the
            // cause to fit writeExternal's signature.
            IOException ie = new IOException();
            ie.initCause(e);
            throw ie;
        }
    }

    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        try {
            byte magic = in.readByte();
            switch (magic) {
            case V1_MAGIC:
                _id = (LogEntryId) in.readObject();
                // Versions 1 and 2 store the previous id as a separate int after the id, and it is
                // pushed into the id object; version 3 has no such field.
                int prevId = in.readInt();
                _id.setPrevIdIntValue(prevId);
                _txId = in.readInt();
                _type = (T) in.readObject();
                String wName = in.readUTF();
                // A name equal to the version-1 null-payload marker means the entry had no
                // payload; any other name is taken as the payload class to load.
                if (V1_NULL_PAYLOAD_CLASSNAME.equals(wName)) {
                    _payload = null;
                } else {
                    // The class is loaded by name and built through its no-arg constructor, made
                    // accessible so non-public constructors also work. Reflection failures fall
                    // into the generic catch and leave as IOException.
                    Class payloadClass = Class.forName(wName);
                    Constructor c = payloadClass.getDeclaredConstructor();
                    c.setAccessible(true);
                    _payload = (Payload<I,M,S>) c.newInstance();
                    _payload.setSerialized((S) in.readObject());
                }
                break;
            case V2_MAGIC:
                _id = (LogEntryId) in.readObject();
                prevId = in.readInt();
                _id.setPrevIdIntValue(prevId);
                _txId = in.readInt();
                _type = (T) in.readObject();
                // Version 2 replaces the class name with a type code, so only BasicPayload and
                // TokenPayload can be recreated.
                byte payloadType = in.readByte();
                switch (payloadType) {
                case PAYLOAD_TYPE_BASIC:
                    _payload = new BasicPayload<I,M,S>();
                    _payload.setSerialized((S) in.readObject());
                    break;
                case PAYLOAD_TYPE_TOKEN:
                    _payload = (Payload<I,M,S>) new TokenPayload();
                    _payload.setSerialized((S) in.readObject());
                    break;
                // Nothing follows in the stream. _payload is left unassigned, which is null on an
                // instance built through the no-arg constructor.
                case PAYLOAD_TYPE_NULL:
                    break;
                default:
                    throw new IOException("unknown payloadType: " + payloadType);
                }
                break;
            // Same as the version-2 branch, minus the previous-id int.
            case V3_MAGIC:
                _id = (LogEntryId) in.readObject();
                _txId = in.readInt();
                _type = (T) in.readObject();
                payloadType = in.readByte();
                switch (payloadType) {
                case PAYLOAD_TYPE_BASIC:
                    _payload = new BasicPayload<I,M,S>();
                    _payload.setSerialized((S) in.readObject());
                    break;
                case PAYLOAD_TYPE_TOKEN:
                    _payload = (Payload<I,M,S>) new TokenPayload();
                    _payload.setSerialized((S) in.readObject());
                    break;
                case PAYLOAD_TYPE_NULL:
                    break;
                default:
                    throw new IOException("unknown payloadType: " + payloadType);
                }
                break;
            default:
                throw new IOException("unknown magic: " + magic);
            }
        } catch (IOException e) {
            throw e;
        } catch (ClassNotFoundException e) {
            throw e;
        } catch (Exception e) {
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }

    private transient LogEntryId _id;
    /**
     * Stays -1 until setTxId or readExternal assigns a value.
     */
    private transient int _txId = -1;
    private transient T _type;
    private transient Payload<I,M,S> _payload;

    /**
     * Written with writeByte and compared against a byte on reading, so the values must stay
     * within byte range.
     */
    private static final int V1_MAGIC = 1;
    private static final int V2_MAGIC = 2;
    private static final int V3_MAGIC = 3;

    /**
     * These codes are stored in the stream, so changing them makes entries already written
     * unreadable.
     */
    public static final int PAYLOAD_TYPE_BASIC = 1;
    public static final int PAYLOAD_TYPE_TOKEN = 2;
    public static final int PAYLOAD_TYPE_NULL  = 3;

    private static final String V1_NULL_PAYLOAD_CLASSNAME = "";
}
