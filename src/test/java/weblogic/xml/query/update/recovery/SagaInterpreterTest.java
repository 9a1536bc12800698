/*
 * Checks that SagaInterpreter runs an update routine inside a saga: while the routine is stepped
 * the context's update context is a SagaState, and after the run it is cleared. routine wraps a
 * two-instruction body (set $v to concatenate(1, 2), then return $v) in an iterator that records
 * the update context at each step and logs one entry on the first step. runDumping runs the
 * interpreter with System.err captured, so the log dump enabled by the dumplog property can be
 * inspected. The last two tests cover a run stopped before it starts and a run whose dump throws.
 */
package weblogic.xml.query.update.recovery;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import weblogic.xml.query.compiler.CompilerConstants;
import weblogic.xml.query.compiler.ConstantExpression;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySystemException;
import weblogic.xml.query.runtime.util.CloseableResource;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.update.compiler.*;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public class SagaInterpreterTest {

    static {
        // read when SagaInterpreter is loaded
        System.setProperty("dumplog", "true");
    }

    private final Context ctx = new Context();
    private final TokenFactory tf = ctx.getTokenFactory();
    /**
     * Holds the update context seen at each routine step; a new instance per test means it starts
     * empty in each test.
     */
    private final List<Object> updateContexts = new ArrayList<Object>();

    /** $v := concatenate(1, 2); return $v -- logging the entry into the saga on the first step. */
    private UVMIterator routine(final LogEntry logged) {
        MutableVariable v = new MutableVariable(ctx, tf.createQName("v"));
        List<Expression> args = Arrays.<Expression>asList(new ConstantExpression(ctx, tf.createInteger(1)),
                                                          new ConstantExpression(ctx, tf.createInteger(2)));
        final UVMIterator body = new UVMRoutine(Arrays.<Instruction>asList(
            new MSet(new ExpressionHandle(new FirstOrderExpression(ctx, CompilerConstants.CONCATENATE, args)),
                     v, true),
            new Return(v))).createIterator();
        // Every next records ctx.getUpdateContext(); only the first step, when the list has
        // exactly one entry, appends the logged entry to the SagaState.
        return new UVMIterator() {
            public Instruction next() throws XQueryException {
                updateContexts.add(ctx.getUpdateContext());
                if (updateContexts.size() == 1) ((SagaState) ctx.getUpdateContext()).append(logged);
                return body.next();
            }
        };
    }

    private String runDumping(UVMIterator routine, List<Object> result) throws XQueryException {
        // System.err is swapped for a buffer and restored in finally, so a failing run still
        // leaves the real stream in place.
        PrintStream err = System.err;
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        System.setErr(new PrintStream(dump, true));
        try {
            // The routine takes no external arguments, hence the empty iterator array.
            TokenIterator it = new SagaInterpreter(ctx).run(routine, new TokenIterator[0]);
            it.open();
            for (Object t = it.next(); t != null; t = it.next()) result.add(t);
            it.close();
        } finally {
            System.setErr(err);
        }
        return dump.toString();
    }

    @Test
    public void runsTheRoutineInASaga() throws Exception {
        List<Object> result = new ArrayList<Object>();
        String dump = runDumping(routine(new LogEntry<String, Object, Object, Object>("logged")), result);
        // concatenate(1, 2) returns the two integers as separate tokens.
        assertEquals(Arrays.asList(tf.createInteger(1), tf.createInteger(2)), result);
        assertTrue(updateContexts.get(0) instanceof SagaState);
        // The steps of one run share a single SagaState instance.
        assertSame(updateContexts.get(0), updateContexts.get(1));
        assertNull(ctx.getUpdateContext());
        // The captured dump contains the type of the entry appended on the first step.
        assertTrue(dump, dump.contains("type=logged"));
    }

    @Test
    public void dieBeforeTheEvaluatorStopsTheRun() {
        XQueryException reason = XQuerySystemException.RT_INTERRUPT.create("stop");
        SagaInterpreter interpreter = new SagaInterpreter(ctx);
        // die is called before run, so run throws that same exception instance.
        interpreter.die(reason);
        try {
            interpreter.run(routine(new LogEntry("t")), new TokenIterator[0]);
            fail();
        } catch (XQueryException e) {
            assertSame(reason, e);
        }
        // The routine was never stepped, so nothing was recorded and no entry was logged.
        assertTrue(updateContexts.isEmpty());
        assertNull(ctx.getUpdateContext());
    }

    @Test
    public void failingDumpStillClearsTheContextAndClosesResources() throws Exception {
        final boolean[] closed = new boolean[1];
        // A resource registered with the context's closer records whether the run closed it.
        ctx.getResourceCloser().addResource(new CloseableResource() {
            public void close() {
                closed[0] = true;
            }
        });
        // Its payload's toString throws, so dumping this entry fails during the run.
        LogEntry<String, Object, Object, Object> undumpable = new LogEntry<String, Object, Object, Object>(
            "t", new BasicPayload<Object, Object, Object>("x") {
                public String toString() {
                    throw new IllegalStateException("dump fails");
                }
            });
        // The run itself completes; the dump failure is not thrown out of runDumping.
        runDumping(routine(undumpable), new ArrayList<Object>());
        assertNull(ctx.getUpdateContext());
        assertTrue(closed[0]);
        // the next run on the context passes its opening check
        List<Object> result = new ArrayList<Object>();
        // updateContexts still holds the first run's entries, so this run's routine appends no log
        // entry; it still returns the two tokens.
        runDumping(routine(new LogEntry("t")), result);
        assertEquals(2, result.size());
    }
}
