/*
 * Runs an update program inside a saga. run obtains a fresh SagaState from the saga manager,
 * initializes it, installs it as the context's update context, builds an interpreter through
 * UVMUtils and returns that interpreter's result. Whatever the outcome, the finally block dumps
 * the saga log, clears the update context and closes the context's resources. die may be called at
 * any time: the reason is recorded and forwarded to the current interpreter, and a reason recorded
 * before the interpreter exists is raised as soon as it is created.
 */
package weblogic.xml.query.update.recovery;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.update.compiler.UVMIterator;
import weblogic.xml.query.update.rewriting.UVMUtils;
import weblogic.xml.query.update.runtime.UVMEvaluator;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public class SagaInterpreter implements UVMEvaluator {

    private static final Logger _log = Logger.getLogger(SagaInterpreter.class.getName());
    /**
     * Boolean.getBoolean reads the "dumplog" system property once, at class initialization.
     */
    private static final boolean DEBUG_DUMP_LOG =
        Boolean.getBoolean("dumplog");

    public SagaInterpreter(Context ctx) {
        _ctx = ctx;
    }

    public TokenIterator run(UVMIterator input, TokenIterator[] args)
        throws XQueryException
    {
        // The finally block resets the update context to null, so a run started while another saga
        // is installed would drop the outer one.
        assert(_ctx.getUpdateContext() == null);
        SagaState sagaState = LogUtils.getSagaManager(_ctx).createSagaState(_ctx);
        sagaState.initialize();
        try {
            _log.fine("begin context: " + sagaState.getSagaId());
            _ctx.setUpdateContext(sagaState);
            return createEvaluator().run(input,args);

        // cleanup
        } finally {
            // Cleanup failures are only logged, so they never replace the evaluator's result or
            // exception. A failing dump still lets the update context be cleared and the
            // resources be closed.
            try {
                dumpLog(sagaState,true);
            } catch (Exception ie) {
                _log.log(Level.WARNING, "System error during update cleanup", ie);
            }
            try {
                _log.fine("end context: " + sagaState.getSagaId());
                _ctx.setUpdateContext(null);
                _ctx.getResourceCloser().close();
            } catch (Exception ie) {
                _log.log(Level.WARNING, "System error during update cleanup", ie);
            }
        }
    }

    /**
     * Synchronized with die, so a die call lands either before this method, and died() raises it
     * here, or after _eval is assigned, and die forwards it to the new interpreter.
     */
    private synchronized UVMEvaluator createEvaluator() throws XQueryException {
        _eval = UVMUtils.createInterpreter(_ctx);
        died();
        return _eval;
    }

    public synchronized void die(XQueryException reason) {
        _die = reason;
        if (_eval != null) {
            _eval.die(reason);
        }
    }

    private void died() throws XQueryException {
        if (_die != null) {
            _die.raise();
        }
    }

    private UVMEvaluator _eval;
    private XQueryException _die;
    private final Context _ctx;

    /**
     * The property-controlled dump goes straight to System.err. At FINE level the dump is captured
     * in a buffer and logged as one message; fromFinally only changes the label.
     */
    private void dumpLog(SagaState ss, boolean fromFinally) throws XQueryException {
        if (DEBUG_DUMP_LOG) {
            ss.dumpLog(System.err);
        }
        if (_log.isLoggable(Level.FINE)) {
            _log.fine("\n  Log records for saga: " + ss.getSagaId() +
                      ", " + (fromFinally
                              ? "(finally)"
                              : "(catch)") + "\n");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ss.dumpLog(new PrintStream(baos));
            // new String uses the platform default charset, the same one the PrintStream used to
            // encode the dump.
            _log.fine(new String(baos.toByteArray()));
            _log.fine("");
        }
    }
}
