package weblogic.xml.query.update.recovery;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of one saga, a run of an update routine: its id and its log. While the saga runs it
 * is the update context of the run's Context.
 */
public class SagaState {

    private final int _sagaId;
    private final List<LogEntry> _log = new ArrayList<LogEntry>();

    SagaState(int sagaId) {
        _sagaId = sagaId;
    }

    public int getSagaId() {
        return _sagaId;
    }

    /** Starts the saga with an empty log. */
    public synchronized void initialize() {
        _log.clear();
    }

    /**
     * Appends an entry to the log. The entry gets the id after the last entry's (its previous
     * id) and the saga id as its transaction id.
     */
    public synchronized void append(LogEntry entry) {
        int prevId = _log.isEmpty() ? -1 : _log.get(_log.size() - 1).getId().getIntValue();
        entry.setId(new LogEntryId(prevId + 1, prevId));
        entry.setTxId(_sagaId);
        _log.add(entry);
    }

    /** Prints the saga id and the log's entries, one a line. */
    public synchronized void dumpLog(PrintStream out) {
        out.println("saga " + _sagaId + ": " + _log.size() + " log entries");
        for (LogEntry entry : _log) {
            out.println("  " + entry);
        }
        out.flush();
    }
}
