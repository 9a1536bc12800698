package weblogic.xml.query.update.recovery;

import java.io.Serializable;

/**
 * Id of a log entry, ordered by its int value, with the id of the entry
 * written before it in the same log (-1 for none).
 */
public class LogEntryId implements Serializable, Comparable<LogEntryId> {

    static final long serialVersionUID = 1L;

    private final int _id;
    private int _prevId;

    public LogEntryId(int id, int prevId) {
        _id = id;
        _prevId = prevId;
    }

    public int getIntValue() {
        return _id;
    }

    public int getPrevIdIntValue() {
        return _prevId;
    }

    /** V1 and V2 logs store the previous id apart from the id. */
    void setPrevIdIntValue(int prevId) {
        _prevId = prevId;
    }

    public int compareTo(LogEntryId o) {
        return Integer.compare(_id, o._id);
    }

    public String toString() {
        return _id + "<" + _prevId;
    }
}
