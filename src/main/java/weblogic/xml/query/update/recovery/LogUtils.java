package weblogic.xml.query.update.recovery;

import weblogic.xml.query.xdbc.Context;

/**
 * Access to the update log's services.
 */
public final class LogUtils {

    private static final SagaManager SAGA_MANAGER = new SagaManager();

    private LogUtils() { }

    /** The saga manager for the context's update runs; one manager serves every context. */
    public static SagaManager getSagaManager(Context ctx) {
        return SAGA_MANAGER;
    }
}
