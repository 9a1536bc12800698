package com.bea.dsp.wrappers.rdb.sql.lang;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the SQL names of one statement. The statements here generate no names (aliases) to
 * number, so the context and the shared name counter are not kept.
 */
public final class SQLNameFactory {
    public SQLNameFactory(SQLStatementContext context, AtomicInteger nameCounter) {
    }

    public static AtomicInteger newNameCounter() {
        return new AtomicInteger();
    }

    /**
     * Returns null when there is neither a base nor a final name, e.g. for an absent catalog.
     */
    public SQLName createName(String baseName, String finalName) {
        if (baseName == null && finalName == null)
            return null;
        return new SQLName(baseName, finalName);
    }
}
