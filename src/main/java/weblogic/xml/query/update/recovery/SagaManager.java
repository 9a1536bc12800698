package weblogic.xml.query.update.recovery;

import java.util.concurrent.atomic.AtomicInteger;

import weblogic.xml.query.xdbc.Context;

/**
 * Creates the saga states of update runs, each with a new saga id.
 */
public class SagaManager {

    private final AtomicInteger _lastSagaId = new AtomicInteger();

    public SagaState createSagaState(Context ctx) {
        return new SagaState(_lastSagaId.incrementAndGet());
    }
}
